package com.elmetec.wallpaper.alphabet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapDecoder {

   /**
    * Returns null when the stream holds no decodable image.
    */
   public static Bitmap decode(InputStream stream) {
      return BitmapFactory.decodeStream(stream);
   }
}
