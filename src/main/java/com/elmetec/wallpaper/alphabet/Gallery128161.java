/*
 * Shows a fixed set of bundled photos as a thumbnail grid and lets the user open one, set it as
 * wallpaper or share it. Thumbnail and full-image paths come from two string arrays that are
 * indexed by the same adapter position. Tapping a thumbnail opens a detail screen. A long press
 * opens a context menu whose item id carries the position. The wallpaper action first gets write
 * access to storage, then either streams the asset to WallpaperManager or copies it into shared
 * Pictures storage and offers it to other apps through a chooser. The wallpaperPending flag is
 * shared between setAsWallpaper and a receiver that is registered in onCreate and unregistered in
 * onDestroy.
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
import android.os.Environment;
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

public class Gallery128161 extends AndromoActivity {
    /**
     * Holds the request code that the rationale dialog passes to requestPermissions. It is set to
     * 2, which matches the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;

    /**
     * Takes one of two routes. Before Gingerbread, unless the helper prefers a chooser, it streams
     * the asset straight to WallpaperManager. Otherwise it copies the asset to a file, gets a
     * MediaStore content Uri for that file, and sends ACTION_ATTACH_DATA so another app can set
     * the wallpaper. The first route raises wallpaperPending so that the later change broadcast
     * can report success.
     */
    private void setAsWallpaper(int selectedItem) {
        Uri imgUri = null;
        if (this.wallpaperEnabled) {
            String assetUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.prefersChooser()) {
                assetUri = getPhotoAssetPath(selectedItem);
                if (assetUri != "") {
                    try {
                        // The flag is raised before setStream because the WALLPAPER_CHANGED
                        // broadcast can arrive after this call returns. On IOException the flag is
                        // dropped again, so a later unrelated change shows no success toast.
                        this.wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetUri);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e4) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                assetUri = getPhotoAssetPath(selectedItem);
                if (assetUri != "") {
                    // With the wallpaper flag set, the copy is named "wallpaper" plus the asset's
                    // extension, for example wallpaper.png, or wallpaper1.png if that name is
                    // taken.
                    Uri storedUri = copyAssetToStorage(selectedItem, this.wallpaperEnabled);
                    File wallpaperTempFile = new File(storedUri.getPath());
                    String imgPath = wallpaperTempFile.getAbsolutePath();

                    // Looks for an existing MediaStore row whose _data column equals the copied
                    // file's path, so that repeated copies of the same path reuse one row.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            "_id"
                    }, "_data=? ", new String[]{
                            imgPath
                    }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperTempFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", imgPath);
                        imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (imgUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imgUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the receiving app open the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task from this activity
                        // context.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (SetWallpaperHelper.hasFallback()) {
                                SetWallpaperHelper.startFallback(this);
                            } else {
                                try {
                                    if (assetUri != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            InputStream in = getResources().getAssets().open(assetUri);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e3) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery128161_activity_title);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private final Uri copyAssetToStorage(int itemPosition, boolean wallpaper) {
        String name;
        String extension;
        Uri targetUri = null;
        File targetFile = null;
        String assetUri = getPhotoAssetPath(itemPosition);
        if (assetUri != "") {
            targetUri = Uri.parse(assetUri);
            if (targetUri != null) {
                name = targetUri.getLastPathSegment();
                // The extension is taken before the null check below. A last segment with no "."
                // gets ".jpg".
                extension = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
                // For a wallpaper copy, only the extension of the asset name is kept. For example,
                // "a.png" becomes name "wallpaper" with extension ".png".
                if (wallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    extension = ".jpg";
                }
                File targetDirectory;
                // From Froyo on, the public Pictures directory is asked for by API. Earlier builds
                // assemble the same Pictures/Letter path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Letter");
                } else {
                    targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Letter");
                }
                if (!targetDirectory.exists()) {
                    // The result of mkdirs is not checked, so a directory that cannot be created
                    // shows up later as an IOException in the copy.
                    targetDirectory.mkdirs();
                }
                String targetPath = targetDirectory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFileUri(targetPath, name, extension);
                }
                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                } else {
                    targetUri = null;
                }
                if (targetFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the APK. A
                        // compressed asset throws IOException: the failure is shown, and the Uri
                        // of the uncopied file is still returned.
                        copyStream(getResources().getAssets().openFd(assetUri), targetFile);
                        // Asks the media scanner to index the new file so that gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        // Removes a partly written file so that it does not occupy a name that
                        // uniqueFileUri would then skip.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return targetUri;
    }

    /**
     * Maps an adapter position to a full-size asset path under the gallery's fixed asset folder.
     * An empty array entry yields "". The position must be a valid index into
     * Gallery128161_photo_files, or the array access throws.
     */
    private final String getPhotoAssetPath(int itemPosition) {
        String photoAssetPath;
        String[] assetPaths = getResources().getStringArray(R.array.Gallery128161_photo_files);
        if (!"".equals(assetPaths[itemPosition])) {
            photoAssetPath = "Gallery128161/gallery_744537_661729_128161/" + assetPaths[itemPosition];
        } else {
            photoAssetPath = "";
        }
        return photoAssetPath;
    }

    private static final String uniqueFileUri(String parentPath, String baseName, String ext) {
        int n = 0;
        String filename = baseName + ext;
        File file = new File(parentPath, filename);
        while (file.exists()) {
            n++;
            filename = baseName + n + ext;
            file = new File(parentPath, filename);
        }
        return "file://" + parentPath + File.separator + filename;
    }

    /**
     * Copies the asset's bytes to the target file in 8 KB chunks until read returns -1. On any
     * failure both streams are closed and the original throwable is rethrown. If a close itself
     * fails, that IOException is thrown in its place.
     */
    private static final void copyStream(AssetFileDescriptor assetFileDescriptor, File target) throws IOException {
        InputStream is = null;
        BufferedOutputStream out = null;
        try {
            try {
                byte[] buffer = new byte[8192];
                is = new BufferedInputStream(assetFileDescriptor.createInputStream());
                out = new BufferedOutputStream(new FileOutputStream(target));
                while (true) {
                    int bytesRead = is.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    out.write(buffer, 0, bytesRead);
                }
            } catch (IOException exception2) {
                exception2.printStackTrace();
                throw exception2;
            }
        } catch (Throwable th) {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException exception22) {
                exception22.printStackTrace();
                throw exception22;
            }
            throw th;
        }
        try {
            // Closing the BufferedOutputStream flushes the last buffered chunk, so the file is
            // complete only after this close succeeds.
            is.close();
            out.close();
        } catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        }
    }

    protected android.support.v7.widget.RecyclerView recyclerView;
    /**
     * -1 means the display mode has not been looked up yet. onCreate fills it in only in that
     * case.
     */
    int displayMode = -1;
    protected android.support.v7.widget.RecyclerView.LayoutManager layoutManager;
    private int lastIndex = -1;
    private boolean wallpaperEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Set just before this activity changes the wallpaper and cleared by the receiver or on
     * failure. It stops the success toast from appearing for wallpaper changes this activity did
     * not make.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Keeps the chosen position while a permission request is outstanding, so that
     * onRequestPermissionsResult can finish the same item.
     */
    private int selectedPosition;
    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate from the display size.
     */
    private int thumbnailSize;
    private int columnCount;
    /**
     * 1 selects a grid layout with spacing. 0 and any other value give a plain vertical list.
     */
    private int layoutStyle;
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    ThumbnailAdapter adapter;

    /**
     * Shows the success toast only while a wallpaper set from this activity is pending, then
     * clears the flag so the toast appears once per attempt.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (Gallery128161.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery128161.this.wallpaperPending = false;
            }
        }
    }

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the theme helper reports the "material"
        // theme.
        return themeHelper.hasTheme(this, "material");
    }

    public Gallery128161() {
        // Wallpaper actions depend on WallpaperSupport. Sharing is always on here, and layoutStyle
        // 1 selects the grid.
        this.wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
        this.shareEnabled = true;
        this.wallpaperPending = false;
        this.wallpaperChangedReceiver = new WallpaperChangeReceiver();
        this.thumbnailSize = 0;
        this.columnCount = 0;
        this.layoutStyle = 1;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver must stay registered for the whole lifetime of the activity, because the
        // broadcast for a pending wallpaper can arrive after the chooser returns. onDestroy undoes
        // this registration.
        registerReceiver(this.wallpaperChangedReceiver, intentFilter);
        if (this.displayMode == -1) {
            this.displayMode = DisplayConfig.getDisplayMode(this);
        }
        setToolbarTitle(R.string.Gallery128161_activity_title);
        this.recyclerView = (android.support.v7.widget.RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The thumbnail starts at a third of the shorter screen side. The column count is
            // rounded up so that the columns cover the full width, and the size is then shrunk to
            // fit. For 1080x1920: min(360,640)=360, 3 columns, size 360. For 1920x1080: size 360,
            // 1920/360=5, 5<5.33 so 6 columns, size 1920/6=320.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            if (((double) this.columnCount) < ((double) defaultDisplay.getWidth()) / ((double) this.thumbnailSize)) {
                this.columnCount++;
            }
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutStyle) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new ThumbnailAdapter(this);
            if (this.layoutStyle == 1) {
                // Spacing is added only in grid mode. The list layout has no decoration.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The ad is loaded even when the layout has no recycler view.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnits.AdUnitIds.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(this.wallpaperChangedReceiver);
    }

    /**
     * The item id is the adapter position set in onCreateContextMenu, and the group id picks the
     * action: 1 is wallpaper, 3 is share, and 2 does nothing. An id of -1 (no adapter position) is
     * passed to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.permissionRequestCode = 2;
                        this.selectedPosition = itemId;
                        // The copy to shared Pictures storage needs write access.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setAsWallpaper(this.selectedPosition);
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // Only the positive button goes on to request the
                                        // permission.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery128161.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery128161.this.permissionRequestCode);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            // Both buttons share one listener. Cancel only closes the dialog,
                            // which leaves the request unmade and the wallpaper unset.
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent intent;
                        if (this.shareEnabled) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            String assetUri = getPhotoAssetPath(itemId);
                            if (assetUri != "") {
                                // Shares through a content Uri on the app's own asset provider
                                // with the asset path appended, so no copy to storage is needed.
                                // The type is fixed as image/jpeg whatever the file's extension.
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + assetUri));
                                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        } else {
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Request code 2 resumes the pending wallpaper action for the stored position when the first
     * result is a grant. A denial or an empty result does nothing. Other codes go to the
     * superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds one square thumbnail per entry of the photo index array. The number of items is fixed
     * when the adapter is constructed.
     */
    public final class ThumbnailAdapter extends android.support.v7.widget.RecyclerView.Adapter {
        int photoIndexArrayId = R.array.Gallery128161_photo_index_files;
        Resources resources;
        String[] photoFiles;

        /**
         * Each row's view handles both tap and context-menu creation. Both use the holder's
         * current adapter position.
         */
        public final class ThumbnailHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled, so a long press otherwise shows no menu.
                if (Gallery128161.this.wallpaperEnabled || Gallery128161.this.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery128161.this.thumbnailSize, Gallery128161.this.thumbnailSize));
                }
            }

            public final void onClick(View v) {
                int position = getAdapterPosition();
                try {
                    // The detail screen is looked up by name at run time. If that class is absent,
                    // the tap silently does nothing.
                    Class<?> clazz = Class.forName("com.elmetec.wallpaper.alphabet.Gallery128161_Content");
                    Intent lIntent = new Intent(Gallery128161.this, clazz);
                    // Reuses an existing detail screen instead of stacking a new copy.
                    lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen receives the position under "index_position" and uses it
                    // to pick the photo.
                    lIntent.putExtra("index_position", position);
                    ActivityLauncher.start(Gallery128161.this, lIntent);
                } catch (ClassNotFoundException e) {
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int id = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery128161.this.wallpaperEnabled) {
                    // Group ids 1 and 3 here must match the cases in onContextItemSelected. The
                    // position travels as the item id.
                    menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery128161.this.shareEnabled) {
                    menu.add(3, id, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private AsyncImageLoader thumbnailLoader = null;
        private Context context;
        private final LayoutInflater inflater;

        public final int getItemCount() {
            return this.photoFiles.length;
        }

        public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder viewHolder = (ThumbnailHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The thumbnail asset name comes from the photo index array, under the same folder
                // prefix that getPhotoAssetPath uses for full-size files.
                String assetUri = "Gallery128161/gallery_744537_661729_128161/" + this.photoFiles[position];
                ThumbnailTask imgload = new ThumbnailTask(viewHolder.thumbnail, assetUri);
                // The tag records the asset this view was last bound to. It is cleared once a
                // drawable has been set.
                viewHolder.thumbnail.setTag(assetUri);
                // A non-null result is shown at once. A null result leaves the tag set and the
                // image unchanged, with imgload handed to the loader.
                BitmapDrawable thumbnail = this.thumbnailLoader.load(assetUri, imgload);
                if (thumbnail != null) {
                    viewHolder.thumbnail.setImageDrawable(thumbnail);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

    public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each entry is inflated without being attached, because the RecyclerView adds it
                // itself.
                return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
           }

    public ThumbnailAdapter(Context context) {
            this.resources = Gallery128161.this.getResources();
            // Reads the thumbnail list once. Its length gives getItemCount, and its positions must
            // line up with Gallery128161_photo_files, which getPhotoAssetPath indexes.
            this.photoFiles = resources.getStringArray(photoIndexArrayId);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.thumbnailLoader = AsyncImageLoader.create(context);
        }
    }
}
