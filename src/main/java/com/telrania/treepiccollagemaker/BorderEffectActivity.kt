/*
 * Lets the user finish a photo by applying a GPU filter, laying a downloaded border frame over it
 * and adding a bokeh or lighting overlay with adjustable opacity, then saves the combined picture.
 * onCreate loads the bitmap stored as "myImage", shows it in the GL preview and in mPhotoView, and
 * builds the layer stack. Each tab fetches a JSON list through JsonFetching, fills the list for
 * its mode and opens the FramesAdapter grid; tapping a thumbnail downloads the full bitmap into
 * the frame or overlay layer. Three mode flags, set by the tabs and cleared by hideAll, steer
 * parsing, item counts and where a download goes. SaveTask captures mRlLayers, writes it back
 * under the same name and opens FinalActivity.
 */
package com.telrania.treepiccollagemaker

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.treepiccollagemaker.admobAds.loadInterstitial
import com.telrania.treepiccollagemaker.admobAds.showInterstitial
import com.telrania.treepiccollagemaker.interfaces.EffectClickListener
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.model.RvEffectsAdapter
import com.telrania.treepiccollagemaker.pojos.AfterEffectPOJO
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.TouchImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageFilter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen-level controller for the editor; it is also the EffectClickListener that RvEffectsAdapter
 * reports filter picks to.
 */
class BorderEffectActivity : AppCompatActivity(), EffectClickListener {

    //region Variable Declaration
    private lateinit var mEffectText: TextView
    private lateinit var mBorderText: TextView
    private lateinit var mBokehText: TextView
    private lateinit var mSpaceText: TextView
    private lateinit var mEffectImage: ImageView
    private lateinit var mBorderImage: ImageView
    private lateinit var mBokehImage: ImageView
    private lateinit var mSpaceImage: ImageView
    private lateinit var mLlEffect: LinearLayout
    private lateinit var mLlBorder: LinearLayout
    private lateinit var mLlBokeh: LinearLayout
    private lateinit var mLlSpace: LinearLayout
    /**
     * Nullable only because the colors are read in initViews; setButtonHighlight unwraps both with
     * !!, so initViews must run before the first highlight call.
     */
    private var mActiveColor: Int? = null
    private var mDeActiveColor: Int? = null
    /**
     * At most one of the three mode flags is true: every tab handler calls hideAll, which clears
     * all three, before setting its own.
     */
    private var mBorderMode: Boolean = false
    private var mBokehMode: Boolean = false
    private var mSpaceMode: Boolean = false

