package com.telrania.treepiccollagemaker

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.R
import com.telrania.treepiccollagemaker.admobAds.loadInterstitial
import com.telrania.treepiccollagemaker.admobAds.showInterstitial
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.model.RvFrameAdapter
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.pojos.TreeCordinatePOJO
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.textSticker.BitmapStickerIcon
import com.telrania.treepiccollagemaker.textSticker.DeleteIconEvent
import com.telrania.treepiccollagemaker.textSticker.FlipHorizontallyEvent
import com.telrania.treepiccollagemaker.textSticker.FlipVerticallyEvent
import com.telrania.treepiccollagemaker.textSticker.FontProvider
import com.telrania.treepiccollagemaker.textSticker.Sticker
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.textSticker.ZoomIconEvent
import com.telrania.treepiccollagemaker.utils.BitmapResizer
import com.telrania.treepiccollagemaker.utils.CustomImagePickerComponents
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.ImageFileFilter
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.telrania.treepiccollagemaker.view.TouchImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

/**
 * Editing screen for one collage frame, with frame, sticker, overlay and text tools, and a row of
 * photo slot views, each opening a photo menu.
 *
 * This screen places a chosen frame as the background of mRlFrame. It puts one TouchImageView per
 * photo slot into mRlContainer.
 *
 * The editing screen. It receives frame picks through FrameClickListener and drives the frame,
 * sticker, overlay and text tools.
 *
 * Screen that places text stickers on a TextStickerView and shows text tools when a sticker is
 * clicked or dragged.
 *
 * Editing screen that hosts font, text colour and sticker pickers; each picker acts on the sticker
 * currently selected in mTextStickerView.
 */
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
    /**
     * mStickerList feeds the sticker tab and mOverlayList the paint tab, both filled from the
     * start-up fetches; mStickerSubList holds only the items of the category tapped last, since
     * jsonReqSubStickers clears it before refilling it for either tab.
     */
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    /**
     * Shared slide animations: openView plays mBottomUp and closeView plays mBottomDown, both
     * loaded in setIds, so every panel toggled through those helpers uses the same pair.
     */
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    /**
     * Online frames in the order they were parsed; when mOnlineFrameMode is true, mFrameId indexes
     * this list. initAdapters hands this same list object to RvFrameAdapter and jsonReqTreeFrames
     * appends to it in place, so assigning a new list after initAdapters would leave the adapter
     * holding the old object.
     */
    private var mServerFrameList: ArrayList<TreeFramePOJO>? = null
    private var mTreeFrameList = ArrayList<Int?>()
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
    /**
     * The sticker that the erase, flip and paint actions work on. onCreate first sets it to a
     * NewStickerView that is not added to mFlSticker; addSticker and each tap on a sticker then
     * point it at a sticker on screen.
     */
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
    /**
     * Last batch returned by the picker; the picker callback clears and refills it on every
     * return, so it never mixes picks from two launches.
     */
    val images = ArrayList<Image>()
    /**
     * Picker limit and number of slots the current frame offers, set by openGallery before the
     * first launch; for example bundled tree frame 13 has eight position rows, so the limit
     * becomes 8.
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
     * The twelve slot views in fixed order; addFrame gives position row i to entry i, and entry i
     * of mBitmapList holds that slot's photo, so both lists must keep the same length and order.
     */
    private lateinit var mTvArray: ArrayList<TouchImageView>
    /**
     * Placeholder decoded once in onCreate and put into every slot by processTvArray;
     * touchImageViewClick compares a slot's entry in mBitmapList against this object to tell
     * whether a photo has been chosen yet.
     */
    private lateinit var mDefaultBitmap: Bitmap
    /**
     * Holds one NewStickerView per image sticker; children are drawn in child order, so the last
     * child is the one on top.
     */
    private lateinit var mFlSticker: FrameLayout
    /**
     * Per-slot photo bitmaps, parallel to mTvArray. It starts with twelve references to
     * mDefaultBitmap from processTvArray, and setTvs writes into it by index, which needs those
     * entries to exist already.
     */
    private lateinit var mBitmapList: ArrayList<Bitmap>
    private lateinit var mProgressDialog: CustomProgressDialog
    /**
     * Cancelled with cancel(true) in onDestroy; a cancelled AsyncTask does not run onPostExecute,
     * so a save still running then does not open the next screen.
     */
    var mSaveTask: AsyncTask<Void, Void, Void>? = null
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    /**
     * Category id of the sticker or overlay category tapped last, taken from its refcode string
     * with toInt(); loadSubStickers passes it to JsonFetching.
     */
    private var mSRefCode: Int = 0
    /**
     * Slot whose menu was opened last. It is stored before the dialog shows because the
     * single-image picker result and the effect screen result both arrive later and read it to
     * know which slot to update.
     */
    private var mActiveSlotIndex: Int = 0
    /**
     * -1 means no frame. After onCreate or onFrameClick subtracts the bundled count, it indexes
     * the bundled arrays or mServerFrameList according to mOnlineFrameMode; for example in tree
     * mode, with 15 bundled frames, position 17 becomes online index 2.
     */
    private var mFrameId: Int = -1
    /**
     * Bundled tree frame backgrounds; entry k pairs with thumbnail k, slot count k and position
     * group k in the other tree tables. Its size is the boundary where grid positions switch from
     * bundled to online frames.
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

    /**
     * Thumbnails for the tree frame grid; RvFrameAdapter gets this array in tree mode, so its
     * order must match mTreeFrameArray for a tapped thumbnail to load the matching frame.
     */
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
     * Bundled love frame backgrounds, used when the intent type is not "tree"; entry k pairs with
     * love thumbnail k, mLoveImageCountArray[k] and mLoveImagePostionArray[k].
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

    /**
     * Love-mode thumbnails in the same order as mTreeLoveFrameArray; initAdapters passes these to
     * RvFrameAdapter when mTreeMode is false.
     */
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
     * One entry per local tree frame, indexed by mFrameId. openGallery reads entry mFrameId, so
     * the array needs an entry for every local frame index that can be selected.
     */
    private val mTreeImageCountArray = intArrayOf(5, 3, 4, 5, 4, 5, 5, 4, 4, 6, 4, 4, 6, 8, 4)
    /**
     * Slot counts for love frames, read by openGallery with mFrameId in love mode; each value
     * matches the row count of the same frame in mLoveImagePostionArray, for example 2 slots and 2
     * rows for love frame 5.
     */
    private val mLoveImageCountArray = intArrayOf(4, 4, 3, 6, 3, 2, 3, 5, 3)

    private var mTreeMode: Boolean = false // True - tree , False - Love
    /**
     * When true, any activity result that is not one of the three handled OK results finishes this
     * screen. It is set false on Android 13 (TIRAMISU) and later and true before that, each time
     * openGallery launches the picker and each time the picker returns.
     */
    private var mGalleryMode: Boolean = false
    /**
     * True while a single slot is being refilled from its menu: createConfig then asks for SINGLE
     * mode and setTvs writes only into mActiveSlotIndex. openGallery resets it to false for the
     * full multi-photo pick.
     */
    private var mSingleImageMode: Boolean = false
    /**
     * Chooses whether mFrameId points into mServerFrameList or into the bundled arrays;
     * onFrameClick sets it both ways on every pick, so it matches the current mFrameId after each
     * pick.
     */
    private var mOnlineFrameMode:Boolean = false // True - online, False - offline
    /**
     * Sticker mode is the only mode flag that starts as true.
     * True for the sticker tab, false for the paint tab. Both tabs open the same list and adapter,
     * so this flag is the only difference between them and is set before the refresh.
     */
    private var mStickerMode: Boolean = true

    /**
     * Slot boxes for each bundled tree frame, one row per slot as {width, height, left, top} in a
     * 612-pixel-wide frame space that addLayout scales. For instance {180, 177, 135, 2} on a
     * 1080-pixel-wide screen becomes a box 317 by 312 at left 238, top 3, before addLayout's
     * 30-pixel padding.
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
     * Same {width, height, left, top} layout and 612-pixel space as the tree table, one group of
     * rows per bundled love frame, so group k must hold mLoveImageCountArray[k] rows.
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
     * touchImageViewClick matches the chosen entry by comparing its text with these exact strings,
     * so renaming an entry needs the same change there.
     */
    private val mMenuOptions = arrayOf<CharSequence>(
        "Open Photo Editor",
        "Choose Photos",
        "Cancel"
    )
    /**
     * Created in initTextPart; its fontNames list sets both the row count and the row order of
     * RvFontAdapter.
     */
    private lateinit var mFontProvider: FontProvider
    /**
     * Measured in onCreate. The width is the side of the square mRlMain and the scale base for
     * 612-pixel frame coordinates; half of each dimension is the target size passed for every
     * resized photo.
     */
    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0
    /**
     * These stay null until assigned, so reads must handle null.
     * These colors stay null until setIds() resolves them. setColor() dereferences them with !!,
     * so calling it before setIds() throws a NullPointerException.
     */
    private var mWhiteColor: Int? = null
    private var mBlackColor: Int? = null
    private var mBlueColor: Int? = null
    /**
     * Colour resources for the text colour row; RvTextColorAdapter shows each resource as the
     * swatch image and resolves it with ContextCompat.getColor only when the swatch is tapped.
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

    /**
     * Request codes for the paint and erase-crop screens; with EFFECTREQCODE (3) from the
     * companion object they are three distinct values, which onActivityResult relies on to tell
     * the returns apart.
     */
    private val PAINT_INTENT = 1
    private val CROP_INTENT = 2

    // Keeps only the picked files that pass the image filter and hands their paths on
    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker {

        images.clear()
        images.addAll(it)

       // Entries that fail ImageFileFilter or throw while being checked are dropped without
       // notice, so imagePaths can be shorter than the pick and setTvs then fills fewer slots.
       var imagePaths : ArrayList<String> = ArrayList()

        for (image in images) {
            try {
                var file = File(image.path)
                if (ImageFileFilter(file).accept(file)) {

                    imagePaths.add(image.path)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Recomputed on return as well as on launch, so onActivityResult sees the value for the
        // running Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mGalleryMode = false
        } else {
            mGalleryMode = true
        }
        setTvs(imagePaths)

    }

    /**
     * Set-up order matters here: setIds comes first because it creates the lists, colours and slot
     * views that later steps use; the frame id is resolved before openGallery because the picker
     * limit depends on it; and initAdapters follows the assignment of mServerFrameList so the
     * adapter gets the final list object.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_edit)

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        mScreenWidth = displaymetrics.widthPixels
        mScreenHeight = displaymetrics.heightPixels

        // Starts loading the full-screen ad early; onAdsClick shows it later under the same ad
        // unit string.
        loadInterstitial(this, getString(R.string.admob_full_id)) { }

        setIds()
        mStickerView = NewStickerView(this)

        initTextPart()

        myUtils = MyUtils(this)
        mDefaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.image_default)
        mProgressDialog = CustomProgressDialog(this)

        // The editing area is a square whose side is the screen width, centred in its parent;
        // addLayout scales frame coordinates by the same width, so the slots and the area share
        // one scale.
        var lp = RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        mRlMain.layoutParams = lp

        mRvColorText.adapter = RvTextColorAdapter()
        mRvColorText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvStickerAdapter = RvStickerAdapter()
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter

        mRvSubStickerAdapter = RvSubStickerAdapter()
        mRvSubSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSubSticker.adapter = mRvSubStickerAdapter

        // Both category lists are requested at start-up; the tabs show whatever jsonReqStickers
        // and jsonReqOverlays have appended by the time they are opened.
        loadStickers()
        loadOverlays()

        // Both extras are required: the !! throws if the intent has no extras. Any "type" other
        // than "tree" selects love mode.
        mFrameId = intent?.extras!!.getInt("position")
        mTreeMode = intent?.extras!!.get("type") == "tree"
        mServerFrameList = ArrayList()
        // The grid hands on null when it had no server frames yet; the empty list assigned above
        // stays then, so the frame tab loads them.
        mServerFrameList = intent?.getParcelableArrayListExtra<TreeFramePOJO>("serverList") ?: mServerFrameList
        // Positions past the bundled frames point into the server frame list
        if (mTreeMode) {
            // For example, with 15 bundled tree frames, position 14 stays bundled frame 14 while
            // position 16 becomes index 1 of mServerFrameList.
            if (mFrameId > mTreeFrameArray.size - 1) {
                mOnlineFrameMode = true
                mFrameId -= mTreeFrameArray.size
            }
        } else {
            if (mFrameId > mTreeLoveFrameArray.size - 1) {
                mOnlineFrameMode = true
                mFrameId -= mTreeLoveFrameArray.size
            }
        }
        // Opens the picker straight away with a limit of mImageCount; its result later reaches
        // setTvs, which relies on processTvArray, run at the end of onCreate, having filled the
        // slot lists by then.
        openGallery()

        initAdapters()

        // Each tool tab highlights itself through setColor, which first closes every panel.
        mLlFrame.setOnClickListener {
            onFrameButtonClick(it)
        }
        mLlSticker.setOnClickListener {
            onStickerTabClick(it)
        }
        mLlOverlay.setOnClickListener {
            onPaintTabClick(it)
        }
        mLlText.setOnClickListener {
            onTextTabClick(it)
        }

        // Add opens the new-text dialog; bold, italic and underline toggle the selected text
        // sticker.
        mIvAddText.setOnClickListener {
            onAddTextClick(it)
        }
        mIvBoldText.setOnClickListener {
            onBoldClick(it)
        }
        mIvItalicText.setOnClickListener {
            onItalicClick(it)
        }
        mIvUnderlineText.setOnClickListener {
            onUnderlineClick(it)
        }
        // Closing the text tools hides only the text tools panel.
        mIvCloseText.setOnClickListener {
            onCloseTextToolsClick(it)
        }
        findViewById<LinearLayout>(R.id.ll_next).setOnClickListener {
            EditOnCreateSaveAction(this)(true)
        }

        // Size starts at 100 and writes the progress straight into textsize. onStickerClicked and
        // onStickerDragFinished set this progress from the selected sticker, and since the
        // listener fires on those programmatic changes too, it writes back the value just read.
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
        // Shadow uses integer division by 8: progress 50 gives 6, and the click handlers set
        // progress to shadowValue * 8, so a stored 6 puts the bar at 48, which divides back to 6.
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
        // Opacity starts at 250 and maps progress to alpha by dividing by 1.2 and truncating, so
        // 250 gives 208 and 300 gives 250. The click handlers do not set this bar, so it keeps its
        // last position when another sticker is selected.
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


        // A tap on the photo area closes only the sub-sticker grid; the other panels stay as they
        // are.
        mRlContainer.setOnClickListener {
            mRvSubSticker.visibility = View.GONE
        }
        // Erase, flip and paint act on mStickerView, the sticker added or tapped last; delete
        // removes the topmost sticker.
        mLlStickerErase.setOnClickListener { onEraseCropClick(it) }
        mLlStickerFlip.setOnClickListener { onFlipClick(it) }
        mLlStickerPaint.setOnClickListener { onPaintClick(it) }
        mLlStickerDelete.setOnClickListener { onDeleteStickerClick(it) }
        // Closes every open panel.
        mIbHide.setOnClickListener {
            onHideAllClick(it)
        }

        // The first nine slots open the photo menu for slots 0 to 8 in slot order.
        mTv1.setOnClickListener { onTouchImage0Click(it) }
        mTv2.setOnClickListener { onTouchImage1Click(it) }
        mTv3.setOnClickListener { onTouchImage2Click(it) }
        mTv4.setOnClickListener { onTouchImage3Click(it) }
        mTv5.setOnClickListener { onTouchImage4Click(it) }
        mTv6.setOnClickListener { onTouchImage5Click(it) }
        mTv7.setOnClickListener { onTouchImage6Click(it) }
        mTv8.setOnClickListener { onTouchImage7Click(it) }
        mTv9.setOnClickListener { onTouchImage8Click(it) }
        mTv10.setOnClickListener { }
        mTv11.setOnClickListener { }
        mTv12.setOnClickListener { }

        processTvArray()
    }

    /**
     * Highlights the frame tab, then fetches server frames only when online and the list exists
     * but is empty, so frames already loaded are not fetched again. The grid opens at once with
     * what it already has; jsonReqTreeFrames opens it again when data arrives, which openView
     * ignores while it is still visible.
     */
    private fun onFrameButtonClick(view: View) {
        setColor(1)
        // Frames are reloaded only when the list exists but is still empty
        if (myUtils.isNetworkAvailable() && mServerFrameList?.size == 0) {
            loadServerFrames()
        }
        openView(mRvFrame)
        mIbHide.visibility = View.VISIBLE
    }

    /**
     * mStickerMode is set before notifyDataSetChanged because RvStickerAdapter reads it for both
     * the item count and which list to bind; without a connection the tab is not opened at all.
     */
    private fun onStickerTabClick(view: View) {
        if (myUtils.isNetworkAvailable()) {
            mStickerMode = true
            setColor(2)
            mIbHide.visibility = View.VISIBLE
            openView(mRvSticker)
            mRvStickerAdapter.notifyDataSetChanged()
        } else showToast(getString(R.string.enable_internet))
    }

    /**
     * Same grid and adapter as the sticker tab, switched to mOverlayList by setting mStickerMode
     * to false first; the highlight goes to tab 3.
     */
    private fun onPaintTabClick(view: View) {
        if (myUtils.isNetworkAvailable()) {
            mStickerMode = false
            setColor(3)
            mIbHide.visibility = View.VISIBLE
            openView(mRvSticker)
            mRvStickerAdapter.notifyDataSetChanged()
        } else showToast(getString(R.string.enable_internet))
    }

    /**
     * Highlights the text tab and opens the new-text dialog straight away; the text tools panel
     * appears only later, when a text sticker is clicked or dragged.
     */
    private fun onTextTabClick(view: View) {
        setColor(4)
        addText()
    }

    private fun onAddTextClick(view: View) {
        addText()
    }

    /**
     * Acts only on the text sticker currently selected in mTextStickerView; invalidate redraws the
     * view so the style change shows at once. Italic and underline below follow the same pattern.
     */
    private fun onBoldClick(view: View) {
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).setBold()
            mTextStickerView.invalidate()
        } else showToast("please add text sticker")
    }

    private fun onItalicClick(view: View) {
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).toggleItalic()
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

    /**
     * Shows the interstitial whose loading onCreate started under the same ad unit string; the
     * completion callback does nothing.
     */
    private fun onAdsClick(view: View) {
        showInterstitial(
            this,
            getString(R.string.admob_full_id)
        ) { }
    }

    /**
     * Hides the sticker bar without changing which sticker mStickerView points to.
     */
    private fun onHideStickerBarClick(view: View) {
        mLlStickerBar.visibility = View.GONE
    }

    /**
     * The sticker bitmap goes to EraseCropActivity through internal storage under the
     * text_cropImage name; onActivityResult reads the same name back into mStickerView when
     * CROP_INTENT returns OK, so the two names must match.
     */
    private fun onEraseCropClick(view: View) {
        myUtils.saveImageToInternalStorage(
            mStickerView.bitmap,
            getString(R.string.text_cropImage)
        )
        startActivityForResult(Intent(this, EraseCropActivity::class.java), CROP_INTENT)
    }

    /**
     * Flips the current sticker's bitmap and redraws it; nothing is written to storage, unlike
     * erase and paint.
     */
    private fun onFlipClick(view: View) {
        mStickerView.flipBitmap()
        mStickerView.invalidate()
    }

    /**
     * Same file hand-off as erase, under the text_paintImage name and PAINT_INTENT; an OK result
     * from StickerPaintActivity is read back from that name.
     */
    private fun onPaintClick(view: View) {
        myUtils.saveImageToInternalStorage(
            mStickerView.bitmap,
            getString(R.string.text_paintImage)
        )
        startActivityForResult(Intent(this, StickerPaintActivity::class.java), PAINT_INTENT)
    }

    /**
     * The cast assumes every child is a NewStickerView; addSticker is the only code in this class
     * that adds to mFlSticker. With no children the tap does nothing.
     */
    private fun onDeleteStickerClick(view: View) {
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

    /**
     * Each of these wrappers passes a fixed slot index, 0 to 8, matching the view's position in
     * mTvArray.
     */
    private fun onTouchImage0Click(view: View) {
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
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
    }

    /**
     * Must run after setIds has created the twelve views and empty lists. It fixes the slot order
     * used everywhere else and puts mDefaultBitmap both on screen and into mBitmapList, so every
     * slot index from 0 to 11 exists before setTvs assigns into the list by index.
     */
    private fun processTvArray()
    {
        mTvArray.add(mTv1)
        mTvArray.add(mTv2)
        mTvArray.add(mTv3)
        mTvArray.add(mTv4)
        mTvArray.add(mTv5)
        mTvArray.add(mTv6)
        mTvArray.add(mTv7)
        mTvArray.add(mTv8)
        mTvArray.add(mTv9)
        mTvArray.add(mTv10)
        mTvArray.add(mTv11)
        mTvArray.add(mTv12)
        for(tv in mTvArray)
        {
            tv.setImageBitmap(mDefaultBitmap)
            mBitmapList.add(mDefaultBitmap)
        }
    }

    //shows the edit menu for the tapped photo slot
    private fun touchImageViewClick(slotIndex:Int) {
        // Stored before the dialog opens because the menu action, the picker result and the effect
        // screen result all run later and read the slot from this field.
        mActiveSlotIndex = slotIndex
        val builder = AlertDialog.Builder(this)
                builder.setTitle("Edit Photo")
                // Items are matched by label against mMenuOptions, so the strings in both places
                // must stay equal for an item to do anything.
                builder.setItems(mMenuOptions) { dialog, item ->
                    if (mMenuOptions[item] == "Open Photo Editor") {
                        val bmp: Bitmap = mBitmapList[mActiveSlotIndex]
                        // An entry still equal to mDefaultBitmap means the slot has no photo yet,
                        // so the editor is not opened.
                        if (bmp == mDefaultBitmap) {
                            showToast("please Choose Photo First")
                        } else {
                            // The slot photo goes to EffectActivity through internal storage under
                            // the text_myImage name; onActivityResult loads that name back into
                            // the slot's view when EFFECTREQCODE returns OK.
                            myUtils.saveImageToInternalStorage(mBitmapList[mActiveSlotIndex], getString(R.string.text_myImage))
                            startActivityForResult(Intent(this@EditActivity, EffectActivity::class.java), EFFECTREQCODE)
                        }
                    } else if (mMenuOptions[item] == "Choose Photos") {
                        // The flag must be set before pickSingleImage because createConfig reads
                        // it to choose SINGLE mode, and setTvs reads it later to target only
                        // mActiveSlotIndex.
                        mSingleImageMode = true
                        pickSingleImage()
                    } else if (mMenuOptions[item] == "Cancel") {
                        dialog.dismiss()
                    }
        }
        builder.show()
    }

    private fun pickSingleImage() {
        imagePickerLauncher.launch(createConfig())
    }

    private fun openGallery()
    {
        //The image count comes from the selected online frame's coordinates
        //or from the local count arrays
        if(mTreeMode)
        {
            // Example: bundled tree frame 0 allows 5 photos and bundled love frame 5 allows 2; an
            // online frame with three subFrames allows 3.
            if (mOnlineFrameMode) {
                mImageCount = mServerFrameList!![mFrameId].coordinateList.size
            }else
            {
                mImageCount = mTreeImageCountArray[mFrameId]
            }
        }else // It is love mode
        {
            if (mOnlineFrameMode) {
                mImageCount = mServerFrameList!![mFrameId].coordinateList.size
            }else
            {
                mImageCount = mLoveImageCountArray[mFrameId]
            }
        }
        // Resets the single-slot flag so this launch is a multi-photo pick and setTvs fills slots
        // from index 0 upward.
        mSingleImageMode = false

        showToast("please select upto $mImageCount images")

        mProgressBar.visibility = View.GONE
        mGalleryMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        imagePickerLauncher.launch(createConfig())
    }

    /**
     * Reads mSingleImageMode once into a local so the gallery flag update and the config built
     * below use the same mode.
     */
    private fun createConfig(): ImagePickerConfig {
        val isSingleMode = mSingleImageMode
        if(isSingleMode){
            mGalleryMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        }

        // Installs the custom picker components through the shared holder before every launch, so
        // each config built here is used with them.
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))

        val returnAfterCapture = false
        val folderMode = true
        val includeVideo = false
        val onlyVideo = false
        val showCamera = true

        // Folder view and camera are on, video is off, and ReturnMode.NONE is chosen because
        // returnAfterCapture is false.
        return ImagePickerConfig {
            mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
            returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
            isFolderMode = folderMode
            isIncludeVideo = includeVideo
            isOnlyVideo = onlyVideo
            limit = mImageCount
            isShowCamera = showCamera
        }
    }

    /**
     * Picks the thumbnail array for the current mode and passes mServerFrameList so the adapter
     * can list online frames after the bundled ones; this activity, a FrameClickListener, receives
     * the taps in onFrameClick. The grid has two columns.
     */
    private fun initAdapters()
    {
        mRvFrameAdapter = if(mTreeMode)
            RvFrameAdapter(this, mTreeFrameThumbArray, mScreenWidth, mServerFrameList, this)
        else
            RvFrameAdapter(this, mTreeLoveThumbArray, mScreenWidth, mServerFrameList, this)
        mRvFrame.layoutManager = GridLayoutManager(this,2)
        mRvFrame.adapter = mRvFrameAdapter
    }

    /**
     * Both modes parse through jsonReqTreeFrames; only the reference code passed to JsonFetching
     * differs, 1399 for tree and 1398 for love.
     */
    private fun loadServerFrames()
    {
        if (mTreeMode) {
            JsonFetching(this, TREEREFCODE, :: jsonReqTreeFrames)
        }else
        {
            JsonFetching(this, LOVEREFCODE, :: jsonReqTreeFrames)
        }
    }

    /**
     * Builds one TreeFramePOJO per template and appends it to mServerFrameList. Fields missing
     * from a template or a subFrame are left as the POJO sets them. A JSONException stops parsing,
     * but templates appended before it stay in the list.
     */
    private fun jsonReqTreeFrames(jobj: JSONObject) {

        var basePath: String
        try {
            val imageUrl = jobj.getString("imageUrl")

            //swapping the old image host for the current one
            basePath = imageUrl.replace("old-frames.example", "frames.example")

            val jsonArray = jobj.getJSONArray("templates")

            for (counter in 0 until jsonArray.length()) {

                val pojo = TreeFramePOJO()
                val jsonObject = jsonArray.getJSONObject(counter)

                if (jsonObject.has("foreground")) {
                    // basePath is the base URL, so a foreground of "a.png" becomes
                    // basePath + "a.png".
                    pojo.image = basePath + jsonObject.getString("foreground")
                }
                if (jsonObject.has("thumbnail")) {
                    pojo.thumb = basePath + jsonObject.getString("thumbnail")
                }

                // The order of subFrames becomes slot order: addFrame gives coordinate i to
                // mTvArray[i].
                if (jsonObject.has("subFrames")) {
                    val coordinateJsonArray = jsonObject.getJSONArray("subFrames")
                    val cords = ArrayList<TreeCordinatePOJO>()
                    for (coordinateCounter in 0 until coordinateJsonArray.length()) {
                        val objCordPOJO = TreeCordinatePOJO()
                        val coordinateJsonObject = coordinateJsonArray.getJSONObject(coordinateCounter)
                        if (coordinateJsonObject.has("x")) {
                            objCordPOJO.x = coordinateJsonObject.getInt("x")
                        }
                        if (coordinateJsonObject.has("y")) {
                            objCordPOJO.y = coordinateJsonObject.getInt("y")
                        }
                        if (coordinateJsonObject.has("width")) {
                            objCordPOJO.width = coordinateJsonObject.getInt("width")
                        }
                        if (coordinateJsonObject.has("height")) {
                            objCordPOJO.height = coordinateJsonObject.getInt("height")
                        }

                        cords.add(objCordPOJO)
                    }
                    pojo.coordinateList = cords
                }
                // The grid is opened and the prompt shown inside the loop, so they run once for
                // each parsed template; openView has no effect after the first time.
                mServerFrameList?.add(pojo)
                openView(mRvFrame)
                mIbHide.visibility = View.VISIBLE
                showToast("Please Select A Frame")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the photo layer for the current mFrameId: removes old slot views, sets the frame as
     * mRlFrame's background and adds one slot per position row or coordinate. The tree and love
     * branches differ only in which bundled arrays they read; online frames need a connection and
     * a non-empty server list, otherwise the frame grid is reopened and the layout is left
     * unchanged.
     */
    private fun addFrame() {
        try {
            closeView(mRvFrame)
            mIbHide.visibility = View.GONE

            if (mFrameId > -1 && mTreeMode) {
                if(mOnlineFrameMode){
                    if(mServerFrameList?.size!! > 0 &&myUtils.isNetworkAvailable()) {
                        // Removing the old views first is required because addLayout re-adds the
                        // same TouchImageView instances, and adding a view that still has a parent
                        // throws IllegalStateException.
                        if (mRlContainer.parent != null) {
                            mRlContainer.removeAllViews()
                        }

                        mProgressBar.visibility = View.VISIBLE
                        // Glide loads the frame image asynchronously; the loop below places the
                        // slots without waiting for it, and onResourceReady sets the background
                        // whenever the bitmap arrives.
                        Glide.with(this).asBitmap()
                            .load(mServerFrameList!!.get(mFrameId).image).into(object :
                                SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap?>?
                                ) {
                                    mProgressBar.visibility = View.GONE
                                    mRlFrame.background = BitmapDrawable(resources, resource)
                                }
                            })

                        // Coordinate i of the online frame is placed with slot view i, passing
                        // width, height, x and y in the same order as the bundled tables.
                        for (i in 0 until mServerFrameList!!.get(mFrameId).coordinateList.size) {
                            val width = mServerFrameList!!.get(mFrameId).coordinateList.get(i).width
                            val height =
                                mServerFrameList!!.get(mFrameId).coordinateList.get(i).height
                            val left = mServerFrameList!!.get(mFrameId).coordinateList.get(i).x
                            val top = mServerFrameList!!.get(mFrameId).coordinateList.get(i).y
                            addLayout(width, height, left, top, mTvArray.get(i))
                        }
                    }else{
                        openView(mRvFrame)
                        mIbHide.visibility = View.VISIBLE
                        showToast("Internet not vaialble Please choose any offline frame")
                    }
                    mProgressBar.visibility = View.GONE
                }else {
                    if (mRlContainer.parent != null) {
                        mRlContainer.removeAllViews()
                    }
                    // Bundled frames set their background synchronously from the resource and use
                    // the tree position table row for row.
                    mRlFrame.setBackgroundResource(mTreeFrameArray[mFrameId])
                    for (i in mTreeImagePostionArray[mFrameId].indices) {
                        val width = mTreeImagePostionArray[mFrameId][i][0]
                        val height = mTreeImagePostionArray[mFrameId][i][1]
                        val left = mTreeImagePostionArray[mFrameId][i][2]
                        val top = mTreeImagePostionArray[mFrameId][i][3]
                        addLayout(width, height, left, top, mTvArray.get(i))
                    }
                }
            } else if (mFrameId > -1) {
                if(mOnlineFrameMode){
                    if(mServerFrameList?.size!! > 0 && myUtils.isNetworkAvailable()) {
                        if (mRlContainer.parent != null) {
                            mRlContainer.removeAllViews()
                        }

                        Glide.with(this).asBitmap()
                            .load(mServerFrameList!!.get(mFrameId).image).into(object :
                                SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap?>?
                                ) {
                                    mProgressBar.visibility = View.GONE
                                    mRlFrame.background = BitmapDrawable(resources, resource)
                                }
                            })
                        for (i in 0 until mServerFrameList!!.get(mFrameId).coordinateList.size) {
                            val width = mServerFrameList!!.get(mFrameId).coordinateList.get(i).width
                            val height =
                                mServerFrameList!!.get(mFrameId).coordinateList.get(i).height
                            val left = mServerFrameList!!.get(mFrameId).coordinateList.get(i).x
                            val top = mServerFrameList!!.get(mFrameId).coordinateList.get(i).y
                            addLayout(width, height, left, top, mTvArray.get(i))
                        }
                    }else{
                        openView(mRvFrame)
                        mIbHide.visibility = View.VISIBLE
                        showToast("Internet not vaialble Please choose any offline frame")
                    }
                    mProgressBar.visibility = View.GONE
                }else {
                    if (mRlContainer.parent != null) {
                        mRlContainer.removeAllViews()
                    }
                    // Love frames read mTreeLoveFrameArray and mLoveImagePostionArray with the
                    // same mFrameId.
                    mRlFrame.setBackgroundResource(mTreeLoveFrameArray[mFrameId])
                    for (i in mLoveImagePostionArray[mFrameId].indices) {

                        val width = mLoveImagePostionArray[mFrameId][i][0]
                        val height = mLoveImagePostionArray[mFrameId][i][1]
                        val left = mLoveImagePostionArray[mFrameId][i][2]
                        val top = mLoveImagePostionArray[mFrameId][i][3]
                        addLayout(width, height, left, top, mTvArray.get(i))
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Places one slot view in mRlContainer at a frame box scaled to the screen width and starts it
     * zoomed to 1.5.
     */
    private fun addLayout(w: Int, h: Int, x: Int, y: Int, tv: TouchImageView) {

        // Frame positions are given for a 612px-wide frame; scale them to the screen width
        val left = x * mScreenWidth / 612
        val top = y * mScreenWidth / 612
        val width = w * mScreenWidth / 612
        val height = h * mScreenWidth / 612

        // Each box grows by 30 pixels in width and height after scaling while the margins stay
        // put, so the slot extends right and down past the scaled box; {180, 177, 135, 2} on a
        // 1080-pixel screen gives a 347 by 342 view at 238, 3.
        val lp = RelativeLayout.LayoutParams(width + 30, height + 30)
        lp.leftMargin = left
        lp.topMargin = top
        mRlContainer.addView(tv, lp)
        tv.setZoom(1.5f)
    }

    /**
     * Resolves every view, animation and colour and creates the empty lists and the twelve slot
     * views; onCreate calls it before everything else since the later steps read these fields.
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
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        mIvCloseText = findViewById(R.id.iv_close_textlayout)
        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)
        mProgressBar = findViewById(R.id.progress_bar)
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
        mTvArray = ArrayList()
        mBitmapList = ArrayList()
        mServerFrameList = ArrayList()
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
     * Resets all four tab icons and labels to black and then colours only the chosen one blue: 1
     * frame, 2 sticker, 3 paint, 4 text. Any other value leaves every tab black.
     */
    private fun setColor(option: Int) {
        hideAll()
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

    /**
     * Closes every bottom panel with the slide-down animation and hides the close button and
     * sticker bar; closeView skips panels already hidden, so repeated calls do not replay the
     * animation.
     */
    private fun hideAll() {
        closeView(mRvFrame)
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        mLlStickerBar.visibility = View.GONE
    }

    /**
     * Each confirmed entry creates a new centred white TextSticker with a transparent background
     * and adds it to mTextStickerView; an empty entry leaves the dialog open, and cancel closes it
     * without adding anything.
     */
    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val (editText, okButton, cancelButton) = Triple(
            dialog.findViewById<EditText>(R.id.dialogEditText),
            dialog.findViewById<TextView>(R.id.dialog_ok),
            dialog.findViewById<TextView>(R.id.dialog_cancel)
        )
        editText.hint = "Enter Text"
        editText.requestFocus()
        okButton.setOnClickListener {
            if (editText.text.isNotEmpty()) {
                val enteredText = editText.text.toString()
                val text = TextSticker(this)
                text.text = enteredText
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
        cancelButton.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /**
     * Sets up the text layer: four corner icons (delete top right, resize bottom right, horizontal
     * flip top left, vertical flip bottom left), then the listener that ties sticker selection to
     * the text tools panel and its seek bars.
     */
    private fun initTextPart() {
        mTextStickerView = findViewById(R.id.tsv_edit)
        mFontProvider = FontProvider(resources)

        // The second argument is the corner position of the icon on the sticker
        val delete = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_delete),
            BitmapStickerIcon.RIGHT_TOP
        )
        delete.iconEvent = DeleteIconEvent()
        val zoom = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_resize),
            BitmapStickerIcon.RIGHT_BOTTOM
        )
        zoom.iconEvent = ZoomIconEvent()
        val flipHorizontally = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip),
            BitmapStickerIcon.LEFT_TOP
        )
        flipHorizontally.iconEvent = FlipHorizontallyEvent()
        val flipVertically = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical),
            BitmapStickerIcon.LEFT_BOTTOM
        )
        flipVertically.iconEvent = FlipVerticallyEvent()

        mTextStickerView.setIcons(listOf(delete, zoom, flipHorizontally, flipVertically))
        // Starts unlocked so text stickers can be moved and edited; SaveTask sets it to true
        // before capturing the collage.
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

            // Clicking, or finishing a drag below, opens the text tools and copies the selected
            // sticker's size and shadow into their bars, so the bars start from that sticker's
            // values. Shadow is kept divided by 8, hence the multiplication.
            override fun onStickerClicked(sticker: Sticker) {
                hideAll()
                openView(mLlTextTools)
                if (mTextStickerView.currentSticker is TextSticker) {
                    mSbSizeText.progress =
                        (mTextStickerView.currentSticker as TextSticker).textsize.toInt()
                    mSbShadowText.progress =
                        (mTextStickerView.currentSticker as TextSticker).shadowValue * 8
                }
            }

            // Deleting a sticker closes all panels, including the text tools that were showing for
            // it.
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

            // Double tap edits the selected text sticker in place: the dialog starts with its
            // current text, and OK replaces the text and calls resizeText on the sticker.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog = Dialog(this@EditActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)

                    val oldText = (mTextStickerView.currentSticker as TextSticker).text!!
                    val (editText, okButton, cancelButton) = Triple(
                        dialog.findViewById<EditText>(R.id.dialogEditText),
                        dialog.findViewById<TextView>(R.id.dialog_ok),
                        dialog.findViewById<TextView>(R.id.dialog_cancel)
                    )
                    editText.setText(oldText)
                    editText.requestFocus()

                    okButton.setOnClickListener {
                        mTextSticker = TextSticker(applicationContext)
                        val enteredText = editText.text.toString()
                        (mTextStickerView.currentSticker as TextSticker).text = enteredText
                        (mTextStickerView.currentSticker as TextSticker).resizeText()
                        mTextStickerView.invalidate()
                        dialog.cancel()
                    }
                    cancelButton.setOnClickListener {
                        dialog.cancel()
                    }
                    dialog.show()
                }
            }

            // A tap on empty space only redraws the view while a text sticker is still current;
            // open panels stay as they are.
            override fun onStickerNotClicked() {
                if (mTextStickerView.currentSticker is TextSticker) {
                    mTextStickerView.invalidate()
                }
            }
        })
    }

    /**
     * Below Android 6.0 (M), or with a null context, it reports true without checking; otherwise
     * it returns false at the first permission not granted, and true when none are passed.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Shows the view with the slide-up animation only when it is GONE, so calls on a visible view
     * do nothing and never restart the animation; INVISIBLE views are left as they are.
     */
    private fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * Mirror of openView: acts only on a VISIBLE view, so GONE or INVISIBLE views are left alone.
     */
    private fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }


    // Positions past the built-in frames refer to online frames, indexed from zero.
    override fun onFrameClick(position: Int) {
        // Each branch sets mOnlineFrameMode explicitly because the flag outlives earlier picks;
        // for example in love mode with 9 bundled frames, position 10 selects online index 1 and
        // position 8 the last bundled frame.
        if (mTreeMode) {
            if (position > mTreeFrameArray.size-1) {
                mOnlineFrameMode=true
                mFrameId = position - mTreeFrameArray.size
                addFrame()
            } else {
                mOnlineFrameMode=false
                mFrameId = position
                addFrame()
            }
        } else {
            if (position > mTreeLoveFrameArray.size-1) {
                mOnlineFrameMode=true
                mFrameId = position - mTreeLoveFrameArray.size
                addFrame()
            } else {
                mOnlineFrameMode=false
                mFrameId = position
                addFrame()
            }

        }


    }

    /**
     * Paint and crop results replace the current sticker's bitmap, and an effect result replaces
     * the image shown in the active slot, each read from the file the matching screen was given.
     * Any other request code, or any result other than OK, finishes this screen when mGalleryMode
     * is true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PAINT_INTENT && resultCode == Activity.RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
        } else if (requestCode == CROP_INTENT && resultCode == Activity.RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        } else if (requestCode == EFFECTREQCODE && resultCode == Activity.RESULT_OK) {
            mTvArray[mActiveSlotIndex].setImageBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage)))
        } else {
            if (mGalleryMode) {
                finish()
            }
        }
    }

    /**
     * The single-slot path needs exactly one path and mSingleImageMode; anything else, even an
     * empty list, takes the multi path, which fills slots 0, 1, 2 and so on, marks the result OK
     * and calls addFrame. If resizing returns null the method returns at once, leaving later slots
     * unchanged and addFrame not called.
     */
    private fun setTvs(paths: ArrayList<String>) {
        try {
            if (paths.size == 1 && mSingleImageMode ) {
                // Each path is resized twice, once for mBitmapList and once for the view, both
                // with half the screen width and height as targets.
                mBitmapList[mActiveSlotIndex] = BitmapResizer().resizeBitmap(paths[0], mScreenWidth / 2, mScreenHeight / 2) ?: return
                mTvArray[mActiveSlotIndex].setImageBitmap(BitmapResizer().resizeBitmap(paths[0], mScreenWidth / 2, mScreenHeight / 2))
            } else {
               for(i in paths.indices){
                    mBitmapList[i] = BitmapResizer().resizeBitmap(paths[i], mScreenWidth / 2, mScreenHeight / 2) ?: return
                    mTvArray[i].setImageBitmap(BitmapResizer().resizeBitmap(paths[i], mScreenWidth / 2, mScreenHeight / 2))
                }
                setResult(Activity.RESULT_OK)
                addFrame()
            }
        } catch (e: Exception) {
            // Any exception stops filling quietly, keeping the slots already set.
            val error = e.message
        }
    }

    /**
     * Wraps the bitmap in a new NewStickerView, makes it the current sticker and adds it on top of
     * mFlSticker. Its listener makes a tapped sticker current, clears the border on every sticker,
     * shows it on this one, and opens the sticker bar.
     */
    private fun addSticker(newBm: Bitmap) {
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(newBm)
        stickerView.setListener { selectedView ->
            mLlStickerBar.visibility=View.VISIBLE
            mStickerView = selectedView!!

            for (i in 0..mFlSticker.childCount - 1) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            stickerView.setBorderVisibility(true)
            mLlStickerBar.visibility=View.VISIBLE
        }
        mStickerView = stickerView
        mFlSticker.addView(stickerView)
    }

    /**
     * Category lists for both tabs come from JsonFetching with a reference code and the JSON key;
     * each parser only appends, so nothing here empties these lists.
     */
    private fun loadStickers() {
        JsonFetching(this,STICKERREFCODE, "stickers", ::jsonReqStickers)
    }

    private fun loadOverlays() {
        JsonFetching(this,OVERLAYREFCODE,"overlays",::jsonReqOverlays)
    }
    /**
     * Turns each category into a StickerPOJO with a full image URL, a display name and the id kept
     * as a string refcode, which RvStickerAdapter later converts to an Int. The host name in
     * imageUrl is swapped before use, as in the other parsers. A JSONException stops parsing but
     * keeps the categories already added.
     */
    private fun jsonReqOverlays(jobj: JSONObject) {
        try {
            val basePath = jobj.getString("imageUrl").replace("legacy-host.example","current-host.example")
            val jCatArray = jobj.getJSONArray("categories")
            for (i in 0 until jCatArray.length()) {
                val stickerPOJO = StickerPOJO()
                val obj = jCatArray.getJSONObject(i)
                if (obj.has("image")) {
                    stickerPOJO.image = basePath + obj.getString("image")
                }
                if (obj.has("name")) {
                    stickerPOJO.setName(obj.getString("name"))
                }
                if (obj.has("id")) {
                    stickerPOJO.setRefcode(obj.getString("id"))
                }
                mOverlayList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * Same parsing as jsonReqOverlays, but the categories go to mStickerList for the sticker tab.
     */
    private fun jsonReqStickers(jobj: JSONObject) {
        try {
            val basePath = jobj.getString("imageUrl").replace("legacy-host.example","current-host.example")
            val jCatArray = jobj.getJSONArray("categories")
            for (i in 0 until jCatArray.length()) {
                val stickerPOJO = StickerPOJO()
                val obj = jCatArray.getJSONObject(i)
                if (obj.has("image")) {
                    stickerPOJO.image = basePath + obj.getString("image")
                }
                if (obj.has("name")) {
                    stickerPOJO.setName(obj.getString("name"))
                }
                if (obj.has("id")) {
                    stickerPOJO.setRefcode(obj.getString("id"))
                }
                mStickerList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the items of category mSRefCode; jsonReqSubStickers then decides from mStickerMode
     * which array in the reply to read.
     */
    private fun loadSubStickers() {
        JsonFetching(this,mSRefCode,::jsonReqSubStickers)
    }
    /**
     * Replaces mStickerSubList with one entry per item, reading the "stickers" array for the
     * sticker tab and "overlays" for the paint tab, so mStickerMode must still match the tab when
     * the reply arrives. On success the category grid closes and the item grid opens; a
     * JSONException leaves the list cleared and the grids as they were.
     */
    private fun jsonReqSubStickers(jsonObject: JSONObject) {
        mStickerSubList.clear()

        try {
            val basePath = jsonObject.getString("imageUrl").replace("legacy-host.example","current-host.example")
            val jItemArray: JSONArray = if (mStickerMode) {
                jsonObject.getJSONArray("stickers")
            } else {
                jsonObject.getJSONArray("overlays")
            }
            for (i in 0 until jItemArray.length()) {
                val subStickerPOJO = StickerSubPOJO()
                val obj = jItemArray.getJSONObject(i)
                if (obj.has("image")) {
                    subStickerPOJO.image = basePath + obj.getString("image")
                }
                mStickerSubList.add(subStickerPOJO)
            }

            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility=View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Asks before leaving; only Yes finishes the activity, and super is not called, so back never
     * closes the screen without the dialog.
     */
    override fun onBackPressed() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes") { _, _ -> finish() }
                .setNegativeButton("No") { dialog, _ -> dialog.cancel() }.create()
        builder.show()

    }

    /**
     * Detaches the text adapters, dismisses the progress dialog if it is still showing so its
     * window does not outlive the activity, and cancels any running SaveTask so its onPostExecute
     * does not open the next screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRvColorText.adapter=null
        mRvFontText.adapter=null

        if(mProgressDialog.isShowing){
            mProgressDialog.dismiss()
        }
        mSaveTask?.cancel(true)

    }

    /**
     * Font row: each item shows the text_font label in its own typeface; pos is the tapped row, -1
     * for none, drawn blue while the rest are white.
     */
    private inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_rv_font, parent, false))
        }

        private var pos = -1
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemTv.typeface = mFontProvider.getTypeface(mFontProvider.fontNames[holder.adapterPosition])
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        val sticker = mTextStickerView.currentSticker
                        if (sticker is TextSticker) {
                            val mFontName: String = mFontProvider.fontNames[holder.adapterPosition]
                            // The tapped font is loaded from assets as the font name plus ".ttf",
                            // apart from FontProvider's typeface, then applied and the sticker
                            // resized.
                            val typeface = Typeface.createFromAsset(assets, "$mFontName.ttf")
                            sticker.setTypeface(typeface)
                            sticker.resizeText()
                            mTextStickerView.invalidate()
                            pos = holder.adapterPosition
                            // Rebinds every row so the old highlight turns white and the new one
                            // blue.
                            notifyDataSetChanged()
                        } else {
                            showToast("please add text sticker")
                        }
                    }
                }

                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemTv.setTextColor(mWhiteColor!!)
                    } else {
                        holder.itemTv.setTextColor(mBlueColor!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mFontProvider.fontNames.size
        }

        inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            val itemTv: TextView = view.findViewById(R.id.item_tv_font)
        }
    }

    /**
     * This class is used as adapter for textColor adapter
     */
    private inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {

        /**
         * Colour row: pos marks the last tapped swatch, -1 for none, drawn with selected_border
         * while the others get border. The tap records pos even when no text sticker is selected,
         * so the highlight moves either way.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_rv_color, parent, false))
        }

        private var pos = -1

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        if (holder.adapterPosition >= 0) {
                            pos = holder.adapterPosition
                            val sticker = mTextStickerView.currentSticker
                            if (sticker is TextSticker) {
                                sticker.setTextColor(
                                    ContextCompat.getColor(this@EditActivity, mColorArray[holder.adapterPosition])
                                )
                                mTextStickerView.invalidate()
                            } else {
                                showToast("please add text sticker")
                            }
                            notifyDataSetChanged()
                        }
                    }
                }
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemIv.setBackgroundResource(R.drawable.border)
                    } else {
                        holder.itemIv.setBackgroundResource(R.drawable.selected_border)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            val itemIv: ImageView = view.findViewById(R.id.item_iv_color)
        }
    }

    /**
     * This class is used as adapter for sticker adapter
     */
    private inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {

        /**
         * One grid serves both tabs: mStickerMode chooses mStickerList or mOverlayList for the
         * count, image and name, so the flag and notifyDataSetChanged must change together.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_sticker, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    if (mStickerMode) {
                        Picasso.get().load(mStickerList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mStickerList[holder.adapterPosition].name
                    } else {
                        Picasso.get().load(mOverlayList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mOverlayList[holder.adapterPosition].name
                    }

                    holder.itemIv.setOnClickListener {
                        if (myUtils.isNetworkAvailable()) {
                            if (mStickerMode) {
                                // The refcode is converted with toInt(), so category ids must be
                                // numeric strings; the value goes to mSRefCode before
                                // loadSubStickers reads it.
                                mSRefCode = mStickerList[holder.adapterPosition].refcode.toInt()
                            } else {
                                mSRefCode = mOverlayList[holder.adapterPosition].refcode.toInt()
                            }
                            loadSubStickers()
                        } else {
                            showToast(getString(R.string.enable_internet))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return if (mStickerMode) mStickerList.size else mOverlayList.size
        }

        inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            var itemIv: ImageView = view.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = view.findViewById(R.id.tv_sticker_item)
        }
    }

    private inner class RvSubStickerAdapter
        () : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        // Picasso holds a Target only weakly, so the last one is kept here until its download ends.
        private var mStickerTarget: Target? = null

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            var itemimg: ImageView

            init {
                itemimg = itemView.findViewById(R.id.item_simg)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                layoutInflater.inflate(
                    R.layout.item_substicker,
                    parent,
                    false
                )
            )
        }

        // Thumbnails load only with a connection; offline, binding shows the connection toast and
        // sets no tap handler on the row.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    if (myUtils.isNetworkAvailable) {
                        Picasso.get().load(mStickerSubList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)

                        // Tapping a thumbnail loads the full sticker and adds it to the collage
                        holder.itemimg.setOnClickListener {
                            // Tapping loads the same URL again as a full bitmap through a Target;
                            // only a successful load adds the sticker and closes both grids, and a
                            // failure changes nothing.
                            Picasso.get().load(mStickerSubList[holder.adapterPosition].image)
                                .placeholder(R.drawable.image_loading_portrait)
                                .into(object : Target {
                                    override fun onBitmapLoaded(
                                        bitmap: Bitmap,
                                        from: Picasso.LoadedFrom
                                    ) {
                                        addSticker(bitmap)
                                        closeView(mRvSticker)
                                        closeView(mRvSubSticker)
                                        mIbHide.visibility = View.GONE
                                    }

                                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable) {

                                    }
                                }.also { mStickerTarget = it })


                        }

                    } else {
                        showToast(getString(R.string.enable_internet))
                    }


                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }
    }

    // Renders the collage to a bitmap, stores it, then opens the border effect screen
    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        private var image: Bitmap? = null

        /**
         * Runs on the main thread before the background step: closes panels, locks the text
         * stickers and hides every sticker border, then captures mRlMain so the bitmap holds the
         * collage without editing marks. Capture happens here rather than in doInBackground
         * because views are only touched on the main thread.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            hideAll()
            mTextStickerView.isLocked = true
            for (i in 0 until mFlSticker.childCount) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            image = myUtils.loadBitmapFromView(mRlMain)


        }

        /**
         * Only the file write runs in the background; a null capture skips it and the screen still
         * moves on to the border effect screen.
         */
        override fun doInBackground(vararg params: Void): Void? {
            if (image != null) {
                myUtils.saveImageToInternalStorage(image!!, "myImage")
            }


            return null
        }

        /**
         * Opens BorderEffectActivity and finishes this screen, so going back from there does not
         * return here.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            mProgressDialog.dismiss()
            startActivity(
                Intent(
                    this@EditActivity,
                    BorderEffectActivity::class.java
                )
            )
            finish()
        }
    }

    /**
     * Reference codes for JsonFetching (tree frames, love frames, sticker and overlay categories)
     * and the effect request code; EFFECTREQCODE must differ from PAINT_INTENT and CROP_INTENT
     * because onActivityResult tests the codes in turn.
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
