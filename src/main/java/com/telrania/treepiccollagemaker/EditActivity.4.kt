package com.telrania.treepiccollagemaker

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.model.RvFrameAdapter
import com.telrania.treepiccollagemaker.pojos.TreeCordinatePOJO
import com.telrania.treepiccollagemaker.pojos.TreeFramePOJO
import com.telrania.treepiccollagemaker.utils.CustomImagePickerComponents
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.TouchImageView
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import org.json.JSONException
import org.json.JSONObject

class EditActivity:AppCompatActivity(), FrameClickListener {

    private lateinit var myUtils: MyUtils
    private lateinit var mProgressBar: ProgressBar

    private lateinit var mIbHide:ImageButton
    private lateinit var mTvArray: ArrayList<TouchImageView>
    private lateinit var mBitmapList: ArrayList<Bitmap>
    private lateinit var mDefaultBitmap:Bitmap

    private lateinit var mTv1:TouchImageView
    private lateinit var mTv2:TouchImageView
    private lateinit var mTv3:TouchImageView
    private lateinit var mTv4:TouchImageView
    private lateinit var mTv5:TouchImageView
    private lateinit var mTv6:TouchImageView
    private lateinit var mTv7:TouchImageView
    private lateinit var mTv8:TouchImageView
    private lateinit var mTv9:TouchImageView
    private lateinit var mTv10:TouchImageView
    private lateinit var mTv11:TouchImageView
    private lateinit var mTv12:TouchImageView

    private var mActiveTouchIv:Int = 0

    private val mMenuOptions = arrayOf<CharSequence>(
        "Open Photo Editor",
        "Choose Photos",
        "Cancel"
    )

    private lateinit var mRvFrame:RecyclerView
    private lateinit var mRvFrameAdapter: RvFrameAdapter
    private var mScreenWidth:Int = 0

    /**
     * One entry per local tree frame, indexed by mFrameId. openGallery reads entry mFrameId, so
     * the array needs an entry for every local frame index that can be selected.
     */
    private val mTreeImageCountArray: IntArray = intArrayOf(5,3,4,5,4,5,5,4,4,6,4,4,6,8,4)
    private val mLoveImageCountArray: IntArray = intArrayOf(4,4,3,6,3,2,3,5,3)

    var mImageCount:Int = 1
    private var mSingleImageMode = false
    private var mGalleryMode = false
    private var mFrameId = -1

    private var mTreeMode = false
    private var mOnlineFrameMode = false //It will tell us whether any online frame is selected
    private var mServerFrameList:ArrayList<TreeFramePOJO>? = null

    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker { images -> onImagesPicked(images) }

