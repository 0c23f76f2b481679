/*
 * Acts on release only: dragging the icon does nothing, and letting go anywhere after touching it
 * still deletes.
 */
package com.telrania.treepiccollagemaker.textSticker;

import android.view.MotionEvent;

/** Removes the current sticker. */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
