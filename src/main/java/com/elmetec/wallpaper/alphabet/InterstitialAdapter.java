/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "interstitial".
 */
package com.elmetec.wallpaper.alphabet;

public final class InterstitialAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "interstitial";
   }
}
