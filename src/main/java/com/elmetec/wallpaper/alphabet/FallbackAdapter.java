/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "fallback".
 */
package com.elmetec.wallpaper.alphabet;

public final class FallbackAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "fallback";
   }
}
