package com.telrania.treepiccollagemaker

import android.graphics.Bitmap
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
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.model.RvFrameAdapter
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.textSticker.FontProvider
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.ImageFileFilter
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.telrania.treepiccollagemaker.view.TouchImageView
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import java.io.File

class EditActivity : AppCompatActivity(), FrameClickListener {

    private lateinit var myUtils: MyUtils
    private lateinit var mIvFrame: ImageView
    private lateinit var mIvBack: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mRvFrameAdapter: RvFrameAdapter
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mRlContainer: RelativeLayout
    private lateinit var mRlFrame: RelativeLayout
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var mServerFrameList: ArrayList<TreeFramePOJO>
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mTvFrame: TextView
    private lateinit var mTvSticker: TextView
    private lateinit var mTvText: TextView
    private lateinit var mTvOverlay: TextView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mIvOverlay: ImageView
    private lateinit var mStickerView: NewStickerView
    private lateinit var mTextSticker: TextSticker
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mLlText: LinearLayout
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mIvText: ImageView
    private lateinit var mIvAddText: ImageView
    private lateinit var mIbHide: ImageButton
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvCloseText: ImageView
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    val images = ArrayList<Image>()
    /**
     * Starts at 1, not 0.
     */
    var mImageCount = 1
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
    /**
     * Groups the twelve TouchImageView fields so they can be reached by index.
     */
    private lateinit var mTvArray: ArrayList<TouchImageView>
    private lateinit var mDefaultBitmap: Bitmap
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mBitmapList: ArrayList<Bitmap>
    private lateinit var mProgressDialog: CustomProgressDialog
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private var mSRefCode: Int = 0
    /**
     * Starts at 0, the first position.
     */
    private var mActiveTouchIv: Int = 0
    /**
     * Starts at -1, which is not a valid index into any of the frame tables.
     */
    private var mFrameId: Int = -1
    /**
     * Frames and thumbnails pair by index, not by the number in the resource name. There is no
     * frame14 or frame15, so frame16 pairs with thumb14 and frame17 with thumb15. All four tree
     * tables must keep 15 entries in the same order.
     */
    private val mTreeFrameArray = intArrayOf(
        R.drawable.image_tree_frame01,
        R.drawable.image_tree_frame02,
        R.drawable.image_tree_frame03,
        R.drawable.image_tree_frame04,
        R.drawable.image_tree_frame05,
        R.drawable.image_tree_frame06,
        R.drawable.image_tree_frame07,
        R.drawable.image_tree_frame08,
        R.drawable.image_tree_frame09,
        R.drawable.image_tree_frame10,
        R.drawable.image_tree_frame11,
        R.drawable.image_tree_frame12,
        R.drawable.image_tree_frame13,
        R.drawable.image_tree_frame16,
        R.drawable.image_tree_frame17
    )

    private val mTreeFrameThumbArray = intArrayOf(

        R.drawable.image_tree_thumb01,
        R.drawable.image_tree_thumb02,
        R.drawable.image_tree_thumb03,
        R.drawable.image_tree_thumb04,
        R.drawable.image_tree_thumb05,
        R.drawable.image_tree_thumb06,
        R.drawable.image_tree_thumb07,
        R.drawable.image_tree_thumb08,
        R.drawable.image_tree_thumb09,
        R.drawable.image_tree_thumb10,
        R.drawable.image_tree_thumb11,
        R.drawable.image_tree_thumb12,
        R.drawable.image_tree_thumb13,
        R.drawable.image_tree_thumb14,
        R.drawable.image_tree_thumb15

    )

    /**
     * Pairs with mTreeLoveThumbArray by index, and both must keep 9 entries.
     */
    private val mTreeLoveFrameArray = intArrayOf(

        R.drawable.image_love_tree_frame01,
        R.drawable.image_love_tree_frame02,
        R.drawable.image_love_tree_frame03,
        R.drawable.image_love_tree_frame04,
        R.drawable.image_love_tree_frame05,
        R.drawable.image_love_tree_frame06,
        R.drawable.image_love_tree_frame07,
        R.drawable.image_love_tree_frame08,
        R.drawable.image_love_tree_frame09
    )

    private val mTreeLoveThumbArray = intArrayOf(

        R.drawable.image_love_tree_thumb01,
        R.drawable.image_love_tree_thumb02,
        R.drawable.image_love_tree_thumb03,
        R.drawable.image_love_tree_thumb04,
        R.drawable.image_love_tree_thumb05,
        R.drawable.image_love_tree_thumb06,
        R.drawable.image_love_tree_thumb07,
        R.drawable.image_love_tree_thumb08,
        R.drawable.image_love_tree_thumb09
    )

