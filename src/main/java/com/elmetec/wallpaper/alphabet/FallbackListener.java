/*
 * BaseAdAdapter calls resetFallbackIndex when a banner loads and getNextFallbackNetwork on
 * no-fill.
 */
package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.view.View;

public interface FallbackListener {

   void getNextFallbackNetwork(Activity activity, View view);

   void resetFallbackIndex();
}
