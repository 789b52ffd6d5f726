/*
 * The banner adapter AdLoader uses, requesting under the shared content unit id.
 */
package com.elmetec.wallpaper.alphabet;

public final class BannerAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return AdUnits.AdUnitIds.CONTENT;
   }
}
