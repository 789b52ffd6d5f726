/*
 * Builds the home list from two parallel arrays, TITLES for the row text and GALLERIES for the
 * screen each row opens. Taps go through ActivityLauncher, so an interstitial may come first. It
 * keeps the toolbar, shows no Up arrow and is not a detail screen.
 */
package com.elmetec.wallpaper.alphabet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries by title; a tap opens one.
 */
public class Dashboard extends AndromoActivity implements AdapterView.OnItemClickListener {

   /**
    * Indexed by list position in onItemClick, so it must keep the same length and order as TITLES.
    */
   private static final Class<?>[] GALLERIES = {
      Gallery128160.class,
      Gallery128161.class,
      Gallery128163.class,
      Gallery128164.class,
      Gallery128165.class,
      Gallery129179.class
   };

   /**
    * String resources resolved in onCreate into the row labels; row i opens GALLERIES[i].
    */
   private static final int[] TITLES = {
      R.string.Gallery128160_activity_title,
      R.string.Gallery128161_activity_title,
      R.string.Gallery128163_activity_title,
      R.string.Gallery128164_activity_title,
      R.string.Gallery128165_activity_title,
      R.string.Gallery129179_activity_title
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The base onCreate calls setContentView, so gallery_list exists by the lookup below.
      super.onCreate(savedInstanceState);
      String[] titles = new String[TITLES.length];
      for(int i = 0; i < TITLES.length; ++i) {
         titles[i] = getString(TITLES[i]);
      }

      ListView list = (ListView)findViewById(R.id.gallery_list);
      list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
      list.setOnItemClickListener(this);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Position 0 opens Gallery128160 and position 5 opens Gallery129179; the interstitial helper
      // decides when the start runs.
      ActivityLauncher.start(this, new Intent(this, GALLERIES[position]));
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.app_name);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Dashboard";
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray() {
      // An empty array gives AndromoActivity's Up loop nothing to try, so Home falls through to
      // the default handling.
      return new String[0];
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   protected boolean isParentReachable() {
      return false;
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   protected void setContentView() {
      setContentView(R.layout.dashboard_main);
   }
}
