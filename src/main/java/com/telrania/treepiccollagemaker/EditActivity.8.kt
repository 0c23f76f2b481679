package com.telrania.treepiccollagemaker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.interfaces.FrameClickListener
import com.telrania.treepiccollagemaker.model.JsonFetching
import com.telrania.treepiccollagemaker.pojos.StickerPOJO
import com.telrania.treepiccollagemaker.pojos.StickerSubPOJO
import com.telrania.treepiccollagemaker.utils.BitmapResizer
import com.telrania.treepiccollagemaker.utils.CustomProgressDialog
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.NewStickerView
import com.telrania.treepiccollagemaker.view.TouchImageView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// This file is an excerpt of the EditActivity class. It covers permission checks, showing and
// hiding views, frame clicks, activity results, loading stickers and overlays, and the back
// press and destroy handling. Members it uses that other parts declare:
//   private val mTreeFrameArray: IntArray
//   private val mTreeLoveFrameArray: IntArray
//   private fun addFrame()
//   private class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>
//   class SaveTask : AsyncTask<Void, Void, Void>
class EditActivity : AppCompatActivity(), FrameClickListener {

    private lateinit var myUtils: MyUtils

    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0

    private lateinit var mTvArray: ArrayList<TouchImageView>
    private lateinit var mBitmapList: ArrayList<Bitmap>

    private var mSRefCode: Int = 0
    private var mGalleryMode: Boolean = false
    private var mActiveTouchIv: Int = 0

    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView

    private lateinit var mLlStickerBar: LinearLayout

    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private var mStickerMode: Boolean = true

    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter

    private lateinit var mStickerView: NewStickerView
    private lateinit var mFlSticker: FrameLayout

    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation

    private var mFrameId: Int = -1

    private lateinit var mIbHide: ImageButton
    private var mOnlineFrameMode: Boolean = false
    private var mSingleImageMode: Boolean = false
    private var mTreeMode: Boolean = false

    private lateinit var mProgressDialog: CustomProgressDialog

    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // Below API 23 permissions are granted at install, so this returns true there, as it also
        // does for a null context or an empty permission list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    private fun openView(view: View) {
        // Only a real GONE to VISIBLE change starts the animation, so repeated calls don't replay
        // it.
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    private fun closeView(view: View) {
        // Only a real VISIBLE to GONE change starts the animation, so closing an already hidden
        // view does nothing.
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }


    // Positions past the built-in frames refer to online frames, indexed from zero.
    override fun onFrameClick(position: Int) {
        if (mTreeMode) {
            // A position greater than the last built-in index means an online frame.
            if (position > mTreeFrameArray.size-1) {
                mOnlineFrameMode=true
                mFrameId = position
                // Online frames are indexed from zero after the built-in ones; with 10 built-in
                // frames, position 12 becomes online frame 2.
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
                mFrameId = position
                mFrameId = position - mTreeLoveFrameArray.size
                addFrame()
            } else {
                mOnlineFrameMode=false
                mFrameId = position
                addFrame()
            }

        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Codes 1 and 2 reload the painted or cropped image into the current sticker, and code 3
        // replaces the image in the active touch view. Each is read back from internal storage
        // under a name from string resources.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            mTvArray[mActiveTouchIv].setImageBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage)))
        } else {
            if (mGalleryMode) {
                finish()
            }
        }
    }

    private fun setTvs(paths: ArrayList<String>) {
        try {
            // One path in single image mode replaces only the active slot. Otherwise paths fill
            // slots 0 to n-1 in order and the frame is rebuilt.
            if (paths.size == 1 && mSingleImageMode ) {
                // The target size is half the screen, for example 540x960 on a 1080x1920 screen.
                mBitmapList[mActiveTouchIv] = BitmapResizer().resizeBitmap(paths[0], mScreenWidth / 2, mScreenHeight / 2)
                mTvArray[mActiveTouchIv].setImageBitmap(BitmapResizer().resizeBitmap(paths[0], mScreenWidth / 2, mScreenHeight / 2))
            } else {
               for(i in paths.indices){
                    mBitmapList[i] = BitmapResizer().resizeBitmap(paths[i], mScreenWidth / 2, mScreenHeight / 2)
                    mTvArray[i].setImageBitmap(BitmapResizer().resizeBitmap(paths[i], mScreenWidth / 2, mScreenHeight / 2))
                }
                setResult(Activity.RESULT_OK)
                addFrame()
            }
        } catch (e: Exception) {
            val error = e.message
        }
    }

