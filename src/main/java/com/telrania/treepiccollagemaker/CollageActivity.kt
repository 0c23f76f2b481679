/*
 * Runs the collage editor screen. Photos from the launching intent or the gallery become draggable
 * NewStickerView items in mFlCollage, downloaded stickers and overlays go into mFlSticker, and
 * text stickers live in mTextStickerView. A bottom bar of six tabs opens sliding panels, and
 * setColor calls hideAll first so only one panel shows at a time. Category data arrives from
 * JsonFetching in callbacks that fill the lists the RecyclerView adapters read. mStickerView and
 * mStkCollageMode track the last touched image sticker for the flip, erase, paint, delete and
 * border color actions. SaveTask captures mRlMain, stores it and opens FinalActivity.
 */
package com.telrania.treepiccollagemaker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.telrania.treepiccollagemaker.admobAds.loadInterstitial
import com.telrania.treepiccollagemaker.admobAds.showInterstitial
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.pojos.BgSubPOJO
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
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
import com.telrania.treepiccollagemaker.view.CircleImageView
import com.telrania.treepiccollagemaker.view.NewStickerView
import java.io.File
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Every view reference is lateinit and is filled by setIds and init inside onCreate, so no member
 * that touches a view may run before those two calls.
 */
class CollageActivity : AppCompatActivity(){
    private lateinit var mIbHide: ImageButton
    private lateinit var mIbSave: ImageButton
    private lateinit var mStickerView : NewStickerView
    private lateinit var mFlCollage: FrameLayout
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
    /**
     * Pixel size of the default display, read in onCreate. A third of each dimension is the bound
     * passed to BitmapResizer for collage photos, and the width is the wrap limit used when
     * cascading new collage photos.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mBackgroundList: ArrayList<BgSubPOJO>
    private lateinit var mRvBackgroundAdapter: RvBackgroundAdapter
    private lateinit var mRvBgCategoryAdapter: RvBgCategoryAdapter
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mIvAddText: ImageView
    /**
     * True while the shared picker shows stickers and false while it shows overlays; the sticker
     * and overlay buttons set it before opening the picker.
     * True lists mStickerList and false lists mOverlayList in RvStickerAdapter.
     */
    private var mStickerMode : Boolean = true
    /**
     * Set by the tap listener of the image sticker touched last: true for a child of mFlCollage
     * (gallery photos), false for a child of mFlSticker (downloaded stickers). deleteTopSticker
     * uses it to pick the container, and the border color adapter applies colors only while it is
     * true.
     */
    private var mStkCollageMode: Boolean = false
    private lateinit var mTextSticker: TextSticker
    /**
     * Category id read from the tapped sticker or overlay entry through its refcode string, then
     * sent by loadSubStickers to fetch that category's items.
     */
    private var mSRefCode: Int = 0
    private lateinit var mIvCloseText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    /**
     * Position for the next collage photo. addStickerCollage moves both values 100 pixels
     * diagonally after each add and resets them to 50 when a photo would pass the screen's right
     * edge.
     */
    private var mNextStickerX = 50.0f
    private var mNextStickerY = 50.0f
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mRvStickerColor: RecyclerView
    private lateinit var mRvStickerColorAdapter: RvStickerColorAdapter
    /**
     * Resolved once in init. The many `!!` reads of these three colors in setColor and the
     * adapters depend on init having run.
     */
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
     * Public so it can be set from outside this class; onDestroy cancels it when it is non-null.
     */
    var mSaveTask: AsyncTask<Void, Void, Void>? = null
    /**
     * Request code matched in onRequestPermissionsResult to reopen the gallery after the user
     * grants storage access.
     */
    private val REQUEST_CODE_READ_PERMISSION: Int = 3
    /**
     * Background category code taken from mBgRefCodes on the last category tap and passed to
     * loadBackgrounds.
     */
    private var mBgRef = 0

