/*
 * Binds BaseAdAdapter's shared banner loading to the fixed unit id "exit".
 */
package com.elmetec.wallpaper.alphabet;

public final class ExitAdAdapter extends BaseAdAdapter {

   @Override
   String getAdUnitId() {
      return "exit";
   }
}
