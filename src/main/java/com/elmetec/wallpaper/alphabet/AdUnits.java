/*
 * Holds the content unit id and finds a descendant view by its tag, or null.
 */
package com.elmetec.wallpaper.alphabet;

import android.view.View;

public final class AdUnits {

   public static final class AdUnitIds {

      public static final String CONTENT = "content";
   }

   static View findView(View root, String id) {
      return root.findViewWithTag(id);
   }
}
