/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "splash".
 */
package com.elmetec.wallpaper.alphabet;

public final class SplashAdAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "splash";
   }
}
