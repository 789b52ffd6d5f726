/*
 * Starts the Dashboard activity, lays its window out at 480 by 800 pixels, gathers the visible
 * text in view-tree order and checks the gallery list and the order of titles. The list adapter
 * must hold six rows; texts[0] is the app name, texts[1] the first gallery title and texts[6] the
 * sixth, so the app name comes first and then one title per row. Only when the configured graphics
 * mode is NATIVE does the test go on to draw the laid-out tree into a bitmap and write it as a
 * PNG.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a user sees it: the launcher screen with the six gallery titles. Prints what
 * the screen shows; with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE) it also
 * saves a picture of it to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

   @Test
   public void launcherShowsTheSixGalleries() throws Exception {
      Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();
      View root = home.getWindow().getDecorView();
      // Measuring and laying out the decor view at a fixed size makes the list create its rows
      // before the texts are gathered, and gives the drawing below its 480 by 800 bounds.
      root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 480, 800);

      List<String> texts = new ArrayList<>();
      collectTexts(root, texts);
      System.out.println("Home screen shows: " + texts);
      ListView list = home.findViewById(R.id.gallery_list);
      assertEquals(6, list.getAdapter().getCount());
      assertEquals(home.getString(R.string.app_name), texts.get(0));
      assertEquals(home.getString(R.string.Gallery128160_activity_title), texts.get(1));
      assertEquals(home.getString(R.string.Gallery129179_activity_title), texts.get(6));

      if(ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
         return;
      }
      Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(picture));
      File file = new File("target/home-screen.png");
      try(FileOutputStream out = new FileOutputStream(file)) {
         // PNG is lossless, so the quality argument 100 has no effect on the output.
         picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Picture saved to " + file.getAbsolutePath());
   }

   private static void collectTexts(View view, List<String> texts) {
      // A view that is not VISIBLE is skipped together with its whole subtree, and empty TextViews
      // add nothing, so the list holds only text a user could see, in depth-first order.
      if(view.getVisibility() != View.VISIBLE) {
         return;
      }
      if(view instanceof TextView && ((TextView)view).getText().length() > 0) {
         texts.add(((TextView)view).getText().toString());
      }
      if(view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)view;
         for(int i = 0; i < group.getChildCount(); ++i) {
            collectTexts(group.getChildAt(i), texts);
         }
      }
   }
}
