/*
 * Three callbacks that report a sticker load's start, its resulting bitmap, or an error.
 */
package com.telrania.treepiccollagemaker.interfaces;

import android.graphics.Bitmap;

public interface StickerFragmentListener {
    public void onStickerLoadingStarted();
    public void onStickerLoaded(Bitmap bitmap);
    public void onStickerError();
}
