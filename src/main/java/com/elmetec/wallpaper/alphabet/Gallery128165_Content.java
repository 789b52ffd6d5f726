/*
 * Shows a swipeable pager of photos that ship as app assets, with per-photo captions, sharing and
 * a set-as-wallpaper action. File names, titles and captions come from three parallel string
 * arrays indexed by pager position. The adapter builds one PhotoViewerFragment per position and
 * keeps weak references, so caption changes can reach pages that are already alive. The
 * captionsVisible flag is shared state: the options menu toggles it, it is saved under
 * "CaptionState", and it is reapplied to pages as the pager moves. Setting a wallpaper first
 * secures the external-storage write permission, then either streams the asset to WallpaperManager
 * or copies it to the Pictures folder and offers a chooser.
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
import android.view.MenuInflater;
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

public class Gallery128165_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate; the caption toggle reads its fragments map to reach every live page.
     */
    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager pager;
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    int pendingPosition = -1;

    /**
     * Set to 2 before every request so that the result comes back to case 2 of
     * onRequestPermissionsResult, which resumes the wallpaper action.
     */
    private int permissionRequestCode;

    private boolean restoreIndexEnabled = true;
    /**
     * When WallpaperSupport reports no support, both menus omit the wallpaper entries and
     * setWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a stream is handed to WallpaperManager and reset on an IOException or
     * after the receiver shows its toast, so the toast follows only a wallpaper set directly here.
     */
    private boolean wallpaperPending = false;
    /**
     * This initial value is always overwritten in onCreate, from saved state when there is some.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Created once in onCreate and passed to every fragment that getItem builds, so it must exist
     * before the adapter makes its first page.
     */
    private AsyncImageLoader imageLoader = null;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pushes the current caption state, without animation, to pages position and position + 1;
     * when position is the last page, position + 1 is dropped by the range check in
     * updateFragmentCaption.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    /**
     * Clears the pager's pendingItem before re-syncing the caption of the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        pager.pendingItem = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    @Override
    protected  boolean isParentReachable() {
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery128165_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart and passes any other style through
     * unchanged, e.g. UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overrides = super.getDetailOverridesResId();

        if (overrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overrides == R.style.DetailOverrides_UnpinnedNoImage) {
            overrides = R.style.DetailOverrides_PinnedNoImage;
        }

        return overrides;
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

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: 1 sets the wallpaper, 3 shares,
     * and 2 is consumed with no action; any other group goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int position = pager.getCurrentItem();

        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }

                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        final Intent intent = createShareIntent(position);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            // A matched group reports handled even when its feature flag is off and nothing ran.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Caption state is restored and the loader created before the adapter is attached, because
     * getItem reads both when it builds the first pages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery128165_activity_title);

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        imageLoader = AsyncImageLoader.create(this);

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current screen, e.g. 32 px at a display density of 2.0.
        final int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The launching intent may name a starting page in "index_position"; with no extras or a
        // value of -1 the pager stays at its default page.
        if (restoreIndexEnabled) {
            int initialPosition = -1;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                initialPosition = extras.getInt("index_position", -1);
            }

            if (initialPosition != -1) {
                pager.setCurrentItem(initialPosition, false);
            }
        }

        final LinearLayout adFrame = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adFrame, AdUnits.AdUnitIds.CONTENT);
    }

    /**
     * Group ids 1 and 3 here must match the cases in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions item exists only while captions are on by default; the wallpaper item
            // is removed when wallpapers are unsupported.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem share = null;

            // The share item is added in code with R.id.share so that onOptionsItemSelected routes
            // it to createShareIntent.
            share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Flips the shared flag; the current page animates the change and other live pages
            // switch at once, while pages not yet built pick it up from getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;

                int position = pager.getCurrentItem();

                updateFragmentCaption(position, captionsVisible, true);

                // A position may have no entry or a cleared reference after destroyItem, so
                // fragment can be null and is skipped.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(Integer.valueOf(i));
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(weakRef != null ? weakRef.get() : null);

                    if (i != position && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                handled = true;
                break;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                handled = true;
                break;
            case R.id.share:
                final Intent intent = createShareIntent(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches permissionRequestCode; an empty result array means the request was cancelled
            // and nothing happens. The page used is the one current when the result arrives.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted, so the wallpaper action stopped in
                    // setWallpaperWithPermission continues for the current page.
                    setWallpaper(pager.getCurrentItem());

                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the flag back before delegating to super, using the same key and default of true
        // as onCreate.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Stored under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows the success toast only while wallpaperPending is set and then clears it, so one direct
     * set gives at most one toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                final String message = getString(R.string.wallpaper_set_successfully);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a position to a weak reference to its fragment; instantiateItem replaces an entry,
         * destroyItem only clears it, and keys are never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager mgr) {
            super(mgr);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference so the caption loop no longer reaches a page the pager has let
            // go.
            final WeakReference<Fragment> weakRef = fragments.get(Integer.valueOf(position));

            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the files array; titles and captions must be at
            // least as long, since getItem indexes all three by the same position.
            return getResources().getStringArray(R.array.Gallery128165_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment result = null;
            Resources resources = getResources();

            if (resources != null) {
                // The three arrays are parallel: index n holds the file, title and caption of page
                // n.
                final String[] files = resources.getStringArray(R.array.Gallery128165_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery128165_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery128165_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // This folder prefix must match the one in getPhotoPath, which the share and
                    // wallpaper paths use.
                    final String file = "Gallery128165/gallery_744537_661729_128165/" + files[position];
                    // The fragment gets the caption state current at build time, which keeps newly
                    // built pages in step with the toggle.
                    result = PhotoViewerFragment.newInstance(file, titles[position], captions[position], captionsVisible, imageLoader);
                }
            }

            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super returns the fragment it already holds for this position or builds one through
            // getItem; the cast assumes every page is a PhotoViewerFragment.
            final Object result = super.instantiateItem(container, position);

            if (result != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment)result;

                // Any older reference for this position is cleared and replaced, so the map holds
                // only the fragment that was last instantiated.
                final WeakReference<Fragment> weakRef = fragments.get(Integer.valueOf(position));

                if (weakRef != null) {
                    weakRef.clear();
                }

                fragments.put(Integer.valueOf(position), new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }

    /**
     * Three paths: permission held, go straight to setWallpaper; a rationale is due, show a dialog
     * first; otherwise request directly. A granted request resumes in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed in a dialog and request it
                // again when the positive button is pressed.
                final String rationale = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery128165_Content.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                // The same listener is handed twice in the chain; its switch tells the buttons
                // apart, and only the positive button requests the permission.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

            } else {
                // Permission has not been granted and must be requested.
                // Request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0 to count minus 1 are ignored; e.g. with 5 photos, position 5 does
     * nothing. instantiateItem may build the fragment, which also refreshes the weak-reference
     * map.
     */
    private void updateFragmentCaption(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);

            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    private Uri saveImageToGallery(int position, boolean isWallpaper) {
        File file = null;
        Uri fileUri = null;
        final String urlPath = getPhotoPath(position);

        if (urlPath != "") {
            final Uri fileUrl = Uri.parse(urlPath);

            if (fileUrl != null) {
                String fileName = fileUrl.getLastPathSegment();
                // For an asset "a.png", fileExt becomes ".png", and with isWallpaper the target
                // name is wallpaper.png. A name with no dot gets ".jpg".
                String fileExt = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File dir;
                // Newer systems use the public Pictures directory, older ones a Pictures path
                // built under external storage root; both end in a Letter subfolder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Letter");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Letter");
                }

                // Creates the folder tree on the first save.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String filePathUri = dir.getAbsolutePath();

                if (filePathUri != null) {
                    // Returns a name that does not clash with an existing file, e.g.
                    // wallpaper1.png when wallpaper.png exists.
                    filePathUri = uniqueFileUrl(filePathUri, fileName, fileExt);
                }

                if (filePathUri != null) {
                    fileUri = Uri.parse(filePathUri);

                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(urlPath), file);

                        // Asks the media scanner to index the new file so that gallery apps can
                        // see it.
                        final Intent mediaRefreshIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaRefreshIntent);
                    } catch (IOException iex) {
                        iex.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return fileUri;
    }

    private static String uniqueFileUrl(String filePath, String fileName, String fileExt) {
        String result;

        String fileNameToTest = fileName + fileExt;
        File file = new File(filePath, fileNameToTest);

        int i = 0;

        while (file.exists()) {
            ++i;
            fileNameToTest = fileName + i + fileExt;
            file = new File(filePath, fileNameToTest);
        }

        result = "file://" + filePath + File.separator + fileNameToTest;

        return result;
    }

    /**
     * Streams the asset to dst in 8192-byte chunks until read returns -1. An IOException is
     * printed and rethrown, and the finally block closes input before output.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            final byte[] buffer = new byte[8192];
            int read;

            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dst));

            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } catch (IOException iex) {
            iex.printStackTrace();
            throw iex;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException iex) {
                iex.printStackTrace();
                throw iex;
            }
        }
    }

    /**
     * Builds an image/jpeg send intent whose stream is a content URI under the FileAssetProvider
     * authority with the asset path appended, wrapped in a chooser. Returns null when sharing is
     * off or the position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String filePath = getPhotoPath(position);

                if (filePath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + filePath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }

            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Returns the asset path for a position, or "" when the position is out of range or the file
     * entry is empty; callers treat "" as no photo.
     */
    private String getPhotoPath(int position) {
        String result = "";

        final String[] files = getResources().getStringArray(R.array.Gallery128165_photo_files);

        if (position >= 0 && position < files.length && !"".equals(files[position])) {
            result = "Gallery128165/gallery_744537_661729_128165/" + files[position];
        }

        return result;
    }

    /**
     * On systems below Gingerbread without chooser support the asset is streamed straight to
     * WallpaperManager. Otherwise a copy is saved, matched to or added as a media store row, and
     * offered through an attach-data chooser, with a picker or a direct stream as fallbacks.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.prefersChooser()){
                final String filePath = getPhotoPath(position);

                if (filePath != "") {
                    InputStream inputStream;
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // finds the flag and shows the toast.
                        wallpaperPending = true;

                        inputStream = getResources().getAssets().open(filePath);
                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException iex) {
                        // Reset on failure so a later wallpaper change does not produce a false
                        // success toast.
                        wallpaperPending = false;

                        final String message = getString(R.string.failed_to_set_wallpaper);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                final String filePath = getPhotoPath(position);

                if (filePath != "") {
                    // Passing wallpaperEnabled, which is true here, makes the saved copy take the
                    // "wallpaper" name.
                    final Uri fileUri = saveImageToGallery(position, wallpaperEnabled);
                    final File file = new File(fileUri.getPath());

                    final String absolutePath = file.getAbsolutePath();
                    final String[] projection = { MediaStore.Images.Media._ID };
                    Uri contentUri = null;

                    // Check if the file is already in the media store.
                    final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, MediaStore.MediaColumns.DATA + "=? ",
                            new String[] { absolutePath }, null);
                    // A row whose DATA column equals the copy's absolute path is reused by its id;
                    // otherwise a new row is inserted if the file exists on disk.
                    if (cursor != null && cursor.moveToFirst()) {
                        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        // Create a new row in the content provider for the file.
                        final ContentValues values = new ContentValues();
                        // The new row carries only the file path in DATA.
                        values.put(MediaStore.MediaColumns.DATA, absolutePath);

                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null) {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets whichever app takes the chooser read and write the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        boolean errorSetting = false;

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException anfex) {
                            errorSetting = true;
                        }

                        // No activity could handle the chooser: use the wallpaper picker when
                        // there is one, else stream the asset to WallpaperManager as the older
                        // path does.
                        if (errorSetting) {
                            if (SetWallpaperHelper.hasFallback()) {
                                SetWallpaperHelper.startFallback(Gallery128165_Content.this);
                            } else {
                                try {
                                    InputStream inputStream;
                                    try {
                                        wallpaperPending = true;

                                        inputStream = getResources().getAssets().open(filePath);
                                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException iex) {
                                        wallpaperPending = false;

                                        final String message = getString(R.string.failed_to_set_wallpaper);
                                        Toast.makeText(Gallery128165_Content.this, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