    /**
     * Holds one count per tree frame, in the same order as mTreeFrameArray. Each value must equal
     * the number of rows for that frame in mTreeImagePostionArray.
     */
    private val mTreeImageCountArray = intArrayOf(5, 3, 4, 5, 4, 5, 5, 4, 4, 6, 4, 4, 6, 8, 4)
    /**
     * Holds one count per love frame, in the same order as mTreeLoveFrameArray. Each value must
     * equal the number of rows for that frame in mLoveImagePostionArray.
     */
    private val mLoveImageCountArray = intArrayOf(4, 4, 3, 6, 3, 2, 3, 5, 3)

    private var mTreeMode: Boolean = false
    private var mGalleryMode: Boolean = false
    private var mSingleImageMode: Boolean = false
    private var mOnlineFrameMode: Boolean = false
    /**
     * Sticker mode is the only mode flag that starts as true.
     */
    private var mStickerMode: Boolean = true

    /**
     * Each inner array lines up by index with mTreeFrameArray, and its length must equal the
     * matching entry in mTreeImageCountArray. For example, index 13 has eight rows and a count of
     * 8. Every row holds four values. No frame lists more than eight rows, so each fits within the
     * twelve TouchImageView fields.
     */
    private val mTreeImagePostionArray = arrayOf(
        arrayOf(
            intArrayOf(180, 177, 135, 2),
            intArrayOf(176, 177, 358, 55),
            intArrayOf(145, 145, 95, 244),
            intArrayOf(145, 145, 255, 219),
            intArrayOf(162, 162, 420, 250)
        ),
        arrayOf(
            intArrayOf(145, 158, 10, 45),
            intArrayOf(163, 165, 196, 156),
            intArrayOf(199, 207, 411, 63)
        ),
        arrayOf(
            intArrayOf(106, 103, 55, 106),
            intArrayOf(145, 145, 291, 58),
            intArrayOf(116, 116, 151, 343),
            intArrayOf(118, 118, 357, 200)
        ),
        arrayOf(
            intArrayOf(78, 78, 107, 112),
            intArrayOf(93, 94, 264, 25),
            intArrayOf(114, 114, 374, 107),
            intArrayOf(97, 99, 104, 274),
            intArrayOf(91, 91, 201, 355)
        ),
        arrayOf(
            intArrayOf(152, 225, 140, 10),
            intArrayOf(152, 190, 300, 130),
            intArrayOf(187, 130, 28, 235),
            intArrayOf(230, 145, 360, 320)
        ),
        arrayOf(
            intArrayOf(93, 110, 12, 210),
            intArrayOf(93, 110, 212, 132),
            intArrayOf(105, 122, 373, 107),
            intArrayOf(125, 144, 222, 342),
            intArrayOf(125, 144, 465, 262)
        ),
        arrayOf(
            intArrayOf(157, 157, 59, 340),
            intArrayOf(140, 140, 52, 156),
            intArrayOf(154, 154, 221, 68),
            intArrayOf(109, 109, 407, 134),
            intArrayOf(138, 138, 405, 290)
        ),
        arrayOf(
            intArrayOf(118, 150, 262, 76),
            intArrayOf(142, 142, 421, 152),
            intArrayOf(142, 142, 93, 252),
            intArrayOf(112, 140, 275, 344)
        ),
        arrayOf(
            intArrayOf(111, 104, 192, 240),
            intArrayOf(93, 87, 355, 250),
            intArrayOf(118, 111, 475, 272),
            intArrayOf(115, 110, 245, 390)
        ),
        arrayOf(
            intArrayOf(138, 131, 32, 132),
            intArrayOf(94, 94, 218, 208),
            intArrayOf(138, 138, 336, 73),
            intArrayOf(121, 121, 129, 335),
            intArrayOf(148, 148, 353, 380),
            intArrayOf(94, 87, 504, 304)
        ),
        arrayOf(
            intArrayOf(131, 130, 87, 367),
            intArrayOf(131, 130, 86, 99),
            intArrayOf(142, 141, 274, 74),
            intArrayOf(129, 131, 352, 335)
        ),
        arrayOf(
            intArrayOf(125, 125, 19, 137),
            intArrayOf(170, 172, 318, 22),
            intArrayOf(122, 123, 475, 298),
            intArrayOf(194, 194, 190, 286)
        ),
        arrayOf(
            intArrayOf(161, 161, 44, 211),
            intArrayOf(94, 94, 83, 58),
            intArrayOf(136, 136, 230, 49),
            intArrayOf(154, 154, 411, 127),
            intArrayOf(154, 154, 286, 335),
            intArrayOf(90, 90, 485, 340)
        ),
        arrayOf(
            intArrayOf(93, 106, 94, 400),
            intArrayOf(96, 105, 143, 229),
            intArrayOf(106, 120, 16, 185),
            intArrayOf(123, 142, 207, 22),
            intArrayOf(125, 141, 457, 85),
            intArrayOf(94, 87, 343, 221),
            intArrayOf(148, 148, 509, 280),
            intArrayOf(94, 87, 393, 412)
        ),
        arrayOf(
            intArrayOf(137, 137, 130, 250),
            intArrayOf(103, 103, 180, 55),
            intArrayOf(128, 128, 326, 169),
            intArrayOf(120, 120, 330, 388)
        )
    )

