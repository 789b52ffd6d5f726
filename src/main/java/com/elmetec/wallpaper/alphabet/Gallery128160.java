/*
 * Shows a grid of thumbnails for bundled image assets and lets a long-press menu either set an
 * image as wallpaper or share it, while a tap opens a detail screen for that position. Setting
 * wallpaper first makes sure storage-write permission is granted, keeping the chosen position in
 * pendingItemId across the asynchronous request. applyWallpaper then copies the asset into a
 * public pictures folder, finds or creates a MediaStore row for the copy, and launches a "Set as"
 * chooser. If no app handles the chooser, it uses a helper fallback or streams the asset straight
 * to WallpaperManager. The wallpaperPending flag is shared with a broadcast receiver, which shows
 * a success toast after a direct set. Thumbnail size and column count are computed in onCreate and
 * read later by each view holder, so holders must be created after onCreate.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The activity is one screen of a larger app whose base class supplies the toolbar, analytics
 * hooks and layout setup; the overrides below feed it the values for this screen.
 */
public class Gallery128160 extends AndromoActivity {

    /**
     * Shared by every instance; only used to decide whether parent navigation is offered.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    ThumbnailAdapter adapter;
    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult acts only on code 2.
     */
    int permissionRequestCode;
    /**
     * -1 means the mode has not been read yet; onCreate fills it from DisplayConfig on first
     * creation.
     */
    int displayMode = -1;
    /**
     * Holds the adapter position chosen for "Set as" while the permission request or rationale
     * dialog is in progress, so the result callback knows which image to apply.
     */
    private int pendingItemId;
    private int selectedIndex = -1;
    /**
     * Evaluated once when the activity object is built; it gates the context menu entry, the menu
     * handler and applyWallpaper.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * True only between starting a direct WallpaperManager set and the next wallpaper-changed
     * broadcast, or until that set fails.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Both stay 0 until onCreate measures the display; holders created earlier would get
     * zero-sized thumbnails.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    /**
     * Prepare an image for use as a wallpaper.
     *
     * @param id           the ID of the image to prepare.
     * @param isWallpaper  whether this file will be set as a wallpaper.
     */
    private Uri prepareImageUri(int id, boolean isWallpaper) {

        // Determine the name for the file.
        Uri assetUri;
        File targetFile = null;
        Uri targetUri = null;
        // An empty photo_files entry yields "", which skips all work and returns null.
        String assetSharePath = getImagePath(id);
        if (assetSharePath != "") {
            assetUri = Uri.parse(assetSharePath);
            if (assetUri != null) {
                // The last segment is the asset's own file name, so "Gallery128160/…/a.png" gives
                // "a.png".
                String fileName = assetUri.getLastPathSegment();
                String baseName = fileName;
                // The extension includes the leading dot. A last segment with no dot gets ".jpg".
                String extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies are renamed to "wallpaper" with the asset's extension, so
                // "a.png" becomes "wallpaper.png"; shared copies keep "a.png".
                if (isWallpaper) {
                    if ((fileName == null) || "".equals(fileName)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        baseName = "wallpaper";
                        extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                    }
                } else {
                    if ((fileName == null) || "".equals(fileName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                // Create the folder to contain the files.
                File picturesDir;
                // From API level 8 the public pictures directory is asked for; older levels build
                // the same "Pictures/Letter" path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES), File.separator + "Letter");
                } else {
                    picturesDir = new File(android.os.Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Letter");
                }
                // The result of mkdirs is not checked. If creation fails, the later copy fails and
                // the IOException is reported below.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String picturesDirPath = picturesDir.getAbsolutePath();

                if (picturesDirPath != null) {
                    String targetFileUri = uniqueFileUri(picturesDirPath, baseName, extension);
                    if (targetFileUri != null) {
                        targetUri = Uri.parse(targetFileUri);
                        if (targetUri != null) {
                            String targetFilePath = targetUri.getPath();
                            targetFile = new File(targetFilePath);
                        }
                    }
                }
                if (targetFile != null) {
                    try {
                        // openFd needs an asset stored uncompressed in the package; otherwise it
                        // throws FileNotFoundException, an IOException, which takes the catch
                        // branch below.
                        copyAssetToFile(getResources().getAssets().openFd(assetSharePath), targetFile);

                        // Make sure the image appears on the gallery application.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        // The scan is asynchronous, so the MediaStore row may not exist yet when
                        // applyWallpaper queries for it right after this returns.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        // A partial copy is removed so that it is never offered as the wallpaper.
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            targetUri = null;
        }
        // Returns null for an empty asset path. If the copy fails, a URI is still returned for a
        // file that is not there.
        return targetUri;
    }

    /**
     * Generate the relative path of the image for the given ID.
     *
     * @param id the zero-based ID
     * @return the relative path
     */
    private String getImagePath(int id) {

        // Positions here must line up with the photo_index_files array the adapter uses for
        // thumbnails, since the same index is passed from the grid.
        String[] imagePaths = getResources().getStringArray(R.array.Gallery128160_photo_files);
        // The index must be within the photo_files array, or an ArrayIndexOutOfBoundsException is
        // thrown.
        if (!"".equals(imagePaths[id])) {
            // The entry is prefixed with the asset folder, so an entry "a.jpg" becomes
            // "Gallery128160/gallery_744537_661729_128160/a.jpg".
            return "Gallery128160/gallery_744537_661729_128160/" + imagePaths[id];
        } else {
            return "";
        }
    }

    /**
     * Generate a file URI string that combines a folder with a base file name and a
     * file extension. If the file does not already exist, return it as the unique name.
     * Otherwise, append digits to the end of the file name until a new file name is got.
     *
     * @param folder     the folder where the file will reside
     * @param baseName   the file name without an extension
     * @param extension  the extension of the file, including the "."
     * @return the file URI
     */
    private static String uniqueFileUri(String folder, String baseName, String extension) {
        // Tries the plain name first, then counts up from 1: with "wallpaper.jpg" and
        // "wallpaper1.jpg" present in "/p", the loop ends at "wallpaper2.jpg".
        String fileName = baseName + extension;
        File testFile = new File(folder, fileName);
        int num = 0;
        while (testFile.exists()) {
            fileName = baseName + (++num) + extension;
            testFile = new File(folder, fileName);
        }

        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Copy the content of an asset into a file.
     *
     * @param assetFd the file descriptor for the asset
     * @param file    the file to write to
     * @throws IOException thrown if there is a problem writing the file
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            int len;
            // Copies in 8 KB chunks; read returns -1 only at end of stream and may return fewer
            // bytes than the buffer holds.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while ((len = in.read(buf)) != -1) {
                // Only len bytes are written, so a short final read does not write stale buffer
                // data.
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown so prepareImageUri can delete the partial file and show
            // the failure toast.
            throw e;
        } finally {
            // Streams are closed whether the copy succeeds or throws; closing the output flushes
            // the buffered tail to the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Set the wallpaper to the given image.
     *
     * @param id the image ID
     */
    private void applyWallpaper(int id) {

        if (canSetWallpaper == true) {

            // On API level 9 and above, or when the helper prefers a chooser, the image is copied
            // and offered through a "Set as" chooser; otherwise it is applied directly below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || SetWallpaperHelper.prefersChooser()) {
                if (canSetWallpaper == true) {

                    // Prepare the image for use, then set it as wallpaper.
                    Uri imageUri;
                    String assetSharePath = getImagePath(id);
                    if (assetSharePath != "") {
                        // canSetWallpaper is true on this path, so the copy is always named
                        // "wallpaper" plus the extension.
                        imageUri = prepareImageUri(id, canSetWallpaper);

                        // Set the wallpaper.
                        Intent intent = null;
                        Uri contentUri = null;
                        File imageFile = new File(imageUri.getPath());
                        String imageFilePath = imageFile.getAbsolutePath();

                        // Looks for an existing MediaStore row whose DATA column matches the
                        // copy's absolute path, so a row already made by the scanner is reused.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{imageFilePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // The row id is appended to the external images URI to form a content
                            // URI, e.g. id 42 gives ".../images/media/42".
                            int mediaId = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(mediaId));

                        } else if (imageFile.exists()) {

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imageFilePath);

                            contentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type is what wallpaper and contact
                            // apps answer as "Set as"; the grant flags let the chosen app read the
                            // content URI.
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);

                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        }
                        if (intent != null) {
                            // NEW_TASK lets the chooser start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                // Throws ActivityNotFoundException when no app can take the
                                // chooser; the fallbacks below then run.
                                startActivity(intent);
                            } catch (ActivityNotFoundException previewNotFound) {
                                if (SetWallpaperHelper.hasFallback()) {
                                    SetWallpaperHelper.startFallback(this);
                                } else {
                                    try {
                                        if (assetSharePath != "") {
                                            try {
                                                // Set before setStream because the wallpaper-changed
                                                // broadcast can follow the call; the receiver uses
                                                // it to show the success toast.
                                                wallpaperPending = true;

                                                // Unlike the copy above, open() streams the asset
                                                // and works whether or not it is stored compressed.
                                                InputStream in = getResources().getAssets().open(assetSharePath);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                try {
                                                    wm.setStream(in);
                                                } finally {
                                                    // The asset stream is closed even when setStream
                                                    // throws.
                                                    in.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                // Cleared on failure so a later wallpaper change
                                                // made elsewhere does not show a success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(
                                                        this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe)
                                    {
                                        // Ignore.
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                // On older platforms the image is applied directly through the
                // wallpaper manager.
                String assetApplyPath = getImagePath(id);

                // Same direct path as the fallback above: no file copy and no storage permission
                // involved.
                if (assetApplyPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetApplyPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(in);
                        } finally {
                            in.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(
                                this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Used as the analytics title; applyWallpaper also calls it when a wallpaper is applied.
        return getString(R.string.Gallery128160_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label for analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // The base class does not apply a custom window colour for this screen.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the activities treated as parents in navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the "material" theme is active.
        return themeHelper.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        // The toolbar is on, which is what setToolbarTitle in onCreate acts on.
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Stays true for the "Set as" and share groups even when they do nothing because the
        // feature is off.
        boolean handled = true;

        // The item id carries the adapter position, as set in onCreateContextMenu.
        final int index = item.getItemId();
        // RecyclerView reports -1 as the position of a holder that is not bound, so such an item
        // is passed to the base class.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        // The group id picks the action: 1 is "Set as", 3 is share.
        switch (item.getGroupId()) {
            case 1: // Set as
                if (canSetWallpaper) {
                    // Stored before the permission check so both the rationale dialog and the
                    // result callback can use them.
                    permissionRequestCode = 2;
                    pendingItemId = index;
                    // Without permission the method breaks out after asking; applyWallpaper then
                    // runs only from onRequestPermissionsResult if the grant succeeds.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When the platform says a rationale is due, a dialog explains it first;
                        // only the positive button starts the request, and cancel leaves nothing
                        // pending.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int button) {
                                    switch (button) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery128160.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            String message = getString(com.elmetec.wallpaper.alphabet.R.string.file_save_permission_request);
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                            break;
                        } else {
                            // Asks directly with code 2, the same code onRequestPermissionsResult
                            // handles.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            break;
                        }
                    }
                    // Reached only when permission was already granted.
                    applyWallpaper(pendingItemId);
                }
                break;
            // Group 2 is never added by onCreateContextMenu, so it only consumes the item.
            case 2:
                break;
            case 3: // Share
                if (canShare) {
                    Intent shareIntent = null;
                    if (canShare) {
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                        String imageType = "image/jpeg";

                        shareIntent.setType(imageType);
                        String assetSharePath = getImagePath(index);
                        if (assetSharePath != "") {
                            // Shares through a content URI built from the asset path, so no file
                            // copy or storage permission is needed.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + assetSharePath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            // An empty asset path leaves no intent, so nothing is started.
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                // Any other group, e.g. items added by the base class, goes to the base handler.
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Every wallpaper-changed broadcast reaches the receiver from here until onDestroy.
        registerReceiver(wallpaperChangeReceiver, filter);

        if (displayMode == -1) {
            displayMode = DisplayConfig.getDisplayMode(this);
        }

        setToolbarTitle(R.string.Gallery128160_activity_title);

        recyclerView = (RecyclerView) findViewById(com.elmetec.wallpaper.alphabet.R.id.recycler);
        if (recyclerView != null) {
            // Prepare grid parameters.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // A thumbnail starts at a third of the smaller screen side. For 1080x1920: min(360,
            // 640) = 360, columns 1080/360 = 3, and 3 < 3.0 is false, so 3 stay.
            int smallerDimension = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);
            thumbnailSize = smallerDimension;
            columnCount = display.getWidth() / thumbnailSize;
            // Adds a column when the width does not divide evenly. For 1920x1080: start 360,
            // 1920/360 = 5 and 5 < 5.33, so 6 columns.
            if (columnCount
                    < (((double) display.getWidth()) / ((double) thumbnailSize)))
                columnCount++;
            // Shrinks the thumbnail to fill the width: 1920/6 = 320, so six 320-pixel cells fill
            // the row apart from any integer remainder.
            thumbnailSize = display.getWidth() / columnCount;

            // The grid's own size does not depend on adapter contents, which lets RecyclerView
            // skip relayout of the list itself on item changes.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;

                }
                case 1: {

                    GridLayoutManager gridLayoutManager =
                            new GridLayoutManager(this, columnCount);
                    layoutManager = gridLayoutManager;
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }

            }
            recyclerView.setLayoutManager(layoutManager);
            // Create the adapter.
            adapter = new ThumbnailAdapter(this);
            if (layoutType == 1) {
                // Spacing is added only in grid mode, matching the grid layout manager chosen
                // above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Load the ad into the content ad layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnits.AdUnitIds.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: // Set as wallpaper.
                // An empty result array, as when the request is cancelled, counts as a denial and
                // nothing is applied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                }
                break;
            default:
                // Other request codes are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Called by the base class to inflate the screen layout holding the recycler and ad views.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * A grid adapter that shows thumbnails for an array of assets.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter {

        /**
         * Built in the constructor from the context; it caches decoded thumbnails and runs their
         * loading tasks.
         */
        private AsyncImageLoader imageCache = null;
        /**
         * Thumbnail files are listed in a separate array from the full images in getImagePath;
         * both must have the same length and order.
         */
        int arrayResId = R.array.Gallery128160_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initializers run before the constructor body, using the outer activity's
         * resources.
         */
        String[] fileNames = resources.getStringArray(arrayResId);
        private Context context;
        private final LayoutInflater inflater;

        /**
         * Create a new thumbnail adapter for the given context.
         *
         * @param context the adapter's context.
         */
        public ThumbnailAdapter(final Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = AsyncImageLoader.create(context);
        }

        public final int getItemCount() {
            // One cell per entry in the thumbnail array.
            return fileNames.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnailView != null) {
                final String assetFileName = "Gallery128160/gallery_744537_661729_128160/" + fileNames[position];

                ThumbnailTask task = new ThumbnailTask(thumbnailHolder.thumbnailView, assetFileName);
                // The view is tagged with the asset it now shows, so a recycled view bound to a
                // new position carries the new path.
                thumbnailHolder.thumbnailView.setTag(assetFileName);
                // The task is built for each bind and handed to the cache with the path.
                BitmapDrawable bitmap = this.imageCache.load(assetFileName, task);

                // A non-null drawable is applied at once and the tag cleared; a null result leaves
                // the image view untouched in this method.
                if (bitmap != null) {
                    thumbnailHolder.thumbnailView.setImageDrawable(bitmap);
                    thumbnailHolder.thumbnailView.setTag(null);
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, as RecyclerView attaches the view
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            ThumbnailHolder holder = new ThumbnailHolder(view);
            return holder;
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnailView = null;

            public ThumbnailHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                // The long-press menu is hooked up only when at least one of its actions is
                // allowed.
                if ((canSetWallpaper) || (canShare)) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnailView = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnailView != null) {
                    // Each thumbnail gets a square thumbnailSize by thumbnailSize layout, read
                    // from the value computed in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize);
                    thumbnailView.setLayoutParams(params);

                }
            }

            @Override
            public final void onClick(final View view) {

                // Read at click time so the position matches the item now bound to this holder.
                final int index = getAdapterPosition();
                try {
                    // The detail activity is looked up by name; if it cannot be found the tap does
                    // nothing.
                    Class detailClass = Class.forName("com.elmetec.wallpaper.alphabet.Gallery128160_Content");
                    Intent intent = new Intent(Gallery128160.this, detailClass);
                    // CLEAR_TOP reuses an existing detail screen in the task rather than stacking
                    // another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen reads this extra to know which image to show.
                    intent.putExtra("index_position", index);

                    ActivityLauncher.start(Gallery128160.this, intent);
                } catch (ClassNotFoundException cnfe) {
                    // Ignore.
                }
            }

            @Override
            public final void onCreateContextMenu(
                    final ContextMenu menu,
                    final View view,
                    final ContextMenu.ContextMenuInfo menuInfo) {
                final int menuItemOrder = 0;
                // The position becomes the item id and the action becomes the group id, which
                // onContextItemSelected decodes.
                final int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, index, menuItemOrder, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, index, menuItemOrder, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * A listener that receives a message after the wallpaper change action has completed.
     */

    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            // Only a set started here shows the toast; changes made by other apps while the flag
            // is false are ignored.
            if (wallpaperPending) {
                Toast.makeText(
                        context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                // Cleared so one set shows one toast.
                wallpaperPending = false;
            }
        }
    }
}
