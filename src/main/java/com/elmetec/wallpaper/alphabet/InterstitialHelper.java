/*
 * A singleton interstitial helper that counts an ad as available whenever the ad network reports
 * an interstitial ready, and runs a pending action after the ad shows or fails. init must run
 * before getInstance, which returns null until then. init also stores the application context and
 * registers the audio receiver on it.
 */
package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import adnetwork.AdNetwork;

public final class InterstitialHelper extends InterstitialHelperBase {

   private static InterstitialHelper instance;

   public static void init(Context app) {
      instance = new InterstitialHelper();
      appContext = app;
      audioReceiver = new AudioServiceReceiver();
      appContext.registerReceiver(audioReceiver, new IntentFilter(""));
   }

   public static InterstitialHelper getInstance() {
      return instance;
   }

   @Override
   protected boolean canShowAd(Activity activity) {
      return isAdAvailable();
   }

   @Override
   protected int getPendingActionMode() {
      return PendingActionMode.AFTER_SHOW_OR_FAIL;
   }

   @Override
   protected boolean isAdAvailable() {
      return AdNetwork.isInterstitialReady();
   }

   @Override
   protected boolean isEnabled() {
      return this.enabled;
   }

   @Override
   protected void loadAd() {
      AdNetwork.requestInterstitial();
   }
}
