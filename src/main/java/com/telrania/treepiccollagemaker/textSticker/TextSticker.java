/*
 * Stores each text style in a field. Every setter except setDrawable calls resizeText, which
 * rebuilds the paint and the StaticLayout from all of these fields and sets the box size. draw
 * then stretches the background to that box and paints the layout inset by the padding, both
 * through the sticker's matrix and flips.
 */
package com.telrania.treepiccollagemaker.textSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A text sticker: its text laid out by a StaticLayout over a background drawable stretched to the
 * sticker's box. The box fits the text plus padding; every change lays the text out again, keeping
 * the sticker's centre where it was. The text size is in sp, the shadow in dp, alpha 0..255.
 */
public class TextSticker extends Sticker {
    private static final int DEFAULT_TEXT_SIZE = 32;
    private static final int PADDING_DP = 12;

    private final Context mContext;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Padding in pixels on every side of the text; for example, 12 dp at density 2.0 is 24 px.
     */
    private final int mPadding;
    private StaticLayout mStaticLayout;
    private Drawable mDrawable;
    private String mText = "";
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mTextColor = Color.WHITE;
    private int mTextsize = DEFAULT_TEXT_SIZE;
    private int mShadowValue;
    private int mAlpha = 255;
    private boolean mBold;
    private boolean mItalic;
    private boolean mUnderline;
    /**
     * Zero only before the first layout; resizeText reads that as nothing to re-centre yet.
     */
    private int mWidth;
    private int mHeight;

    public TextSticker(Context context) {
        mContext = context;
        mPadding = Math.round(PADDING_DP * context.getResources().getDisplayMetrics().density);
        // Lays out the empty text at once, so the layout and the box exist before the first draw.
        resizeText();
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        resizeText();
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * No relayout here: the drawable is stretched to whatever box the text gives at draw time.
     */
    public void setDrawable(Drawable drawable) {
        // mutate() so that this sticker's alpha does not reach other users of the same resource
        mDrawable = drawable.mutate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        resizeText();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
        resizeText();
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        resizeText();
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        mBold = bold;
        resizeText();
    }

    /** Toggles bold. */
    public void setBold() {
        setBold(!mBold);
    }

    public boolean isItalic() {
        return mItalic;
    }

    public void setItalic(boolean italic) {
        mItalic = italic;
        resizeText();
    }

    /** Toggles italic. */
    public void toggleItalic() {
        setItalic(!mItalic);
    }

    public boolean isUnderline() {
        return mUnderline;
    }

    public void setUnderline(boolean underline) {
        mUnderline = underline;
        resizeText();
    }

    /** Toggles underline. */
    public void setUnderline() {
        setUnderline(!mUnderline);
    }

    public int getTextsize() {
        return mTextsize;
    }

    public void setTextsize(int textsize) {
        mTextsize = textsize;
        resizeText();
    }

    public int getShadow() {
        return mShadowValue;
    }

    public int getShadowValue() {
        return mShadowValue;
    }

    public void setShadow(int shadowValue) {
        mShadowValue = shadowValue;
        resizeText();
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
        resizeText();
    }

    /**
     * Puts every text setting on the paint, lays the text out again and fits the sticker's box to
     * it (lines no wider than the screen), keeping the centre in place.
     */
    public void resizeText() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextsize, metrics));
        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setFakeBoldText(mBold);
        mTextPaint.setTextSkewX(mItalic ? -0.25f : 0f);
        mTextPaint.setUnderlineText(mUnderline);
        mTextPaint.setColor(mTextColor);
        // Set after setColor, which also sets the alpha from the colour. For example, colour alpha
        // 255 and mAlpha 128 give 255 * 128 / 255 = 128, using integer division.
        mTextPaint.setAlpha(Color.alpha(mTextColor) * mAlpha / 255);
        // For example, shadow 4 at density 2.0 gives radius 8 px, offset 4 px right and down. Zero
        // or less clears an earlier shadow, so switching it off takes effect.
        if (mShadowValue > 0) {
            float radius = mShadowValue * metrics.density;
            mTextPaint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.BLACK);
        } else {
            mTextPaint.clearShadowLayer();
        }

        // The widest a line may be so that the text plus both paddings fits the screen width; at
        // least 1, so a very small screen never gives a zero layout width.
        int maxWidth = Math.max(1, metrics.widthPixels - 2 * mPadding);
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(mText, mTextPaint));
        // Empty text still gets 1 px. Text wider than maxWidth wraps onto more lines, which raises
        // the height.
        textWidth = Math.min(maxWidth, Math.max(1, textWidth));
        mStaticLayout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mTextPaint, textWidth)
                .setAlignment(mAlignment)
                .build();

        int width = textWidth + 2 * mPadding;
        int height = mStaticLayout.getHeight() + 2 * mPadding;
        if (mWidth > 0) {
            // The box grows from its top-left corner in sticker space, so the origin moves back by
            // half the change. For example, width 100 to 140 gives a shift of -20, and the old
            // centre 50 becomes -20 + 70 = 50.
            getMatrix().preTranslate((mWidth - width) / 2f, (mHeight - height) / 2f);
        }
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // applyTransform changes the canvas itself, so restore is needed; without it, later
        // stickers would be drawn in this sticker's space.
        canvas.save();
        applyTransform(canvas);
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mWidth, mHeight);
            mDrawable.setAlpha(mAlpha);
            mDrawable.draw(canvas);
        }
        // The text starts inside the padding, matching the 2 * mPadding added to the box.
        canvas.translate(mPadding, mPadding);
        mStaticLayout.draw(canvas);
        canvas.restore();
    }
}
