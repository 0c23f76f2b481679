/*
 * Acts on release only and toggles the current sticker's vertical flag, so tapping twice restores
 * it.
 */
package com.telrania.treepiccollagemaker.textSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker top to bottom. */
public class FlipVerticallyEvent implements StickerIconEvent {
    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.flipCurrentSticker(TextStickerView.FLIP_VERTICALLY);
    }
}
