/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "video".
 */
package com.elmetec.wallpaper.alphabet;

public final class VideoAdAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "video";
   }
}
