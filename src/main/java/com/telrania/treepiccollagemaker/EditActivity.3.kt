package com.telrania.treepiccollagemaker

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.admobAds.showInterstitial
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView

class EditActivity : AppCompatActivity(), FrameClickListener {

    /**
     * Request codes for startActivityForResult, telling the paint and crop results apart.
     */
    private val PAINT_INTENT = 1
    private val CROP_INTENT = 2

    /**
     * True for the sticker tab, false for the paint tab. Both tabs open the same list and adapter,
     * so this flag is the only difference between them and is set before the refresh.
     */
    private var mStickerMode = true
    private var mServerFrameList: ArrayList<TreeFramePOJO>? = null

    private lateinit var mFlSticker: FrameLayout
    private lateinit var mStickerView: NewStickerView

    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mTextStickerView: TextStickerView

    private lateinit var mRvSticker: RecyclerView
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvFrame: RecyclerView
    private lateinit var myUtils: MyUtils
    private lateinit var mIbHide: ImageButton

    /**
     * Tab indices passed to setColor are 1 frame, 2 sticker, 3 paint, 4 text.
     */
    private fun onFrameButtonClick(view: View) {
        setColor(1)
        // Frames are reloaded only when the list exists but is still empty
        if (myUtils.isNetworkAvailable() && mServerFrameList?.size == 0) {
            loadServerFrames()
        }
        // The frame list opens even offline, unlike the sticker and paint tabs.
        openView(mRvFrame)
        mIbHide.visibility = View.VISIBLE
    }

    private fun onStickerTabClick(view: View) {
        if (myUtils.isNetworkAvailable()) {
            mStickerMode = true
            setColor(2)
            mIbHide.visibility = View.VISIBLE
            openView(mRvSticker)
            mRvStickerAdapter.notifyDataSetChanged()
        } else showToast(getString(R.string.enable_internet))
    }

    private fun onPaintTabClick(view: View) {
        if (myUtils.isNetworkAvailable()) {
            mStickerMode = false
            setColor(3)
            mIbHide.visibility = View.VISIBLE
            openView(mRvSticker)
            mRvStickerAdapter.notifyDataSetChanged()
        } else showToast(getString(R.string.enable_internet))
    }

    private fun onTextTabClick(view: View) {
        setColor(4)
        addText()
    }

    private fun onAddTextClick(view: View) {
        addText()
    }

    private fun onBoldClick(view: View) {
        // The cast below is guarded by this check; with no text sticker selected, only a toast is
        // shown.
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).setBold()
            // Redraw so the style change shows at once.
            mTextStickerView.invalidate()
        } else showToast("please add text sticker")
    }

    private fun onStyleClick(view: View) {
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).setStyle()
            mTextStickerView.invalidate()
        } else showToast("please add text sticker")
    }

    private fun onUnderlineClick(view: View) {
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).setUnderline()
            mTextStickerView.invalidate()
        } else showToast("please add text sticker")
    }

    private fun onCloseTextToolsClick(view: View) {
        closeView(mLlTextTools)
    }

    private fun onAdsClick(view: View) {
        showInterstitial(
            this@EditActivity,
            getString(R.string.admob_full_id)
        ) { }
    }

    private fun onHideStickerBarClick(view: View) {
        mLlStickerBar.visibility = View.GONE
    }

    private fun onEraseCropClick(view: View) {
        // The bitmap is saved under this key before the launch, so the image is on disk when the
        // next screen starts.
        myUtils.saveImageToInternalStorage(
            mStickerView.bitmap,
            getString(R.string.text_cropImage)
        )
        startActivityForResult(Intent(this, EraseCropActivity::class.java), CROP_INTENT)
    }

    private fun onFlipClick(view: View) {
        mStickerView.flipBitmap()
        mStickerView.invalidate()
    }

    private fun onPaintClick(view: View) {
        myUtils.saveImageToInternalStorage(
            mStickerView.bitmap,
            getString(R.string.text_paintImage)
        )
        startActivityForResult(Intent(this, StickerPaintActivity::class.java), PAINT_INTENT)
    }

    private fun onDeleteStickerClick(view: View) {
        // An empty layout is a no-op. Otherwise the last child, the topmost, is removed, and the
        // cast throws if that child is not a NewStickerView.
        if (mFlSticker.childCount > 0) {
            val itemInFlSticker =
                mFlSticker.getChildAt(mFlSticker.childCount - 1) as NewStickerView
            mFlSticker.removeView(itemInFlSticker)
            mLlStickerBar.visibility = View.GONE
        }
    }

    private fun onHideAllClick(view: View) {
        hideAll()
    }

    private fun onTouchImage0Click(view: View) {
        // Indices 0 to 8 pick the image slot.
        touchImageViewClick(0)
    }

    private fun onTouchImage1Click(view: View) {
        touchImageViewClick(1)
    }

    private fun onTouchImage2Click(view: View) {
        touchImageViewClick(2)
    }

    private fun onTouchImage3Click(view: View) {
        touchImageViewClick(3)
    }

    private fun onTouchImage4Click(view: View) {
        touchImageViewClick(4)
    }

    private fun onTouchImage5Click(view: View) {
        touchImageViewClick(5)
    }

    private fun onTouchImage6Click(view: View) {
        touchImageViewClick(6)
    }

    private fun onTouchImage7Click(view: View) {
        touchImageViewClick(7)
    }

    private fun onTouchImage8Click(view: View) {
        touchImageViewClick(8)
    }
    private fun showToast(str: String) {
        Toast.makeText(this@EditActivity, str, Toast.LENGTH_SHORT).show()
    }

}
