// Stand-in for the Google Mobile Ads SDK (play-services-ads, old InterstitialAd API): no ad server
// can be reached here, so no ad is ever filled. Only the members the app calls.
package com.google.android.gms.ads;

/** Callbacks of an ad's life; every one does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
