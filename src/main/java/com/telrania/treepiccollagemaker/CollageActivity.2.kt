package com.telrania.treepiccollagemaker

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.admobAds.loadInterstitial
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils

/**
 * Collage editing screen, started with the image paths to place in the "paths" extra of its
 * intent.
 */
class CollageActivity : AppCompatActivity() {
    private lateinit var mLlBackground: LinearLayout
    private lateinit var mLlBorder: LinearLayout
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvCloseText: ImageView
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mIbSave: ImageButton
    private lateinit var mIbHide: ImageButton

    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private val REQUEST_CODE_READ_PERMISSION = 0
    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mRvStickerColor: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mTextStickerView: TextStickerView
    /**
     * True while the shared picker shows stickers and false while it shows overlays; the sticker
     * and overlay buttons set it before opening the picker.
     */
    private var mStickerMode: Boolean = true
    private lateinit var myUtils: MyUtils


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_collage)


        // Any exception from here on is only printed, so every step after the throwing one is
        // skipped, including the listeners attached below.
        try {
            val displayMetrics = DisplayMetrics()
            // Full display size in pixels, read before init() and the sticker loading run.
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            mScreenWidth = displayMetrics.widthPixels
            mScreenHeight = displayMetrics.heightPixels

            val add_id=getString(R.string.admob_full_id)
            loadInterstitial(this, add_id) {adRequest3->
            }
            // Views are bound before init() and the listeners, because every view field is
            // lateinit and touching one earlier throws.
            setIds()
            init()
            initTextPart()

            // With no extras at all, the `!!` throws and the catch ends setup; only an intent with
            // extras but no "paths" list reaches the toast.
            if (intent?.extras!!.getStringArrayList("paths") != null) {
                addPathsToStickers(intent?.extras!!.getStringArrayList("paths")!!)
            } else {
                Toast.makeText(
                    this@CollageActivity,
                    "Please Select Images Again unknonw error",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            loadStickers()
            loadOverlays()

            // Background, sticker and overlay pickers need the network; border, gallery and text
            // do not.
            mLlBackground.setOnClickListener {
                if(myUtils.isNetworkAvailable()) {
                    // setColor gets the tab's position, from 1 for background up to 6 for text.
                    setColor(1)
                    openView(mRvBgCategories)
                }else{
                    showEnableInternetToast()
                }

            }
            mLlBorder.setOnClickListener { view: View? ->
                setColor(2)
                openView(mRvStickerColor)


            }
            mLlGallery.setOnClickListener { view: View? ->
                setColor(3)

                // The gallery opens only when the read permissions are already granted; otherwise
                // they are requested under REQUEST_CODE_READ_PERMISSION.
                if (isPermissionsGranted(permissions())) openGallery()
                else requestForPermissions(
                    permissions(),
                    REQUEST_CODE_READ_PERMISSION
                )
            }
            mLlSticker.setOnClickListener {
                if(myUtils.isNetworkAvailable()) {
                    // Stickers and overlays share mRvSticker, so the flag is flipped and the
                    // adapter notified before the list is shown.
                    mStickerMode = true
                    setColor(4)
                    // While a picker is open, the hide button replaces the save button.
                    mIbHide.visibility = View.VISIBLE
                    mIbSave.visibility = View.GONE
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()
                }else{
                    showEnableInternetToast()
                }
            }
            mLlOverlay.setOnClickListener {
                if(myUtils.isNetworkAvailable()) {
                    mStickerMode = false
                    setColor(5)
                    mIbHide.visibility = View.VISIBLE
                    mIbSave.visibility = View.GONE
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()
                }else{
                    showEnableInternetToast()
                }
            }
            mLlText.setOnClickListener {
                setColor(6)
                addText()
            }
            mIvAddText.setOnClickListener { addText() }
            mIvBoldText.setOnClickListener {
                // Text controls act only when the current sticker is a TextSticker; the seek bars
                // ignore anything else silently.
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).setBold()
                    mTextStickerView.invalidate()
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            mIvItalicText.setOnClickListener {
                onItalicClick(
                    it
                )
            }
            mIvUnderlineText.setOnClickListener {
                onUnderlineClick(
                    it
                )
            }
            mIvCloseText.setOnClickListener {
                onCloseTextClick(
                    it
                )
            }

            // The starting value is set before the listener is attached, so it never resizes a
            // sticker.
            mSbSizeText.progress = 100
            mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                    if (mTextStickerView.currentSticker is TextSticker) {
                        (mTextStickerView.currentSticker as TextSticker).setTextsize(i)
                        mTextStickerView.invalidate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                    if (mTextStickerView.currentSticker is TextSticker) {
                        (mTextStickerView.currentSticker as TextSticker).setShadow(i / 8)
                        mTextStickerView.invalidate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // Set before the listener so the start value reaches no sticker; on later changes
            // progress 250 would give alpha 250 / 1.2 = 208.
            mSbOpcaityText.progress = 250
            mSbOpcaityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                    if (mTextStickerView.currentSticker is TextSticker) {
                        (mTextStickerView.currentSticker as TextSticker).alpha =
                            (i / 1.2).toInt()
                        mTextStickerView.invalidate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            mLlStickerErase.setOnClickListener {
                onStickerEraseClick(
                    it
                )
            }
            mLlStickerFlip.setOnClickListener {
                onStickerFlipClick(
                    it
                )
            }
            mLlStickerPaint.setOnClickListener {
                onStickerPaintClick(
                    it
                )
            }
            mLlStickerDelete.setOnClickListener {
                onStickerDeleteClick(
                    it
                )
            }
            mIbHide.setOnClickListener { onHideClick(it) }
            mIbSave.setOnClickListener {
                onSaveClick(
                    it
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
