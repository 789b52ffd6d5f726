/*
 * Compares two ints by value with ==; no boxing is involved.
 */
package com.elmetec.wallpaper.alphabet;

public final class EqualityUtils {

   public static boolean areEqual(int first, int second) {
      return first == second;
   }
}
