/*
 * Shows a gallery's photos one per page in a swipeable pager, with options to toggle captions,
 * share a photo or set it as the wallpaper. Each page is a PhotoViewerFragment built from three
 * parallel string arrays: file names, titles and captions. The activity keeps one caption flag,
 * saves it across recreation and pushes it to live fragments through the adapter's map of weak
 * references. Sharing sends a content URI for the asset. Setting the wallpaper first checks the
 * storage permission, then either streams the asset into WallpaperManager or copies it to the
 * public Pictures folder and offers an "attach data" chooser. A receiver registered in onCreate
 * and unregistered in onDestroy shows a success toast while a direct wallpaper write is pending.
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
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery129179_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances; isParentReachable uses it to check the current theme.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    int startIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Starts as the negation of WallpaperSupport.isWallpaperDisabled(), so the wallpaper menu entries and
     * actions are enabled only when that check returns false.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 by ensureStoragePermission; the rationale dialog passes it to requestPermissions,
     * and onRequestPermissionsResult acts on request code 2.
     */
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared if that write throws
     * IOException; the receiver shows its toast and clears it only while it is true.
     */
    private boolean wallpaperPending = false;
    /**
     * This is only an initial value; onCreate always overwrites it from the saved state or from
     * captionsEnabled.
     */
    private boolean captionsShown = this.captionsEnabled;
    /**
     * Created in onCreate and handed to every fragment that getItem builds.
     */
    private AsyncImageLoader imageLoader = null;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED; a broadcast that arrives while no write is pending is
     * ignored.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery129179_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery129179_Content.this.wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to the fragment last instantiated there. References are weak, so
         * the map does not keep discarded fragments from being garbage collected;
         * onOptionsItemSelected reads it to reach live pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the three arrays at the same index, so titles and captions must be at least as
         * long as photo_files, which sets getCount. The file name gets the gallery folder prefix,
         * so "a.jpg" becomes "Gallery129179/gallery_744537_661729_129179/a.jpg". The current
         * captionsShown is passed in, so pages created later match the toggle.
         */
        public final Fragment getItem(int position) {
            Resources res = Gallery129179_Content.this.getResources();
            if (res != null) {
                String[] photoAssets = res.getStringArray(R.array.Gallery129179_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery129179_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery129179_photo_captions);
                if (!(photoAssets == null || titles == null || captions == null)) {
                    return PhotoViewerFragment.newInstance("Gallery129179/gallery_744537_661729_129179/" + photoAssets[position], titles[position], captions[position], Gallery129179_Content.this.captionsShown, Gallery129179_Content.this.imageLoader);
                }
            }
            return null;
        }

        /**
         * The array is read again on every call rather than cached.
         */
        public final int getCount() {
            return Gallery129179_Content.this.getResources().getStringArray(R.array.Gallery129179_photo_files).length;
        }

        /**
         * The cast assumes every page is a PhotoViewerFragment. Any earlier reference for the
         * position is cleared before the new one is stored, so the map holds at most one live
         * entry per position. updateCaptionAt also calls this to fetch a page's fragment.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> oldFragmentRef = this.fragmentRefs.get(position);
                if (oldFragmentRef != null) {
                    oldFragmentRef.clear();
                }
                this.fragmentRefs.put(position, new WeakReference(fragment));
            }
            return result;
        }

        /**
         * The key stays in the map, but its reference is cleared, so later lookups get null from
         * get().
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While a page is being dragged, it and the next page are both on screen, so both get the
     * current caption state; preferences are not saved here.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateCaptionAt(position, this.captionsShown, false);
        updateCaptionAt(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Cleared on every page selection; the meaning of field pendingItem depends on PhotoViewPager.
        this.pager.pendingItem = null;
        updateCaptionAt(position, this.captionsShown, false);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Title and type are reported for analytics; the type is always "Photo".
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129179_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The Up/parent navigation is reachable only when the "material" theme is active.
     */
    protected boolean isParentReachable() {
        return themeHelper.hasTheme(this, "material");
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Turns the unpinned detail styles into their pinned versions: UnpinnedNoImage becomes
     * PinnedNoImage, and UnpinnedWithBackgroundImage becomes PinnedWithBackgroundImage. Any other
     * style is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery129179_activity_title);
        // Restoring the caption flag before the adapter is created means the first fragments are
        // built with the right visibility. A saved state without the key gives true.
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabled;
        }
        this.imageLoader = AsyncImageLoader.create(this);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(this.wallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16dp converted to pixels; at density 2.0 that is 32 px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter is set before setCurrentItem below, so the jump has pages to move to.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            int index;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // For example, index_position 3 opens the fourth photo with no scroll animation. A
                // missing extra or -1 leaves the pager on the first page.
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnits.AdUnitIds.CONTENT);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key "CaptionState" must match the one read in onCreate and
            // onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsShown);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The flag is set before super restores view state. A missing key gives true, as in
            // onCreate.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Items are told apart by group id: 1 is wallpaper and 3 is share. The item ids are all 0, so
     * onContextItemSelected switches on the group.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        int currentPosition = this.pager.getCurrentItem();
        if (currentPosition == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                // The flag is checked again because the item could have been added before the flag
                // changed; the permission flow leads on to setWallpaperFromPhoto.
                if (this.wallpaperEnabled) {
                    ensureStoragePermission();
                }
                return true;
            // onCreateContextMenu adds no group-2 item; such an item is consumed with no action.
            case 2:
                return true;
            case 3:
                if (this.shareEnabled) {
                    Intent share = createShareIntent(currentPosition);
                    if (share != null) {
                        startActivity(share);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items whose feature flag is off are removed from the inflated menu, so
        // onOptionsItemSelected sees only enabled entries.
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code after inflation, so this runs even when the inflated
            // menu also defines R.id.share.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the visible page saves its preference (savePreferences true); the other live
            // pages are updated without saving. For example, with pages 1, 2 and 3 alive and page
            // 2 current, page 2 goes through updateCaptionAt, pages 1 and 3 go through their weak
            // references, and pages whose reference is gone are skipped until getItem rebuilds
            // them with the new flag.
            case R.id.captions:
                this.captionsShown = !this.captionsShown;
                int currentPosition = this.pager.getCurrentItem();
                updateCaptionAt(currentPosition, this.captionsShown, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (!(i == currentPosition || fragment == null)) {
                        fragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                return true;
            case R.id.share:
                // createShareIntent returns null when sharing is disabled or the file name is empty.
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            // No wallpaperEnabled check is needed here because onCreateOptionsMenu removes this
            // item when wallpaper is off; setWallpaperFromPhoto checks the flag again.
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperChangedReceiver);
    }

    /**
     * There are three outcomes. If the permission is already granted, the wallpaper is set at
     * once. If a rationale should be shown, a dialog appears and only OK sends the request.
     * Otherwise the request is sent directly. A request's answer comes back through
     * onRequestPermissionsResult with code 2.
     */
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        // When the permission is already granted, the wallpaper is set at once without any
        // request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String explanation = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129179_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Gallery129179_Content.this.permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(explanation).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        setWallpaperFromPhoto(this.pager.getCurrentItem());
    }

    /**
     * The page used is the one current when the result arrives, not when the request was made.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled. The wallpaper is set only
                // on an explicit grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromPhoto(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Out-of-range indices are ignored, so onPageScrolled can pass position + 1 on the last page.
     * Going through instantiateItem also refreshes the weak-reference entry for that index.
     */
    private void updateCaptionAt(int index, boolean visible, boolean savePreferences) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, savePreferences);
            }
        }
    }

    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + assetPath));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    private String getPhotoAssetPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery129179_photo_files);
        // An empty string marks a position outside the array or an empty file-name entry; callers
        // test for it before using the path.
        if (position < 0 || position >= files.length || "".equals(files[position])) {
            return "";
        }
        return "Gallery129179/gallery_744537_661729_129179/" + files[position];
    }

    /**
     * There are two routes. Before Gingerbread, when SetWallpaperHelper does not prefer a chooser,
     * the asset stream goes straight to WallpaperManager. Otherwise the photo is copied to public
     * storage, a MediaStore URI is found or created for it, and an ACTION_ATTACH_DATA chooser is
     * started. If no activity handles that chooser, the code uses SetWallpaperHelper's fallback
     * or, failing that, the direct stream write.
     */
    private void setWallpaperFromPhoto(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.prefersChooser()) {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream, so the resulting wallpaper broadcast finds it true
                        // and shows the success toast.
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    Uri imageUri = null;
                    // Passing true makes copyPhotoToStorage name the copy "wallpaper" plus the
                    // photo's extension.
                    Uri uri = copyPhotoToStorage(position, this.wallpaperEnabled);
                    File newImageFile = new File(uri.getPath());
                    String imagePath = newImageFile.getAbsolutePath();
                    // Looks up an existing MediaStore row by its absolute file path, for example
                    // ".../Pictures/Letter/wallpaper.jpg", and reads only the _id column.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{imagePath}, null);
                    if (c != null && c.moveToFirst()) {
                        int imageId = c.getInt(c.getColumnIndex("_id"));
                        // A found id n gives EXTERNAL_CONTENT_URI with "/n" appended.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if (newImageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", imagePath);
                        // With no row found, a new one is inserted only if the copied file is on
                        // disk; if neither applies, imageUri stays null and nothing is launched.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed after both lookup branches, whether or not a row was
                    // found.
                    if (c != null) {
                        c.close();
                    }
                    if (imageUri != null) {
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(imageUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // Grants the receiving app read and write access to the content URI.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app run in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e2) {
                            // This is reached when no activity can handle the chooser.
                            if (SetWallpaperHelper.hasFallback()) {
                                SetWallpaperHelper.startFallback(this);
                            } else {
                                try {
                                    if (photoAssetPath != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoAssetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e3) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e4) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyPhotoToStorage(int position, boolean isWallpaper) {
        File newImageFile = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath == "") {
            return null;
        }
        // The asset path is parsed as a URI only to take its last path segment, the bare file
        // name.
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) {
            return null;
        }
        String fileName = assetUri.getLastPathSegment();
        // A file name with no "." gets ".jpg". This runs before the null and empty checks below.
        String pathExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
        if (isWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                pathExtension = ".jpg";
            } else {
                pathExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            pathExtension = ".jpg";
        }
        File imageDirectory;
        // From Froyo on, the public Pictures directory comes from the platform; earlier versions
        // build the same path from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Letter");
        } else {
            imageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Letter");
        }
        if (!imageDirectory.exists()) {
            // The result of mkdirs is ignored; if creation fails, the copy later fails with an
            // IOException, which is reported.
            imageDirectory.mkdirs();
        }
        String filePath = imageDirectory.getAbsolutePath();
        if (filePath != null) {
            filePath = uniqueFilePath(filePath, fileName, pathExtension);
        }
        Uri newFileUri = null;
        if (filePath != null) {
            newFileUri = Uri.parse(filePath);
            if (newFileUri != null) {
                newImageFile = new File(newFileUri.getPath());
            }
        }
        if (newImageFile != null) {
            try {
                // The URI is still returned when this copy fails; the failed copy is removed, so
                // callers get a path to a missing file.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), newImageFile);
                // The media scanner broadcast makes the new file visible to other apps' image
                // listings.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
            } catch (IOException e) {
                e.printStackTrace();
                newImageFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return newFileUri;
    }

    private static String uniqueFilePath(String destDirectory, String originalFileName, String extension) {
        String newFileName = originalFileName + extension;
        File newFile = new File(destDirectory, newFileName);
        int count = 0;
        while (newFile.exists()) {
            count++;
            newFileName = originalFileName + count + extension;
            newFile = new File(destDirectory, newFileName);
        }
        return "file://" + destDirectory + File.separator + newFileName;
    }

    /**
     * Copies through an 8192-byte buffer until read returns -1, writing only the n bytes read each
     * time. Both streams are closed in finally, input first. Any IOException is printed and
     * rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buf = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int n = is.read(buf);
                if (n == -1) {
                    break;
                }
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
