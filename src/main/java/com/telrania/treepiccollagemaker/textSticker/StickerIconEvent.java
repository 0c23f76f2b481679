package com.telrania.treepiccollagemaker.textSticker;

import android.view.MotionEvent;

/**
 * What a BitmapStickerIcon does to the current sticker of its view while it is dragged and when
 * it is let go. Public because the activities assign these through BitmapStickerIcon.iconEvent.
 */
public interface StickerIconEvent {
    void onActionMove(TextStickerView view, MotionEvent event);

    void onActionUp(TextStickerView view, MotionEvent event);
}
