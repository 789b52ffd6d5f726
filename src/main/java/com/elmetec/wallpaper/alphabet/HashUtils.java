/*
 * Combines a running hash with a next value the way Arrays.hashCode does, e.g. hash(1, 5) gives
 * 36.
 */
package com.elmetec.wallpaper.alphabet;

import java.util.Arrays;

public final class HashUtils {

   public static int hash(int seed, int value) {
      return 31 * seed + value;
   }

   /**
    * A null array counts as 0.
    */
   public static int hash(int seed, Object[] values) {
      return 31 * seed + Arrays.hashCode(values);
   }
}
