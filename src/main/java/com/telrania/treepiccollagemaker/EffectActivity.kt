/*
 * Lets the user apply a GPU image filter to a picture loaded from internal storage and save the
 * filtered result back under the same name. onCreate connects a horizontal effect list to its
 * adapter, binds GPUImage to the surface view and loads the bitmap. Tapping an effect calls
 * onEffectClicked, which replaces the live filter. The done button renders the filtered bitmap,
 * overwrites the stored file and returns RESULT_OK. Back presses show a confirmation dialog
 * instead of the default behaviour.
 */
package com.telrania.treepiccollagemaker

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.treepiccollagemaker.interfaces.EffectClickListener
import com.telrania.treepiccollagemaker.model.RvEffectsAdapter
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageFilter

class EffectActivity : AppCompatActivity(), EffectClickListener {
    private lateinit var mGPUImage: GPUImage
    private var mBitmap: Bitmap? = null
    private lateinit var mRvEffect: RecyclerView
    private lateinit var mGlSurfaceView: GLSurfaceView
    private lateinit var mRvEffectsAdapter: RvEffectsAdapter
    private lateinit var mBtnDone: ImageButton
    private lateinit var myUtils: MyUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_effect)

        // A failure during setup is only printed, and the activity stays open with whatever views
        // were bound before it.
        try {
            mBtnDone = findViewById(R.id.ib_done);
            mRvEffect = findViewById(R.id.effectsrecycler)
            mGlSurfaceView = findViewById(R.id.surfaceView)

            mRvEffectsAdapter = RvEffectsAdapter(this, this)
            mRvEffect.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            mRvEffect.adapter = mRvEffectsAdapter
            mRvEffectsAdapter.notifyDataSetChanged()
            mGPUImage = GPUImage(this)

            mGPUImage.setGLSurfaceView(findViewById(R.id.surfaceView))
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
            myUtils = MyUtils(this)

            mBitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))

            // With no stored image there is nothing to filter, so the screen closes; because no
            // result was set, the caller gets the default cancelled result.
            if (mBitmap != null) {
                mGPUImage.setImage(mBitmap)
            } else {
                finish()
            }
            mBtnDone.setOnClickListener {
                // Renders the image with the currently chosen filter and replaces the unfiltered
                // bitmap, so the saved file holds the filtered version.
                mBitmap = mGPUImage.bitmapWithFilterApplied
                myUtils.saveImageToInternalStorage(mBitmap, getString(R.string.text_myImage));
                setResult(Activity.RESULT_OK)
                finish()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onEffectClicked(gpuFilter: GPUImageFilter?) {
        // A null filter leaves the current filter in place.
        if (gpuFilter != null) {
            mGPUImage.setFilter(gpuFilter)
        }
    }

    /**
     * The super call is skipped so that only the dialog decides whether the screen closes;
     * choosing No just dismisses the dialog.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes") { _, _ ->
            finish()
        }.setNegativeButton("No") { dialog, _ ->
            dialog.cancel()
        }
        builder.create()
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter from the list as the activity is destroyed.
        mRvEffect.adapter = null
    }
}
