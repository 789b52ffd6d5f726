/*
 * Keeps static, lazily created ad adapters and forwards Activity create, pause and destroy calls
 * to each adapter that exists. As a FallbackListener it steps a shared index through fallback
 * networks. getNextFallbackNetwork advances fallbackIndex and scans later indexes for a usable
 * network; if it finds one, it sets this manager as the adapter's listener and loads it into the
 * matching view. resetFallbackIndex sends the next scan back to the start. All fields are static,
 * so every instance shares one index and one set of adapters.
 */
package com.elmetec.wallpaper.alphabet;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements FallbackListener {

   /**
    * With this false, the scan in getNextFallbackNetwork skips every index and never picks an
    * adapter.
    */
   private static final boolean fallbackEnabled = false;

   private static final boolean debugMode = false;

   private static int firstSlot = -1;

   private static int secondSlot = -1;

   private static int thirdSlot = -1;

   private static int fourthSlot = -1;

   private static int fifthSlot = -1;

   private static int sixthSlot = 0;

   private static int seventhSlot = -1;

   private static int eighthSlot = -1;

   private static int ninthSlot = -1;

   private static int tenthSlot = -1;

   private static int eleventhSlot = -1;

   private static int twelfthSlot = -1;

   private static int thirteenthSlot = -1;

   private static int fourteenthSlot = -1;

   private static int fifteenthSlot = -1;

   private static int sixteenthSlot = -1;

   private static int seventeenthSlot = -1;

   private static int eighteenthSlot = -1;

   private static int nineteenthSlot = -1;

   private static int twentiethSlot = -1;

   private static int twentyFirstSlot = -1;

   private static int twentySecondSlot = -1;

   private static BannerAdapter bannerAdapter;

   private static FallbackAdapter fallbackAdapter;

   private static NativeAdAdapter nativeAdAdapter;

   private static InterstitialAdapter interstitialAdapter;

   private static AdMobAdapter adMobAdapter;

   private static RewardAdAdapter rewardAdAdapter;

   private static AppOpenAdAdapter appOpenAdAdapter;

   private static SplashAdAdapter splashAdAdapter;

   private static VideoAdAdapter videoAdAdapter;

   private static ExitAdAdapter exitAdAdapter;

   private static AdAdapter adAdapter;

   private static boolean fallbackLoaded = false;

   /**
    * Shared by all instances: it starts at 0, goes up by one on each getNextFallbackNetwork call
    * with a view, and is set back to 0 by resetFallbackIndex.
    */
   private static int fallbackIndex;

   /**
    * Evaluates to 9 whether fallbackEnabled is true or false.
    */
   private static final int maxFallbackIndex = Math.max(fallbackEnabled ? 1 : 0, 9);

   @Override
   public final void getNextFallbackNetwork(Activity activity, View view) {
      // A null view leaves the index untouched and loads nothing.
      if(view != null) {
         // The stored index moves on once per call, before the scan; further steps taken inside
         // the loop are written back only if an adapter is chosen.
         int index = fallbackIndex + 1;
         fallbackIndex = index;

         // look for the next usable fallback network after the current index
         BaseAdAdapter adapter;
         while(true) {
            if(index > maxFallbackIndex) {
               adapter = null;
               break;
            }

            // An index is taken only when fallbackEnabled is true and the index equals -1.
            // Example: from fallbackIndex 0 the scan tries 1 to 9, skips each one, and stops at 10
            // with no adapter.
            if(!fallbackEnabled || index != -1) {
               ++index;
               continue;
            }

            fallbackIndex = index;
            // The fallback adapter is built on first use and reused after that.
            if(fallbackAdapter == null) {
               fallbackAdapter = new FallbackAdapter();
            }

            adapter = fallbackAdapter;
            break;
         }

         if(adapter != null) {
            // Gives the adapter this manager as its fallbackListener and sets fallbackActive
            // before any load.
            adapter.fallbackListener = this;
            adapter.fallbackActive = true;
         }

         if(adapter != null) {
            // Nothing loads unless AdUnits.findView returns a view for the adapter's ad unit id.
            View adView = AdUnits.findView(view, adapter.getAdUnitId());
            if(adView != null) {
               adapter.load(activity, adView);
            }
         }
      }
   }

   @Override
   public final void resetFallbackIndex() {
      // Set to zero, so the next call's scan starts from index 1.
      fallbackIndex = 0;
   }

   static void noopStart() {
   }

   static void noopResume() {
   }

   static void noopPause() {
   }

   /**
    * Only adapters already created receive the call, in a fixed order from adAdapter to
    * adMobAdapter; onDestroy and onPause use the same order.
    */
   static void onCreate(Activity activity) {
      if(adAdapter != null) {
         adAdapter.onCreate(activity);
      }

      if(interstitialAdapter != null) {
         interstitialAdapter.onCreate(activity);
      }

      if(bannerAdapter != null) {
         bannerAdapter.onCreate(activity);
      }

      if(nativeAdAdapter != null) {
         nativeAdAdapter.onCreate(activity);
      }

      if(videoAdAdapter != null) {
         videoAdAdapter.onCreate(activity);
      }

      if(fallbackAdapter != null) {
         fallbackAdapter.onCreate(activity);
      }

      if(rewardAdAdapter != null) {
         rewardAdAdapter.onCreate(activity);
      }

      if(appOpenAdAdapter != null) {
         appOpenAdAdapter.onCreate(activity);
      }

      if(splashAdAdapter != null) {
         splashAdAdapter.onCreate(activity);
      }

      if(exitAdAdapter != null) {
         exitAdAdapter.onCreate(activity);
      }

      if(adMobAdapter != null) {
         adMobAdapter.onCreate(activity);
      }

   }

   static void onDestroy(Activity activity) {
      if(adAdapter != null) {
         adAdapter.onDestroy(activity);
      }

      if(interstitialAdapter != null) {
         interstitialAdapter.onDestroy(activity);
      }

      if(bannerAdapter != null) {
         bannerAdapter.onDestroy(activity);
      }

      if(nativeAdAdapter != null) {
         nativeAdAdapter.onDestroy(activity);
      }

      if(videoAdAdapter != null) {
         videoAdAdapter.onDestroy(activity);
      }

      if(fallbackAdapter != null) {
         fallbackAdapter.onDestroy(activity);
      }

      if(rewardAdAdapter != null) {
         rewardAdAdapter.onDestroy(activity);
      }

      if(appOpenAdAdapter != null) {
         appOpenAdAdapter.onDestroy(activity);
      }

      if(splashAdAdapter != null) {
         splashAdAdapter.onDestroy(activity);
      }

      if(exitAdAdapter != null) {
         exitAdAdapter.onDestroy(activity);
      }

      if(adMobAdapter != null) {
         adMobAdapter.onDestroy(activity);
      }

   }

   static void onPause(Activity activity) {
      if(adAdapter != null) {
         adAdapter.onPause(activity);
      }

      if(interstitialAdapter != null) {
         interstitialAdapter.onPause(activity);
      }

      if(bannerAdapter != null) {
         bannerAdapter.onPause(activity);
      }

      if(nativeAdAdapter != null) {
         nativeAdAdapter.onPause(activity);
      }

      if(videoAdAdapter != null) {
         videoAdAdapter.onPause(activity);
      }

      if(fallbackAdapter != null) {
         fallbackAdapter.onPause(activity);
      }

      if(rewardAdAdapter != null) {
         rewardAdAdapter.onPause(activity);
      }

      if(appOpenAdAdapter != null) {
         appOpenAdAdapter.onPause(activity);
      }

      if(splashAdAdapter != null) {
         splashAdAdapter.onPause(activity);
      }

      if(exitAdAdapter != null) {
         exitAdAdapter.onPause(activity);
      }

      if(adMobAdapter != null) {
         adMobAdapter.onPause(activity);
      }

   }
}
