package com.telrania.treepiccollagemaker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.admobAds.loadInterstitial
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.telrania.treepiccollagemaker.view.TouchImageView

/**
 * Editing screen for one collage frame, with frame, sticker, overlay and text tools, and a row of
 * slot views that pick corners.
 */
class EditActivity : AppCompatActivity(), FrameClickListener {

    private lateinit var mLlFrame: LinearLayout
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvCloseText: ImageView
    private lateinit var mStickerView: NewStickerView
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mRlContainer: RelativeLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mIbHide: ImageButton
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mTv1: TouchImageView
    private lateinit var mTv2: TouchImageView
    private lateinit var mTv3: TouchImageView
    private lateinit var mTv4: TouchImageView
    private lateinit var mTv5: TouchImageView
    private lateinit var mTv6: TouchImageView
    private lateinit var mTv7: TouchImageView
    private lateinit var mTv8: TouchImageView
    private lateinit var mTv9: TouchImageView
    private lateinit var mTv10: TouchImageView
    private lateinit var mTv11: TouchImageView
    private lateinit var mTv12: TouchImageView
    private lateinit var mRlMain: RelativeLayout
    private var mScreenWidth = 0
    private var mScreenHeight = 0

    private var mFrameId = -1
    private var mTreeMode = false
    private lateinit var mDefaultBitmap: Bitmap
    private var mTreeFrameList = ArrayList<Int?>()
    private lateinit var mProgressDialog: CustomProgressDialog
    private var mServerFrameList: ArrayList<TreeFramePOJO>? = null
    private var mOnlineFrameMode = false
    private lateinit var myUtils: MyUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_edit)

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        mScreenWidth = displaymetrics.widthPixels
        mScreenHeight = displaymetrics.heightPixels

        // The empty callback means nothing here waits for the interstitial to finish loading.
        loadInterstitial(this, getString(R.string.admob_full_id)) { }

        setIds()
        mStickerView = NewStickerView(this)

        initTextPart()

        myUtils = MyUtils(this)
        mDefaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.image_default)
        mProgressDialog = CustomProgressDialog(this)

        // The collage area is a square as wide as the screen, centered in its parent, whatever the
        // screen height.
        var lp = RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        mRlMain.layoutParams = lp

        mRvColorText.adapter = RvTextColorAdapter()
        mRvColorText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvStickerAdapter = RvStickerAdapter()
        // Both sticker grids lay out three items per row.
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter

        mRvSubStickerAdapter = RvSubStickerAdapter()
        mRvSubSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSubSticker.adapter = mRvSubStickerAdapter

        loadStickers()
        loadOverlays()

        // The !! throws if the intent carries no extras at all; a missing "position" key yields 0,
        // the first bundled frame.
        mFrameId = intent?.extras!!.getInt("position")
        // Any "type" other than exactly "tree", including a missing key, selects the love frame
        // array.
        mTreeMode = intent?.extras!!.get("type") == "tree"
        mServerFrameList = ArrayList()
        // This replaces the empty list assigned above and is null when the intent has no
        // "serverList" extra, so later reads must allow for null.
        mServerFrameList = intent?.getParcelableArrayListExtra<TreeFramePOJO>("serverList")
        // Positions past the bundled frames point into the server frame list
        if (mTreeMode) {
            // Worked example: if mTreeFrameArray holds 10 frames, position 12 switches to online
            // mode and becomes server frame index 2, while position 9 stays bundled frame 9.
            if (mFrameId > mTreeFrameArray.size - 1) {
                mOnlineFrameMode = true
                mFrameId -= mTreeFrameArray.size
            }
        } else {
            // Same mapping as the tree branch, but counted against mTreeLoveFrameArray, so the
            // cut-over point depends on which bundled array the type selects.
            if (mFrameId > mTreeLoveFrameArray.size - 1) {
                mOnlineFrameMode = true
                mFrameId -= mTreeLoveFrameArray.size
            }
        }
        // By this point mFrameId has already been rebased and mOnlineFrameMode set.
        openGallery()

        initAdapters()

        // Each tool tab highlights itself, clears the other three highlights and shows only its
        // own panel; the frame tab shows no panel at all.
        mLlFrame.setOnClickListener {
            mLlFrame.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.primary_rounds_bg)
            mLlSticker.background = null
            mLlOverlay.background = null
            mLlText.background = null

            mRvSticker.visibility = View.GONE
            mRvSubSticker.visibility = View.GONE
            mLlOverlay.visibility = View.GONE
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.GONE
        }
        mLlSticker.setOnClickListener {
            mLlFrame.background = null
            mLlSticker.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.primary_rounds_bg)
            mLlOverlay.background = null
            mLlText.background = null

            mRvSticker.visibility = View.VISIBLE
            mRvSubSticker.visibility = View.GONE
            mLlOverlay.visibility = View.GONE
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.GONE
        }
        mLlOverlay.setOnClickListener {
            mLlFrame.background = null
            mLlSticker.background = null
            mLlOverlay.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.primary_rounds_bg)
            mLlText.background = null

            mRvSticker.visibility = View.GONE
            mRvSubSticker.visibility = View.GONE
            mLlOverlay.visibility = View.VISIBLE
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.GONE
        }
        mLlText.setOnClickListener {
            mLlFrame.background = null
            mLlSticker.background = null
            mLlOverlay.background = null
            mLlText.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.primary_rounds_bg)

            mRvSticker.visibility = View.GONE
            mRvSubSticker.visibility = View.GONE
            mLlOverlay.visibility = View.GONE
            mRvColorText.visibility = View.VISIBLE
            mRvFontText.visibility = View.GONE
        }

        // The add, bold, italic and underline buttons share one highlight; add shows the color
        // list, and the other three show the font list.
        mIvAddText.setOnClickListener {
            mIvAddText.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.white_rounded_bg)
            mIvBoldText.background = null
            mIvItalicText.background = null
            mIvUnderlineText.background = null
            mRvColorText.visibility = View.VISIBLE
            mRvFontText.visibility = View.GONE
        }
        mIvBoldText.setOnClickListener {
            var textSticker: TextSticker
            mIvAddText.background = null
            mIvBoldText.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.white_rounded_bg)
            mIvItalicText.background = null
            mIvUnderlineText.background = null
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.VISIBLE
            // The style toggles only touch a selected TextSticker; with anything else selected the
            // tap just switches to the font panel.
            if (mTextStickerView.currentSticker is TextSticker) {
                textSticker = mTextStickerView.currentSticker as TextSticker
                if (textSticker.isBold) {
                    textSticker.isBold = false
                } else {
                    textSticker.isBold = true
                }
            }
        }
        mIvItalicText.setOnClickListener {
            var textSticker: TextSticker
            mIvAddText.background = null
            mIvBoldText.background = null
            mIvItalicText.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.white_rounded_bg)
            mIvUnderlineText.background = null
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.VISIBLE
            if (mTextStickerView.currentSticker is TextSticker) {
                textSticker = mTextStickerView.currentSticker as TextSticker
                if (textSticker.isItalic) {
                    textSticker.isItalic = false
                } else {
                    textSticker.isItalic = true
                }
            }
        }
        mIvUnderlineText.setOnClickListener {
            var textSticker: TextSticker
            mIvAddText.background = null
            mIvBoldText.background = null
            mIvItalicText.background = null
            mIvUnderlineText.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.white_rounded_bg)
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.VISIBLE
            if (mTextStickerView.currentSticker is TextSticker) {
                textSticker = mTextStickerView.currentSticker as TextSticker
                if (textSticker.isUnderline) {
                    textSticker.isUnderline = false
                } else {
                    textSticker.isUnderline = true
                }
            }
        }
        // Closing the text tools puts the bar back in the same state as tapping the frame tab.
        mIvCloseText.setOnClickListener {
            mLlFrame.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.primary_rounds_bg)
            mLlSticker.background = null
            mLlOverlay.background = null
            mLlText.background = null

            mRvSticker.visibility = View.GONE
            mRvSubSticker.visibility = View.GONE
            mLlOverlay.visibility = View.GONE
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.ll_next).setOnClickListener {
            saveImage()
        }

        // As with opacity, this start value is set before the listener exists and is not applied
        // to any sticker on its own; later progress values go to textsize unscaled.
        mSbSizeText.progress = 100
        mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).textsize = progress
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).shadow =
                        progress.div(8)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The progress is set before the listener is attached, so this start value never reaches
        // the current sticker until the bar is moved.
        mSbOpcaityText.progress = 250
        mSbOpcaityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).alpha =
                        progress.div(1.2).toInt()
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })


        // Tapping the container outside the grids closes only the sub-sticker grid.
        mRlContainer.setOnClickListener {
            mRvSubSticker.visibility = View.GONE
        }
        // These actions apply to the text sticker view's current sticker, not to mStickerView.
        mLlStickerErase.setOnClickListener { mTextStickerView.erase() }
        mLlStickerFlip.setOnClickListener { mTextStickerView.flipCurrentSticker() }
        mLlStickerPaint.setOnClickListener { mTextStickerView.paint() }
        mLlStickerDelete.setOnClickListener { mTextStickerView.remove() }
        // Shows the collage again and reopens the top-level sticker grid, while the frame tab is
        // the one highlighted.
        mIbHide.setOnClickListener {
            mRlMain.visibility = View.VISIBLE
            mLlOverlay.visibility = View.GONE
            mRvColorText.visibility = View.GONE
            mRvFontText.visibility = View.GONE
            mRvSticker.visibility = View.VISIBLE
            mRvSubSticker.visibility = View.GONE
            mLlSticker.background = null
            mLlFrame.background =
                ContextCompat.getDrawable(this@EditActivity, R.drawable.primary_rounds_bg)
        }

        // The first nine slots map to corner indices 0 to 8 in slot order.
        mTv1.setOnClickListener { myUtils.setCorner(0, this@EditActivity, true) }
        mTv2.setOnClickListener { myUtils.setCorner(1, this@EditActivity, true) }
        mTv3.setOnClickListener { myUtils.setCorner(2, this@EditActivity, true) }
        mTv4.setOnClickListener { myUtils.setCorner(3, this@EditActivity, true) }
        mTv5.setOnClickListener { myUtils.setCorner(4, this@EditActivity, true) }
        mTv6.setOnClickListener { myUtils.setCorner(5, this@EditActivity, true) }
        mTv7.setOnClickListener { myUtils.setCorner(6, this@EditActivity, true) }
        mTv8.setOnClickListener { myUtils.setCorner(7, this@EditActivity, true) }
        mTv9.setOnClickListener { myUtils.setCorner(8, this@EditActivity, true) }
        // Slots 10 to 12 are given empty listeners, so taps on them do nothing.
        mTv10.setOnClickListener { }
        mTv11.setOnClickListener { }
        mTv12.setOnClickListener { }

        processTvArray()
    }



}
