/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "ad".
 */
package com.elmetec.wallpaper.alphabet;

public final class AdAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "ad";
   }
}
