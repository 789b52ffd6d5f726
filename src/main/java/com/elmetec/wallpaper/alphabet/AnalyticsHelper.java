/*
 * Reports banner-ad, page-view and session-end events to the com.flurry.android class a. Each call
 * first checks a.a() and does nothing when it returns false, and every event carries the app's
 * package name under package_name.
 */
package com.elmetec.wallpaper.alphabet;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsHelper {

   public static boolean isAnalyticsEnabled() {
      return a.a();
   }

   public static void trackBannerAd() {
      if(a.a()) {
         Map<String, String> params = new HashMap<>();
         params.put("package_name", "com.elmetec.wallpaper.alphabet");
         a.a("banner_ad", params);
      }
   }

   public static void trackPageView(String activityType) {
      if(a.a()) {
         Map<String, String> params = new HashMap<>();
         params.put("package_name", "com.elmetec.wallpaper.alphabet");
         // A null or empty type is left out, so the event then carries package_name only.
         if(activityType != null && !activityType.equals("")) {
            params.put("activity_type", activityType);
         }

         a.a("page_view", params);
      }

   }

   public static void endSession() {
      if(a.a()) {
         a.b();
      }

   }
}
