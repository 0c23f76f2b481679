package com.telrania.treepiccollagemaker

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerLauncher
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.registerImagePicker

/**
 * Started by MainActivity with the "start" extra. With "tree" it offers the tree and the love
 * frames, each opening FrameSelectActivity. With "collage" it picks up to four images and starts
 * CollageActivity with their paths in "paths"; a cancelled pick returns to the main screen.
 */
class PreviewActivity : AppCompatActivity() {

    private lateinit var mLlChoice: LinearLayout

    private val imagePickerLauncher: ImagePickerLauncher = registerImagePicker { images ->
        if (images.isNotEmpty()) {
            val paths = ArrayList(images.map { image -> image.path })
            startActivity(Intent(this, CollageActivity::class.java).putStringArrayListExtra("paths", paths))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_preview)
        mLlChoice = findViewById(R.id.ll_choice_preview)

        if (intent.getStringExtra("start") == "collage") {
            mLlChoice.visibility = View.GONE
            // Only on first creation; a recreated screen is still waiting for the same pick.
            if (savedInstanceState == null) {
                imagePickerLauncher.launch(ImagePickerConfig {
                    mode = ImagePickerMode.MULTIPLE
                    limit = MAX_COLLAGE_IMAGES
                })
            }
        } else {
            findViewById<Button>(R.id.btn_tree_preview).setOnClickListener { openFrames("tree") }
            findViewById<Button>(R.id.btn_love_preview).setOnClickListener { openFrames("love") }
        }
    }

    private fun openFrames(type: String) {
        startActivity(Intent(this, FrameSelectActivity::class.java).putExtra("type", type))
    }

    companion object {
        private const val MAX_COLLAGE_IMAGES = 4
    }
}
