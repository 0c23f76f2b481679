package com.telrania.treepiccollagemaker.admobAds

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.telrania.treepiccollagemaker.ads.AdMobFullAd

/**
 * Builds an ad request, loads an interstitial for adUnitId with it, and hands the request to
 * callback.
 */
fun loadInterstitial(activity: Activity, adUnitId: String, callback: (AdRequest) -> Unit) {
    val adRequest = AdRequest.Builder().build()
    val interstitialAd = InterstitialAd(activity)
    interstitialAd.setAdUnitId(adUnitId)
    interstitialAd.loadAd(adRequest)
    callback(adRequest)
}

/**
 * Shows the interstitial through AdMobFullAd and calls onDone once that dialog is dismissed: after
 * the ad closes, or at once when no ad was ready as the dialog attached.
 */
fun showInterstitial(activity: Activity, adUnitId: String, onDone: () -> Unit) {
    val adDialog = AdMobFullAd(activity, adUnitId)
    adDialog.setOnDismissListener { onDone() }
    adDialog.show()
}
