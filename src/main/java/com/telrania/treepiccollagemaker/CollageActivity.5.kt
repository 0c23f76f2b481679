package com.telrania.treepiccollagemaker

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.pojos.BgSubPOJO
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView

class CollageActivity : AppCompatActivity() {

    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView

    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView

    private lateinit var mRvStickerColor: RecyclerView

    private lateinit var mRvBackground: RecyclerView
    private lateinit var mRvBgCategories: RecyclerView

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

    private lateinit var mProgressDialog: CustomProgressDialog

    /**
     * These stay null until init() resolves them, so setColor() must only run after init(); its !!
     * calls throw NullPointerException otherwise.
     */
    private var mBlueColor: Int? = null
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null

    private lateinit var myUtils: MyUtils

    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mRvBgCategoryAdapter: RvBgCategoryAdapter
    private lateinit var mRvBackgroundAdapter: RvBackgroundAdapter
    private lateinit var mRvStickerColorAdapter: RvStickerColorAdapter

    private lateinit var mStickerView: NewStickerView
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mBackgroundList: ArrayList<BgSubPOJO>

    /**
     * All RecyclerView fields read here are lateinit and are not assigned in this method, so they
     * must be bound before init() runs, or the first adapter assignment throws
     * UninitializedPropertyAccessException.
     */
    private fun init() {
        mProgressDialog = CustomProgressDialog(this)
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        // Every list starts empty here, so adapters built afterwards see no items until the lists
        // are filled.
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
        mBackgroundList = ArrayList()
        mStickerView = NewStickerView(this)
        myUtils = MyUtils(this)

        /* Text Color */

        mRvColorText.adapter = RvTextColorAdapter()
        // Text colors, fonts, sticker colors and background categories all scroll as single
        // horizontal rows.
        mRvColorText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        /*Text Font */

        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        /* Sticker Items */

        mRvStickerAdapter = RvStickerAdapter()

        // Sticker categories are laid out three per row.
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter

        /* SubSticker Items */

        mRvSubStickerAdapter = RvSubStickerAdapter()

        // Sub-stickers use the same three-column grid as the categories.
        mRvSubSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSubSticker.adapter = mRvSubStickerAdapter

        /* Sticker Color */

        mRvStickerColorAdapter = RvStickerColorAdapter()

        mRvStickerColor.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvStickerColor.adapter = mRvStickerColorAdapter

        /* Background Category Items */

        mRvBgCategoryAdapter = RvBgCategoryAdapter()
        mRvBgCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvBgCategories.adapter = mRvBgCategoryAdapter

        /* Background Items */

        mRvBackgroundAdapter = RvBackgroundAdapter()
        // Backgrounds use a two-column grid, so each thumbnail gets half the row width.
        mRvBackground.layoutManager = GridLayoutManager(this, 2)
        mRvBackground.adapter = mRvBackgroundAdapter
    }

    private fun showEnableInternetToast() {
        Toast.makeText(
                this,
                getString(R.string.enable_internet),
                Toast.LENGTH_SHORT
        ).show()
    }

    // Resets all bottom-bar icons and labels to black, then highlights the selected one in blue
    private fun setColor(id: Int) {
        hideAll()
        // A color filter is set on each icon rather than cleared, so the black reset overrides any
        // tint left by an earlier selection.
        mIvBackground.setColorFilter(mBlackColor!!)
        mIvBorder.setColorFilter(mBlackColor!!)
        mIvGallery.setColorFilter(mBlackColor!!)
        mIvSticker.setColorFilter(mBlackColor!!)
        mIvOverlay.setColorFilter(mBlackColor!!)
        mIvText.setColorFilter(mBlackColor!!)

        mTvBackground.setTextColor(mBlackColor!!)
        mTvBorder.setTextColor(mBlackColor!!)
        mTvGallery.setTextColor(mBlackColor!!)
        mTvSticker.setTextColor(mBlackColor!!)
        mTvOverlay.setTextColor(mBlackColor!!)
        mTvText.setTextColor(mBlackColor!!)

        // Ids 1 to 6 select background, border, gallery, sticker, overlay and text in that order;
        // any other id, including 0, leaves every icon and label black.
        when (id) {
            1 -> {
                mIvBackground.setColorFilter(mBlueColor!!)
                mTvBackground.setTextColor(mBlueColor!!)
            }
            2 -> {
                mIvBorder.setColorFilter(mBlueColor!!)
                mTvBorder.setTextColor(mBlueColor!!)
            }
            3 -> {
                mIvGallery.setColorFilter(mBlueColor!!)
                mTvGallery.setTextColor(mBlueColor!!)
            }
            4 -> {
                mTvSticker.setTextColor(mBlueColor!!)
                mIvSticker.setColorFilter(mBlueColor!!)
            }
            5 -> {
                mTvOverlay.setTextColor(mBlueColor!!)
                mIvOverlay.setColorFilter(mBlueColor!!)
            }
            6 -> {
                mTvText.setTextColor(mBlueColor!!)
                mIvText.setColorFilter(mBlueColor!!)
            }
        }
    }
}
