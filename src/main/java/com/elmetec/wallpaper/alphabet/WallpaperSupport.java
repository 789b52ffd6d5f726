package com.elmetec.wallpaper.alphabet;

import android.app.WallpaperManager;
import android.os.Build;

public final class WallpaperSupport {

   /**
    * True where this device does not let the user set a wallpaper. Releases before API 23 cannot
    * say, and count as allowing it.
    */
   public static boolean isWallpaperDisabled() {
      WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         return !manager.isWallpaperSupported();
      } else {
         return false;
      }
   }
}
