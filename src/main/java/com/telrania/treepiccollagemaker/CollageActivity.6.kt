package com.telrania.treepiccollagemaker

import android.app.Dialog
import android.text.Layout
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView

class CollageActivity : AppCompatActivity() {

    private lateinit var mRvBackground: RecyclerView
    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvStickerColor: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mIbHide: ImageButton
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mIbSave: ImageButton
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mProgressbar: ProgressBar
    private lateinit var mTextStickerView: TextStickerView


    private fun hideAll() {
        closeView(mRvBackground)
        closeView(mRvBgCategories)
        closeView(mRvSticker)
        closeView(mRvStickerColor)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        // Tool panels, the hide button, sticker bar and progress bar are hidden, but the save
        // button is always left visible.
        mIbSave.visibility = View.VISIBLE
        mLlStickerBar.visibility = View.GONE
        mProgressbar.visibility = View.GONE
    }

    /**
     * Asks for text in a dialog; confirming adds a centred white text sticker to mTextStickerView.
     */
    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val editText: EditText = dialog.findViewById(R.id.dialogEditText)
        val ok: TextView = dialog.findViewById(R.id.dialog_ok)
        val cancel: TextView = dialog.findViewById(R.id.dialog_cancel)
        editText.hint = "Enter Text"
        editText.requestFocus()
        ok.setOnClickListener {
            // Empty input does nothing here, so the dialog stays open until text is entered or
            // cancel is pressed.
            if (editText.text.isNotEmpty()) {
                val text: String = editText.text.toString()
                val sticker = TextSticker(this)
                sticker.setText(text)
                // The !! throws if the drawable cannot be loaded, crashing instead of adding a
                // sticker without a background.
                sticker.setDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.sticker_transparent_background
                    )!!
                )
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                sticker.resizeText()
                sticker.setTextColor(ContextCompat.getColor(this, R.color.white))
                mTextStickerView.addSticker(sticker)
                Toast.makeText(this, "Double tap text to edit text", Toast.LENGTH_LONG).show()
                // The dialog closes only after the sticker has been added to the view.
                dialog.cancel()
            }
        }
        cancel.setOnClickListener { dialog.cancel() }
        dialog.show()
    }
}
