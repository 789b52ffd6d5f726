/*
 * Shows a swipeable pager of photos stored as app assets, one PhotoViewerFragment per entry of
 * three parallel string arrays (file names, titles, captions), and lets the user toggle captions,
 * share the current photo or set it as wallpaper. Setting a wallpaper goes through
 * setWallpaperWithPermission, then setWallpaper. On old platforms the asset is streamed straight
 * to WallpaperManager. Otherwise it is copied into Pictures/Letter, registered in MediaStore and
 * handed to an ATTACH_DATA chooser. The caption state captionsVisible is shared by the activity
 * and every page, and survives recreation under the "CaptionState" key. A receiver registered in
 * onCreate and unregistered in onDestroy reports a completed direct wallpaper set.
 */
package com.elmetec.wallpaper.alphabet;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is also the page-change listener of its own pager, which is how caption state
 * follows the user while swiping.
 */
public class Gallery128161_Content extends AndromoActivity implements
    ViewPager.OnPageChangeListener {

  /**
   * Builds one page per entry of the file-name array and records, by position, a weak reference to
   * the fragment last instantiated there, so caption toggling can reach live pages without keeping
   * them alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Entries are only cleared, never removed, so a lookup may return a reference whose get() is
     * null; readers must handle both that and a missing key.
     */
    Map<Integer, WeakReference<Fragment>> fragmentCache
        = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Clearing after the superclass removes the fragment keeps onOptionsItemSelected from updating
     * a page that is gone.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position,
        Object obj) {
      super.destroyItem(container, position, obj);
      WeakReference<Fragment> ref = fragmentCache.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    /**
     * The count comes from the file-name array alone, so the title and caption arrays must be at
     * least as long, or getItem fails with an index out of range.
     */
    @Override
    public final int getCount() {
      return getResources().getStringArray(
          R.array.Gallery128161_photo_files).length;
    }

    /**
     * The asset path is the fixed gallery folder plus the file name at index i, the same prefix
     * getPhotoPath uses. The fragment receives the current captionsVisible and the shared
     * imageLoader, so both must already be set when the pager first asks for pages.
     */
    @Override
    public final Fragment getItem(int i) {
      final Resources r = getResources();
      if (r != null) {
        final String[] photoFilenames
            = r.getStringArray(R.array.Gallery128161_photo_files);
        final String[] photoTitles
            = r.getStringArray(R.array.Gallery128161_photo_titles);
        final String[] photoCaptions
            = r.getStringArray(R.array.Gallery128161_photo_captions);

        if (photoFilenames != null && photoTitles != null
            && photoCaptions != null) {
          return PhotoViewerFragment.newInstance(
              ("Gallery128161/gallery_744537_661729_128161/" + photoFilenames[i]),
              photoTitles[i], photoCaptions[i], captionsVisible, imageLoader);
        }
      }
      return null;
    }

    /**
     * The superclass returns the fragment already held for this position or creates one through
     * getItem, and the result is cast to PhotoViewerFragment, so getItem must return that type.
     * Any older reference for the position is cleared and replaced.
     */
    @Override
    public final Object instantiateItem(ViewGroup container,
        int position) {
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment frag = (PhotoViewerFragment) obj;
        WeakReference<Fragment> ref = fragmentCache.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragmentCache.put(position, new WeakReference<>(frag));
      }
      return obj;
    }
  }

  /**
   * Fires on every wallpaper change, but shows the success toast only while wallpaperPending is
   * set, then clears the flag so one direct set gives one toast.
   */
  private final class WallpaperChangedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  static {
    // A single ThemeHelper is shared by all instances of the activity; isParentReachable reads it.
    Gallery128161_Content.themeHelper = new ThemeHelper();
  }

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex = -1;
  private static ThemeHelper themeHelper;
  /**
   * When true, onCreate honours an "index_position" extra to choose the starting page.
   */
  private boolean useIntentIndex = true;
  /**
   * Fixed when the activity object is created; it gates the wallpaper menu items and both
   * wallpaper routes.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsDefault = true;
  private final BroadcastReceiver wallpaperChangedReceiver
      = new WallpaperChangedReceiver();
  private boolean wallpaperPending = false;
  /**
   * Only a starting value; onCreate overwrites it from the saved state or captionsDefault before
   * any page is built.
   */
  private boolean captionsVisible = captionsDefault;
  /**
   * Set to 2 before a permission request, matching the case 2 branch of
   * onRequestPermissionsResult.
   */
  private int permissionRequestCode;
  private AsyncImageLoader imageLoader = null;

  /**
   * Copies the selected asset into the shared Pictures/Letter folder and returns a file URI for
   * the copy, or null when the index gives no path. Example for the wallpaper case: asset
   * ".../rose.png" gives prefix "wallpaper" and extension ".png", so the file is wallpaper.png, or
   * wallpaper1.png if that name is taken.
   */
  private Uri copyImageToPictures(int selectedItem, boolean wallpaper) {
    File outputFile = null;
    String imagePath = getPhotoPath(selectedItem);

    if (imagePath != "") {
      Uri imageUri = Uri.parse(imagePath);

      if (imageUri != null) {
        // For a relative asset path the last segment is the bare file name, such as "rose.png".
        String imageFileName = imageUri.getLastPathSegment();
        String picturePrefix = imageFileName;
        // Takes the extension from the last dot. For "a.png" it is ".png"; a name with no dot
        // gets ".jpg".
        String pictureExt = imageFileName.lastIndexOf(".") < 0 ? ".jpg" : imageFileName.substring(imageFileName.lastIndexOf("."));

        // Copies made for a wallpaper always use the prefix "wallpaper" and keep the asset's
        // extension when there is one.
        if (wallpaper) {
          final String wpPrefix = "wallpaper";
          if (imageFileName != null && !"".equals(imageFileName)) {
            pictureExt = imageFileName.lastIndexOf(".") < 0 ? ".jpg" : imageFileName.substring(imageFileName.lastIndexOf("."));
            picturePrefix = wpPrefix;
          } else {
            picturePrefix = wpPrefix;
            pictureExt = ".jpg";
          }
        } else if (imageFileName == null || "".equals(imageFileName)) {
          picturePrefix = "image";
          pictureExt = ".jpg";
        }

        File picturesDir;
        // From FROYO on, the public Pictures directory is used; earlier builds compose the same
        // layout by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesDir =
              new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Letter");
        } else {
          picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator
              + "Pictures" + File.separator + "Letter");
        }
        // The mkdirs result is not checked; if the folder cannot be made, opening the output
        // stream throws and the catch below handles it.
        if (!picturesDir.exists()) {
          picturesDir.mkdirs();
        }
        String path = picturesDir.getAbsolutePath();
        if (path != null) {
          path = uniqueFilePath(path, picturePrefix, pictureExt);
        }

        Uri pictureUri;
        if (path != null) {
          pictureUri = Uri.parse(path);
          if (pictureUri != null) {
            outputFile = new File(pictureUri.getPath());
          }
        } else {
          pictureUri = null;
        }

        if (outputFile != null) {
          try {
            // AssetManager.openFd throws for assets stored compressed in the package, and that
            // also lands in the catch that deletes the partial file.
            copyAssetToFile(getResources().getAssets().openFd(imagePath),
                outputFile);
            // The media-scanner broadcast asks the system to index the new file so gallery and
            // wallpaper apps can find it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                pictureUri));
          } catch (IOException ex) {
            ex.printStackTrace();
            outputFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        // The URI is returned whether or not the copy succeeded; setWallpaper checks that the file
        // exists before inserting it into MediaStore.
        return pictureUri;
      }
    }
    return null;
  }

  private static String uniqueFilePath(String dirLocation, String filePrefix,
      String fileExt) {
    String outputFileName;
    outputFileName = filePrefix + fileExt;
    File outFile = new File(dirLocation, outputFileName);
    String uniqueFileName = outputFileName;
    int fileCount = 0;
    // Append a counter until the name is free.
    while (outFile.exists()) {
      ++fileCount;
      uniqueFileName = filePrefix + fileCount + fileExt;
      outFile = new File(dirLocation, uniqueFileName);
    }
    return "file://" + dirLocation + File.separator + uniqueFileName;
  }

  /**
   * Writing the copy to shared storage needs WRITE_EXTERNAL_STORAGE. When it is granted, the
   * wallpaper is set at once. Otherwise a request goes out with code 2, and
   * onRequestPermissionsResult finishes the work.
   */
  private void setWallpaperWithPermission() {
    int result;
    // Stored in the field because the dialog's button callback reads it later, after this method
    // has returned.
    permissionRequestCode = 2;
    result
        = ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (result != PackageManager.PERMISSION_GRANTED) {
      // The rationale check is true after an earlier denial, so the user first sees an
      // explanation, and the request goes out only from its OK button.
      if (ActivityCompat.shouldShowRequestPermissionRationale
          (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(
            R.string.file_save_permission_request))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                 @Override
                 public final void onClick(DialogInterface dialogInterface, int i) {
                   switch (i) {
                     case DialogInterface.BUTTON_POSITIVE:
                       ActivityCompat.requestPermissions(Gallery128161_Content.this,
                           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           permissionRequestCode);
                       break;

                     case DialogInterface.BUTTON_NEGATIVE:
                       break;

                     default:
                       break;
                   }
                 }
               }
            ).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
               @Override
               public final void onClick(DialogInterface dialogInterface, int i) {
                 switch (i) {
                   case DialogInterface.BUTTON_POSITIVE:
                     ActivityCompat.requestPermissions(Gallery128161_Content.this,
                         new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                         permissionRequestCode);
                     break;

                   case DialogInterface.BUTTON_NEGATIVE:
                     break;

                   default:
                     break;
                 }
               }
            }
            ).create().show();
      } else {
        // The literal 2 equals permissionRequestCode, so the result still reaches the case 2
        // branch.
        ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      // With the permission already held, the current page is set at once with no request round
      // trip.
      setWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Looks up the page's fragment through the adapter, which returns the existing one or creates
   * it. The bounds check skips positions outside the adapter, such as position + 1 on the last
   * page during onPageScrolled. force is passed to the fragment unchanged.
   */
  private void updateFragmentCaptions(int position, boolean showCaptions,
      boolean force) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(showCaptions, force);
      }
    }
  }

  /**
   * Streams the asset to the file in 8 KB chunks until read returns -1. Both streams are closed in
   * finally, input first, and any IOException is logged and rethrown so the caller can delete the
   * partial file and report failure.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile)
      throws IOException {
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;
    try {
      byte[] buffer = new byte[8192];
      int read;

      bis = new BufferedInputStream(afd.createInputStream());
      bos = new BufferedOutputStream(new FileOutputStream(outputFile));
      while ((read = bis.read(buffer)) != -1) {
        bos.write(buffer, 0, read);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      try {
        if (bis != null) {
          bis.close();
        }
        if (bos != null) {
          bos.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  /**
   * Returns null when sharing is off or the index has no photo; otherwise it returns a chooser
   * around an ACTION_SEND whose stream URI is the provider authority followed by the asset path.
   * The MIME type is always image/jpeg, whatever the file extension.
   */
  private Intent createShareIntent(int selectedItem) {
    Intent resultIntent = null;
    if (shareEnabled) {
      Intent shareIntent = null;
      if (shareEnabled) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        String imagePath = getPhotoPath(selectedItem);
        if (imagePath != "") {
          shareIntent.putExtra(Intent.EXTRA_STREAM,
              Uri.parse((("content://" + "com.elmetec.wallpaper.alphabet.provider.FileAssetProvider")
                  + "/") + imagePath));
        } else {
          shareIntent = null;
        }
      }
      if (shareIntent != null) {
        resultIntent
            = Intent.createChooser(shareIntent, getString(R.string.share_using));

      }
    }
    return resultIntent;
  }

  /**
   * Returns "" for an index outside the file-name array or an empty name, so callers compare
   * against "" to skip work. Example: index 5 with five names gives "".
   */
  private String getPhotoPath(int selectedItem) {
    String resultPath = "";
    final Resources r = getResources();
    final String[] photoFilenames
        = r.getStringArray(R.array.Gallery128161_photo_files);
    boolean validIndex = (selectedItem >= 0 && selectedItem < photoFilenames
        .length) && !"".equals(photoFilenames[selectedItem]);
    if (validIndex) {
      resultPath = "Gallery128161/gallery_744537_661729_128161/" +
          (photoFilenames[selectedItem]);
    }
    return resultPath;
  }

  /**
   * Uses one of two routes depending on platform and helper preference, and returns quietly when
   * the index has no photo.
   */
  private void setWallpaper(int selectedItem) {
    if (wallpaperEnabled) {
      InputStream is;
      // Older platforms set the wallpaper directly from the asset stream.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
          && !SetWallpaperHelper.prefersChooser()) {
        String imagePath = getPhotoPath(selectedItem);
        if (imagePath != "") {
          try {
            wallpaperPending = true;
            is = getResources().getAssets().open(imagePath);
            try {
              WallpaperManager.getInstance(this).setStream(is);
            } finally {
              is.close();
            }
            getActivityTitleForAnalytics();
            return;
          } catch (IOException ex) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
            return;
          }
        }
        return;
      }
      // On the chooser route the image is first copied to shared storage, because the receiving
      // app needs a MediaStore content URI rather than an asset.
      if (wallpaperEnabled) {
        String imagePath = getPhotoPath(selectedItem);
        if (imagePath != "") {
          Uri pictureUri = copyImageToPictures(selectedItem, wallpaperEnabled);
          File pictureFile = new File(pictureUri.getPath());
          String pictureAbsPath = pictureFile.getAbsolutePath();
          Uri wallpaperUri = null;
          // Looks for an existing MediaStore row whose _data equals the copy's absolute path and
          // reuses its id. When there is none and the file exists, a new row holding only _data is
          // inserted.
          Cursor cur = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{"_id"}, "_data=? ",
              new String[]{pictureAbsPath}, null);
          if (cur != null && cur.moveToFirst()) {
            int imageId = cur.getInt(cur.getColumnIndex("_id"));
            wallpaperUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(imageId));
          } else if (pictureFile.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", pictureAbsPath);
            wallpaperUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cur != null) {
            cur.close();
          }
          if (wallpaperUri != null) {
            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
            wallpaperIntent.putExtra("mimeType", "image/*");
            // The grant flags let whichever app the user picks read the content URI.
            // wallpaperPending is not raised on this route, so the receiver shows no toast for it.
            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent attachDataIntent = Intent.createChooser(
                wallpaperIntent, getString(R.string.set_as_chooser_title));
            attachDataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
              startActivity(attachDataIntent);
            } catch (ActivityNotFoundException ex) {
              if (SetWallpaperHelper.hasFallback()) SetWallpaperHelper.startFallback(this);
              else {
                try {
                  if (imagePath != "") {
                    try {
                      wallpaperPending = true;
                      is = getResources().getAssets().open(imagePath);
                      try {
                        WallpaperManager.getInstance(this).setStream(is);
                      } finally {
                        is.close();
                      }
                      getActivityTitleForAnalytics();
                      return;
                    } catch (IOException exio) {
                      wallpaperPending = false;
                      Toast.makeText(this,
                          R.string.failed_to_set_wallpaper,
                          Toast.LENGTH_LONG).show();
                      return;
                    }
                  }
                } catch (NullPointerException exnp) {
                  return;
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * While swiping, the current page and the one sliding in both get the current caption state,
   * without forcing.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    updateFragmentCaptions(position, captionsVisible, false);
    updateFragmentCaptions(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position) {
    pager.pendingItem = null;
    updateFragmentCaptions(position, captionsVisible, false);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery128161_activity_title);
  }

  /**
   * Swaps each unpinned detail style for its pinned counterpart; any other style id is returned
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  /**
   * The parent screen is reachable only when the theme helper reports the "material" theme.
   */
  @Override
  protected boolean isParentReachable() {
    return themeHelper.hasTheme(this, "material");
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares the
   * current page. Group 2 is consumed without action, and any other group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {

    boolean returnValue = false;
    int selectedItem = pager.getCurrentItem();
    if (selectedItem != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) {
            setWallpaperWithPermission();
          }
          returnValue = true;
          break;
        case 3:
          if (shareEnabled) {
            Intent shareIntent = createShareIntent(selectedItem);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          returnValue = true;
          break;
        case 2:
          returnValue = true;
          break;
        default:
          returnValue = super.onContextItemSelected(item);
          break;
      }
    } else {
      returnValue = super.onContextItemSelected(item);
    }
    return returnValue;
  }

  /**
   * Order matters here: captionsVisible and imageLoader are both set before setAdapter, because
   * the adapter's getItem passes them to each new page.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery128161_activity_title);

    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsDefault;
    }
    imageLoader = AsyncImageLoader.create(this);
    IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered for the whole life of the activity; onDestroy unregisters it.
    registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);
    // 16 dp converted to pixels for the current screen, such as 32 px at density 2.0.
    final int pageMargin
        = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    // A valid "index_position" extra opens that page without animation; a missing extra or -1
    // keeps page 0.
    if (useIntentIndex) {
      Bundle extras = getIntent().getExtras();
      int pos = -1;
      if (extras != null) {
        pos = extras.getInt("index_position", -1);
      }
      if (pos != -1) {
        pager.setCurrentItem(pos, false);
      }
    }

    LinearLayout layoutContentAd = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, layoutContentAd, AdUnits.AdUnitIds.CONTENT);

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
    super.onCreateContextMenu(menu, view, contextMenuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * The captions item is removed when captionsDefault is false, and the wallpaper item when
   * wallpapers are disabled. The share action is added in code under R.id.share, the id
   * onOptionsItemSelected handles.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Pairs with the registration in onCreate, so the receiver does not outlive the activity.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangedReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = true;
    switch (item.getItemId()) {
      // Flips the shared state, forces the current page to update, then updates every other live
      // cached fragment without forcing. Cleared or missing references are skipped, and pages
      // built later pick up captionsVisible in getItem.
      case R.id.captions:
        captionsVisible = !captionsVisible;
        final int currentIndex = pager.getCurrentItem();
        updateFragmentCaptions(currentIndex, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
          WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
          PhotoViewerFragment frag = (PhotoViewerFragment) (ref != null ? ref.get() : null);
          if (i != currentIndex && frag != null) {
            frag.setCaptionVisible(captionsVisible, false);
          }
        }
        break;
      case R.id.set_as_wallpaper:
        setWallpaperWithPermission();
        break;
      case R.id.share:
        // createShareIntent returns null for an empty file name, and then nothing is shared.
        Intent shareIntent = createShareIntent(pager.getCurrentItem());
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
        break;
      default:
        returnValue = super.onOptionsItemSelected(item);
    }
    return returnValue;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Request code 2 comes from setWallpaperWithPermission; every other code goes to the superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        // Any result other than a grant for the first permission counts as a denial, and nothing
        // further happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaper(pager.getCurrentItem());
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * Reads the same key onSaveInstanceState writes, defaulting to visible when it is absent.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * The saved caption state is read back by both onCreate and onRestoreInstanceState.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so this
   * layout must provide views of those types.
   */
  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }
}
