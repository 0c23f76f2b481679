package com.telrania.treepiccollagemaker

import android.os.Build
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.pojos.BgSubPOJO
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.textSticker.FontProvider
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.ImageFileFilter
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import java.io.File

class CollageActivity : AppCompatActivity(){
    private var mIbHide: ImageButton? = null
    private lateinit var mIbSave: ImageButton
    private lateinit var mStickerView : NewStickerView
    private var mFlCollage: FrameLayout? = null
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mLlText: LinearLayout
    private lateinit var mLlBackground: LinearLayout
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mIvMainBackground: ImageView
    private lateinit var mIvOverlay: ImageView
    private lateinit var mRvBackground: RecyclerView
    private lateinit var mIvSticker: ImageView
    private lateinit var mIvText: ImageView
    private lateinit var mIvBorder: ImageView
    private lateinit var mIvGallery: ImageView
    private lateinit var mIvBackground: ImageView
    private lateinit var mTvBorder: TextView
    private lateinit var mLlBorder: LinearLayout
    private lateinit var mTvGallery: TextView
    private lateinit var mTvBackground: TextView
    private lateinit var mTvOverlay: TextView
    private lateinit var mTvText: TextView
    private lateinit var mTvSticker: TextView
    private lateinit var myUtils: MyUtils
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private var mBackgroundList: ArrayList<BgSubPOJO>? = null
    private lateinit var mRvBackgroundAdapter: RvBackgroundAdapter
    private lateinit var mRvBgCategoryAdapter: RvBgCategoryAdapter
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mIvAddText: ImageView
    private var mStickerMode : Boolean = true
    private var mStkCollageMode: Boolean = false
    private lateinit var mTextSticker: TextSticker
    private var mSRefCode: Int = 0
    private lateinit var mIvCloseText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private var x = 50.0f
    private var y = 50.0f
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mRvStickerColor: RecyclerView
    private lateinit var mRvStickerColorAdapter: RvStickerColorAdapter
    private var mWhiteColor: Int? = null
    private var mBlackColor: Int? = null
    private var mBlueColor: Int? = null
    private lateinit var mFontProvider: FontProvider
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var mProgressbar: ProgressBar
    private lateinit var mProgressDialog: CustomProgressDialog
    /**
     * Kept distinct from PAINTREQCODE (1) and ERASEREQCODE (2) so results can be told apart by
     * request code.
     */
    private val REQUEST_CODE_READ_PERMISSION: Int = 3
    private var mBgRef = 0

    /**
     * These are color resource ids, not color values. They must be resolved through the resources
     * before use. The order here is the order the palette shows, 40 entries.
     */
    private val mColorArray: IntArray = intArrayOf(
            R.color.color_01_Black,
            R.color.color_02_White,
            R.color.color_03_Yellow,
            R.color.color_04_Bisque,
            R.color.color_05_Pink,
            R.color.color_06_Coral,
            R.color.color_07_HotPink,
            R.color.color_08_Tomato,
            R.color.color_09_OrangeRed,
            R.color.color_10_Red,
            R.color.color_11_Salmon,
            R.color.color_12_SandyBrown,
            R.color.color_13_Khaki,
            R.color.color_14_LightCoral,
            R.color.color_15_BurlyWood,
            R.color.color_16_PaleVioletRed,
            R.color.color_17_Goldenrod,
            R.color.color_18_Orchid,
            R.color.color_19_LightGrey,
            R.color.color_20_Chocolate,
            R.color.color_21_MediumVioletRed,
            R.color.color_22_DarkKhaki,
            R.color.color_23_DarkGoldenrod,
            R.color.color_24_FireBrick,
            R.color.color_25_GreenYellow,
            R.color.color_26_DarkMagenta,
            R.color.color_27_LightSkyBlue,
            R.color.color_28_Olive,
            R.color.color_29_Aquamarine,
            R.color.color_30_MediumAquamarine,
            R.color.color_31_CornflowerBlue,
            R.color.color_32_RoyalBlue,
            R.color.color_33_Turquoise,
            R.color.color_34_LimeGreen,
            R.color.color_35_LightSeaGreen,
            R.color.color_36_DodgerBlue,
            R.color.color_37_DeepSkyBlue,
            R.color.color_38_DarkCyan,
            R.color.color_39_Blue,
            R.color.color_40_white
    )

    /**
     * Index i in mBgRefCodes, mBgCategoryIcons and mBgCategoryNames describes the same category,
     * so all three arrays must keep 14 entries in the same order. Entry 0 is the "None" category,
     * drawn with btn_none.
     */
    private val mBgRefCodes = intArrayOf(100, 299, 300,305,306, 298,565,571,569,570,563,564,566,575)
    private val mBgCategoryIcons = intArrayOf(R.drawable.btn_none,
            R.drawable.btn_bg_animal,R.drawable.btn_bg_beach, R.drawable.btn_bg_nature,
            R.drawable.btn_bg_party,R.drawable.btn_bg_love, R.drawable.btn_bg_kid, R.drawable.btn_bg_movie,
            R.drawable.btn_bg_bike,R.drawable.btn_bg_boat, R.drawable.btn_bg_car, R.drawable.btn_bg_buggy,
            R.drawable.btn_bg_fashion,R.drawable.btn_bg_gym)

    private val mBgCategoryNames = arrayOf(
            "None",
            "Animal",
            "Beach",
            "Nature",
            "Party",
            "Love",
            "Kid",
            "Movie",
            "Bike",
            "Boat",
            "Car",
            "Buggy",
            "Fashion",
            "Gym"
    )
    private var storage_permissions =
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * From API 33 (TIRAMISU) on, images are read through READ_MEDIA_IMAGES. Older versions ask for
     * the external storage permissions. The return type is nullable, but this never returns null.
     */
    private fun permissions(): Array<String>? {
        val p:Array<String>
        p = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permissions_33
        } else {
            storage_permissions
        }
        return p
    }

    var storage_permissions_33 =
            arrayOf(
                    android.Manifest.permission.READ_MEDIA_IMAGES
            )
    val images = ArrayList<Image>()

    /**
     * Built as a property initializer so the launcher is registered while the activity is
     * constructed. Activity result launchers must be registered before the activity is started.
     */
    private val imagePickerLauncher = registerImagePicker {
        // Each pick replaces the earlier selection instead of adding to it. An empty result leaves
        // images empty.
        images.clear()
        images.addAll(it)
        val imagePaths = arrayListOf<String>()
        images.forEach {
            try {
                // Only paths that ImageFileFilter accepts are kept. A file it rejects is dropped
                // without a message.
                if (ImageFileFilter(File(it.path)).accept(File(it.path))) {
                    imagePaths.add(it.path)
                }
            } catch (e: java.lang.Exception) {
                // A failure on one image is reported and skipped, so the other selected images are
                // still processed.
                e.printStackTrace()
                // localizedMessage can be null. String concatenation turns it into the text "null"
                // rather than throwing.
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
        // Nothing is added when the pick is empty or every file was rejected or failed.
        if (imagePaths.size > 0) {
            addPathsToStickers(imagePaths)
        }
    }

    companion object {
        private const val STICKERREFCODE = 201
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        private const val OVERLAYREFCODE = 270
    }

}