    /**
     * Lines up by index with mTreeLoveFrameArray, with one row per slot. For example, index 5 has
     * two rows and mLoveImageCountArray[5] is 2. The rows use the same four-value layout as the
     * tree table.
     */
    private val mLoveImagePostionArray = arrayOf(
        arrayOf(
            intArrayOf(187, 184, 161, 324),
            intArrayOf(142, 140, 35, 46),
            intArrayOf(127, 113, 388, 46),
            intArrayOf(101, 103, 466, 205)
        ),
        arrayOf(
            intArrayOf(120, 106, 68, 370),
            intArrayOf(110, 96, 118, 116),
            intArrayOf(111, 97, 339, 188),
            intArrayOf(110, 97, 493, 335)
        ),
        arrayOf(
            intArrayOf(148, 120, 124, 283),
            intArrayOf(140, 150, 239, 166),
            intArrayOf(145, 120, 339, 283)
        ),
        arrayOf(
            intArrayOf(102, 119, 2, 155),
            intArrayOf(109, 105, 202, 3),
            intArrayOf(120, 107, 281, 170),
            intArrayOf(120, 133, 490, 145),
            intArrayOf(131, 141, 438, 337),
            intArrayOf(112, 117, 157, 378)
        ),
        arrayOf(
            intArrayOf(123, 116, 18, 327),
            intArrayOf(265, 276, 142, 146),
            intArrayOf(116, 183, 459, 335)
        ),
        arrayOf(
            intArrayOf(144, 127, 48, 32),
            intArrayOf(175, 146, 370, 265)
        ),
        arrayOf(
            intArrayOf(119, 147, 21, 36),
            intArrayOf(136, 155, 476, 45),
            intArrayOf(126, 150, 256, 271)
        ),
        arrayOf(
            intArrayOf(150, 143, 77, 285),
            intArrayOf(133, 123, 95, 57),
            intArrayOf(143, 133, 362, 13),
            intArrayOf(119, 105, 266, 255),
            intArrayOf(148, 130, 444, 282)
        ),
        arrayOf(
            intArrayOf(135, 188, 12, 361),
            intArrayOf(175, 195, 170, 250),
            intArrayOf(139, 163, 395, 141)
        )
    )

    /**
     * The three entries, in this order, are shown as menu choices, and the last one is the cancel
     * choice.
     */
    private val mMenuOptions = arrayOf<CharSequence>(
        "Open Photo Editor",
        "Choose Photos",
        "Cancel"
    )
    private var mFontProvider: FontProvider? = null
    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0
    /**
     * These stay null until assigned, so reads must handle null.
     */
    private var mWhiteColor: Int? = null
    private var mBlackColor: Int? = null
    private var mBlueColor: Int? = null
    /**
     * Lists 40 colour resource ids, not colour values. Each must be resolved before it is used as
     * a colour.
     */
    private val mColorArray = intArrayOf(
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

    // Keeps only the picked files that pass the image filter and hands their paths on
    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker {

        // Each pick replaces the earlier selection rather than adding to it.
        images.clear()
        images.addAll(it)

       var listtt : ArrayList<String> = ArrayList()

        for (image in images) {
            try {
                // A failure on one file is caught here, so that file is skipped and the loop goes
                // on with the rest.
                var file = File(image.path)
                // Paths that fail the filter are dropped. The list passed on can therefore be
                // shorter than the picked images, or empty. setTvs is still called in that case.
                if (ImageFileFilter(file).accept(file)) {

                    listtt.add(image.path)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Gallery mode is turned off on Android 13 and above and turned on on older versions. It
        // is set on every pick, whatever was picked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mGalleryMode = false
        } else {
            mGalleryMode = true
        }
        setTvs(listtt)

    }

    /**
     * Request and reference codes must stay distinct from one another, so that each result or mode
     * can be told apart.
     */
    companion object {

        private const val TREEREFCODE = 1399
        private const val STICKERREFCODE = 201
        private const val LOVEREFCODE = 1398
        private const val OVERLAYREFCODE = 270
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        private const val EFFECTREQCODE = 3
    }


}
