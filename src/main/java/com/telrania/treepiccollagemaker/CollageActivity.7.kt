package com.telrania.treepiccollagemaker

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.Layout
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.telrania.treepiccollagemaker.textSticker.BitmapStickerIcon
import com.telrania.treepiccollagemaker.textSticker.DeleteIconEvent
import com.telrania.treepiccollagemaker.textSticker.FlipHorizontallyEvent
import com.telrania.treepiccollagemaker.textSticker.FlipVerticallyEvent
import com.telrania.treepiccollagemaker.textSticker.FontProvider
import com.telrania.treepiccollagemaker.textSticker.Sticker
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.textSticker.ZoomIconEvent
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView

class CollageActivity : AppCompatActivity() {
    private var mStkCollageMode = false
    private lateinit var myUtils: MyUtils
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mFontProvider: FontProvider
    private lateinit var mTextSticker: TextSticker
    private lateinit var mStickerView: NewStickerView
    private lateinit var mBottomDown: Animation
    private lateinit var mBottomUp: Animation
    private lateinit var mFlSticker: FrameLayout

    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbShadowText: SeekBar

    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlTextTools: LinearLayout

    // ---------text tools-------
    private fun initTextPart()
    {
        mTextStickerView = findViewById(R.id.tsv_edit)

        mFontProvider = FontProvider(resources)

        val delete = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_delete),
            1
        )
        delete.iconEvent = DeleteIconEvent()

        val zoom = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_resize),
            3
        )
        zoom.iconEvent = ZoomIconEvent()

        val flip = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_flip),
            0
        )
        flip.iconEvent = FlipHorizontallyEvent()

        val heart = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_flip_vertical),
            2
        )
        heart.iconEvent = FlipVerticallyEvent()

        mTextStickerView.icons = listOf(delete, zoom, flip, heart)
        mTextStickerView.isLocked = false
        mTextStickerView.setConstrained(true)

        mTextSticker = com.telrania.treepiccollagemaker.textSticker.TextSticker(
            this@CollageActivity
        )
        mTextSticker.setDrawable(
            ContextCompat.getDrawable(
                this@CollageActivity,
                R.drawable.sticker_transparent_background
            )!!
        )
        mTextSticker.text = "Hello, world!"
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()
        mTextStickerView.setOnStickerOperationListener(object : TextStickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {}
            override fun onStickerClicked(sticker: Sticker) {
                hideAll()

                openView(mLlTextTools)

                // The current sticker may be of another type, so the casts below are guarded.
                if (mTextStickerView.currentSticker is TextSticker) {
                    // The text size is truncated to a whole number, so a size of 24.6 shows as
                    // progress 24.
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textsize
                        .toInt()

                    // The shadow value is truncated before scaling, so the bar moves in steps of
                    // 8. For example, a shadow value of 2.7 becomes 2 and sets progress 16.
                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowValue.toInt() * 8

                }
            }

            override fun onStickerTouchedDown(sticker: Sticker) {}
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog: Dialog = Dialog(this@CollageActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)

                    // This throws if the current sticker has no text.
                    val codetext = (mTextStickerView.currentSticker as TextSticker).text!!

                    val dialogEditText: EditText = dialog.findViewById(R.id.dialogEditText)
                    val ok: TextView = dialog.findViewById(R.id.dialog_ok)
                    val cancel: TextView = dialog.findViewById(R.id.dialog_cancel)

                    dialogEditText.setText(codetext)
                    dialogEditText.requestFocus()

                    ok.setOnClickListener {
                        // The edited text goes to the current sticker, not to this new instance,
                        // which is never added to the view.
                        mTextSticker = TextSticker(applicationContext)
                        val text = dialogEditText.text.toString()

                        (mTextStickerView.currentSticker as TextSticker).setText("$text")
                        (mTextStickerView.currentSticker as TextSticker).resizeText()
                        mTextStickerView.invalidate()
                        dialog.cancel()
                    }

                    cancel.setOnClickListener { dialog.cancel() }

                    dialog.show()
                }
            }

            override fun onStickerZoomFinished(sticker: Sticker) {}
            override fun onStickerFlipped(sticker: Sticker) {}
            override fun onStickerDragFinished(sticker: Sticker) {
                hideAll()

                openView(mLlTextTools)

                if (mTextStickerView.currentSticker is TextSticker) {
                    // The text size is truncated here as well, so the bar matches the click
                    // handler.
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textsize
                        .toInt()

                    // Same conversion as on click: truncate the shadow value, then multiply by 8
                    // for the bar.
                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowValue.toInt() * 8

                }
            }

            override fun onStickerDeleted(sticker: Sticker) {
                hideAll()
            }

            override fun onStickerNotClicked() {
                if (mTextStickerView.currentSticker is com.telrania.treepiccollagemaker.textSticker.TextSticker) {
                    mTextStickerView.invalidate()
                }
            }
        })
    }

    //have permission or not
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // Below Android M, or with a null context, this returns true without checking. An empty
        // permission list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }


    //shows a hidden view with the bottom-up animation
    private fun openView(view: View) {
        // Only a GONE view is shown and animated, so repeated calls don't restart the animation.
        // An INVISIBLE view is left as it is.
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    //hides a visible view with the bottom-down animation
    private fun closeView(view: View) {
        // Only a VISIBLE view is hidden, so closing a view that is already closed does not play
        // the animation again.
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request codes 1 and 2 reload the bitmap saved under the matching string-resource
            // name into the current sticker view. Any other code, or a result other than OK,
            // leaves that sticker unchanged.
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)!!))
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)!!))
        }
    }


    //add bitmap sticker
    private fun addSticker(bitmap: Bitmap) {
        val newstickerview = NewStickerView(this)
        newstickerview.setBitmap(bitmap)
        newstickerview.setListener(NewStickerView.StickerViewInterface { stickerView ->
            mLlStickerBar.visibility = View.VISIBLE
            // This throws if the listener is called with a null view.
            mStickerView = stickerView!!
            val stickerCount = mFlSticker.childCount
            // Every child of mFlSticker is cast to NewStickerView, so adding any other view type
            // to this layout would throw here. All borders are cleared first so that only the
            // tapped sticker shows one.
            for (i in 0 until stickerCount) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            newstickerview.setBorderVisibility(true)
            mLlStickerBar.visibility = View.VISIBLE
            // Selecting a bitmap sticker switches off collage mode.
            mStkCollageMode = false
        })
        // The newest sticker becomes the current one before it is tapped, so the result handlers
        // below write into it.
        mStickerView = newstickerview
        mFlSticker.addView(newstickerview)
    }
}