    /**
     * Forty color resource ids shared by the text color list and the sticker border color list.
     * Both adapters size themselves from this array, show each entry directly as a swatch
     * resource, and turn the tapped id into a color int with ContextCompat.getColor only when it
     * is applied.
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
     * Parallel to mBgCategoryIcons and mBgCategoryNames: index i of each array describes the same
     * category, and the category adapter counts items from the icon array. All three have fourteen
     * entries and must stay the same length. The code at index 0 is never read, because the
     * category click handles "None" itself.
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
    /**
     * Storage permissions asked for below Android 13, where READ_EXTERNAL_STORAGE and
     * WRITE_EXTERNAL_STORAGE still govern gallery access.
     */
    private var storage_permissions =
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Chooses the permission set by API level. On API 33 (TIRAMISU) or later it returns the single
     * READ_MEDIA_IMAGES entry, and below that it returns the two storage permissions. The callers
     * force the result to non-null with `!!`.
     */
    private fun permissions(): Array<String>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permissions_33
        } else {
            storage_permissions
        }
    }

    var storage_permissions_33 =
            arrayOf(
                    android.Manifest.permission.READ_MEDIA_IMAGES
            )
    /**
     * Holds the images from the latest picker result only; the picker callback clears it before
     * adding the new selection.
     */
    val images = ArrayList<Image>()

    /**
     * Registered as a property initializer, so the Activity Result registration happens during
     * construction, before the activity starts. The callback keeps only the paths ImageFileFilter
     * accepts and then hands them to addPathsToStickers.
     */
    private val imagePickerLauncher = registerImagePicker {
        images.clear()
        images.addAll(it)
        val imagePaths = arrayListOf<String>()
        images.forEach {
            // Each image is checked on its own, so an exception or OutOfMemoryError on one file
            // shows a toast with its message and the remaining images are still processed.
            try {
                if (ImageFileFilter(File(it.path)).accept(File(it.path))) {
                    imagePaths.add(it.path)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
        // An empty selection, or one where every file was rejected, adds nothing.
        if (imagePaths.size > 0) {
            addPathsToStickers(imagePaths)
        }
    }

    /**
     * The call order matters. The layout must be set before setIds looks up views, setIds must run
     * before init attaches adapters and before any openView/closeView call (it loads the
     * animations), and init must run before setColor because that reads the colors init resolves.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_collage)


        // Setup runs inside one try. An exception is printed, and every step after the throwing
        // line, including later listener wiring, is skipped.
        try {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            mScreenWidth = displayMetrics.widthPixels
            mScreenHeight = displayMetrics.heightPixels

            // Starts loading the interstitial ad early. The completion lambda is empty, so nothing
            // here waits on the load.
            loadInterstitial(this, getString(R.string.admob_full_id)) {
            }
            setIds()
            init()
            initTextPart()

            // The launching intent is expected to carry a "paths" string list extra. When it is
            // present each path becomes a cascaded collage photo; when it is absent only a toast
            // is shown.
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
            // Both category lists are requested at startup so the sticker and overlay grids have
            // data when their tabs are opened.
            loadStickers()
            loadOverlays()

            // setColor runs before openView because setColor calls hideAll. In the reverse order
            // the panel just opened would be closed again at once.
            mLlBackground.setOnClickListener {
                if(myUtils.isNetworkAvailable()) {
                    setColor(1)
                    openView(mRvBgCategories)
                }else{
                    showEnableInternetToast()
                }

            }
            // The border tab only opens the color list. The chosen color is applied later by
            // RvStickerColorAdapter, and only to a collage photo.
            mLlBorder.setOnClickListener { view: View? ->
                setColor(2)
                openView(mRvStickerColor)


            }
            // The permission set depends on API level. When it is not fully granted, the request
            // goes out and onRequestPermissionsResult opens the gallery once the first permission
            // is granted.
            mLlGallery.setOnClickListener { view: View? ->
                setColor(3)

                if (isPermissionsGranted(permissions()!!)) openGallery()
                else requestForPermissions(
                    permissions()!!,
                    REQUEST_CODE_READ_PERMISSION
                )
            }
            // mStickerMode is set before notifyDataSetChanged so the shared adapter switches to
            // mStickerList for both its count and its bound items. The hide button replaces save
            // while the picker is open.
            mLlSticker.setOnClickListener {
                if(myUtils.isNetworkAvailable()) {
                    mStickerMode = true
                    setColor(4)
                    mIbHide.visibility = View.VISIBLE
                    mIbSave.visibility = View.GONE
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()
                }else{
                    showEnableInternetToast()
                }
            }
            // Same panel as the sticker tab, but with mStickerMode false the adapter lists
            // mOverlayList, and the sub-item fetch later reads the "overlays" array.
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
            // Highlights the text tab, which also closes any open panel through hideAll, and then
            // opens the text entry dialog.
            mLlText.setOnClickListener {
                setColor(6)
                addText()
            }
            mIvAddText.setOnClickListener { addText() }
            // Bold, italic, underline and the three seek bars all act on
            // mTextStickerView.currentSticker, and only when it is a TextSticker. Otherwise the
            // buttons show a toast and the seek bars do nothing.
            mIvBoldText.setOnClickListener {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).setBold()
                    mTextStickerView.invalidate()
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            mIvItalicText.setOnClickListener {
                applyTextStyle(
                    this,
                    it
                )
            }
            mIvUnderlineText.setOnClickListener {
                applyTextUnderline(
                    this,
                    it
                )
            }
            mIvCloseText.setOnClickListener {
                closeTextTools(
                    this,
                    it
                )
            }

            // The initial progress of 100 only sets the slider. Nothing is applied to a sticker
            // until a change fires with a TextSticker selected, and then the raw progress becomes
            // the text size.
            mSbSizeText.progress = 100
            mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (mTextStickerView.currentSticker is TextSticker) {
                        (mTextStickerView.currentSticker as TextSticker).setTextsize(progress)
                        mTextStickerView.invalidate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // Shadow radius is progress divided by 8 in integer math. For example progress 43
            // gives 5, and when the sticker is selected again the slider is set back to 5 × 8 =
            // 40.
            mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (mTextStickerView.currentSticker is TextSticker) {
                        (mTextStickerView.currentSticker as TextSticker).setShadow(progress / 8)
                        mTextStickerView.invalidate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // Alpha is progress / 1.2 truncated. Progress 250 gives 208, and progress 0 makes the
            // text fully transparent.
            mSbOpcaityText.progress = 250
            mSbOpcaityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (mTextStickerView.currentSticker is TextSticker) {
                        (mTextStickerView.currentSticker as TextSticker).alpha =
                            (progress / 1.2).toInt()
                        mTextStickerView.invalidate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            // The erase, flip, paint and delete actions all work on the sticker held in
            // mStickerView or on the container chosen by mStkCollageMode. They go through
            // companion functions that receive the activity.
            mLlStickerErase.setOnClickListener {
                openEraseCrop(
                    this,
                    it
                )
            }
            mLlStickerFlip.setOnClickListener {
                flipSticker(
                    this,
                    it
                )
            }
            mLlStickerPaint.setOnClickListener {
                openStickerPaint(
                    this,
                    it
                )
            }
            mLlStickerDelete.setOnClickListener {
                deleteTopSticker(
                    this,
                    it
                )
            }
            // Closes every panel and restores the save button through hideAll.
            mIbHide.setOnClickListener { hideAllClick(this, it) }
            mIbSave.setOnClickListener {
                CollageOnCreateSaveAction(this)(
                    true
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null input and empty path strings are skipped. Each path is decoded by BitmapResizer within
     * a third of the screen's width and height, and a null result (a decode that produced nothing)
     * adds no sticker.
     */
    private fun addPathsToStickers(imagePaths: ArrayList<String>?) {
        imagePaths?.let { paths ->
            for (path in paths) {
                if (path.isNotEmpty()) {
                    val bitmapResizer = BitmapResizer()
                    val resizedBitmap = bitmapResizer.resizeBitmap(
                        path,
                        mScreenWidth / 3,
                        mScreenHeight / 3
                    )
                      if (resizedBitmap != null) addStickerCollage(resizedBitmap)
                }
            }
        }
    }

    private fun openGallery() {
        imagePickerLauncher.launch(createConfig())
    }

    private fun createConfig(): ImagePickerConfig {
        // The picker's component holder is replaced globally with this screen's custom components
        // each time a config is built, so this must run before the launch that follows.
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))

        val folderMode = false
        val includeVideo = false
        val returnAfterFirst = true
        val onlyVideo = false
        val includeAnimation = false
        val alwaysShowDoneButton = true

        return ImagePickerConfig {
            isFolderMode = folderMode
            isIncludeVideo = includeVideo
            isReturnAfterFirst = returnAfterFirst
            isOnlyVideo = onlyVideo
            isIncludeAnimation = includeAnimation
            isAlwaysShowDoneButton = alwaysShowDoneButton
            language = getString(R.string.text_lang_code)

        }
    }

    //----Click Events

    companion object {
        /**
         * STICKERREFCODE and OVERLAYREFCODE are the ids passed to JsonFetching for the two
         * category lists. PAINTREQCODE and ERASEREQCODE are activity request codes matched in
         * onActivityResult and must stay distinct from each other.
         */
        private const val STICKERREFCODE = 201
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        private const val OVERLAYREFCODE = 270

        //---click show ad, then open the gallery
        private fun showAdThenGallery(activity: CollageActivity, view: View) {
            showInterstitial(activity, activity.getString(R.string.admob_full_id)) {
                if (activity.isPermissionsGranted(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    activity.openGallery()
                } else {
                    activity.requestForPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        activity.REQUEST_CODE_READ_PERMISSION
                    )
                }
            }
        }
        //---click hide all
        private fun hideAllClick(activity: CollageActivity, view: View) {
            activity.hideAll()
        }
        //---click delete sticker
        private fun deleteTopSticker(activity: CollageActivity, view: View) {
            // Removes the child added last, which draws on top of its container. The container is
            // mFlCollage or mFlSticker depending on which kind of sticker was tapped last. An
            // empty container leaves everything, including the sticker bar, unchanged.
            if (activity.mStkCollageMode) {
                if (activity.mFlCollage.childCount > 0) {
                    val lastView = activity.mFlCollage.getChildAt(activity.mFlCollage.childCount - 1) as NewStickerView
                    activity.mFlCollage.removeView(lastView)
                    activity.mLlStickerBar.visibility = View.GONE
                }
            } else {
                if (activity.mFlSticker.childCount > 0) {
                    val lastView = activity.mFlSticker.getChildAt(activity.mFlSticker.childCount - 1) as NewStickerView
                    activity.mFlSticker.removeView(lastView)
                    activity.mLlStickerBar.visibility = View.GONE
                }
            }
        }
        //---click sticker paint
        private fun openStickerPaint(activity: CollageActivity, view: View) {
            // The sticker's bitmap travels to StickerPaintActivity through an internal-storage
            // file named by text_paintImage. onActivityResult reads the same file back on
            // RESULT_OK, so the names on both sides must match.
            activity.myUtils.saveImageToInternalStorage(activity.mStickerView.bitmap, activity.getString(R.string.text_paintImage))
            val intent = Intent(activity, StickerPaintActivity::class.java)
            activity.startActivityForResult(intent, PAINTREQCODE)
        }
        //---click flip sticker
        private fun flipSticker(activity: CollageActivity, view: View) {
                // Flips the current sticker's bitmap in place and redraws it right away; no other
                // activity is involved.
                activity.mStickerView.flipBitmap()
                activity.mStickerView.invalidate()
        }
        //---click sticker erase
        private fun openEraseCrop(activity: CollageActivity, view: View) {
            // Same file round trip as painting, but through text_cropImage and EraseCropActivity.
            // The result is applied to whatever mStickerView holds when the result arrives.
            activity.myUtils.saveImageToInternalStorage(activity.mStickerView.bitmap, activity.getString(R.string.text_cropImage))
            val intent = Intent(activity, EraseCropActivity::class.java)
            activity.startActivityForResult(intent, ERASEREQCODE)
        }


        //----closing text toolbar
        private fun closeTextTools(activity: CollageActivity, view: View) {
            // Only slides the text toolbar away; the text stickers and their styles stay as they
            // are.
            activity.closeView(activity.mLlTextTools)
        }

        // apply underline
        private fun applyTextUnderline(activity: CollageActivity, view: View) {
            // Underline is toggled by the sticker itself; the view is invalidated so the change
            // shows at once.
            if (activity.mTextStickerView.currentSticker is TextSticker) {
                val textSticker = activity.mTextStickerView.currentSticker as TextSticker
                textSticker.setUnderline()
                activity.mTextStickerView.invalidate()
            } else {
                Toast.makeText(activity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Flips the italic state of the selected text sticker on each tap, so a second tap
         * restores the previous style.
         */
        private fun applyTextStyle(activity: CollageActivity, view: View) {
            if (activity.mTextStickerView.currentSticker is TextSticker) {
                val textSticker = activity.mTextStickerView.currentSticker as TextSticker
                textSticker.toggleItalic()
                activity.mTextStickerView.invalidate()
            } else {
                Toast.makeText(activity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }

    }

    ////Permission checks
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        // All-or-nothing check. The first permission not granted returns false, and an empty array
        // returns true.
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. Below API 33 that is READ_EXTERNAL_STORAGE, so
        // the gallery opens even if the write permission was denied. A denial or a cancelled
        // request (empty results) does nothing.
        if (requestCode == REQUEST_CODE_READ_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery()
        }
    }

    /**
     * Binds every view field from activity_collage, including mTextStickerView's panel controls
     * but not mTextStickerView itself, which initTextPart looks up.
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

        // One Animation instance of each kind is shared by openView and closeView for every panel,
        // so these must be loaded before the first panel opens or closes.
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

    private fun init() {
        // Resolves colors, creates the empty backing lists the JSON callbacks fill, and attaches
        // each RecyclerView to its adapter and layout manager.
        mProgressDialog = CustomProgressDialog(this)
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
        mBackgroundList = ArrayList()
        // A NewStickerView that is not attached to any layout, created so the lateinit field has a
        // value before any sticker has been added or tapped.
        mStickerView = NewStickerView(this)
        myUtils = MyUtils(this)

        /* Text Color */

        mRvColorText.adapter = RvTextColorAdapter()
        mRvColorText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        /*Text Font */

        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        /* Sticker Items */

        mRvStickerAdapter = RvStickerAdapter()

        // The sticker categories and sub-items show in three-column grids; backgrounds below use
        // two columns.
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter

        /* SubSticker Items */

        mRvSubStickerAdapter = RvSubStickerAdapter()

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
        // Calling hideAll first means choosing any tab closes every panel and the sticker bar
        // before the tab's own action runs.
        hideAll()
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

        // Ids 1 to 6 map to background, border, gallery, sticker, overlay and text. Any other id
        // leaves every tab black.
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

    /**
     * Each panel is closed only if it is visible, so calling this repeatedly does not replay the
     * slide-down animation. The save button comes back, and the hide button, sticker bar and
     * progress bar go away.
     */
    private fun hideAll() {
        closeView(mRvBackground)
        closeView(mRvBgCategories)
        closeView(mRvSticker)
        closeView(mRvStickerColor)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        mIbSave.visibility = View.VISIBLE
        mLlStickerBar.visibility = View.GONE
        mProgressbar.visibility = View.GONE
    }

    /**
     * Builds a TextSticker from the dialog's text with a transparent background drawable, centered
     * alignment and white color, and resizes it to fit the text before adding it to
     * mTextStickerView.
     */
    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val editText: EditText = dialog.findViewById(R.id.dialogEditText)
        val ok: TextView = dialog.findViewById(R.id.dialog_ok)
        val cancel: TextView = dialog.findViewById(R.id.dialog_cancel)
        editText.hint = "Enter Text"
        editText.requestFocus()
        ok.setOnClickListener {
            // An empty field makes OK do nothing, so the dialog stays open until text is entered
            // or cancel is tapped.
            if (editText.text.isNotEmpty()) {
                val text: String = editText.text.toString()
                val sticker = TextSticker(this)
                sticker.setText(text)
                sticker.setDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.sticker_transparent_background
                    )!!
                )
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                sticker.resizeText()
                sticker.setTextColor(ContextCompat.getColor(this, R.color.white))
                mTextStickerView.addSticker(sticker)
                Toast.makeText(this, "Double tap text to edit text", Toast.LENGTH_LONG).show()
                dialog.cancel()
            }
        }
        cancel.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    // ---------text tools-------
    private fun initTextPart()
    {
        // Sets up the sticker view's corner controls, a template TextSticker in mTextSticker, and
        // the listener that keeps the text toolbar and seek bars in step with the selected
        // sticker.
        mTextStickerView = findViewById(R.id.tsv_edit)

        mFontProvider = FontProvider(resources)

        val delete = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_delete),
            BitmapStickerIcon.RIGHT_TOP
        )
        delete.iconEvent = DeleteIconEvent()

        val zoom = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_resize),
            BitmapStickerIcon.RIGHT_BOTTOM
        )
        zoom.iconEvent = ZoomIconEvent()

        val flip = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_flip),
            BitmapStickerIcon.LEFT_TOP
        )
        flip.iconEvent = FlipHorizontallyEvent()

        val flipVertical = BitmapStickerIcon(
            ContextCompat.getDrawable(this@CollageActivity, R.drawable.icon_flip_vertical),
            BitmapStickerIcon.LEFT_BOTTOM
        )
        flipVertical.iconEvent = FlipVerticallyEvent()

        // Four corner icons are set: delete at top right, resize at bottom right, horizontal flip
        // at top left and vertical flip at bottom left. Constrained mode is switched on and the
        // view starts unlocked so stickers can be moved; SaveTask locks it.
        mTextStickerView.icons = listOf(delete, zoom, flip, flipVertical)
        mTextStickerView.isLocked = false
        mTextStickerView.setConstrained(true)

        // A TextSticker kept in mTextSticker with black centered "Hello, world!" text; the
        // double-tap handler later replaces this field with a new instance.
        mTextSticker = TextSticker(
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
        // Selecting or finishing a drag on a text sticker closes other panels, opens the text
        // toolbar and syncs the size and shadow sliders from that sticker.
        mTextStickerView.setOnStickerOperationListener(object : TextStickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {}
            override fun onStickerClicked(sticker: Sticker) {
                hideAll()

                openView(mLlTextTools)

                if (mTextStickerView.currentSticker is TextSticker) {
                    // Setting progress fires the change listeners, which write the same size and
                    // shadow back to the sticker. Shadow survives the trip because it is
                    // multiplied by 8 here and divided by 8 there.
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textsize
                        .toInt()

                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowValue.toInt() * 8

                }
            }

            override fun onStickerTouchedDown(sticker: Sticker) {}
            // Opens the same dialog used for adding text, prefilled with the sticker's current
            // text. OK replaces that sticker's text and resizes it to fit; unlike adding, an empty
            // entry is accepted.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog: Dialog = Dialog(this@CollageActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)

                    val currentText = (mTextStickerView.currentSticker as TextSticker).text!!

                    val dialogEditText: EditText = dialog.findViewById(R.id.dialogEditText)
                    val ok: TextView = dialog.findViewById(R.id.dialog_ok)
                    val cancel: TextView = dialog.findViewById(R.id.dialog_cancel)

                    dialogEditText.setText(currentText)
                    dialogEditText.requestFocus()

                    ok.setOnClickListener {
                        mTextSticker = TextSticker(applicationContext)
                        val text = dialogEditText.text.toString()

                        (mTextStickerView.currentSticker as TextSticker).setText(text)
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
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textsize
                        .toInt()

                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowValue.toInt() * 8

                }
            }

            // Deleting a text sticker through its corner icon also closes the toolbar and every
            // other panel.
            override fun onStickerDeleted(sticker: Sticker) {
                hideAll()
            }

            // Only redraws the sticker view, and only when its current sticker is a TextSticker.
            override fun onStickerNotClicked() {
                if (mTextStickerView.currentSticker is TextSticker) {
                    mTextStickerView.invalidate()
                }
            }
        })
    }

    //have permission or not
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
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
        // Only a GONE view is shown and animated, so an already open panel does not replay the
        // slide-up, and an INVISIBLE one is left as it is.
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    //hides a visible view with the bottom-down animation
    private fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }


    /**
     * The edited image replaces the bitmap of whatever mStickerView holds now, so the selection
     * must not change between launching the paint or erase screen and getting its result. Any
     * result other than RESULT_OK keeps the old bitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PAINTREQCODE && resultCode == Activity.RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
        } else if (requestCode == ERASEREQCODE && resultCode == Activity.RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        }
    }


    //add bitmap sticker
    private fun addSticker(bitmap: Bitmap) {
        // Downloaded stickers go into mFlSticker at their default position. Tapping one makes it
        // the current sticker, shows the sticker bar and clears mStkCollageMode so delete targets
        // mFlSticker.
        val newstickerview = NewStickerView(this)
        newstickerview.setBitmap(bitmap)
        newstickerview.setListener(NewStickerView.StickerViewInterface { stickerView ->
            mLlStickerBar.visibility = View.VISIBLE
            mStickerView = stickerView!!
            val stickerCount = mFlSticker.childCount
            // Clears the border of every sticker in mFlSticker before showing it on the tapped
            // one, so only one sticker there looks selected.
            for (i in 0 until stickerCount) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            newstickerview.setBorderVisibility(true)
            mLlStickerBar.visibility = View.VISIBLE
            mStkCollageMode = false
        })
        // The new sticker becomes the current one right away, so flip, paint and erase act on it
        // before it is tapped.
        mStickerView = newstickerview
        mFlSticker.addView(newstickerview)
    }

    private fun addStickerCollage(bitmap: Bitmap) {

        val newStickerView = NewStickerView(this)
        newStickerView.setBitmap(bitmap)
        // Cascade example on a 1080 px wide screen with 360 px photos: photos land at x = 50, 150
        // … 650. The next would start at 750, and 750 + 360 ≥ 1080, so it goes to (50, 50). The
        // counters still advance afterwards, so the one after that lands at 150.
        if (mNextStickerX + bitmap.width < mScreenWidth) {
            newStickerView.x = mNextStickerX
            newStickerView.y = mNextStickerY
        } else {
            mNextStickerX = 50f
            mNextStickerY = 50f
            newStickerView.x = mNextStickerX
            newStickerView.y = mNextStickerY
        }
        // Tapping a collage photo makes it current and sets mStkCollageMode, which directs delete
        // to mFlCollage and enables border colors. Other collage photos keep their borders.
        newStickerView.setListener { stickerView ->
            mLlStickerBar.visibility = View.VISIBLE
            // sticker_bar
            mStickerView = stickerView!!
            newStickerView.setBorderVisibility(true)
            mLlStickerBar.visibility = View.VISIBLE
            mStkCollageMode = true
        }
        mStickerView = newStickerView
        mFlCollage.addView(newStickerView)
        // Advances diagonally after every add, including one that just wrapped back to 50.
        mNextStickerX += 100f
        mNextStickerY += 100f
    }

    private fun loadStickers() {
        // Passes jsonReqStickers as the callback that receives the category JSON for the sticker
        // code.
        JsonFetching(
            this@CollageActivity,
            STICKERREFCODE,
            "stickers",
            ::jsonReqStickers
        )
    }

    private fun loadOverlays() {
        JsonFetching(
            this@CollageActivity,
            OVERLAYREFCODE,
            "overlays",
            ::jsonReqOverlays
        )
    }

    /**
     * The background grid opens right away and shows whatever mBackgroundList holds. It fills in
     * as jsonReqBackgrounds adds items and notifies the adapter.
     */
    private fun loadBackgrounds(refcode: Int) {
        JsonFetching(
            this@CollageActivity,
            refcode,
            ::jsonReqBackgrounds
        )
        openView(mRvBackground)
        mIbHide.visibility = View.VISIBLE
        mIbSave.visibility = View.GONE
    }

    private fun jsonReqBackgrounds(jobj: JSONObject) {
        // Clearing first means switching categories replaces the grid's contents instead of adding
        // to them.
        mBackgroundList.clear()
        try {
            // The base URL is read from "imageurl", a host substring is rewritten, and then each
            // image name is appended to it. Entries without "image" are still added with no image
            // set.
            val imageUrl =
                (jobj.getString("imageurl")).replace("old-images.example",
                    "images.example")
            val jArray = jobj.getJSONArray("backgrounds")
            for (i in 0 until jArray.length()) {
                val bgPOJO = BgSubPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) bgPOJO.setImage(imageUrl + jO.getString("image"))
                mBackgroundList.add(bgPOJO)
                // The adapter is notified after each item, so the grid refreshes as the list
                // grows.
                mRvBackgroundAdapter.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Appends to mOverlayList without clearing it first. A JSONException stops parsing but keeps
     * the entries added before it.
     */
    private fun jsonReqOverlays(jobj: JSONObject) {
        try {
            val imageUrl = (jobj.getString("imageUrl")).replace("old-images.example",
                "images.example")
            val jArray = jobj.getJSONArray("categories")
            for (i in 0 until jArray.length()) {
                val stickerPOJO = StickerPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) stickerPOJO.setImage(imageUrl + jO.getString("image"))
                if (jO.has("name")) stickerPOJO.setName(jO.getString("name"))
                if (jO.has("id")) stickerPOJO.setRefcode(jO.getString("id"))
                mOverlayList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors jsonReqOverlays but fills mStickerList. Here the base URL key is "imageUrl", unlike
     * the "imageurl" key read for backgrounds.
     */
    private fun jsonReqStickers(jobj: JSONObject) {
        try {
            val imageUrl = (jobj.getString("imageUrl")).replace("old-images.example",
                "images.example")
            val jArray = jobj.getJSONArray("categories")
            for (i in 0 until jArray.length()) {
                val stickerPOJO = StickerPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) stickerPOJO.setImage(imageUrl + jO.getString("image"))
                if (jO.has("name")) stickerPOJO.setName(jO.getString("name"))
                if (jO.has("id")) stickerPOJO.setRefcode(jO.getString("id"))
                mStickerList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the items of the category in mSRefCode, which the category grid sets just before
     * calling this.
     */
    private fun loadSubStickers() {
        JsonFetching(
            this@CollageActivity,
            mSRefCode,
            ::jsonReqSubStickers
        )
    }

    private fun jsonReqSubStickers(jsonObject: JSONObject) {
        mStickerSubList.clear()
        try {
            val imageUrl = (jsonObject.getString("imageUrl")).replace("old-images.example",
                "images.example")
            // mStickerMode decides which array holds the items. If the tab changed before the
            // response arrived, the other key is read, and a missing key ends parsing through the
            // JSONException catch.
            val jArray = if (mStickerMode)
                jsonObject.getJSONArray("stickers")
            else
                jsonObject.getJSONArray("overlays")
            for (i in 0 until jArray.length()) {
                val stickerPOJO = StickerSubPOJO()
                val jO = jArray.getJSONObject(i)
                if (jO.has("image")) stickerPOJO.setImage(imageUrl + jO.getString("image"))
                mStickerSubList.add(stickerPOJO)
            }
            // On success the category grid slides away and the item grid slides in; a parse
            // failure leaves the category grid open.
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Back shows a confirmation dialog that cannot be dismissed by tapping outside. Only "Yes"
     * finishes the activity.
     */
    override fun onBackPressed() {
        val alertDialogBuilder = AlertDialog.Builder(this@CollageActivity)
        alertDialogBuilder.setTitle("Exit")
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder.setMessage("Do you really want to exit?")
            .setCancelable(false).setPositiveButton("Yes") { dialog, id -> finish() }
            .setNegativeButton("No") { dialog, id -> dialog.cancel() }
            .create()

        alertDialogBuilder.show()
    }

    /**
     * Dismisses the progress dialog so it does not stay attached to a destroyed window, and
     * cancels any pending save before the activity goes away.
     */
    override fun onDestroy() {
        mRvColorText.adapter = null
        mRvFontText.adapter = null
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        mSaveTask?.cancel(true)
        super.onDestroy()
    }

    /**
     * Lists the fonts named by FontProvider, each drawn in its own typeface. pos holds the last
     * applied font index, shown in blue; all others are white, and -1 means none is chosen.
     */
    private inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {
        private var pos: Int = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val view = layoutInflater.inflate(R.layout.item_rv_font, parent, false)
            return ViewHolder(view)

        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // Previews use FontProvider.getTypeface. Applying a font loads "<name>.ttf" from
                // assets instead, so each provider name needs a matching asset file.
                val name = mFontProvider.fontNames[holder.adapterPosition]
                holder.itemTv.typeface = mFontProvider.getTypeface(name)
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener {
                    // adapterPosition is negative when the holder is no longer bound to an item,
                    // and such taps are ignored.
                    if (holder.adapterPosition >= 0) {
                        if (((mTextStickerView.currentSticker) !is TextSticker)) {
                            Toast.makeText(
                                this@CollageActivity,
                                "please add text sticker", Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            val fontName = mFontProvider.fontNames[holder.adapterPosition] + ".ttf"

                            val typeface = Typeface.createFromAsset(
                                assets,
                                fontName
                            )
                            (mTextStickerView.currentSticker as TextSticker).setTypeface(typeface)
                            (mTextStickerView.currentSticker as TextSticker).resizeText()
                            mTextStickerView.invalidate()
                            pos = holder.adapterPosition
                            // A full rebind is needed so the previously selected font turns back
                            // to white.
                            notifyDataSetChanged()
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


        inner class ViewHolder : RecyclerView.ViewHolder {

            val itemTv: TextView

            constructor(itemView: View) : super(itemView) {
                itemTv = itemView.findViewById(R.id.item_tv_font)
            }
        }


    }

    /**
     * Swatches for text color. pos marks the last tapped swatch, which gets selected_border while
     * the others get border.
     */
    private inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {
        private var pos = -1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById(R.id.item_iv_color)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_color, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.apply {
                    itemIv.setImageResource(mColorArray[adapterPosition])
                    itemIv.setOnClickListener {
                        if (adapterPosition >= 0) {
                            // The selection moves even when no text sticker is current, so the
                            // highlight can show a color that was not applied.
                            pos = adapterPosition

                            if (mTextStickerView.currentSticker is TextSticker) {
                                (mTextStickerView.currentSticker as TextSticker).setTextColor(
                                    ContextCompat.getColor(this@CollageActivity, mColorArray[adapterPosition])
                                )
                                mTextStickerView.invalidate()
                            } else {
                                Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                            }
                            notifyDataSetChanged()
                        }
                    }

                    if (adapterPosition >= 0) {
                        if (pos != adapterPosition) {
                            itemIv.setBackgroundResource(R.drawable.border)
                        } else itemIv.setBackgroundResource(R.drawable.selected_border)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mColorArray.size
        }

    }

    /**
     * One adapter serves both the sticker and overlay categories. mStickerMode picks the list for
     * binding, counting and the refcode read on tap.
     */
    private inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv: ImageView = itemView.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = itemView.findViewById(R.id.tv_sticker_item)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_sticker, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            try {
                holder.apply {
                    if (adapterPosition >= 0) {
                        if (mStickerMode) {
                            Picasso.get().load(mStickerList[adapterPosition].image). placeholder(R.drawable.image_loading_portrait).into(itemIv)
                            itemTv.text = mStickerList[adapterPosition].name
                        } else {
                            Picasso.get().load(mOverlayList[adapterPosition].image).placeholder(R.drawable.image_loading_portrait).into(itemIv)
                            itemTv.text = mOverlayList[adapterPosition].name
                        }



                        itemIv.setOnClickListener {
                            if (myUtils.isNetworkAvailable) {
                                // The category id is stored as a string in the JSON and turned
                                // into an int here before the sub-item fetch.
                                mSRefCode = if (mStickerMode) {
                                    mStickerList[adapterPosition].refcode.toInt()
                                } else mOverlayList[adapterPosition].refcode.toInt()
                                loadSubStickers()
                            } else showEnableInternetToast()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The count must follow the same mode as binding; otherwise indexes into the shorter list
         * would go out of range.
         */
        override fun getItemCount(): Int = if (mStickerMode) mStickerList.size else mOverlayList.size

    }

   /**
    * Shows the items of one sticker or overlay category. Tapping one downloads the full image,
    * adds it to mFlSticker and closes both pickers.
    */
   private inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        // Picasso holds a Target only weakly, so the last one is kept here until its download ends.
        private var mStickerTarget: Target? = null
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg: ImageView = itemView.findViewById(R.id.item_simg)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_substicker, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.apply {
                    if (adapterPosition >= 0) {
                        // The network is checked while binding: without a connection the item gets
                        // no image or click listener, and a toast is shown for each bound row.
                        if (myUtils.isNetworkAvailable) {
                            Picasso.get().load(mStickerSubList[adapterPosition].image). placeholder(R.drawable.image_loading_portrait).into(itemimg)

                            itemimg.setOnClickListener {
                                // Load the full sub-sticker, add it and close the sticker pickers
                                Picasso.get().load(mStickerSubList[adapterPosition].image). placeholder(R.drawable.image_loading_portrait).into(object :Target {
                                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                        addSticker(bitmap)
                                        closeView(mRvSticker)
                                        closeView(mRvSubSticker)

                                        mIbHide.visibility = View.GONE
                                        mIbSave.visibility = View.VISIBLE
                                    }

                                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable) {
                                    }
                                }.also { mStickerTarget = it })
                            }
                        } else showEnableInternetToast()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

    }

    /**
     * Lists the fourteen background categories. pos marks the chosen one in blue. Index 0 resets
     * the canvas, and any other index loads that category's backgrounds.
     */
    private inner class RvBgCategoryAdapter : RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder>() {
        private var pos = -1

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById(R.id.iv_bg)
            val itemTv: TextView = itemView.findViewById(R.id.tv_bg)
            val itemll: LinearLayout = itemView.findViewById(R.id.ll_bg)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_bg_category, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setImageResource(mBgCategoryIcons[holder.adapterPosition])
                holder.itemTv.setText(mBgCategoryNames[holder.adapterPosition])

                holder.itemll.setOnClickListener {
                    when {
                        // "None" paints the main background white and hides the background grid
                        // without animation. It needs no network access.
                        holder.adapterPosition == 0 -> {
                            mIbHide.visibility = View.GONE
                            mRvBackground.visibility = View.GONE
                            mIvMainBackground.setImageResource(R.color.white)
                            pos = holder.adapterPosition
                            mLlStickerBar.visibility = View.GONE
                            notifyDataSetChanged()
                        }
                        // Any other category looks up its code by the same index, for example
                        // index 2 ("Beach") gives code 300, and then fetches and opens the
                        // background grid.
                        holder.adapterPosition > 0 -> {
                            if (myUtils.isNetworkAvailable) {
                                mBgRef = mBgRefCodes[holder.adapterPosition]
                                loadBackgrounds(mBgRef)
                                pos = holder.adapterPosition
                                notifyDataSetChanged()
                            } else {
                                showEnableInternetToast()
                            }
                        }
                    }
                }
                if (pos == holder.adapterPosition) {
                    holder.itemIv.setColorFilter(mBlueColor!!)
                    holder.itemTv.setTextColor(mBlueColor!!)
                } else {
                    holder.itemIv.setColorFilter(mBlackColor!!)
                    holder.itemTv.setTextColor(mBlackColor!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mBgCategoryIcons.size
        }
    }

    /**
     * Shows background thumbnails of the current category. Tapping one loads the full image into
     * the main background view and closes the grid.
     */
    private inner class RvBackgroundAdapter : RecyclerView.Adapter<RvBackgroundAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById(R.id.iv_bg)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_background, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // Thumbnails are scaled to 220 × 300 for the grid. The tap loads the same URL
                // again without resizing for the main background.
                Picasso.get()
                    .load(mBackgroundList[holder.adapterPosition].image)
                    .placeholder(R.drawable.image_loading_portrait)
                    .resize(220, 300).into(holder.itemIv)
                holder.itemIv.setOnClickListener {
                    if (mBackgroundList.size >= 0) {
                        closeView(mRvBackground)
                        // The spinner drawable stays as the placeholder until Picasso finishes the
                        // full image; the save button returns at once.
                        Picasso.get()
                            .load(mBackgroundList[holder.adapterPosition]
                                .image)
                            .placeholder(R.drawable.progspin)
                            .into(mIvMainBackground)
                        mIbHide.visibility = View.GONE
                        mIbSave.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mBackgroundList.size
        }
    }

    /**
     * Sets a collage photo's border color from mColorArray. With a downloaded sticker selected, or
     * nothing tapped yet, it only shows a toast.
     */
    private inner class RvStickerColorAdapter : RecyclerView.Adapter<RvStickerColorAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: CircleImageView = itemView.findViewById(R.id.item_cimg)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_color, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setBackgroundResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        // Applies to mStickerView, the collage photo tapped last, because
                        // mStkCollageMode is true only after such a tap.
                        if (mStkCollageMode) {
                            mStickerView.setBorderColor(ContextCompat.getColor(this@CollageActivity, mColorArray[holder.adapterPosition]))
                        } else {
                            Toast.makeText(this@CollageActivity, "Please Select a Collage Image", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mColorArray.size
        }

    }

    /**
     * Saves the finished collage: the view is captured on the UI thread before the task runs,
     * written to internal storage in the background, and then FinalActivity takes over.
     */
    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        var image: Bitmap? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            hideAll()
            // Locking the text view and hiding the borders of mFlSticker children keep selection
            // decorations out of the capture. Borders of mFlCollage children are left as they are.
            mTextStickerView.isLocked = true
            for (i in 0 until mFlSticker.childCount) {
                val childView: NewStickerView =  mFlSticker.getChildAt(i) as NewStickerView
                childView.setBorderVisibility(false)
            }
            // The capture happens in onPreExecute because it reads the view hierarchy, which
            // belongs to the UI thread. doInBackground only sees the finished bitmap.
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // A null capture skips the write but still moves on to FinalActivity. The file name
            // "myImage" is the name that later screens read back.
            image?.let { myUtils.saveImageToInternalStorage(it, "myImage") }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            mProgressDialog.dismiss()
            // Finishing removes the editor from the back stack, so going back from FinalActivity
            // does not return to it.
            startActivity(Intent(this@CollageActivity, FinalActivity::class.java))
            finish()
        }
    }
}
