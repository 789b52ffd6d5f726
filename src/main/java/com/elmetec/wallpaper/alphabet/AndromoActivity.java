package com.elmetec.wallpaper.alphabet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen: sets up the layout and its toolbar, Up navigation, page view tracking and
 * the ad lifecycle.
 */
public abstract class AndromoActivity extends AppCompatActivity {

   protected abstract String getActivityTitleForAnalytics();

   protected abstract String getActivityTypeForAnalytics();

   protected abstract boolean getHandleCustomWindowColor();

   /**
    * Class names tried in order for Up; the first that loads is started.
    */
   public abstract String[] getParentClassNamesArray();

   protected abstract boolean isDetailActivity();

   protected abstract boolean isParentReachable();

   protected abstract boolean isToolbarEnabled();

   /**
    * Sets the screen's layout, which holds the toolbar when isToolbarEnabled() is true.
    */
   protected abstract void setContentView();

   protected int getDetailOverridesResId() {
      return R.style.DetailOverrides_UnpinnedNoImage;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The overrides must reach the theme before the window is built from it.
      if(isDetailActivity()) {
         getTheme().applyStyle(getDetailOverridesResId(), true);
      }

      super.onCreate(savedInstanceState);
      setContentView();
      if(isToolbarEnabled()) {
         setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
         if(isParentReachable()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         }
      }

      FallbackAdManager.onCreate(this);
   }

   protected void setToolbarTitle(int resId) {
      ActionBar actionBar = getSupportActionBar();
      if(actionBar != null) {
         actionBar.setTitle(resId);
      } else {
         setTitle(resId);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() == android.R.id.home) {
         for(String className : getParentClassNamesArray()) {
            try {
               Intent intent = new Intent(this, Class.forName(className));
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
               finish();
               return true;
            } catch(ClassNotFoundException e) {
               // try the next name
            }
         }
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // A session ended by leaving the app starts again when the app is opened anew.
      if(!AnalyticsHelper.isAnalyticsEnabled()) {
         AndromoApplication.getInstance().startAnalyticsSession();
      }
      AnalyticsHelper.trackPageView(getActivityTypeForAnalytics());
   }

   @Override
   protected void onPause() {
      super.onPause();
      FallbackAdManager.onPause(this);
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Backing out of the task's first screen leaves the app.
      if(isTaskRoot() && isFinishing()) {
         AnalyticsHelper.endSession();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      FallbackAdManager.onDestroy(this);
   }

   public static class ThemeHelper {

      public boolean hasTheme(Context context, String themeName) {
         return context.getString(R.string.theme_name).equals(themeName);
      }
   }
}
