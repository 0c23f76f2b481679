/*
 * Wraps an AdMob interstitial in a dialog whose construction starts loading the ad, so creation
 * must come well before the dialog is shown. When the dialog reaches the window, it hands off to
 * the interstitial if that has loaded. When the ad closes, the dialog dismisses itself and starts
 * the next load.
 */
package com.telrania.treepiccollagemaker.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telrania.treepiccollagemaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import kotlin.jvm.internal.Intrinsics;

public final class AdMobFullAd
  extends Dialog
  implements DialogInterface.OnCancelListener
{
  /**
   * Created once per dialog and shared by the constructor, the listener and onAttachedToWindow.
   */
  private final InterstitialAd admobinterstitial;
  
  public AdMobFullAd(Context context, String adUnitId)
  {
    super(context);
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(adUnitId, "adUnitId");
    setContentView(R.layout.addialog);
    admobinterstitial = new InterstitialAd(getContext());
    admobinterstitial.setAdUnitId(adUnitId);
    // Loading runs in the background, so this ad can be shown only if it finishes before the
    // dialog is attached.
    admobinterstitial.loadAd(new AdRequest.Builder().build());
    setUpAdListener();
  }
  
  private void setUpAdListener()
  {
    admobinterstitial.setAdListener(new AdListener()
    {
      @Override
      public void onAdClosed()
      {
        AdMobFullAd.this.dismiss();
        // Preload the next interstitial once this one is closed
        admobinterstitial.loadAd(new AdRequest.Builder().build());
      }
      
      @Override
      public void onAdFailedToLoad(int errorCode)
      {
        // Failures are only logged, so isLoaded stays false and the next attach dismisses the
        // dialog without an ad.
        System.out.println("adzzz dialogad admob full ad error " + errorCode);
      }
      
      @Override
      public void onAdLeftApplication() {}
      
      @Override
      public void onAdLoaded()
      {
        System.out.println("adzzz dialogad main admob full ad loaded");
      }
      
      @Override
      public void onAdOpened() {}
    });
  }
  
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Show the interstitial if it is ready, otherwise close the dialog right away
    if (admobinterstitial.isLoaded())
    {
      admobinterstitial.show();
      return;
    }
    dismiss();
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    Intrinsics.checkParameterIsNotNull(dialog, "dialog");
  }
}
