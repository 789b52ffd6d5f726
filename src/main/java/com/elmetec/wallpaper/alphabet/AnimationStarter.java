/*
 * A Runnable that starts a stored animation on a view, holding the view weakly so a pending
 * starter does not keep it from being collected.
 */
package com.elmetec.wallpaper.alphabet;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

   private final Animation animation;
   private final WeakReference<View> viewRef;


   public AnimationStarter(View view, Animation animation) {
      this.viewRef = new WeakReference<>(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = this.viewRef.get();
      // Does nothing once the view has been collected or when no animation was given.
      if(view != null && this.animation != null) {
         // Hidden-but-laid-out views still animate.
         if(view.getVisibility() != View.GONE) {
            view.startAnimation(this.animation);
         }
      }
   }
}
