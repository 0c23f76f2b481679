package com.telrania.treepiccollagemaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A bitmap sticker, sized to its bitmap: one finger drags it, two fingers pinch-scale it about its
 * centre. A touch on it calls the listener, which makes it the current sticker.
 */
public class NewStickerView extends View {

    /**
     * Told which sticker was touched.
     */
    public interface StickerViewInterface {
        void onStickerTouched(NewStickerView stickerView);
    }

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 5f;

    private Bitmap mBitmap;
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;
    private boolean mBorderVisible;
    private StickerViewInterface mListener;
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;

    public NewStickerView(Context context) {
        super(context);
        mBorderWidth = 4 * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(MIN_SCALE, Math.min(getScaleX() * detector.getScaleFactor(), MAX_SCALE));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /**
     * Shows this bitmap in place of the current one; position and scale stay.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        requestLayout();
        invalidate();
    }

    /**
     * The bitmap the sticker shows, flips included.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Mirrors the bitmap left to right.
     */
    public void flipBitmap() {
        Matrix mirror = new Matrix();
        mirror.preScale(-1f, 1f);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mirror, true);
        invalidate();
    }

    public void setBorderVisibility(boolean visible) {
        mBorderVisible = visible;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setListener(StickerViewInterface listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mBitmap == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (mBorderVisible) {
            // The border keeps its on-screen width whatever the sticker's scale.
            float width = mBorderWidth / getScaleX();
            mBorderPaint.setStrokeWidth(width);
            canvas.drawRect(width / 2, width / 2, getWidth() - width / 2, getHeight() - width / 2, mBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gestures are read in the parent's coordinates, which do not move as the sticker
        // is dragged and scaled.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        mScaleDetector.onTouchEvent(parentEvent);
        switch (parentEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStickerTouched(this);
                }
                mLastX = parentEvent.getX();
                mLastY = parentEvent.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging goes on with a finger that stays down.
                int remaining = parentEvent.getActionIndex() == 0 ? 1 : 0;
                mLastX = parentEvent.getX(remaining);
                mLastY = parentEvent.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (parentEvent.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    setTranslationX(getTranslationX() + parentEvent.getX() - mLastX);
                    setTranslationY(getTranslationY() + parentEvent.getY() - mLastY);
                }
                mLastX = parentEvent.getX();
                mLastY = parentEvent.getY();
                break;
            default:
                break;
        }
        parentEvent.recycle();
        return true;
    }
}
