package com.elmetec.wallpaper.alphabet;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {

   /**
    * Cleared by the screens on each page selection; nothing reads it.
    */
   public Object pendingItem;


   public PhotoViewPager(Context context) {
      super(context);
   }

   public PhotoViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
