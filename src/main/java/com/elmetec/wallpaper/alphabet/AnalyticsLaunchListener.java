/*
 * Implements the com.flurry.android callback b: its a() passes the package name to the
 * two-argument a.a, then sends an app_launch event carrying the same value under package_name.
 */
package com.elmetec.wallpaper.alphabet;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

final class AnalyticsLaunchListener implements com.flurry.android.b {

   @Override
   public final void a() {
      a.a("package_name", "com.elmetec.wallpaper.alphabet");
      Map<String, String> params = new HashMap<>();
      params.put("package_name", "com.elmetec.wallpaper.alphabet");
      a.a("app_launch", params);
   }
}
