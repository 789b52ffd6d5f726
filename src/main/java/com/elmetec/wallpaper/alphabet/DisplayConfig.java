/*
 * Returns the context's current orientation value, as held by its resources' configuration.
 */
package com.elmetec.wallpaper.alphabet;

import android.content.Context;

public final class DisplayConfig {

   /**
    * The configuration's orientation, e.g. Configuration.ORIENTATION_PORTRAIT.
    */
   public static int getDisplayMode(Context context) {
      return context.getResources().getConfiguration().orientation;
   }
}
