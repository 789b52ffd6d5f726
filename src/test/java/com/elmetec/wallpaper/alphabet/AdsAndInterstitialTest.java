/*
 * Runs each test under Robolectric and reads FallbackAdManager's static fallbackIndex by
 * reflection, so values carry over between screens and tests, and each check compares against a
 * reading taken just before. Interstitial modes are checked through a small subclass of
 * InterstitialHelperBase whose ad availability is fixed per case. Audio handling is driven by
 * sending broadcasts and idling the main looper, so the registered receiver has run before each
 * assertion.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Content ads with their fallback scan, the interstitial helper before each screen, and its audio receiver. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndInterstitialTest {

   /**
    * Each row pairs a gallery's grid screen with its photo screen, in the home list's order, so
    * row i is list position i.
    */
   private static final Class<?>[][] PAIRS = {
         {Gallery128160.class, Gallery128160_Content.class}, {Gallery128161.class, Gallery128161_Content.class},
         {Gallery128163.class, Gallery128163_Content.class}, {Gallery128164.class, Gallery128164_Content.class},
         {Gallery128165.class, Gallery128165_Content.class}, {Gallery129179.class, Gallery129179_Content.class}};

   @Test
   public void contentAdIsRequestedUnderItsUnitAndNoFillRunsTheFallbackScan() throws Exception {
      for(Class<?>[] pair : PAIRS) {
         for(Class<?> screen : pair) {
            // Read per screen, because the static index keeps whatever earlier screens and tests
            // left in it.
            int before = fallbackIndex();
            // setup() runs the create-to-resume cycle, which lays out the content ad area and
            // requests its banner.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            View adArea = activity.findViewById(R.id.contentAdLayout);
            // The tag is the content unit id, whichever screen loads it.
            assertEquals(screen.getSimpleName(), AdUnits.AdUnitIds.CONTENT, adArea.getTag());
            // A rise of exactly one shows the request reached no-fill and one fallback step ran.
            assertEquals(screen.getSimpleName(), before + 1, fallbackIndex());
         }
      }
   }

   @Test
   public void fallbackScanMovesPastItsBoundUntilReset() throws Exception {
      FallbackAdManager manager = new FallbackAdManager();
      View root = new LinearLayout(RuntimeEnvironment.getApplication());
      // Starting from 0 lets the expected values below count from 1.
      manager.resetFallbackIndex();
      // Each of eleven calls with a real root raises the index by one, with no cap reached along
      // the way.
      for(int i = 1; i <= 11; ++i) {
         manager.getNextFallbackNetwork(null, root);
         assertEquals(i, fallbackIndex());
      }
      // A null root leaves the index at 11 instead of advancing it.
      manager.getNextFallbackNetwork(null, null);
      assertEquals(11, fallbackIndex());
      // Reset returns the index to 0.
      manager.resetFallbackIndex();
      assertEquals(0, fallbackIndex());
   }

   /**
    * With no interstitial ready, showInterstitial runs each start at once, so the started intent
    * can be read right after each tap.
    */
   @Test
   public void galleryAndPhotoOpenAtOnceWhenNoAdIsAvailable() {
      Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();
      ListView list = home.findViewById(R.id.gallery_list);
      for(int i = 0; i < PAIRS.length; ++i) {
         // A null view still reaches Dashboard.onItemClick with the position.
         list.performItemClick(null, i, i);
         Intent gallery = shadowOf(home).getNextStartedActivity();
         assertEquals(PAIRS[i][0].getName(), gallery.getComponent().getClassName());

         // Built from the captured intent, so the grid gets the same extras a real launch would.
         Activity grid = Robolectric.buildActivity(PAIRS[i][0].asSubclass(Activity.class), gallery).setup().get();
         View root = grid.getWindow().getDecorView();
         // An explicit 480 by 800 px measure and layout makes the recycler bind its first rows, so
         // a holder exists for position 1.
         root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
               View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
         root.layout(0, 0, 480, 800);
         RecyclerView recycler = grid.findViewById(R.id.recycler);
         // Tapping the second cell should open the photo screen with index_position 1.
         recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
         Intent photo = shadowOf(grid).getNextStartedActivity();
         assertEquals(PAIRS[i][1].getName(), photo.getComponent().getClassName());
         assertEquals(1, photo.getIntExtra("index_position", -1));
      }
   }

   @Test
   public void showInterstitialRunsItsActionAsEachModeSays() {
      // mode, runs at show with an ad, after onAdShown, after onAdFailed
      int[][] withAd = {{PendingActionMode.IMMEDIATE, 1, 1, 1}, {PendingActionMode.AFTER_CHECK, 1, 1, 1},
            {PendingActionMode.AFTER_SHOW, 0, 1, 0}, {PendingActionMode.AFTER_SHOW_OR_FAIL, 0, 1, 1}};
      // For example AFTER_SHOW holds the action until onAdShown, so a failed ad drops it, while
      // IMMEDIATE and AFTER_CHECK run it once at show.
      for(int[] row : withAd) {
         for(int after = 0; after < 3; ++after) {
            assertEquals("mode " + row[0] + " step " + after, row[1 + after], runs(row[0], true, after));
            // Without an ad, every mode runs the action exactly once, whatever follows the show.
            assertEquals("mode " + row[0] + " without ad, step " + after, 1, runs(row[0], false, after));
         }
      }
   }

   @Test
   public void pausedBroadcastWithPendingRequestIsCapturedOnce() {
      Context app = RuntimeEnvironment.getApplication();
      // Marks a capture as wanted before any state arrives.
      InterstitialHelperBase.audioPending = true;
      // A Playing state does not consume the pending flag.
      broadcast(app, "Playing");
      assertTrue(InterstitialHelperBase.audioPending);
      // Paused with a request pending clears the flag.
      broadcast(app, "Paused");
      assertFalse(InterstitialHelperBase.audioPending);
      AudioItem captured = new AudioItem();
      InterstitialHelperBase.currentAudio = captured;
      // With no request pending, a further Paused leaves the current item untouched, so a capture
      // happens once per request.
      broadcast(app, "Paused");
      assertSame(captured, InterstitialHelperBase.currentAudio);
   }

   private static void broadcast(Context app, String state) {
      // Idling the main looper delivers the broadcast to the registered receiver before the
      // caller's next assertion.
      app.sendBroadcast(new Intent("").putExtra("", state));
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** How often the action has run after showInterstitial and then nothing (0), onAdShown (1) or onAdFailed (2). */
   private static int runs(int mode, boolean available, int after) {
      // A fresh helper per case, so no pending action carries over between cases.
      TestHelper helper = new TestHelper(mode, available);
      // A one-element array lets the lambda count runs, since captured locals must be effectively
      // final.
      int[] count = {0};
      // Also checks that showInterstitial returns whether an ad was available.
      assertEquals(available, helper.showInterstitial(() -> count[0]++));
      if(after == 1) {
         helper.onAdShown();
      } else if(after == 2) {
         helper.onAdFailed();
      }
      return count[0];
   }

   private static int fallbackIndex() throws Exception {
      // The field is static, so getInt takes a null target; setAccessible lets the test read it
      // whatever its access.
      Field field = FallbackAdManager.class.getDeclaredField("fallbackIndex");
      field.setAccessible(true);
      return field.getInt(null);
   }

   /** Test double: an interstitial helper whose mode and ad availability the test sets. */
   private static final class TestHelper extends InterstitialHelperBase {
      private final int mode;
      private final boolean available;

      TestHelper(int mode, boolean available) {
         this.mode = mode;
         this.available = available;
      }

      /**
       * canShowAd and isAdAvailable return the same flag, so the two checks never disagree.
       */
      @Override protected boolean canShowAd(Activity activity) { return available; }
      @Override protected int getPendingActionMode() { return mode; }
      @Override protected boolean isAdAvailable() { return available; }
      /**
       * Always enabled, so only mode and availability shape each case.
       */
      @Override protected boolean isEnabled() { return true; }
      /**
       * Requests nothing, which keeps the cases away from the ad network.
       */
      @Override protected void loadAd() { }
   }
}
