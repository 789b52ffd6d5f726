/*
 * Int codes 0 to 3 for when showInterstitial runs its action relative to the ad.
 */
package com.elmetec.wallpaper.alphabet;

public final class PendingActionMode {

   public static final int IMMEDIATE = 0;

   public static final int AFTER_CHECK = 1;

   public static final int AFTER_SHOW = 2;

   public static final int AFTER_SHOW_OR_FAIL = 3;
}
