/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "native".
 */
package com.elmetec.wallpaper.alphabet;

public final class NativeAdAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "native";
   }
}
