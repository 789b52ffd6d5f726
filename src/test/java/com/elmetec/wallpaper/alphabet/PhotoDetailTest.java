/*
 * Runs every test once per detail screen and gallery number n. Each test opens the screen through
 * open(), which installs a fresh MediaStoreStandIn, starts the activity with an optional
 * index_position extra and idles the main looper; the helpers then reach the live ViewPager pages,
 * the toolbar options menu and the long-press menu of the current photo's image. Page contents are
 * checked against the gallery's photo_titles, photo_captions and photo_files arrays, and wallpaper
 * tests check the copy under letterDir(), the last broadcast and the row id the chooser's data URI
 * carries.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elmetec.wallpaper.alphabet.MediaStoreStandIn.inGroup;
import static com.elmetec.wallpaper.alphabet.MediaStoreStandIn.letterDir;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The six photo detail screens: showing, swiping, captions, share and set as wallpaper. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PhotoDetailTest {

   private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

   @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
   public static Collection<Object[]> screens() {
      return Arrays.asList(new Object[][] {
            {Gallery128160_Content.class, "128160"}, {Gallery128161_Content.class, "128161"},
            {Gallery128163_Content.class, "128163"}, {Gallery128164_Content.class, "128164"},
            {Gallery128165_Content.class, "128165"}, {Gallery129179_Content.class, "129179"}});
   }

   private final Class<? extends Activity> screen;
   private final String n;
   private final Application app = RuntimeEnvironment.getApplication();
   private ActivityController<? extends Activity> controller;
   private Activity activity;

   public PhotoDetailTest(Class<? extends Activity> screen, String n) {
      this.screen = screen;
      this.n = n;
   }

   @Test
   public void openedWithIndexShowsThatPhotoWithTitleAndCaption() throws Exception {
      open(1);
      // The index_position extra selects the first page shown; index 1 opens on the second photo.
      assertEquals(1, pager().getCurrentItem());
      assertShows(1);
      assertEquals(View.VISIBLE, captionArea(1).getVisibility());
   }

   @Test
   public void swipingShowsTheNextPhoto() throws Exception {
      // -1 sends no extra at all, and the screen then starts at page 0.
      open(-1);
      assertShows(0);
      pager().setCurrentItem(1);
      // Idling lets the newly current page and its neighbours be created and bound before they are
      // checked.
      idle();
      assertEquals(1, pager().getCurrentItem());
      assertShows(1);
   }

   @Test
   public void captionsItemHidesAndShowsCaptionsOnLivePagesAndSurvivesRotation() throws Exception {
      open(0);
      View current = captionArea(0);
      // Selected without idling so animatesWhileIdling can run the looper task by task and see the
      // fade animation while it runs.
      activity.onOptionsItemSelected(optionsMenu().findItem(R.id.captions));
      assertTrue("current caption fades", animatesWhileIdling(current));
      assertCaptions(View.INVISIBLE);
      // Pages created after hiding must follow the hidden state, so the neighbours of page 2 are
      // checked too.
      pager().setCurrentItem(2);
      idle();
      assertCaptions(View.INVISIBLE);
      options(R.id.captions);
      assertCaptions(View.VISIBLE);

      // Three toggles in all leave captions hidden; the state must survive recreation, after which
      // one more toggle shows them again.
      options(R.id.captions);
      // recreate() builds a new activity instance, so activity is refreshed from the controller
      // before any helper uses it.
      controller.recreate();
      activity = controller.get();
      idle();
      assertShows(pager().getCurrentItem());
      assertCaptions(View.INVISIBLE);
      options(R.id.captions);
      assertCaptions(View.VISIBLE);
   }

   @Test
   public void menusOfferShareAndSetAsWallpaper() throws Exception {
      open(0);
      Menu options = optionsMenu();
      assertNotNull(options.findItem(R.id.captions));
      assertNotNull(options.findItem(R.id.set_as_wallpaper));
      assertEquals(app.getString(R.string.options_menu_share), options.findItem(R.id.share).getTitle());
      Menu context = contextMenu();
      // In the long-press menu, group 1 holds set as wallpaper and group 3 share.
      assertEquals(app.getString(R.string.photo_context_menu_wallpaper), inGroup(context, 1).getTitle());
      assertEquals(app.getString(R.string.photo_context_menu_share), inGroup(context, 3).getTitle());
   }

   @Test
   public void shareStartsChooserWithProviderUriOfCurrentPhoto() throws Exception {
      open(1);
      options(R.id.share);
      assertSharesPhoto(1);
      pager().setCurrentItem(2);
      idle();
      // After moving to page 2, the long-press share must use that page's photo, not the one first
      // opened.
      activity.onContextItemSelected(inGroup(contextMenu(), 3));
      assertSharesPhoto(2);
   }

   @Test
   public void setWallpaperAsksForStoragePermissionThenGoesOn() throws Exception {
      open(1);
      options(R.id.set_as_wallpaper);
      ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      // Without a rationale the permission is requested at once with request code 2 and no dialog
      // is shown.
      assertEquals(2, request.requestCode);
      assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
      assertNull(ShadowDialog.getLatestDialog());

      // Once a rationale is due, choosing the item shows a dialog with the
      // file_save_permission_request text, and only its positive button requests the permission
      // again.
      shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
      activity.onContextItemSelected(inGroup(contextMenu(), 1));
      AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
      assertEquals(app.getString(R.string.file_save_permission_request),
            ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();
      ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
      // assertNotSame proves a second request was made rather than the first one still being the
      // latest.
      assertNotSame(request, again);
      assertEquals(2, again.requestCode);
      assertArrayEquals(new String[] {WRITE}, again.requestedPermissions);

      shadowOf(activity).clearNextStartedActivities();
      // A denied result starts nothing; the granted one that follows carries on with the copy and
      // the attach chooser.
      activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
      assertNull(shadowOf(activity).getNextStartedActivity());
      shadowOf(app).grantPermissions(WRITE);
      activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
      assertEquals(Intent.ACTION_ATTACH_DATA, chooserTarget().getAction());
      assertTrue(new File(letterDir(), "wallpaper.jpg").exists());
   }

   @Test
   public void setWallpaperCopiesToPicturesScansAndOffersSetAsChooser() throws Exception {
      shadowOf(app).grantPermissions(WRITE);
      open(1);
      options(R.id.set_as_wallpaper);
      // First copy: position 1 into wallpaper.jpg, inserted as row 1.
      assertCopiedScannedAndOffered("wallpaper.jpg", 1);

      pager().setCurrentItem(2);
      idle();
      activity.onContextItemSelected(inGroup(contextMenu(), 1));
      // wallpaper.jpg is taken, so the copy of position 2 is named wallpaper1.jpg and inserted as
      // row 2.
      assertCopiedScannedAndOffered("wallpaper1.jpg", 2);

      // Deleting wallpaper.jpg frees that name again; the next copy reuses it, and since the
      // provider already lists that path, query returns row 1 and nothing is inserted, keeping
      // paths at two entries.
      assertTrue(new File(letterDir(), "wallpaper.jpg").delete());
      options(R.id.set_as_wallpaper);
      assertCopiedScannedAndOffered("wallpaper.jpg", 2);
      assertEquals("the media row of that path is reused", 2, mediaStore.paths.size());
   }

   @Test
   public void withoutSetAsAppTheFallbackOrWallpaperManagerSetsItAndToastsOnce() throws Exception {
      shadowOf(app).grantPermissions(WRITE);
      // checkActivities(true) makes starting an unresolvable intent fail, and with no picker
      // registered yet the test expects no activity to start and the bitmap to be set through
      // WallpaperManager.
      shadowOf(app).checkActivities(true);
      open(1);
      options(R.id.set_as_wallpaper);
      assertNull(shadowOf(activity).getNextStartedActivity());
      assertNotNull("wallpaper set", shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
      // The success toast appears only on ACTION_WALLPAPER_CHANGED and only once, even though two
      // broadcasts are sent.
      assertNull(ShadowToast.getTextOfLatestToast());
      app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      idle();
      assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
      app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      idle();
      assertEquals(1, ShadowToast.shownToastCount());

      ResolveInfo picker = new ResolveInfo();
      picker.activityInfo = new ActivityInfo();
      picker.activityInfo.packageName = "picker";
      picker.activityInfo.name = "picker.Pick";
      // Once a picker resolves ACTION_SET_WALLPAPER, choosing the item starts that intent instead.
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
      activity.onContextItemSelected(inGroup(contextMenu(), 1));
      assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
   }

   @Test
   public void noWallpaperEntriesWhereDeviceDisallowsWallpapers() throws Exception {
      // With setting wallpapers disallowed, the set_as_wallpaper option and context group 1 are
      // absent while both share entries remain.
      shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
      open(0);
      Menu options = optionsMenu();
      assertNull(options.findItem(R.id.set_as_wallpaper));
      assertNotNull(options.findItem(R.id.share));
      Menu context = contextMenu();
      assertNull(inGroup(context, 1));
      assertNotNull(inGroup(context, 3));
   }

   /**
    * The EmptyFirstPhotoFile shadow empties photo_files[0], so on page 0 neither share nor set as
    * wallpaper starts an activity or creates the Letter directory.
    */
   @Test
   @Config(shadows = MediaStoreStandIn.EmptyFirstPhotoFile.class)
   public void photoWithEmptyFileEntryIsNeitherSharedNorCopied() throws Exception {
      shadowOf(app).grantPermissions(WRITE);
      open(0);
      options(R.id.share);
      options(R.id.set_as_wallpaper);
      assertNull(shadowOf(activity).getNextStartedActivity());
      assertFalse(letterDir().exists());
   }

   // ---- helpers ----

   private void open(int index) {
      // A new provider per open keeps row ids starting at 1; mediaStore is the field declared at
      // the end of the class and read by assertCopiedScannedAndOffered.
      mediaStore = MediaStoreStandIn.install();
      Intent intent = new Intent(app, screen);
      if(index >= 0) {
         intent.putExtra("index_position", index);
      }
      controller = Robolectric.buildActivity(screen, intent).setup();
      activity = controller.get();
      idle();
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Runs the main looper's due tasks one by one; true where the view got an animation meanwhile. */
   private static boolean animatesWhileIdling(View view) {
      boolean animated = false;
      // At most 100 tasks run, so a looper that keeps posting work cannot hang the test; the
      // result is true if an animation was attached after any of them.
      for(int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); ++i) {
         shadowOf(Looper.getMainLooper()).runOneTask();
         animated |= view.getAnimation() != null;
      }
      return animated;
   }

   private PhotoViewPager pager() {
      return activity.findViewById(R.id.pager);
   }

   /** The live page at pos; fails where the pager holds no view for it. */
   private View page(int pos) {
      // For a page the pager already holds, instantiateItem hands back its existing fragment; a
      // page that was never created has no view yet, which the assertion reports.
      Fragment page = (Fragment)pager().getAdapter().instantiateItem(pager(), pos);
      assertNotNull("page " + pos + " is live", page.getView());
      return page.getView();
   }

   private View captionArea(int pos) {
      return page(pos).findViewById(R.id.caption_area);
   }

   private String[] array(String kind) {
      return app.getResources().getStringArray(app.getResources().getIdentifier(
            "Gallery" + n + "_photo_" + kind, "array", app.getPackageName()));
   }

   private String assetPath(int pos) {
      // Example: n = 128160 and pos 0 gives Gallery128160/gallery_744537_661729_128160/ followed
      // by photo_files[0].
      return "Gallery" + n + "/gallery_744537_661729_" + n + "/" + array("files")[pos];
   }

   private byte[] assetBytes(int pos) throws Exception {
      try(InputStream in = app.getAssets().open(assetPath(pos))) {
         return in.readAllBytes();
      }
   }

   private void assertShows(int pos) throws Exception {
      View page = page(pos);
      assertEquals(array("titles")[pos], ((TextView)page.findViewById(R.id.photo_title)).getText().toString());
      assertEquals(array("captions")[pos], ((TextView)page.findViewById(R.id.photo_caption)).getText().toString());
      ImageView image = page.findViewById(R.id.photo_image);
      // Waits up to 500 rounds of 10 ms, about five seconds, for the asynchronous image load to
      // set a drawable.
      for(int i = 0; i < 500 && image.getDrawable() == null; ++i) {
         Thread.sleep(10);
         idle();
      }
      assertNotNull("photo loaded", image.getDrawable());
      // The page tags its image with the asset it loads; the loader sets the drawable only under it.
      assertEquals("photo shown", assetPath(pos), image.getTag());
   }

   private void assertCaptions(int visibility) {
      int current = pager().getCurrentItem();
      // Checks the current page and its neighbours, bounded by 0 and by 2, the highest position
      // these tests reach; for current 0 that is pages 0 and 1, for current 2 pages 1 and 2.
      for(int pos = Math.max(0, current - 1); pos <= Math.min(2, current + 1); ++pos) {
         assertEquals("caption of page " + pos, visibility, captionArea(pos).getVisibility());
      }
   }

   private Menu optionsMenu() {
      // The options live on the toolbar's menu; an empty menu fails the test rather than letting
      // findItem return null quietly.
      Menu menu = ((Toolbar)activity.findViewById(R.id.toolbar)).getMenu();
      assertTrue("options menu built", menu.size() > 0);
      return menu;
   }

   private void options(int id) {
      MenuItem item = optionsMenu().findItem(id);
      assertNotNull(item);
      activity.onOptionsItemSelected(item);
      // Idling after the selection lets posted work, such as dialogs, animations and page updates,
      // finish before the caller asserts.
      idle();
   }

   /** The long-press menu of the current photo, built as the platform does. */
   private Menu contextMenu() {
      ContextMenuBuilder menu = new ContextMenuBuilder(activity);
      // Built from the image view of the current page, as a long press on the photo would.
      page(pager().getCurrentItem()).findViewById(R.id.photo_image).createContextMenu(menu);
      return menu;
   }

   /**
    * Takes the next started activity, which must exist and be a chooser, and returns the intent it
    * wraps.
    */
   private Intent chooserTarget() {
      Intent started = shadowOf(activity).getNextStartedActivity();
      assertNotNull("an activity was started", started);
      assertEquals(Intent.ACTION_CHOOSER, started.getAction());
      return started.getParcelableExtra(Intent.EXTRA_INTENT);
   }

   private void assertSharesPhoto(int pos) {
      Intent send = chooserTarget();
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("image/jpeg", send.getType());
      assertEquals(Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + assetPath(pos)),
            send.getParcelableExtra(Intent.EXTRA_STREAM));
   }

   private void assertCopiedScannedAndOffered(String name, int pos) throws Exception {
      File copy = new File(letterDir(), name);
      assertArrayEquals(name, assetBytes(pos), Files.readAllBytes(copy.toPath()));
      // Only the most recent broadcast is checked, so it must be the scan of this copy.
      Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
      assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
      assertEquals(copy.getAbsolutePath(), scan.getData().getPath());
      Intent attach = chooserTarget();
      assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
      assertEquals("image/*", attach.getType());
      // The expected id is the path's index in the provider's list plus 1, matching how query and
      // insert number rows.
      assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            mediaStore.paths.indexOf(copy.getAbsolutePath()) + 1), attach.getData());
   }

   private MediaStoreStandIn mediaStore;
}