    private fun addSticker(newBm: Bitmap) {
        val stickerView = NewStickerView(this@EditActivity)
        stickerView.setBitmap(newBm)
        stickerView.setListener { selectedView ->
            mLlStickerBar.visibility=View.VISIBLE
            mStickerView = selectedView!!

            // Borders are cleared on every child before the tapped sticker shows its own, so only
            // one sticker has a border. This cast requires mFlSticker to hold only NewStickerView
            // children.
            for (i in 0..mFlSticker.childCount - 1) {
                val mTv = mFlSticker.getChildAt(i)
                (mTv as NewStickerView).setBorderVisibility(false)
            }
            stickerView.setBorderVisibility(true)
            mLlStickerBar.visibility=View.VISIBLE
        }
        // The newest sticker becomes the target for the sticker bar and for results with codes 1
        // and 2.
        mStickerView = stickerView
        mFlSticker.addView(stickerView)
    }

    private fun loadStickers() {
        // The callback appends each category to mStickerList rather than replacing it.
        JsonFetching(this,201, "stickers", ::jsonReqStickers)
    }

    private fun loadOverlays() {
        JsonFetching(this,270,"overlays",::jsonReqOverlays)
    }
    private fun jsonReqOverlays(jobj: JSONObject) {
        try {
            // Each image URL is the base path, after the host substitution, plus the entry's
            // relative name. An entry without "image" keeps its default image.
            val basePath = jobj.getString("imageUrl").replace("legacy-host.example","current-host.example")
            val jCatArray = jobj.getJSONArray("categories")
            for (i in 0 until jCatArray.length()) {
                val stickerPOJO = StickerPOJO()
                val obj = jCatArray.getJSONObject(i)
                if (obj.has("image")) {
                    val path = basePath + obj.getString("image")
                    stickerPOJO.image = path
                }
                if (obj.has("name")) {
                    stickerPOJO.setName(obj.getString("name"))
                }
                if (obj.has("id")) {
                    stickerPOJO.setRefcode(obj.getString("id"))
                }
                // Entries are added even when fields are missing, so list positions match the JSON
                // array.
                mOverlayList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private fun jsonReqStickers(jobj: JSONObject) {
        try {
            val basePath = jobj.getString("imageUrl").replace("legacy-host.example","current-host.example")
            val jCatArray = jobj.getJSONArray("categories")
            for (i in 0 until jCatArray.length()) {
                val stickerPOJO = StickerPOJO()
                val obj = jCatArray.getJSONObject(i)
                if (obj.has("image")) {
                    val path = basePath + obj.getString("image")
                    stickerPOJO.image = path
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

    private fun loadSubStickers() {
        JsonFetching(this,mSRefCode,::jsonReqSubStickers)
    }
    private fun jsonReqSubStickers(jsonObject: JSONObject) {
        // The list is cleared before parsing, so a JSONException leaves it empty.
        mStickerSubList.clear()

        try {
            val basePath = jsonObject.getString("imageUrl").replace("legacy-host.example","current-host.example")
            // mStickerMode decides whether the "stickers" or the "overlays" array is read.
            val jCatArray: JSONArray = if (mStickerMode) {
                jsonObject.getJSONArray("stickers")
            } else {
                jsonObject.getJSONArray("overlays")
            }
            for (i in 0 until jCatArray.length()) {
                val stickerPOJO = StickerSubPOJO()
                val obj = jCatArray.getJSONObject(i)
                if (obj.has("image")) {
                    val path = basePath + obj.getString("image")
                    stickerPOJO.image = path
                }
                mStickerSubList.add(stickerPOJO)
            }

            // The category list is swapped for the sub list only after every entry has parsed.
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility=View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    override fun onBackPressed() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        // Because the dialog is not cancelable, the user must pick Yes (finish) or No.
        builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes") { _, _ -> finish() }
                .setNegativeButton("No") { dialog, _ -> dialog.cancel() }.create()
        builder.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapters drops the RecyclerViews' references to them when the activity is
        // destroyed.
        mRvColorText.adapter=null
        mRvFontText.adapter=null

        // The dialog is dismissed so it isn't left attached to the destroyed activity's window.
        if(mProgressDialog.isShowing){
            mProgressDialog.dismiss()
        }
        if(!SaveTask().isCancelled){
            SaveTask().cancel(true)
        }

    }

}
