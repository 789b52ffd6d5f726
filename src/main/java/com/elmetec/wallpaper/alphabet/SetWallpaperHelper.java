package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.content.Intent;

public final class SetWallpaperHelper {

   /**
    * True where some app takes an image through ACTION_ATTACH_DATA (e.g. "Set as").
    */
   public static boolean prefersChooser() {
      Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
      intent.setType("image/*");
      return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
   }

   /**
    * True where some app offers the system's wallpaper picker.
    */
   public static boolean hasFallback() {
      return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SET_WALLPAPER), 0).isEmpty();
   }

   public static void startFallback(Activity activity) {
      activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
   }
}
