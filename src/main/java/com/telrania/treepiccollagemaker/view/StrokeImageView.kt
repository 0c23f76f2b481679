package com.telrania.treepiccollagemaker.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows an editable copy of a bitmap; a finger stroke draws [strokePaint] into that copy. The paint
 * screen gives the paint a colour, the erase screen a CLEAR transfer mode.
 */
class StrokeImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** The edited copy, with an alpha channel so that erased pixels stay transparent. */
    lateinit var bitmap: Bitmap
        private set
    private lateinit var mCanvas: Canvas
    private val mViewToBitmap = Matrix()
    private var mLastX = 0f
    private var mLastY = 0f

    fun setEditableBitmap(source: Bitmap) {
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true)
        bitmap.setHasAlpha(true)
        mCanvas = Canvas(bitmap)
        setImageBitmap(bitmap)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touch points are mapped from the view into the bitmap, which the image matrix fits in.
        imageMatrix.invert(mViewToBitmap)
        val point = floatArrayOf(event.x, event.y)
        mViewToBitmap.mapPoints(point)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> strokePaint.strokeWidth = mViewToBitmap.mapRadius(STROKE_WIDTH)
            MotionEvent.ACTION_MOVE -> {
                mCanvas.drawLine(mLastX, mLastY, point[0], point[1], strokePaint)
                invalidate()
            }
        }
        mLastX = point[0]
        mLastY = point[1]
        return true
    }

    companion object {
        // Width of a stroke on the screen, in pixels.
        private const val STROKE_WIDTH = 30f
    }
}