    /**
     * Adds mTv1..mTv12 in order, so slot index 0..11 matches the index into mBitmapList. Each slot
     * starts with mDefaultBitmap, which keeps both lists the same length. Calling this twice would
     * append a second set of entries.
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
    private fun touchImageViewClick(id:Int) {
        mActiveTouchIv = id
        val builder = AlertDialog.Builder(this)
                builder.setTitle("Edit Photo")
                builder.setItems(mMenuOptions) { dialog, item ->
                    if (mMenuOptions[item] == "Open Photo Editor") {
                        val bmp: Bitmap = mBitmapList[mActiveTouchIv]
                        // mDefaultBitmap marks a slot with no photo yet, so a slot must hold that
                        // same bitmap until the user picks one.
                        if (bmp == mDefaultBitmap) {
                            showToast("please Choose Photo First")
                        } else {
                            // The bitmap is saved before EffectActivity starts. Request code 3
                            // tags the result this launch returns.
                            myUtils.saveImageToInternalStorage(mBitmapList[mActiveTouchIv], getString(R.string.text_myImage))
                            startActivityForResult(Intent(this@EditActivity, EffectActivity::class.java), 3)
                        }
                    } else if (mMenuOptions[item] == "Choose Photos") {
                        // Must be set before pickSingleImage, because createConfig reads it to
                        // choose SINGLE mode.
                        mSingleImageMode = true
                        pickSingleImage()
                    } else if (mMenuOptions[item] == "Cancel") {
                        dialog.dismiss()
                    }
        }
        builder.show()
    }

    private fun pickSingleImage() {
        val cfg = createConfig()
        imagePickerLauncher.launch(cfg)
    }

    private fun openGallery()
    {
        //The image count comes from the selected online frame's coordinates
        //or from the local count arrays
        if(mTreeMode)
        {
            if (mOnlineFrameMode) {
                // mFrameId starts at -1 and must hold a valid frame index before this runs, or the
                // lookup throws. The !! also throws if mServerFrameList is still null.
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
        // Reset here so createConfig builds a MULTIPLE picker for a whole frame.
        mSingleImageMode = false

        showToast("please select upto $mImageCount images")

        mProgressBar.visibility = View.GONE
        if(Build.VERSION.SDK_INT >= 33) mGalleryMode = true else mGalleryMode = false
        imagePickerLauncher.launch(createConfig())
    }

    private fun createConfig(): ImagePickerConfig {
        val isSingleMode = mSingleImageMode
        if(isSingleMode){
            if(Build.VERSION.SDK_INT >= 33) mGalleryMode = true else mGalleryMode = false
        }

        // The components are registered before the config is built, so this launch uses
        // CustomImagePickerComponents.
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))

        val returnAfterCapture = false
        val folderMode = true
        val includeVideo = false
        val onlyVideo = false
        val showCamera = true

        return ImagePickerConfig {
            mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
            // returnAfterCapture is false, so this always resolves to ReturnMode.NONE.
            returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
            isFolderMode = folderMode
            isIncludeVideo = includeVideo
            isOnlyVideo = onlyVideo
            // In single mode this is whatever openGallery last set, or 1 if it never ran.
            limit = mImageCount
            isShowCamera = showCamera
        }
    }

    private fun initAdapters()
    {
        mRvFrameAdapter = if(mTreeMode)
            RvFrameAdapter(this, mTreeFrameThumbArray, mScreenWidth, mServerFrameList, this)
        else
            RvFrameAdapter(this, mTreeLoveThumbArray, mScreenWidth, mServerFrameList, this)
        mRvFrame.layoutManager = GridLayoutManager(this,2)
        mRvFrame.adapter = mRvFrameAdapter
    }

    private fun loadServerFrames()
    {
        if (mTreeMode) {
            // Tree and love lists are requested with different ids, but both go through the same
            // parser.
            JsonFetching(this, 1399, :: jsonReqTreeFrames)
        }else
        {
            JsonFetching(this, 1398, :: jsonReqTreeFrames)
        }
    }

    /**
     * A template missing "foreground", "thumbnail" or "subFrames" keeps the TreeFramePOJO defaults
     * for that field. A JSONException stops parsing, and templates added before it stay in the
     * list.
     */
    private fun jsonReqTreeFrames(jobj: JSONObject) {

        var image: String
        try {
            val imageUrl = jobj.getString("imageUrl")

            //swapping the old image host for the current one
            image = imageUrl.replace("old-frames.example", "frames.example")

            val jsonArray = jobj.getJSONArray("templates")

            for (counter in 0 until jsonArray.length()) {

                val pojo = TreeFramePOJO()
                val jsonObject = jsonArray.getJSONObject(counter)

                if (jsonObject.has("foreground")) {
                    // image is the base URL, so a foreground of "a.png" becomes image + "a.png".
                    pojo.image = image + jsonObject.getString("foreground")
                }
                if (jsonObject.has("thumbnail")) {
                    pojo.thumb = image + jsonObject.getString("thumbnail")
                }

                if (jsonObject.has("subFrames")) {
                    val coordinateJsonArray = jsonObject.getJSONArray("subFrames")
                    val cords = ArrayList<TreeCordinatePOJO>()
                    for (coordinateCounter in 0 until coordinateJsonArray.length()) {
                        val objCordPOJO = TreeCordinatePOJO()
                        val coordinateJsonObject = coordinateJsonArray.getJSONObject(coordinateCounter)
                        // A missing x, y, width or height key leaves that field at its
                        // TreeCordinatePOJO default.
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
                // If mServerFrameList is null, the frame is not stored.
                mServerFrameList?.add(pojo)
                openView(mRvFrame)
                mIbHide.visibility = View.VISIBLE
                showToast("Please Select A Frame")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
