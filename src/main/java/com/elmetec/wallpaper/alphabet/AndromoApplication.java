/*
 * Stores itself in a static field in onCreate, then starts an analytics session and initializes
 * the interstitial helper; getInstance returns null before that.
 */
package com.elmetec.wallpaper.alphabet;

import android.app.Application;

import com.flurry.android.a;

public class AndromoApplication extends Application {

   private static AndromoApplication instance;

   public static AndromoApplication getInstance() {
      return instance;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      startAnalyticsSession();
      InterstitialHelper.init(this);
   }

   void startAnalyticsSession() {
      a.a(this, new AnalyticsLaunchListener());
   }
}
