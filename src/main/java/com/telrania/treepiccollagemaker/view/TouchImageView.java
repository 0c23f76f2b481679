package com.telrania.treepiccollagemaker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be pinch-zoomed (1x to 5x of its fitted size) and dragged while
 * zoomed in. The scale type picks the fitted size; the image never leaves a gap at an edge it
 * covers. A tap still counts as a click.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private ScaleType mFitType = ScaleType.FIT_CENTER;
    private float mZoom = 1f;
    private float mPanX;
    private float mPanY;
    private float mLastX;
    private float mLastY;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;

    public TouchImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(MIN_ZOOM, Math.min(mZoom * detector.getScaleFactor(), MAX_ZOOM));
                float factor = zoom / mZoom;
                // Zooms about the point between the fingers.
                float focusX = detector.getFocusX() - getWidth() / 2f;
                float focusY = detector.getFocusY() - getHeight() / 2f;
                mPanX = focusX - (focusX - mPanX) * factor;
                mPanY = focusY - (focusY - mPanY) * factor;
                mZoom = zoom;
                updateImageMatrix();
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * Zooms to scale times the fitted size, centred.
     */
    public void setZoom(float scale) {
        mZoom = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
        mPanX = 0f;
        mPanY = 0f;
        updateImageMatrix();
    }

    /**
     * Sets how the image is fitted at zoom 1; the view itself always draws through its matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
            return;
        }
        mFitType = scaleType;
        updateImageMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mFitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mPanX += event.getX() - mLastX;
                    mPanY += event.getY() - mLastY;
                    updateImageMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Fitted matrix, then the zoom about the view's centre, then the pan, kept so that the image
     * covers the view along any side where it is larger than the view and stays centred along
     * any side where it is smaller.
     */
    private void updateImageMatrix() {
        // ImageView's constructor may call in here before this class's fields are set.
        if (mFitType == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        Matrix matrix = fittedMatrix(imageRect, viewRect);
        matrix.postScale(mZoom, mZoom, viewWidth / 2f, viewHeight / 2f);

        RectF shown = new RectF(imageRect);
        matrix.mapRect(shown);
        mPanX = limitPan(mPanX, shown.left, shown.right, viewWidth);
        mPanY = limitPan(mPanY, shown.top, shown.bottom, viewHeight);
        matrix.postTranslate(mPanX, mPanY);
        setImageMatrix(matrix);
    }

    private Matrix fittedMatrix(RectF imageRect, RectF viewRect) {
        Matrix matrix = new Matrix();
        float scaleX = viewRect.width() / imageRect.width();
        float scaleY = viewRect.height() / imageRect.height();
        switch (mFitType) {
            case FIT_XY:
                matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.END);
                break;
            case CENTER:
                matrix.setTranslate((viewRect.width() - imageRect.width()) / 2f,
                        (viewRect.height() - imageRect.height()) / 2f);
                break;
            case CENTER_CROP:
                centred(matrix, Math.max(scaleX, scaleY), imageRect, viewRect);
                break;
            case CENTER_INSIDE:
                centred(matrix, Math.min(1f, Math.min(scaleX, scaleY)), imageRect, viewRect);
                break;
            default:
                matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
                break;
        }
        return matrix;
    }

    private void centred(Matrix matrix, float scale, RectF imageRect, RectF viewRect) {
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewRect.width() - imageRect.width() * scale) / 2f,
                (viewRect.height() - imageRect.height() * scale) / 2f);
    }

    /**
     * The pan along one axis for an image spanning start..end (before panning) in a view of the
     * given size.
     */
    private float limitPan(float pan, float start, float end, int size) {
        if (end - start <= size) {
            return 0f;
        }
        // start + pan must stay <= 0 and end + pan >= size.
        return Math.max(size - end, Math.min(pan, -start));
    }
}
