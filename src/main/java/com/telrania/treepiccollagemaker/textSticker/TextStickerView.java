/*
 * Keeps the stickers in a list, drawn first to last, and one current sticker that touch handling,
 * drawing and the icon events share. At ACTION_DOWN, onTouchEvent picks a mode (icon, drag or
 * none) and saves the sticker's matrix and the touch point. Each later move rebuilds the matrix
 * from that saved copy, so errors do not add up across steps. Icon events act back on the view
 * through the package-private remove, flip and zoom methods, and an icon can only be found while a
 * current sticker is set. When constrained, each placement change ends with constrain.
 */
package com.telrania.treepiccollagemaker.textSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers in the order they were added. The current sticker shows a border and the
 * icons on its corners (unless the view is locked). A drag moves the touched sticker, a drag on
 * an icon runs that icon's event, a tap selects a sticker and a second tap within the double-tap
 * timeout is a double tap. A touch on no sticker clears the selection and goes on to the views
 * below. A locked view draws no handles and takes no touches.
 */
public class TextStickerView extends View {

    /** Told what the user does with the stickers. */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerNotClicked();
    }

    /**
     * Direction codes passed by the flip events; flipCurrentSticker treats any value other than
     * FLIP_HORIZONTALLY as vertical.
     */
    static final int FLIP_HORIZONTALLY = 1;
    static final int FLIP_VERTICALLY = 2;

    /**
     * Set at ACTION_DOWN and put back to MODE_NONE at up or cancel.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;
    private static final int ICON_RADIUS_DP = 14;

    private final List<Sticker> mStickers = new ArrayList<>();
    /**
     * Replaced by a copy in setIcons; getIcons hands out this list itself, so changes made through
     * it show on the next redraw.
     */
    private List<BitmapStickerIcon> mIcons = new ArrayList<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The current sticker's matrix and its centre on the view at ACTION_DOWN: the start and pivot
     * of every drag, zoom and rotation step.
     */
    private final Matrix mDownMatrix = new Matrix();
    private final PointF mMidPoint = new PointF();
    private final float mIconRadius;
    /**
     * Movement in pixels up to this counts as a tap, not a drag.
     */
    private final int mTouchSlop;
    private OnStickerOperationListener mListener;
    private Sticker mCurrentSticker;
    private BitmapStickerIcon mCurrentIcon;
    private boolean mLocked;
    private boolean mConstrained;
    private int mMode = MODE_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * Distance and angle of the down point from the centre, the base that zoom and rotation are
     * measured against.
     */
    private float mOldDistance;
    private float mOldRotation;
    private boolean mMoved;
    /**
     * Sticker and event time of the last single tap. A drag or a double tap clears the sticker, so
     * a third tap counts as a new first tap.
     */
    private Sticker mLastTappedSticker;
    private long mLastTapTime;

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Used both as the drawn icon size and as the hit radius; for example, 14 dp at density
        // 3.0 is 42 px.
        mIconRadius = ICON_RADIUS_DP * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * density);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        mListener = listener;
    }

    public List<BitmapStickerIcon> getIcons() {
        return mIcons;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        mIcons = new ArrayList<>(icons);
        invalidate();
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    public boolean isConstrained() {
        return mConstrained;
    }

    public void setConstrained(boolean constrained) {
        // Takes effect at the next placement change; a sticker that is already outside is not
        // moved now.
        mConstrained = constrained;
    }

    /** The selected sticker, or null when none is. */
    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    /** Adds the sticker centred on the view and makes it the current one. */
    public void addSticker(Sticker sticker) {
        // setTranslate replaces the whole matrix, dropping any earlier scale or rotation. For
        // example, a view 1080 px wide and a sticker 200 px wide put the left edge at 440.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        constrain(sticker);
        if (mListener != null) {
            mListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    void removeCurrentSticker() {
        Sticker sticker = mCurrentSticker;
        mStickers.remove(sticker);
        mCurrentSticker = null;
        if (mListener != null) {
            mListener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    /**
     * The matrix is untouched; the flags are applied in Sticker.applyTransform around the
     * sticker's own centre.
     */
    void flipCurrentSticker(int direction) {
        if (direction == FLIP_HORIZONTALLY) {
            mCurrentSticker.setFlippedHorizontally(!mCurrentSticker.isFlippedHorizontally());
        } else {
            mCurrentSticker.setFlippedVertically(!mCurrentSticker.isFlippedVertically());
        }
        if (mListener != null) {
            mListener.onStickerFlipped(mCurrentSticker);
        }
        invalidate();
    }

    /**
     * Scales the current sticker by how far the touch is from its centre, against the distance
     * at the down event, and turns it by the angle the touch has swept around that centre.
     */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Guards the division below; the distance is zero when the down point was exactly on the
        // centre.
        if (mOldDistance == 0) {
            return;
        }
        // For example, 100 px from the centre at down and 150 px now gives scale 1.5, and an angle
        // going from 30 to 75 degrees turns the sticker by 45. Crossing the -180/180 line, as from
        // 170 to -170, gives -340, which is the same turn as +20.
        float scale = distance(mMidPoint, event.getX(), event.getY()) / mOldDistance;
        float rotation = rotation(mMidPoint, event.getX(), event.getY()) - mOldRotation;
        Matrix matrix = mCurrentSticker.getMatrix();
        // Starting again from the down matrix makes the scale and angle absolute for the gesture
        // instead of compounding on each move.
        matrix.set(mDownMatrix);
        matrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
        matrix.postRotate(rotation, mMidPoint.x, mMidPoint.y);
        constrain(mCurrentSticker);
        invalidate();
    }

    void onZoomFinished() {
        if (mListener != null) {
            mListener.onStickerZoomFinished(mCurrentSticker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        // The border and icons are drawn after all stickers, so they lie on top.
        if (mCurrentSticker == null || mLocked) {
            return;
        }
        float[] p = mCurrentSticker.getMappedBoundPoints();
        // Corners come as left-top, right-top, left-bottom, right-bottom, so the lines go 0, 1, 3,
        // 2 around the edge instead of across a diagonal.
        canvas.drawLine(p[0], p[1], p[2], p[3], mBorderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], mBorderPaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], mBorderPaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], mBorderPaint);
        for (BitmapStickerIcon icon : mIcons) {
            // Gravity times two indexes that corner's x; for example, RIGHT_BOTTOM (3) reads p[6]
            // and p[7].
            int corner = icon.getGravity() * 2;
            icon.draw(canvas, p[corner], p[corner + 1], mIconRadius);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) {
            // Returning false lets the touch pass to the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                // Icons are tested before stickers, so a handle that overlaps another sticker
                // still wins.
                mCurrentIcon = findIcon(x, y);
                if (mCurrentIcon != null) {
                    mMode = MODE_ICON;
                    mDownMatrix.set(mCurrentSticker.getMatrix());
                    mMidPoint.set(mCurrentSticker.getMappedCenterPoint());
                    mOldDistance = distance(mMidPoint, x, y);
                    mOldRotation = rotation(mMidPoint, x, y);
                    return true;
                }
                Sticker touched = findSticker(x, y);
                if (touched == null) {
                    mMode = MODE_NONE;
                    mCurrentSticker = null;
                    invalidate();
                    if (mListener != null) {
                        mListener.onStickerNotClicked();
                    }
                    // Returning false at down means the rest of this gesture is not sent here.
                    return false;
                }
                mMode = MODE_DRAG;
                mCurrentSticker = touched;
                mDownMatrix.set(touched.getMatrix());
                if (mListener != null) {
                    mListener.onStickerTouchedDown(touched);
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Once past the slop, mMoved stays true for the rest of the gesture, even if the
                // finger comes back.
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                // An icon without an event does nothing on move or up, and the sticker is not
                // dragged either.
                if (mMode == MODE_ICON && mCurrentIcon.getIconEvent() != null) {
                    mCurrentIcon.getIconEvent().onActionMove(this, event);
                } else if (mMode == MODE_DRAG && mMoved) {
                    Matrix matrix = mCurrentSticker.getMatrix();
                    matrix.set(mDownMatrix);
                    // The offset is measured from the down point, so the first step past the slop
                    // moves the sticker the whole distance at once.
                    matrix.postTranslate(x - mDownX, y - mDownY);
                    constrain(mCurrentSticker);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mMode == MODE_ICON && mCurrentIcon.getIconEvent() != null) {
                    mCurrentIcon.getIconEvent().onActionUp(this, event);
                } else if (mMode == MODE_DRAG) {
                    // A drag cancels any pending double tap.
                    if (mMoved) {
                        mLastTappedSticker = null;
                        if (mListener != null) {
                            mListener.onStickerDragFinished(mCurrentSticker);
                        }
                    } else {
                        onTap(event.getEventTime());
                    }
                }
                mMode = MODE_NONE;
                mCurrentIcon = null;
                return true;

            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without a tap or drag-finished callback; the sticker
                // stays where the drag left it.
                mMode = MODE_NONE;
                mCurrentIcon = null;
                return true;

            default:
                return true;
        }
    }

    private void onTap(long time) {
        // Measured between the up events of the two taps. For example, taps at 1000 and 1200 ms
        // with a 300 ms timeout make a double tap, and a third tap at 1400 ms counts as a new
        // single tap.
        boolean doubleTap = mCurrentSticker == mLastTappedSticker
                && time - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        if (doubleTap) {
            mLastTappedSticker = null;
            if (mListener != null) {
                mListener.onStickerDoubleTapped(mCurrentSticker);
            }
        } else {
            mLastTappedSticker = mCurrentSticker;
            mLastTapTime = time;
            if (mListener != null) {
                mListener.onStickerClicked(mCurrentSticker);
            }
        }
    }

    /** The icon of the current sticker under (x, y), or null. */
    private BitmapStickerIcon findIcon(float x, float y) {
        if (mCurrentSticker == null) {
            return null;
        }
        float[] p = mCurrentSticker.getMappedBoundPoints();
        for (BitmapStickerIcon icon : mIcons) {
            int corner = icon.getGravity() * 2;
            // Where two icons overlap, the first one in list order within the radius wins.
            if (Math.hypot(x - p[corner], y - p[corner + 1]) <= mIconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under (x, y), or null. */
    private Sticker findSticker(float x, float y) {
        // Searched from the end, since later stickers are drawn over earlier ones.
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            if (mStickers.get(i).contains(x, y)) {
                return mStickers.get(i);
            }
        }
        return null;
    }

    /** When constrained, shifts the sticker back inside the view's edges. */
    private void constrain(Sticker sticker) {
        // Skipped before layout, when the view has no size yet.
        if (!mConstrained || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Uses the upright box, so a rotated sticker is kept with its whole box inside. When the
        // box is wider than the view, the left edge wins: a box from -50 to 1200 in a view 1080 px
        // wide moves right by 50 and still sticks out on the right.
        RectF bound = sticker.getMappedBound();
        float dx = 0;
        float dy = 0;
        if (bound.left < 0) {
            dx = -bound.left;
        } else if (bound.right > getWidth()) {
            dx = getWidth() - bound.right;
        }
        if (bound.top < 0) {
            dy = -bound.top;
        } else if (bound.bottom > getHeight()) {
            dy = getHeight() - bound.bottom;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(PointF center, float x, float y) {
        return (float) Math.hypot(x - center.x, y - center.y);
    }

    private static float rotation(PointF center, float x, float y) {
        // Degrees from -180 to 180; because y grows downward, a positive change turns clockwise on
        // screen.
        return (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }
}
