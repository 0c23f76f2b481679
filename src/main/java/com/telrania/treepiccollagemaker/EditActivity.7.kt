package com.telrania.treepiccollagemaker

import android.app.Dialog
import android.graphics.Color
import android.text.Layout
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.R
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.textSticker.BitmapStickerIcon
import com.telrania.treepiccollagemaker.textSticker.DeleteIconEvent
import com.telrania.treepiccollagemaker.textSticker.FlipHorizontallyEvent
import com.telrania.treepiccollagemaker.textSticker.FlipVerticallyEvent
import com.telrania.treepiccollagemaker.textSticker.FontProvider
import com.telrania.treepiccollagemaker.textSticker.Sticker
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.textSticker.ZoomIconEvent

/**
 * Screen that places text stickers on a TextStickerView and shows text tools when a sticker is
 * clicked or dragged.
 */
class EditActivity : AppCompatActivity(),
    FrameClickListener {

    private lateinit var mTextSticker: TextSticker
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mFontProvider: FontProvider

    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mIbHide: ImageButton
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView

    /**
     * Closes every panel so that whichever panel opens next is the only one visible.
     */
    private fun hideAll() {
        closeView(mRvFrame)
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        mLlStickerBar.visibility = View.GONE
    }

    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val (mEdtDiaog, mTvOk, mTvCancel) = Triple(
            dialog.findViewById<EditText>(R.id.dialogEditText),
            dialog.findViewById<TextView>(R.id.dialog_ok),
            dialog.findViewById<TextView>(R.id.dialog_cancel)
        )
        mEdtDiaog.hint = "Enter Text"
        mEdtDiaog.requestFocus()
        mTvOk.setOnClickListener {
            // Empty input adds nothing and leaves the dialog open; only a non-empty entry creates
            // a sticker and closes it.
            if (mEdtDiaog.text.isNotEmpty()) {
                val mEnterName = mEdtDiaog.text.toString()
                val text = TextSticker(this)
                text.text = mEnterName
                // Throws if the drawable resource cannot be loaded, so a sticker is never added
                // without a background.
                text.drawable = ContextCompat.getDrawable(
                    this,
                    R.drawable.sticker_transparent_background
                )!!
                text.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                text.resizeText()
                text.setTextColor(ContextCompat.getColor(this, R.color.white))
                mTextStickerView.addSticker(text)
                showToast("Double tap text to edit text")
                dialog.cancel()
            }
        }
        mTvCancel.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /**
     * Every lateinit view used by the listener below, including the tools panel and both seek
     * bars, must be assigned before a sticker can be touched.
     */
    private fun initTextPart() {
        mTextStickerView = findViewById(R.id.tsv_edit)
        mFontProvider = FontProvider(resources)

        // The second argument is the corner position of the icon on the sticker
        val delete = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_delete),
            1
        )
        delete.iconEvent = DeleteIconEvent()
        val zoom = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_resize),
            3
        )
        zoom.iconEvent = ZoomIconEvent()
        val flipHorizontally = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip),
            0
        )
        flipHorizontally.iconEvent = FlipHorizontallyEvent()
        val flipVertically = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical),
            2
        )
        flipVertically.iconEvent = FlipVerticallyEvent()

        // The corner numbers of these four icons are all different, so no two icons share a
        // corner.
        mTextStickerView.setIcons(listOf(delete, zoom, flipHorizontally, flipVertically))
        mTextStickerView.isLocked = false
        mTextStickerView.isConstrained = true

        mTextSticker = TextSticker(this)
        mTextSticker.drawable = ContextCompat.getDrawable(
            this,
            R.drawable.sticker_transparent_background
        )!!
        mTextSticker.text = "Hello, world!"
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()

        mTextStickerView.setOnStickerOperationListener(object :
            TextStickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {}

            override fun onStickerClicked(sticker: Sticker) {
                // Other panels are cleared first so the text tools appear alone.
                hideAll()
                openView(mLlTextTools)
                // currentSticker may be a non-text sticker; the casts below run only after this
                // check, and otherwise the tools panel opens without syncing the bars.
                if (mTextStickerView.currentSticker is TextSticker) {
                    // Text size is truncated to an Int for the bar, so 24.7 shows as 24.
                    mSbSizeText.progress =
                        (mTextStickerView.currentSticker as TextSticker).textsize.toInt()
                    // Shadow progress is shadowValue multiplied by 8, so a shadowValue of 3 puts
                    // the bar at 24.
                    mSbShadowText.progress =
                        (mTextStickerView.currentSticker as TextSticker).shadowValue * 8
                }
            }

            override fun onStickerDeleted(sticker: Sticker) {
                hideAll()
            }

            override fun onStickerDragFinished(sticker: Sticker) {
                hideAll()
                openView(mLlTextTools)
                if (mTextStickerView.currentSticker is TextSticker) {
                    mSbSizeText.progress =
                        (mTextStickerView.currentSticker as TextSticker).textsize.toInt()
                    mSbShadowText.progress =
                        (mTextStickerView.currentSticker as TextSticker).shadowValue * 8
                }
            }

            override fun onStickerFlipped(sticker: Sticker) {}
            override fun onStickerZoomFinished(sticker: Sticker) {}
            override fun onStickerTouchedDown(sticker: Sticker) {}

            override fun onStickerDoubleTapped(stickker: Sticker) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog = Dialog(this@EditActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)

                    // Throws if the selected sticker's text is null.
                    val oldText = (mTextStickerView.currentSticker as TextSticker).text!!
                    val (mEdtDiaog, mTvOk, mTvCancel) = Triple(
                        dialog.findViewById<EditText>(R.id.dialogEditText),
                        dialog.findViewById<TextView>(R.id.dialog_ok),
                        dialog.findViewById<TextView>(R.id.dialog_cancel)
                    )
                    mEdtDiaog.setText(oldText)
                    mEdtDiaog.requestFocus()

                    mTvOk.setOnClickListener {
                        mTextSticker = TextSticker(applicationContext)
                        val mEnterName = mEdtDiaog.text.toString()
                        (mTextStickerView.currentSticker as TextSticker).text = "$mEnterName"
                        (mTextStickerView.currentSticker as TextSticker).resizeText()
                        mTextStickerView.invalidate()
                        dialog.cancel()
                    }
                    mTvCancel.setOnClickListener {
                        dialog.cancel()
                    }
                    dialog.show()
                }
            }

            override fun onStickerNotClicked() {
                // The view is redrawn only when the current sticker is a text sticker.
                if (mTextStickerView.currentSticker is TextSticker) {
                    mTextStickerView.invalidate()
                }
            }
        })
    }

}
