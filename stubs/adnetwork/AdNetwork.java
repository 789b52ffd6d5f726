// A plain stand-in for the ad network service the app talks to. That service is not rebuilt here
// and this stand-in has no ad to serve: every banner request reports no fill and no interstitial
// is ever ready.
package adnetwork;

import android.view.View;

public final class AdNetwork {

   public interface BannerCallback {

      void onAdLoaded();

      void onNoFill();
   }

   private AdNetwork() {}

   public static void requestBanner(String unitId, View container, BannerCallback callback) {
      callback.onNoFill();
   }

   public static void requestInterstitial() {
   }

   public static boolean isInterstitialReady() {
      return false;
   }
}
