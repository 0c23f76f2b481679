/*
 * A single callback with no arguments, signalling that a native ad has loaded.
 */
package com.telrania.treepiccollagemaker.interfaces;

public interface NativeListener {
    public void onNativeAdLoaded();
}
