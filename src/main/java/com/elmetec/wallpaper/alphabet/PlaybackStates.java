/*
 * Declares a package-private enum of four playback states: Stopped, Preparing, Playing and Paused.
 */
package com.elmetec.wallpaper.alphabet;

public final class PlaybackStates {

   enum PlaybackState {
      Stopped,
      Preparing,
      Playing,
      Paused
   }
}
