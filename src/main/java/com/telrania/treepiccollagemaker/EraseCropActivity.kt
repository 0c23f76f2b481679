package com.telrania.treepiccollagemaker

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.telrania.treepiccollagemaker.utils.HideStatusBar
import com.telrania.treepiccollagemaker.utils.MyUtils
import com.telrania.treepiccollagemaker.view.StrokeImageView

/**
 * Erases the sticker bitmap the editor stored under text_cropImage to transparent where the finger
 * passes. Done stores the result back under that name and returns RESULT_OK; back returns without
 * a result.
 */
class EraseCropActivity : AppCompatActivity() {

    private lateinit var myUtils: MyUtils
    private lateinit var mIvErase: StrokeImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)
        setContentView(R.layout.activity_erase_crop)
        myUtils = MyUtils(this)
        mIvErase = findViewById(R.id.iv_erase_crop)
        mIvErase.strokePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mIvErase.setEditableBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage))!!)

        findViewById<Button>(R.id.btn_done_erase).setOnClickListener {
            myUtils.saveImageToInternalStorage(mIvErase.bitmap, getString(R.string.text_cropImage))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
