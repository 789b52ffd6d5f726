package com.elmetec.wallpaper.alphabet;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded image on its view unless the view has since been tagged for another path (a
 * recycled view) or cleared.
 */
public final class ThumbnailTask implements AsyncImageLoader.LoadCallback {

   private final ImageView view;
   private final String path;


   public ThumbnailTask(ImageView view, String path) {
      this.view = view;
      this.path = path;
   }

   @Override
   public final void onBitmapLoaded(BitmapDrawable drawable) {
      if(this.path.equals(this.view.getTag())) {
         this.view.setImageDrawable(drawable);
      }
   }
}
