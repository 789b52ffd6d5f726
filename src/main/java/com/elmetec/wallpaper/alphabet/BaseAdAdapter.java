package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.view.View;

import adnetwork.AdNetwork;

public abstract class BaseAdAdapter {

   FallbackListener fallbackListener;

   boolean fallbackActive;

   abstract String getAdUnitId();

   void load(final Activity activity, final View view) {
      AdNetwork.requestBanner(getAdUnitId(), view, new AdNetwork.BannerCallback() {
         @Override
         public void onAdLoaded() {
            fallbackListener.resetFallbackIndex();
         }

         @Override
         public void onNoFill() {
            // The fallback manager looks up the next network's ad view by its tag, so it gets the
            // root of the hierarchy this view belongs to rather than this view alone.
            fallbackListener.getNextFallbackNetwork(activity, view.getRootView());
         }
      });
   }

   void onCreate(Activity activity) {
   }

   void onPause(Activity activity) {
   }

   void onDestroy(Activity activity) {
   }
}
