package com.telrania.treepiccollagemaker.textSticker;

import android.view.MotionEvent;

/** Scales and rotates the current sticker around its centre as the icon is dragged. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.onZoomFinished();
    }
}
