/*
 * Runs every test once per gallery, with the grid activity, its detail activity and the gallery
 * number n, against the MediaStoreStandIn provider installed before each test. Each test starts
 * the grid through start(), which lays it out so the RecyclerView binds holders, and then acts on
 * a holder: reading its thumbnail, clicking it or building its long-press menu through menu().
 * Menu items are picked by group, 1 for set as wallpaper and 3 for share, via inGroup. The
 * wallpaper tests check the copy under letterDir(), the media scan broadcast and the
 * ACTION_ATTACH_DATA chooser whose data URI carries the provider's row id.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The six gallery grids: thumbnails, tap, long-press menu, share and set as wallpaper. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryGridTest {

   private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

   @ParameterizedRobolectricTestRunner.Parameters(name = "{2}")
   public static Collection<Object[]> galleries() {
      return Arrays.asList(new Object[][] {
            {Gallery128160.class, Gallery128160_Content.class, "128160"},
            {Gallery128161.class, Gallery128161_Content.class, "128161"},
            {Gallery128163.class, Gallery128163_Content.class, "128163"},
            {Gallery128164.class, Gallery128164_Content.class, "128164"},
            {Gallery128165.class, Gallery128165_Content.class, "128165"},
            {Gallery129179.class, Gallery129179_Content.class, "129179"}});
   }

   private final Class<? extends Activity> grid;
   private final Class<? extends Activity> detail;
   private final String n;
   private final Application app = RuntimeEnvironment.getApplication();
   private MediaStoreStandIn media;

   public GalleryGridTest(Class<? extends Activity> grid, Class<? extends Activity> detail, String n) {
      this.grid = grid;
      this.detail = detail;
      this.n = n;
   }

   @Before
   public void registerMediaStore() {
      // A fresh provider per test starts with an empty paths list, so the row ids asserted below
      // begin at 1.
      media = MediaStoreStandIn.install();
   }

   @Test
   public void gridShowsOneDecodedThumbnailPerIndexEntry() throws Exception {
      Activity a = start();
      String[] files = array("photo_index_files");
      RecyclerView rv = a.findViewById(R.id.recycler);
      assertEquals(files.length, rv.getAdapter().getItemCount());
      // One 10-second deadline covers all thumbnails together rather than each one.
      long end = System.currentTimeMillis() + 10000;
      for(int i = 0; i < files.length; ++i) {
         ImageView thumb = holder(a, i).itemView.findViewById(R.id.thumbnail);
         // The thumbnail loads asynchronously: sleeping gives work off the main thread time, and
         // idling the main looper runs what it has posted, until a BitmapDrawable appears or the
         // deadline passes.
         while(!(thumb.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
         }
         Drawable d = thumb.getDrawable();
         assertTrue("thumbnail " + i, d instanceof BitmapDrawable);
         Bitmap shown = ((BitmapDrawable)d).getBitmap();
         try(InputStream in = app.getAssets().open(dir() + files[i])) {
            // Compares pixels with a fresh decode of the index file at the same position, so the
            // grid must show photo_index_files entries in order.
            assertTrue("thumbnail " + i, shown.sameAs(BitmapFactory.decodeStream(in)));
         }
      }
   }

   @Test
   public void tapOpensDetailScreenAtTappedPosition() {
      Activity a = start();
      for(int i = 0; i < array("photo_index_files").length; ++i) {
         holder(a, i).itemView.performClick();
         Intent started = shadowOf(a).getNextStartedActivity();
         assertEquals(detail.getName(), started.getComponent().getClassName());
         // The detail activity gets the tapped adapter position as its index_position extra; -1 is
         // only the default when the extra is absent.
         assertEquals(i, started.getIntExtra("index_position", -1));
      }
   }

   @Test
   public void longPressOffersWallpaperAndShare() {
      Activity a = start();
      ContextMenuBuilder menu = menu(a, 2);
      // Group 1 is the wallpaper item and group 3 the share item; inGroup returns the first item
      // of a group, or null when there is none.
      assertEquals(2, menu.size());
      assertEquals(a.getString(R.string.photo_context_menu_wallpaper), inGroup(menu, 1).getTitle().toString());
      assertEquals(a.getString(R.string.photo_context_menu_share), inGroup(menu, 3).getTitle().toString());
   }

   @Test
   public void shareStartsChooserWithProviderStream() {
      Activity a = start();
      a.onContextItemSelected(inGroup(menu(a, 2), 3));
      Intent chooser = shadowOf(a).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("image/jpeg", send.getType());
      // The stream URI is the provider authority plus the asset directory plus photo_files[2], not
      // the index file used for the thumbnail.
      assertEquals(Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + dir()
            + array("photo_files")[2]), send.getParcelableExtra(Intent.EXTRA_STREAM));
   }

   @Test
   public void setAsWallpaperAsksForStoragePermissionThenGoesOn() {
      Activity a = start();
      a.onContextItemSelected(inGroup(menu(a, 1), 1));
      // Without the permission, choosing the item only requests it, with request code 2, and
      // copies nothing yet.
      assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
      assertArrayEquals(new String[] {WRITE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
      assertFalse(new File(letterDir(), "wallpaper.jpg").exists());

      // where due, the rationale comes first and its OK asks
      Activity b = start();
      // From here the platform reports that a rationale should be shown, so the item shows a
      // dialog and no request is made until its positive button is clicked.
      shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
      b.onContextItemSelected(inGroup(menu(b, 1), 1));
      assertNull(shadowOf(b).getLastRequestedPermission());
      AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(2, shadowOf(b).getLastRequestedPermission().requestCode);
      assertFalse(new File(letterDir(), "wallpaper.jpg").exists());

      // Clearing started activities ensures the chooser checked next was started by the granted
      // result below.
      shadowOf(b).clearNextStartedActivities();
      shadowOf(app).grantPermissions(WRITE);
      // Delivering the granted result with request code 2 carries on with the action chosen before
      // the dialog: the photo at position 1 is copied to wallpaper.jpg.
      b.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
      assertAttachChooser(b);
      assertCopied("wallpaper.jpg", 1);
   }

   @Test
   public void setAsWallpaperCopiesScansAndOffersAttachChooser() {
      shadowOf(app).grantPermissions(WRITE);
      Activity a = start();
      a.onContextItemSelected(inGroup(menu(a, 2), 1));
      // With the permission already held the copy happens at once; the first copy is named
      // wallpaper.jpg.
      File first = assertCopied("wallpaper.jpg", 2);
      // The copy must be announced through a media-scanner broadcast whose data path is the copied
      // file.
      assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && first.getPath().equals(i.getData().getPath())));
      // The first copy is inserted into the empty provider, which numbers it row 1 for paths index
      // 0.
      assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), assertAttachChooser(a));

      // a file the scanner has already listed keeps its row
      media.paths.add(new File(letterDir(), "wallpaper1.jpg").getAbsolutePath());
      // Position 0 now goes to wallpaper1.jpg because wallpaper.jpg exists; that path already sits
      // at index 1 of paths, so query finds row 2, nothing is inserted and paths keeps its two
      // entries.
      a.onContextItemSelected(inGroup(menu(a, 0), 1));
      assertCopied("wallpaper1.jpg", 0);
      assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), assertAttachChooser(a));
      assertEquals(2, media.paths.size());
   }

   @Test
   public void setAsWallpaperWithoutAttachAppUsesFallbackElseWallpaperManager() {
      shadowOf(app).grantPermissions(WRITE);
      // checkActivities(true) makes starting an intent that nothing resolves fail; with the added
      // ResolveInfo, the test expects the screen to start ACTION_SET_WALLPAPER instead of the
      // attach chooser.
      shadowOf(app).checkActivities(true);
      Activity a = start();
      ResolveInfo picker = new ResolveInfo();
      picker.activityInfo = new ActivityInfo();
      picker.activityInfo.packageName = "picker";
      picker.activityInfo.name = "picker.Set";
      picker.activityInfo.applicationInfo = app.getApplicationInfo();
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
      a.onContextItemSelected(inGroup(menu(a, 1), 1));
      assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(a).getNextStartedActivity().getAction());
      // While the picker handles it, the system wallpaper bitmap stays unset.
      assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

      shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), "picker");
      // With the picker removed, no activity starts and the bitmap is set directly through
      // WallpaperManager.
      a.onContextItemSelected(inGroup(menu(a, 1), 1));
      assertNull(shadowOf(a).getNextStartedActivity());
      assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
      // No toast yet: the success message waits for ACTION_WALLPAPER_CHANGED, and the second
      // broadcast below must not add another toast.
      assertNull(ShadowToast.getLatestToast());
      app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(a.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
      app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, ShadowToast.shownToastCount());
   }

   @Test
   public void noWallpaperEntryWhereDeviceDisallowsWallpapers() {
      // Both an unsupported wallpaper and a disallowed one drop group 1 from the menu, while share
      // in group 3 stays.
      shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
      assertNull(inGroup(menu(start(), 0), 1));
      shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(true);
      shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
      ContextMenuBuilder menu = menu(start(), 0);
      assertNull(inGroup(menu, 1));
      assertNotNull(inGroup(menu, 3));
   }

   /**
    * The EmptyFirstPhotoFile shadow makes every photo_files array start with an empty string, so
    * position 0 has no file name: neither share nor wallpaper starts an activity, and the Letter
    * directory is never created.
    */
   @Test
   @Config(shadows = MediaStoreStandIn.EmptyFirstPhotoFile.class)
   public void photoWithEmptyFileEntryIsNeitherSharedNorCopied() {
      shadowOf(app).grantPermissions(WRITE);
      Activity a = start();
      a.onContextItemSelected(inGroup(menu(a, 0), 3));
      a.onContextItemSelected(inGroup(menu(a, 0), 1));
      assertNull(shadowOf(a).getNextStartedActivity());
      assertFalse(letterDir().exists());
   }

   private Activity start() {
      Activity a = Robolectric.buildActivity(grid).setup().get();
      View root = a.getWindow().getDecorView();
      root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      // Laying out the decor view at 480 by 800 lets the RecyclerView create and bind holders;
      // without it findViewHolderForAdapterPosition in holder() returns null.
      root.layout(0, 0, 480, 800);
      return a;
   }

   private RecyclerView.ViewHolder holder(Activity a, int position) {
      RecyclerView.ViewHolder h = ((RecyclerView)a.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
      assertNotNull("holder " + position, h);
      return h;
   }

   private ContextMenuBuilder menu(Activity a, int position) {
      ContextMenuBuilder menu = new ContextMenuBuilder(a);
      // Builds the long-press menu the way the platform does, by letting the item view fill a
      // ContextMenuBuilder.
      holder(a, position).itemView.createContextMenu(menu);
      return menu;
   }

   private String dir() {
      return "Gallery" + n + "/gallery_744537_661729_" + n + "/";
   }

   private String[] array(String name) {
      // Resolves a per-gallery array by name; for example photo_files in gallery 128160 becomes
      // Gallery128160_photo_files.
      return app.getResources().getStringArray(app.getResources().getIdentifier("Gallery" + n + "_" + name, "array", app.getPackageName()));
   }

   /**
    * Checks that the file under letterDir() holds exactly the bytes of photo_files[position]; an
    * IOException, including one from a missing asset, becomes a test failure.
    */
   private File assertCopied(String name, int position) {
      File file = new File(letterDir(), name);
      try(InputStream in = app.getAssets().open(dir() + array("photo_files")[position])) {
         assertTrue(name, file.exists());
         assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
      } catch(java.io.IOException e) {
         throw new AssertionError(e);
      }
      return file;
   }

   /**
    * Takes the next started activity, which must be a chooser wrapping ACTION_ATTACH_DATA on a row
    * of the external images table, and returns that row's URI so callers can check its id.
    */
   private static Uri assertAttachChooser(Activity a) {
      Intent chooser = shadowOf(a).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
      assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
      return attach.getData();
   }
}
