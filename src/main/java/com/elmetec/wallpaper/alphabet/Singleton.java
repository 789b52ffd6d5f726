/*
 * Holds one instance, created when Holder is first initialized; the private constructor blocks any
 * other instance.
 */
package com.elmetec.wallpaper.alphabet;

public final class Singleton {

   private Singleton() {}

   static final class Holder {

      public static final Singleton INSTANCE = new Singleton();


   }
}
