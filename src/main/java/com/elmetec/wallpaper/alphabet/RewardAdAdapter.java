/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "reward".
 */
package com.elmetec.wallpaper.alphabet;

public final class RewardAdAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "reward";
   }
}