    private lateinit var mGlSurfaceView: GLSurfaceView
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var mPhotoView: TouchImageView
    private lateinit var mOverlayView: TouchImageView
    private lateinit var mGPUImage: GPUImage
    private lateinit var mBtnDone: ImageButton
    private lateinit var myUtils: MyUtils
    private lateinit var mRlLayers: RelativeLayout
    private lateinit var mRlFrame: RelativeLayout
    private lateinit var mRlOverlay: RelativeLayout
    private lateinit var mFrameImageView: ImageView
    /**
     * Read from internal storage in onCreate; when null the activity finishes at once, so later
     * code treats it as present.
     */
    private var mMainBitmap: Bitmap? = null
    /**
     * Key of the JSON array read from the response: "borders", "bokeh" or "lighting", set by the
     * tab just before the request.
     */
    private lateinit var mContentStr: String
    /**
     * Passed to JsonFetching to pick which content list is requested; each tab sets its own value
     * before calling loadServerContentIfOnline.
     */
    private var mRefCode: Int = 0
    // Counts grid requests, so only the answer to the latest one fills the lists.
    private var mRequestNo = 0
    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    private var mSaveTask: AsyncTask<Void, Void, Void>? = null
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mFramesAdapter: FramesAdapter
    private lateinit var mRvEffectsAdapter: RvEffectsAdapter
    /**
     * Per-mode item lists, appended to by jsonReqAfterEffects and emptied by hideAll, so a tab
     * reopened later starts from an empty list.
     */
    private lateinit var mAlBorder: ArrayList<AfterEffectPOJO>
    private lateinit var mAlBokeh: ArrayList<AfterEffectPOJO>
    private lateinit var mAlSpace: ArrayList<AfterEffectPOJO>
    /**
     * List the grid reads item URLs from; it points at one of the three mode lists after a
     * response is parsed.
     */
    private lateinit var mActiveList: ArrayList<AfterEffectPOJO>
    private lateinit var mRlContainer: RelativeLayout
    private lateinit var mRootView: RelativeLayout
    private lateinit var mLlBlendSeekLayout: LinearLayout
    private lateinit var mSbBlend: SeekBar
    private lateinit var mLlBannerAdContainer: LinearLayout
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mDeleteFrameIb: ImageButton
    private lateinit var mCloseBlend: Button
    private lateinit var mHideIb: ImageButton
    private lateinit var mSaveIb: ImageButton
    private lateinit var mBlendIb: ImageButton
    private lateinit var mLlEffectLayout: LinearLayout
    private lateinit var mRvEffect: RecyclerView
    private lateinit var mProgressDialog: CustomProgressDialog
    /**
     * Screen size in pixels; the width alone sizes the square editing area.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    /**
     * Square of screen width by screen width, so on a 1080-pixel-wide screen the layer stack is
     * 1080 x 1080 and centered in mRlContainer.
     */
    private lateinit var mSquareParams: RelativeLayout.LayoutParams
    private lateinit var mFillParams: RelativeLayout.LayoutParams
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so the status bar is hidden before the layout is shown.
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_border_effect)

        //region fetching width and height of mobile screen
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mScreenWidth = displayMetrics.widthPixels
        mScreenHeight = displayMetrics.heightPixels
        //endregion

        loadInterstitial(this, getString(R.string.admob_full_id)) {}
        // Views and helpers must exist before anything below uses them, including myUtils for the
        // bitmap load.
        initViews()
        mProgressDialog = CustomProgressDialog(this)
        mRvEffectsAdapter = RvEffectsAdapter(this, this)
        mRvEffect.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvEffect.adapter = mRvEffectsAdapter
        mRvEffectsAdapter.notifyDataSetChanged()
        mFramesAdapter = FramesAdapter()
        // Loaded under the same name SaveTask writes to, so a save replaces this input image.
        mMainBitmap = myUtils.loadBitmapFromInternalStorage("myImage")
        mSquareParams = RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth)
        if (mMainBitmap != null) {
            mSquareParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            // mGPUImage is only assigned on this branch; the else branch returns, so no later line
            // sees it uninitialized.
            mGPUImage = GPUImage(this)
            mGPUImage.setGLSurfaceView(mGlSurfaceView)
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
            mGPUImage.setImage(mMainBitmap)
        } else {
            // Without a source bitmap there is nothing to edit, and the return skips the rest of
            // setup.
            finish()
            return
        }
        mFillParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The layer order is fixed: mPhotoView (filtered photo) at the bottom, then mRlFrame holding
        // the border frame, then mRlOverlay holding the bokeh or lighting overlay. SaveTask captures
        // mRlLayers, so all three layers end up in the saved image.
        mRlContainer.addView(mRlLayers, mSquareParams)
        mRlLayers.addView(mPhotoView, mFillParams)
        mRlLayers.addView(mRlFrame, mFillParams)
        mRlFrame.addView(mFrameImageView, mFillParams)
        mRlLayers.addView(mRlOverlay, mFillParams)

        // FIT_XY stretches the photo to the square layer, so the saved capture is always filled
        // edge to edge.
        mPhotoView.scaleType = ImageView.ScaleType.FIT_XY

        mPhotoView.setImageBitmap(mMainBitmap)
        mRvFrame.adapter = mFramesAdapter
        mRvFrame.layoutManager = GridLayoutManager(this, 3)

        // A highlight value of 0 matches no branch, so this only greys every tab before Effect is
        // lit below.
        setButtonHighlight(0)
        setModeFalse()

        setButtonHighlight(1)
        openView(mLlEffectLayout)
        mGPUImage.setImage(mMainBitmap)
        // Pass-through shader pair: the vertex stage forwards position and texture coordinate and
        // the fragment stage samples the texture unchanged, so the preview starts unfiltered.
        mGPUImage.setFilter(
            GPUImageFilter(
                "" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",

                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}"
            )
        )

        //#1 Effect
        mLlEffect.setOnClickListener {
            hideAll()
            setButtonHighlight(1)
            openView(mLlEffectLayout)
            mGPUImage.setImage(mMainBitmap)
            // Reopening the Effect tab resets the preview to the unfiltered photo. A previously
            // applied filter survives only if Done baked it into mPhotoView.
            mGPUImage.setFilter(
                GPUImageFilter(
                    "" +
                            "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            " \n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                            "}",

                    "" +
                            "varying highp vec2 textureCoordinate;\n" +
                            " \n" +
                            "uniform sampler2D inputImageTexture;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "}"
                )
            )
        }

        //#2 Border
        mLlBorder.setOnClickListener {
            hideAll()
            setButtonHighlight(2)
            // Each content tab sets the request code, JSON key and mode flag before loading, since
            // the response handler and adapter read all three.
            mRefCode = 294
            mContentStr = "borders"
            mBorderMode = true
            loadServerContentIfOnline()
        }

        //#3 Bokeh
        mLlBokeh.setOnClickListener {
            hideAll()
            setButtonHighlight(3)
            mRefCode = 295
            mContentStr = "bokeh"
            mBokehMode = true
            loadServerContentIfOnline()
        }

        //#4 Space
        mLlSpace.setOnClickListener {
            hideAll()
            setButtonHighlight(4)
            mRefCode = 296
            mContentStr = "lighting"
            mSpaceMode = true
            loadServerContentIfOnline()
        }

        // Closes panels and clears the mode and lists, which also empties the grid because
        // getItemCount falls back to 0.
        mHideIb.setOnClickListener { hideAll() }
        mCloseBlend.setOnClickListener { mLlBlendSeekLayout.visibility = View.GONE }
        // Blend is offered only after an overlay is loaded, and the grid closes so the slider has
        // the panel space.
        mBlendIb.setOnClickListener {
            openView(mLlBlendSeekLayout)
            closeView(mRvFrame)
        }
        mSaveIb.setOnClickListener {
            // SaveTask is started from the callback passed to showInterstitial, not directly.
            showInterstitial(this,getString(R.string.admob_full_id)){
                mSaveTask = SaveTask().execute()
            }
        }
        mDeleteFrameIb.setOnClickListener {
            // Deletion follows the current mode: in border mode only the frame bitmap is cleared;
            // for bokeh or lighting the overlay bitmap is cleared and the view detached from
            // mRlOverlay. With no mode set, only hideAll runs.
            if (mBorderMode) mFrameImageView.setImageBitmap(null)
            else if (mBokehMode || mSpaceMode) {
                mOverlayView.setImageBitmap(null)
                mRlOverlay.removeAllViews()
            }
            hideAll()
        }
        // Applies the current GPU filter to the photo layer and returns to the save state.
        mBtnDone.setOnClickListener {
            hideAll()
            mSaveIb.visibility = View.VISIBLE
            // The filter is rendered into a plain bitmap and shown in mPhotoView. The GL surface is
            // not inside mRlLayers, so this is the only way a filter reaches the saved composite.
            mPhotoView.setImageBitmap(mGPUImage.bitmapWithFilterApplied)
        }
        // Starts fully opaque; each progress value goes straight to setImageAlpha, where 0 is
        // transparent and 255 opaque, and changes only the overlay layer.
        mSbBlend.progress = 255
        mSbBlend.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = mOverlayView.setImageAlpha(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Shows a hidden view with the slide-up animation; the GONE check keeps an open panel from
     * replaying its animation.
     */
    private fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * Mirror of openView: only a visible view is hidden and animated down, so repeated closes do
     * nothing.
     */
    private fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * Offline, no request is made and the grid stays as it was; only a toast is shown.
     */
    private fun loadServerContentIfOnline() = if (myUtils.isNetworkAvailable()) loadServerContent()
    else Toast.makeText(this, "please enable internet", Toast.LENGTH_SHORT).show()

    /**
     * Opens the grid empty with the progress bar showing, starts the request, and switches the
     * toolbar to delete and hide while Save is hidden until the grid closes.
     */
    private fun loadServerContent() {
        mProgressBar.visibility = View.VISIBLE
        mRvFrame.recycledViewPool.clear()
        openView(mRvFrame)
        // Stamping the request lets the callback drop a reply to an earlier tab. For example,
        // tapping Border then Bokeh gives request numbers 1 and 2, and Border's late reply is
        // ignored because 1 no longer equals mRequestNo.
        val requestNo = ++mRequestNo
        JsonFetching(this, mRefCode) { if (requestNo == mRequestNo) jsonReqAfterEffects(it) }
        mSaveIb.visibility = View.GONE
        mDeleteFrameIb.visibility = View.VISIBLE
        mHideIb.visibility = View.VISIBLE
    }

    /**
     * Builds items from the response into the list for the current mode, points mActiveList at it
     * and refreshes the grid.
     */
    private fun jsonReqAfterEffects(response: JSONObject) {
        try {
            var imageBaseUrl: String = response.getString("imageUrl")
            // The base URL has one host name swapped before it is joined to each item's relative
            // path.
            imageBaseUrl = imageBaseUrl.replace("legacy-cdn.example", "cdn.example")
            val contentArray: JSONArray = response.getJSONArray(mContentStr)
            for (i in 0 until contentArray.length()) {
                val item = AfterEffectPOJO()
                val itemJson: JSONObject = contentArray.getJSONObject(i)
                // Each item's full URL is the base plus its own path, so a base ending in "/img/"
                // and an image of "a.png" give "/img/a.png" under that base.
                if (itemJson.has("image"))
                    // An item without an "image" key is still added, with its image left unset.
                    item.image = imageBaseUrl + itemJson.getString("image")
                // If hideAll ran before the reply arrived, no flag is set and the parsed items are
                // dropped.
                if (mBorderMode) this.mAlBorder.add(item)
                else if (mBokehMode) this.mAlBokeh.add(item)
                else if (mSpaceMode) this.mAlSpace.add(item)
            }
            // mActiveList is reassigned only when a mode is set, so after an ignored reply it
            // still points at an earlier, possibly emptied, list.
            if (mBorderMode) this.mActiveList = mAlBorder
            else if (mBokehMode) this.mActiveList = mAlBokeh
            else if (mSpaceMode) this.mActiveList = mAlSpace
            mProgressBar.visibility = View.GONE
            // The recycled holders are cleared so bound views from the previous mode's list are
            // not reused.
            mRvFrame.recycledViewPool.clear()
            this.mFramesAdapter.notifyDataSetChanged()

        } catch (e: JSONException) {
            // On a JSON error the items parsed so far stay in the lists; the progress bar is
            // hidden and the user told.
            e.printStackTrace()
            mProgressBar.visibility = View.GONE
            Toast.makeText(this, "Unknown Error Please try Again", Toast.LENGTH_SHORT).show()
        }

    }

    //region Initialization of Views
    private fun initViews() {
        mEffectImage = findViewById(R.id.image_effects)
        mBorderImage = findViewById(R.id.image_border)
        mBokehImage = findViewById(R.id.image_bokeh)
        mSpaceImage = findViewById(R.id.image_space)

        mLlEffect = findViewById(R.id.ll_effects)
        mLlBorder = findViewById(R.id.ll_border)
        mLlBokeh = findViewById(R.id.ll_bokeh)
        mLlSpace = findViewById(R.id.ll_space)

        mEffectText = findViewById(R.id.text_effects)
        mBorderText = findViewById(R.id.text_border)
        mBokehText = findViewById(R.id.text_bokeh)
        mSpaceText = findViewById(R.id.text_space)

        mRvFrame = findViewById(R.id.rv_frame)
        mProgressBar = findViewById(R.id.progress_bar)
        mRlContainer = findViewById(R.id.rl_container)
        mRootView = findViewById(R.id.rootView_frames_effect)
        mLlBlendSeekLayout = findViewById(R.id.ll_seek_bar)
        mSbBlend = findViewById(R.id.sb_blend)
        mLlBannerAdContainer = findViewById(R.id.banner_ad_container_frame)
        mLlEffectLayout = findViewById(R.id.ll_effect_layout)

        mDeleteFrameIb = findViewById(R.id.ib_delete)
        mHideIb = findViewById(R.id.ib_hide)
        mCloseBlend = findViewById(R.id.btn_close_blend)
        mBlendIb = findViewById(R.id.ib_blend)
        mSaveIb = findViewById(R.id.ib_save_frames)

        mBtnDone = findViewById(R.id.ib_done)
        mRvEffect = findViewById(R.id.effectsrecycler)
        mGlSurfaceView = findViewById(R.id.surfaceView)
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        myUtils = MyUtils(this)
        // The layer containers and image views are built in code, not from the layout; onCreate
        // arranges them into the stack.
        mRlLayers = RelativeLayout(this)
        mRlFrame = RelativeLayout(this)
        mRlOverlay = RelativeLayout(this)
        mActiveColor = ContextCompat.getColor(this, R.color.blue)
        mDeActiveColor = ContextCompat.getColor(this, R.color.color_black)
        mPhotoView = TouchImageView(this)
        mOverlayView = TouchImageView(this)
        mFrameImageView = ImageView(this)
        mAlBorder = ArrayList()
        mAlBokeh = ArrayList()
        mAlSpace = ArrayList()
        mActiveList = ArrayList()
    }
    //endregion

    private fun hideAll() {
        setButtonHighlight(0)
        closeView(mRvFrame)
        closeView(mLlEffectLayout)
        closeView(mLlBlendSeekLayout)
        mHideIb.visibility = View.GONE
        mDeleteFrameIb.visibility = View.GONE
        mSaveIb.visibility = View.VISIBLE
        mBlendIb.visibility = View.GONE
        mAlBorder.clear()
        mAlBokeh.clear()
        mAlSpace.clear()
        mSpaceMode = false
        mBokehMode = false
        mBorderMode = false
    }

    /**
     * Clears the flags without touching lists or panels, unlike hideAll.
     */
    private fun setModeFalse() {
        mBorderMode = false
        mBokehMode = false
        mSpaceMode = false
    }

    /**
     * Greys all four tabs first, then lights the one matching the id; 1 to 4 map to Effect,
     * Border, Bokeh and Space, and any other value leaves all grey.
     */
    private fun setButtonHighlight(id: Int) {
        mEffectImage.setColorFilter(mDeActiveColor!!)
        mBorderImage.setColorFilter(mDeActiveColor!!)
        mBokehImage.setColorFilter(mDeActiveColor!!)
        mSpaceImage.setColorFilter(mDeActiveColor!!)

        mEffectText.setTextColor(mDeActiveColor!!)
        mBorderText.setTextColor(mDeActiveColor!!)
        mBokehText.setTextColor(mDeActiveColor!!)
        mSpaceText.setTextColor(mDeActiveColor!!)
        when (id) {
            1 -> {
                mEffectImage.setColorFilter(mActiveColor!!)
                mEffectText.setTextColor(mActiveColor!!)
            }
            2 -> {
                mBorderImage.setColorFilter(mActiveColor!!)
                mBorderText.setTextColor(mActiveColor!!)
            }
            3 -> {
                mBokehImage.setColorFilter(mActiveColor!!)
                mBokehText.setTextColor(mActiveColor!!)
            }
            4 -> {
                mSpaceImage.setColorFilter(mActiveColor!!)
                mSpaceText.setTextColor(mActiveColor!!)
            }
        }

    }

    /**
     * A null filter is ignored and the current filter stays. The filter changes only the GL
     * preview until Done bakes it in.
     */
    override fun onEffectClicked(gpuFilter: GPUImageFilter?) {
        if (gpuFilter != null) mGPUImage.setFilter(gpuFilter)
    }

    /**
     * Grid of downloadable frames or overlays for the current mode; its count follows the mode
     * flags and its items come from mActiveList.
     */
    private inner class FramesAdapter : RecyclerView.Adapter<FramesAdapter.ViewHolder>() {
        // Picasso holds a Target only weakly, so the last one is kept here until its download ends.
        private var mFrameTarget: Target? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_server, parent, false)
            return ViewHolder(view)
        }
        /**
         * A click listener is set on each bind, replacing the one from the view's previous
         * position.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // Items are read from mActiveList, while getItemCount reads the mode-specific
                // list. Both refer to the same object only after jsonReqAfterEffects has run.
                Picasso.get().load(mActiveList[holder.adapterPosition].image)
                    .placeholder(R.drawable.image_loading_portrait).into(holder.mItemServerImg)
                holder.mItemServerImg.setOnClickListener {
                    // A holder no longer tied to an adapter item reports a negative position and
                    // the click is ignored.
                    if (holder.adapterPosition < 0) return@setOnClickListener
                    Picasso.get()
                        .load(mActiveList[holder.adapterPosition].image)
                        .into(object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                mProgressBar.visibility = View.GONE
                                // A border replaces the image in mRlFrame. Bokeh or lighting
                                // replaces the single overlay in mRlOverlay, and only the overlay
                                // gets the blend control.
                                if (mBorderMode) {
                                    mFrameImageView.setImageBitmap(bitmap)
                                } else {
                                    // mOverlayView is reused, so it is removed before re-adding,
                                    // since a view can have only one parent.
                                    mRlOverlay.removeAllViews()
                                    mOverlayView.setImageBitmap(bitmap)
                                    mRlOverlay.addView(mOverlayView, mFillParams)
                                    mBlendIb.visibility = View.VISIBLE
                                }
                            }

                            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                                mProgressBar.visibility = View.GONE
                                Toast.makeText(this@BorderEffectActivity, "Unknown Error Please try Again", Toast.LENGTH_SHORT).show()
                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                                mProgressBar.visibility = View.VISIBLE
                            }
                        }.also { mFrameTarget = it })
                    // The panel closes right away, without waiting for the download. Progress is
                    // shown by onPrepareLoad and hidden by onBitmapLoaded or onBitmapFailed.
                    closeView(mRvFrame)
                    mHideIb.visibility = View.GONE
                    mDeleteFrameIb.visibility = View.GONE
                    mSaveIb.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Chosen by mode flag, not by mActiveList, so the grid shows nothing whenever no mode is
         * set.
         */
        override fun getItemCount(): Int {
            return if (mBorderMode) {
                mAlBorder.size
            } else if (mBokehMode) {
                mAlBokeh.size
            } else if (mSpaceMode) {
                mAlSpace.size
            } else {
                0
            }
        }
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mItemServerImg: ImageView = itemView.findViewById(R.id.itemserver)
        }
    }

    /**
     * Detaching the adapters and dismissing the dialog before teardown keeps them from holding on
     * to the finishing activity; a running save is cancelled.
     */
    override fun onDestroy() {
        mRvFrame.adapter = null
        mRvEffect.adapter = null
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        mSaveTask?.cancel(true)
        super.onDestroy()
    }

    /**
     * Back always asks before leaving; setCancelable(false) means only the buttons close the
     * dialog.
     */
    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?").setCancelable(false)
            .setPositiveButton("Yes") { _, _ -> finish() }
            .setNegativeButton("No") { dialog, _ -> dialog.cancel() }.create()
        builder.show()
    }

    /**
     * Saves the layered result in three steps: capture on the UI thread, write in the background,
     * then move on to FinalActivity.
     */
    inner class SaveTask : AsyncTask<Void, Void, Void>() {

        var image: Bitmap? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            setButtonHighlight(0)
            // The capture runs after hideAll; it covers only mRlLayers, so photo, frame and
            // overlay are all that get saved.
            hideAll()
            // Drawing a view into a bitmap is done here on the UI thread rather than in
            // doInBackground.
            image = myUtils.loadBitmapFromView(mRlLayers)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // A failed capture leaves image null and nothing is written, yet onPostExecute still
            // opens FinalActivity.
            if (image != null) myUtils.saveImageToInternalStorage(image,"myImage")
            return null
        }

        override fun onPostExecute(v: Void?) {
            super.onPostExecute(v)
            mProgressDialog.dismiss()
            // The activity finishes after starting FinalActivity, so Back from there does not
            // return to this editor.
            startActivity(Intent(this@BorderEffectActivity, FinalActivity::class.java))
            finish()
        }
    }
}
