/*
 * Runs once per gallery row, given its grid screen, its photo screen, a number used in the test
 * name and its position on the home list. Page views are read from the analytics stub's recorded
 * events, which are cleared before each screen so that only that screen's start counts. Up is
 * exercised by clicking the toolbar's image button, then checking the started intent, its flags
 * and that the screen is finishing.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.flurry.android.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

/** For each gallery: the page views its two screens log, Up to the home screen, and the home screen's tap. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AnalyticsAndNavigationTest {

   /**
    * The pattern formats the third parameter without grouping, e.g. Gallery128160.
    */
   @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{2,number,#}")
   public static Collection<Object[]> galleries() {
      return Arrays.asList(new Object[][] {
         {Gallery128160.class, Gallery128160_Content.class, 128160, 0},
         {Gallery128161.class, Gallery128161_Content.class, 128161, 1},
         {Gallery128163.class, Gallery128163_Content.class, 128163, 2},
         {Gallery128164.class, Gallery128164_Content.class, 128164, 3},
         {Gallery128165.class, Gallery128165_Content.class, 128165, 4},
         {Gallery129179.class, Gallery129179_Content.class, 129179, 5}
      });
   }

   private final Class<? extends Activity> grid;
   private final Class<? extends Activity> detail;
   /**
    * The gallery's row on the home list, counted from 0.
    */
   private final int position;

   public AnalyticsAndNavigationTest(Class<? extends Activity> grid, Class<? extends Activity> detail,
         int n, int position) {
      this.grid = grid;
      this.detail = detail;
      this.position = position;
   }

   @Test
   public void eachScreenStartLogsItsPageView() {
      // Clears events left by earlier tests, so only this screen's start is compared.
      a.events().clear();
      Robolectric.buildActivity(grid).setup();
      // A grid screen logs exactly one page view, of type Photo Index, during setup.
      assertEquals(Arrays.asList(pageView("Photo Index")), pageViews());

      a.events().clear();
      Robolectric.buildActivity(detail).setup();
      // A photo screen logs exactly one page view, of type Photo.
      assertEquals(Arrays.asList(pageView("Photo")), pageViews());
   }

   @Test
   public void upFromGridReturnsHome() {
      assertUpReturnsHome(Robolectric.buildActivity(grid).setup().get());
   }

   @Test
   public void upFromDetailReturnsHome() {
      assertUpReturnsHome(Robolectric.buildActivity(detail).setup().get());
   }

   @Test
   public void homeScreenTapOpensTheGallery() {
      Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();
      ListView list = home.findViewById(R.id.gallery_list);
      // Passing a real row view makes the click match a tap on that row.
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

      Intent started = shadowOf(home).getNextStartedActivity();
      assertEquals(grid.getName(), started.getComponent().getClassName());
   }

   private static void assertUpReturnsHome(Activity screen) {
      Toolbar toolbar = screen.findViewById(R.id.toolbar);
      ImageButton up = null;
      // Takes the toolbar's image-button child as the Up arrow; if there are several, the last one
      // found is used.
      for(int i = 0; i < toolbar.getChildCount(); ++i) {
         View child = toolbar.getChildAt(i);
         if(child instanceof ImageButton) {
            up = (ImageButton)child;
         }
      }
      assertNotNull("no Up arrow in the toolbar", up);
      up.performClick();

      Intent started = shadowOf(screen).getNextStartedActivity();
      assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
      // CLEAR_TOP makes the return to Dashboard drop the screens above it in the task.
      assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
      // AndromoActivity finishes the screen right after starting its parent.
      assertTrue(screen.isFinishing());
   }

   /**
    * Rebuilds the recorded form: the event name, a space, then the map's toString, so a match
    * needs the same key order in both strings.
    */
   private static String pageView(String type) {
      Map<String, String> params = new HashMap<>();
      params.put("package_name", "com.elmetec.wallpaper.alphabet");
      params.put("activity_type", type);
      return "page_view " + params;
   }

   private static List<String> pageViews() {
      List<String> views = new ArrayList<>();
      for(String event : a.events()) {
         // Keeps only page views and drops every other event type.
         if(event.startsWith("page_view ")) {
            views.add(event);
         }
      }
      return views;
   }
}
