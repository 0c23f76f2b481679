package com.telrania.treepiccollagemaker

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.StrokeImageView

/**
 * Paints with the finger on the sticker bitmap the editor stored under text_paintImage. Done stores
 * the painted bitmap back under that name and returns RESULT_OK; back returns without a result.
 */
class StickerPaintActivity : AppCompatActivity() {

    private lateinit var myUtils: MyUtils
    private lateinit var mIvPaint: StrokeImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_sticker_paint)
        myUtils = MyUtils(this)
        mIvPaint = findViewById(R.id.iv_sticker_paint)
        mIvPaint.strokePaint.color = Color.RED
        mIvPaint.setEditableBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage))!!)

        findViewById<Button>(R.id.btn_done_paint).setOnClickListener {
            myUtils.saveImageToInternalStorage(mIvPaint.bitmap, getString(R.string.text_paintImage))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
