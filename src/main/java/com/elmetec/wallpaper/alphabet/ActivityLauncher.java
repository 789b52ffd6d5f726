/*
 * Starts an activity through the interstitial helper, which runs the start as its pending action,
 * or at once when no ad is ready.
 */
package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

   public static void start(final Activity activity, final Intent intent) {
      InterstitialHelper.getInstance().showInterstitial(new Runnable() {
         @Override
         public void run() {
            activity.startActivity(intent);
         }
      });
   }
}
