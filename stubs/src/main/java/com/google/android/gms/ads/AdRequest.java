// Stand-in for the Google Mobile Ads SDK (play-services-ads, old InterstitialAd API): no ad server
// can be reached here, so no ad is ever filled. Only the members the app calls.
package com.google.android.gms.ads;

/** A request for one ad. */
public final class AdRequest {
    /** The error code the SDK reports when no ad could be had for a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
