/*
 * loadAd tags a non-null layout with the given unit id and requests a content-unit banner into it,
 * with one shared fallback manager handling no-fill; loadNext requests the next interstitial.
 */
package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

   private static final FallbackAdManager fallbackAdManager = new FallbackAdManager();

   public static void loadAd(Activity activity, LinearLayout layout, String unitId) {
      if(layout != null) {
         layout.setTag(unitId);
         BannerAdapter adapter = new BannerAdapter();
         adapter.fallbackListener = fallbackAdManager;
         adapter.load(activity, layout);
      }
   }

   public static void loadNext() {
      InterstitialHelper.getInstance().loadAd();
   }
}
