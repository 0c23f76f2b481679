package com.telrania.treepiccollagemaker

import android.graphics.Bitmap
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.view.TouchImageView

/**
 * The editing screen. It receives frame picks through FrameClickListener and drives the frame,
 * sticker, overlay and text tools.
 */
class EditActivity : AppCompatActivity(), FrameClickListener {
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mRlContainer: RelativeLayout
    private lateinit var mRlFrame: RelativeLayout
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mTvSticker: TextView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mIvOverlay: ImageView
    private lateinit var mTvOverlay: TextView
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mIvFrame: ImageView
    private lateinit var mTvFrame: TextView
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvText: ImageView
    private lateinit var mTvText: TextView
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mIbHide: ImageButton
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var mIvCloseText: ImageView
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mTv1: TouchImageView
    private lateinit var mTv2: TouchImageView
    private lateinit var mTv3: TouchImageView
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mTvArray: ArrayList<TouchImageView>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mBitmapList: ArrayList<Bitmap>
    private lateinit var mTv4: TouchImageView
    private lateinit var mTv5: TouchImageView
    private lateinit var mTv6: TouchImageView
    private lateinit var mTv7: TouchImageView
    private lateinit var mTv8: TouchImageView
    private lateinit var mTv9: TouchImageView
    private lateinit var mTv10: TouchImageView
    private lateinit var mTv11: TouchImageView
    private lateinit var mTv12: TouchImageView
    private lateinit var mProgressBar: ProgressBar
    /**
     * These colors stay null until setIds() resolves them. setColor() dereferences them with !!,
     * so calling it before setIds() throws a NullPointerException.
     */
    private var mBlueColor: Int? = null
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null
    private lateinit var mServerFrameList: ArrayList<TreeFramePOJO>


    /**
     * Binds every lateinit view and creates the empty lists and touch views. Reading any of these
     * fields before this runs throws UninitializedPropertyAccessException. findViewById searches
     * the layout already set on the activity, so this must run after the content view is set.
     */
    private fun setIds() {
        mRlMain = findViewById(R.id.rl_main_edit)
        mRlContainer = findViewById(R.id.rl_container_edit)
        mRlFrame = findViewById(R.id.rl_frame_edit)
        mRvFrame = findViewById(R.id.rv_frame)
        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)
        mLlSticker = findViewById(R.id.ll_sticker)
        mIvSticker = findViewById(R.id.iv_sticker)
        mTvSticker = findViewById(R.id.tv_sticker)
        mLlOverlay = findViewById(R.id.ll_overlay)
        mIvOverlay = findViewById(R.id.iv_overlay)
        mTvOverlay = findViewById(R.id.tv_overlay)
        mLlFrame = findViewById(R.id.ll_frame)
        mIvFrame = findViewById(R.id.iv_frame)
        mTvFrame = findViewById(R.id.tv_frame)
        mLlText = findViewById(R.id.ll_text)
        mIvText = findViewById(R.id.iv_text)
        mTvText = findViewById(R.id.tv_text)
        mIbHide = findViewById(R.id.ib_hide)
        mFlSticker = findViewById(R.id.fl_sticker)
        mLlTextTools = findViewById(R.id.ll_text_layout)
        mRvColorText = findViewById(R.id.rv_text_color)
        mRvFontText = findViewById(R.id.rv_text_font)
        mSbSizeText = findViewById(R.id.sb_text_size)
        mSbShadowText = findViewById(R.id.sb_text_shadow)
        mSbOpcaityText = findViewById(R.id.sb_text_opacity)
        mIvAddText = findViewById(R.id.iv_add_text)
        mIvBoldText = findViewById(R.id.iv_bold_text)
        mIvItalicText = findViewById(R.id.iv_italic_text)
        mIvUnderlineText = findViewById(R.id.iv_underline_text)
        // The slide animations are loaded once here and reused, not reloaded on each show or hide.
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        mIvCloseText = findViewById(R.id.iv_close_textlayout)
        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)
        mProgressBar = findViewById(R.id.progress_bar)
        // Colors are resolved once through ContextCompat so setColor() does not look them up on
        // every tab change.
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        // All lists start empty here, so code running after setIds() sees a size of 0 until items
        // are added.
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
        mTvArray = ArrayList()
        mBitmapList = ArrayList()
        mServerFrameList = ArrayList()
        // These twelve TouchImageView instances are only constructed here. They are not attached
        // to any layout in this method.
        mTv1 = TouchImageView(this)
        mTv2 = TouchImageView(this)
        mTv3 = TouchImageView(this)
        mTv4 = TouchImageView(this)
        mTv5 = TouchImageView(this)
        mTv6 = TouchImageView(this)
        mTv7 = TouchImageView(this)
        mTv8 = TouchImageView(this)
        mTv9 = TouchImageView(this)
        mTv10 = TouchImageView(this)
        mTv11 = TouchImageView(this)
        mTv12 = TouchImageView(this)


    }

    /**
     * Highlights one bottom-bar tab: 1 is frame, 2 is sticker, 3 is overlay and 4 is text. Any
     * other value, such as 0, leaves every tab black. hideAll() runs first on every call.
     */
    private fun setColor(option: Int) {
        hideAll()
        // Every tab is reset to black before the match below. Without this, a tab highlighted by
        // an earlier call would stay blue next to the new one.
        mIvFrame.setColorFilter(mBlackColor!!)
        mIvSticker.setColorFilter(mBlackColor!!)
        mIvOverlay.setColorFilter(mBlackColor!!)
        mIvText.setColorFilter(mBlackColor!!)

        mTvFrame.setTextColor(mBlackColor!!)
        mTvSticker.setTextColor(mBlackColor!!)
        mTvOverlay.setTextColor(mBlackColor!!)
        mTvText.setTextColor(mBlackColor!!)

        when (option) {
            1 -> {
                mTvFrame.setTextColor(mBlueColor!!)
                mIvFrame.setColorFilter(mBlueColor!!)
            }
            2 -> {
                mTvSticker.setTextColor(mBlueColor!!)
                mIvSticker.setColorFilter(mBlueColor!!)
            }
            3 -> {
                mTvOverlay.setTextColor(mBlueColor!!)
                mIvOverlay.setColorFilter(mBlueColor!!)
            }
            4 -> {
                mTvText.setTextColor(mBlueColor!!)
                mIvText.setColorFilter(mBlueColor!!)
            }
        }
    }
}
