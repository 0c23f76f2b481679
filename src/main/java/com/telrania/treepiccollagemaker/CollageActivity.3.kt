package com.telrania.treepiccollagemaker

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.telrania.treepiccollagemaker.admobAds.showInterstitial
import com.telrania.treepiccollagemaker.textSticker.TextSticker
import com.telrania.treepiccollagemaker.textSticker.TextStickerView
import com.telrania.treepiccollagemaker.utils.BitmapResizer
import com.telrania.treepiccollagemaker.utils.CustomImagePickerComponents
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.registerImagePicker

class CollageActivity : AppCompatActivity() {

    // Permission request constant
    private val REQUEST_CODE_READ_PERMISSION = 1345


    /// UI Components
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mFlCollage: FrameLayout
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mStickerView: NewStickerView
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var myUtils: MyUtils
    private var mScreenHeight: Int = 0
    private var mScreenWidth:Int= 0

    private var mStkCollageMode = true





    private fun addPathsToStickers(imagePaths: ArrayList<String>?) {
        imagePaths?.let { paths ->
            for (path in paths) {
                // Empty paths are skipped rather than passed to the resizer.
                if (path.isNotEmpty()) {
                    val bitmapResizer = BitmapResizer()
                    // Each image is bounded to a third of the screen in each direction; on a
                    // 1080x1920 screen that is 360x640.
                    val resizedBitmap = bitmapResizer.resizeBitmap(
                        path,
                        mScreenWidth / 3,
                        mScreenHeight / 3
                    )
                      addStickerCollage(resizedBitmap)
                }
            }
        }
    }

    private fun openGallery() {
        imagePickerLauncher.launch(createConfig())
    }

    private fun createConfig(): ImagePickerConfig {
        // The custom picker components are installed globally each time a config is built, so
        // every launch uses them, not only the first.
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

    /**
     * The launcher is registered in a property initializer because the Activity Result API only
     * accepts registrations made before the activity is started; registering later from a click
     * would throw. Each returned image is reduced to its path.
     */
    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker { images ->
        addPathsToStickers(ArrayList(images.map { image -> image.path }))
    }

    //----Click Events

    companion object {

        //---click show ad, then open the gallery
        private fun showAdThenGallery(activity: CollageActivity, view: View) {
            showInterstitial(activity, activity.getString(R.string.admob_full_id)) {
                // The permission check runs inside the ad callback, so the gallery opens, or
                // permission is asked for, only once the interstitial step has finished.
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
            // The mode flag picks which layer loses its topmost sticker; nothing happens when that
            // layer has no children.
            if (activity.mStkCollageMode) {
                if (activity.mFlCollage.childCount > 0) {
                    // The last child is the one drawn on top. The cast assumes every child of this
                    // layout is a NewStickerView and throws otherwise.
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
            // The bitmap is written under the paint image name before the activity starts, and
            // request code 1 tells this result apart from the erase/crop result.
            activity.myUtils.saveImageToInternalStorage(activity.mStickerView.bitmap, activity.getString(R.string.text_paintImage))
            val intent = Intent(activity, StickerPaintActivity::class.java)
            activity.startActivityForResult(intent,1)
        }
        //---click flip sticker
        private fun flipSticker(activity: CollageActivity, view: View) {
                activity.mStickerView.flipBitmap()
                activity.mStickerView.invalidate()
        }
        //---click sticker erase
        private fun openEraseCrop(activity: CollageActivity, view: View) {
            // Same hand-off as painting, under the crop image name, with request code 2.
            activity.myUtils.saveImageToInternalStorage(activity.mStickerView.bitmap, activity.getString(R.string.text_cropImage))
            val intent = Intent(activity, EraseCropActivity::class.java)
            activity.startActivityForResult(intent,2)
        }


        //----closing text toolbar
        private fun closeTextTools(activity: CollageActivity, view: View) {
            activity.closeView(activity.mLlTextTools)
        }

        // apply underline
        private fun applyTextUnderline(activity: CollageActivity, view: View) {
            // currentSticker may be null or a non-text sticker; either case shows the toast
            // instead.
            if (activity.mTextStickerView.currentSticker is TextSticker) {
                val textSticker = activity.mTextStickerView.currentSticker as TextSticker
                textSticker.setUnderline()
                activity.mTextStickerView.invalidate()
            } else {
                Toast.makeText(activity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }

        private fun applyTextStyle(activity: CollageActivity, view: View) {
            if (activity.mTextStickerView.currentSticker is TextSticker) {
                val textSticker = activity.mTextStickerView.currentSticker as TextSticker
                textSticker.setStyle()
                activity.mTextStickerView.invalidate()
            } else {
                Toast.makeText(activity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }

    }

    ////Permission checks
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            // Returns at the first permission that is not granted; an empty array counts as all
            // granted.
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
        // An empty grantResults means the request was interrupted, so it is checked before
        // indexing. Only index 0 is read because just one permission is requested with this code.
        if (requestCode == REQUEST_CODE_READ_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery()
        }
    }
}
