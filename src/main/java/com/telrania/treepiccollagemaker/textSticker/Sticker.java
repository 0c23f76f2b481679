package com.telrania.treepiccollagemaker.textSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Something drawn on a TextStickerView. Its own space runs from (0, 0) to (width, height); the
 * matrix places it on the view (move, scale, rotate). Flips mirror it around its own centre.
 */
public abstract class Sticker {
    private final Matrix mMatrix = new Matrix();
    private boolean mFlippedHorizontally;
    private boolean mFlippedVertically;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return mMatrix;
    }

    public boolean isFlippedHorizontally() {
        return mFlippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        mFlippedHorizontally = flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return mFlippedVertically;
    }

    public void setFlippedVertically(boolean flippedVertically) {
        mFlippedVertically = flippedVertically;
    }

    /**
     * The corners in the sticker's own space as x, y pairs: left-top, right-top, left-bottom,
     * right-bottom (the order of the BitmapStickerIcon gravities).
     */
    public float[] getBoundPoints() {
        float w = getWidth();
        float h = getHeight();
        return new float[]{0f, 0f, w, 0f, 0f, h, w, h};
    }

    /** The corners as they lie on the view, in the order of getBoundPoints(). */
    public float[] getMappedBoundPoints() {
        float[] points = new float[8];
        mMatrix.mapPoints(points, getBoundPoints());
        return points;
    }

    /** The smallest upright rectangle on the view that holds the sticker. */
    public RectF getMappedBound() {
        float[] p = getMappedBoundPoints();
        RectF bound = new RectF(p[0], p[1], p[0], p[1]);
        for (int i = 2; i < p.length; i += 2) {
            bound.union(p[i], p[i + 1]);
        }
        return bound;
    }

    public PointF getMappedCenterPoint() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /** Whether the view point (x, y) falls on the sticker, however it is moved or rotated. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /** Moves the canvas into the sticker's own space, flips included; the caller saves/restores. */
    protected void applyTransform(Canvas canvas) {
        canvas.concat(mMatrix);
        canvas.scale(mFlippedHorizontally ? -1f : 1f, mFlippedVertically ? -1f : 1f,
                getWidth() / 2f, getHeight() / 2f);
    }
}
