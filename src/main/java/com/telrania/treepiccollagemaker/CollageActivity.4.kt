package com.telrania.treepiccollagemaker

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
import androidx.recyclerview.widget.RecyclerView

/**
 * Collage editing screen. Every view field below is lateinit and gets its value only in setIds.
 */
class CollageActivity : AppCompatActivity() {

    /**
     * Reading any lateinit field before setIds has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mIbSave: ImageButton
    private lateinit var mIbHide: ImageButton

    private lateinit var mIvMainBackground: ImageView
    private lateinit var mIvBackground: ImageView
    private lateinit var mIvBorder: ImageView
    private lateinit var mIvGallery: ImageView
    private lateinit var mIvSticker: ImageView
    private lateinit var mIvOverlay: ImageView
    private lateinit var mIvText: ImageView
    private lateinit var mTvBackground: TextView
    private lateinit var mTvBorder: TextView
    private lateinit var mTvGallery: TextView
    private lateinit var mTvSticker: TextView
    private lateinit var mTvOverlay: TextView
    private lateinit var mTvText: TextView

    private lateinit var mLlBackground: LinearLayout
    private lateinit var mLlBorder: LinearLayout
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mLlText: LinearLayout

    private lateinit var mRlMain: RelativeLayout
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mFlCollage: FrameLayout

    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mRvBackground: RecyclerView
    private lateinit var mRvStickerColor: RecyclerView
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView

    /**
     * These come from animation resources rather than findViewById, so they need only a Context,
     * not the layout.
     */
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var mIvCloseText: ImageView

    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout

    private lateinit var mProgressbar: ProgressBar

    /**
     * Binds every view field and loads both animations. It must run after the layout is set on the
     * activity, since findViewById searches only the current content view. The lookups can come in
     * any order because none depends on another.
     */
    private fun setIds() {

        mRlMain = findViewById(R.id.rl_main_edit)

        mIvMainBackground = findViewById(R.id.iv_main_background_collage)

        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)
        mRvBackground = findViewById(R.id.rv_background)
        mRvBgCategories = findViewById(R.id.rv_background_categories)
        mRvStickerColor = findViewById(R.id.rv_sticker_color)


        mIbSave = findViewById(R.id.ib_save)


        mLlBackground = findViewById(R.id.ll_background)
        mIvBackground = findViewById(R.id.iv_background)
        mTvBackground = findViewById(R.id.tv_background)

        mLlBorder = findViewById(R.id.ll_border)
        mIvBorder = findViewById(R.id.iv_border)
        mTvBorder = findViewById(R.id.tv_border)

        mLlGallery = findViewById(R.id.ll_gallery)
        mIvGallery = findViewById(R.id.iv_gallery)
        mTvGallery = findViewById(R.id.tv_gallery)

        mLlSticker = findViewById(R.id.ll_sticker)
        mIvSticker = findViewById(R.id.iv_sticker)
        mTvSticker = findViewById(R.id.tv_sticker)

        mLlOverlay = findViewById(R.id.ll_overlay)
        mIvOverlay = findViewById(R.id.iv_overlay)
        mTvOverlay = findViewById(R.id.tv_overlay)


        mLlText = findViewById(R.id.ll_text)
        mIvText = findViewById(R.id.iv_text)
        mTvText = findViewById(R.id.tv_text)
        mIbHide = findViewById(R.id.ib_hide)

        mFlSticker = findViewById(R.id.fl_sticker)
        mFlCollage = findViewById(R.id.fl_collage)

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

        // loadAnimation parses the resource on each call, so each setIds run creates one instance
        // per direction, and the activity keeps it from then on.
        mBottomUp = AnimationUtils.loadAnimation(
            this,
            R.anim.bottom_up
        )
        mBottomDown = AnimationUtils.loadAnimation(
            this,
            R.anim.bottom_down
        )

        mIvCloseText = findViewById(R.id.iv_close_textlayout)


        //add sticker container
        mLlStickerBar = findViewById(R.id.ll_stickerbar)

        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)

        mProgressbar = findViewById(R.id.progress_bar)
    }
}
