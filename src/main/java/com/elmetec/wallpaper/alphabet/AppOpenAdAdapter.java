/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "app_open".
 */
package com.elmetec.wallpaper.alphabet;

public final class AppOpenAdAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "app_open";
   }
}
