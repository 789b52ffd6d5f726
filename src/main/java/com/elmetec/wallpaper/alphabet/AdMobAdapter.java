/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "network".
 */
package com.elmetec.wallpaper.alphabet;

public final class AdMobAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "network";
   }
}
