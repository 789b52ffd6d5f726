/*
 * Drives the application and its activities through Robolectric and checks a.a(), a.properties()
 * and a.events() after each step; LAUNCH is the exact entry expected when the app starts.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.flurry.android.a;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The analytics session: started with the app, ended when the app is left, started again on return. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

   private static final String LAUNCH = "app_launch {package_name=com.elmetec.wallpaper.alphabet}";

   @Test
   public void appStartTagsPackageAndLogsLaunch() {
      a.b();
      // The runner has already run the application's onCreate once before the test, so both
      // collections are emptied first and the exact-equality checks see only what the second
      // onCreate call adds.
      a.events().clear();
      a.properties().clear();
      RuntimeEnvironment.getApplication().onCreate();

      assertTrue(a.a());
      assertEquals(Collections.singletonMap("package_name", "com.elmetec.wallpaper.alphabet"), a.properties());
      assertEquals(Arrays.asList(LAUNCH), a.events());
   }

   @Test
   public void leavingTheAppEndsTheSessionAndOpeningItStartsItAgain() {
      ActivityController<Dashboard> home = Robolectric.buildActivity(Dashboard.class).setup();
      home.pause().stop();
      assertTrue("a stopped home screen keeps the session", a.a());
      home.restart().start().resume();

      ActivityController<Gallery128160> gallery = Robolectric.buildActivity(Gallery128160.class).setup();
      // Marking the gallery as not the task root makes finishing it a departure from a screen
      // above the home one, which the next assertion expects to keep a.a() true.
      shadowOf(gallery.get()).setIsTaskRoot(false);
      gallery.get().finish();
      gallery.pause().stop().destroy();
      assertTrue("leaving a screen above the root keeps the session", a.a());

      home.get().finish();
      home.pause().stop().destroy();
      assertFalse("leaving the app ends the session", a.a());

      // Cleared so index 0 is the first entry written by the fresh Dashboard below: LAUNCH,
      // followed by a page_view entry.
      a.events().clear();
      Robolectric.buildActivity(Dashboard.class).setup();
      assertTrue(a.a());
      assertEquals(LAUNCH, a.events().get(0));
      assertTrue(a.events().get(1).startsWith("page_view "));
   }
}
