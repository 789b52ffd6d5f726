/*
 * Shows photos bundled as package assets in a swipeable pager, one PhotoViewerFragment per page,
 * and lets the user toggle captions, share the current photo or set it as wallpaper. The page list
 * comes from the Gallery128164_photo_files string array: the adapter's page count is that array's
 * length, and both getPhotoAssetPath and the adapter's getItem prefix each entry with the same
 * asset folder. Caption visibility lives in captionsVisible and reaches fragments through
 * updateFragmentCaptions and the adapter's weak reference map. It survives recreation under the
 * "CaptionState" bundle key. A wallpaper request runs from requestWallpaperPermission to
 * setWallpaperFromPhoto, which either streams the asset into WallpaperManager or copies it to the
 * Pictures folder and offers a MediaStore URI to a chooser; wallpaperPending ties a direct set to
 * WallpaperSetReceiver's success toast.
 */
package com.elmetec.wallpaper.alphabet;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery128164_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Created in onCreate. onOptionsItemSelected reads its fragmentRefs map directly to reach
     * fragments that already exist.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    /**
     * When true, onCreate opens on the page given by the "index_position" intent extra instead of
     * the first page.
     */
    private boolean restoreIndexFromIntent = true;

    // The wallpaper option will only be shown if this is set to true.
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    /**
     * Gates the share entry in the context menu, the share action in the toolbar, and
     * createShareIntent itself.
     */
    private boolean shareEnabled = true;

    // If this is set to false, the option to display or hide captions will NOT be
    // shown in the options menu.
    private boolean captionsDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
     * while this activity exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager write and back to false on an IOException
     * or when the wallpaper-changed broadcast arrives. The chooser path leaves it unchanged, so
     * only a direct write leads to the success toast.
     */
    private boolean wallpaperPending = false;

    // Tracks whether the caption below the image is currently visible or not.
    private boolean captionsVisible = captionsDefault;

    /**
     * Null until onCreate creates it. It must exist before the adapter builds pages, because every
     * fragment from getItem receives it.
     */
    private AsyncImageLoader imageLoader = null;

    // Android 6.0+ permissions management.
    private int permissionRequestCode;

    /**
     * Static, so one helper serves every instance. isParentReachable asks it whether the
     * "material" theme is in use.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    
    // Copies the photo asset into the public Pictures folder and returns the file URI of the copy.
    private android.net.Uri createLocalImageUri(int position, boolean forWallpaper)
    {
        // Stays null unless a unique output path is built below.
        android.net.Uri outputUri = null;

        // An out-of-range index or a blank array entry gives "", and that ends the method with
        // null.
        String assetPath = getPhotoAssetPath(position);
        if(assetPath == "")
        {
            return null;
        }

        // The asset path is relative, for example "Gallery128164/.../photo.png", so its last path
        // segment is the bare file name.
        android.net.Uri inputUri = android.net.Uri.parse(assetPath);
        if(inputUri != null)
        {
            java.io.File outputFile = null;

            String path = inputUri.getLastPathSegment();
            // The extension includes the dot: "photo.png" gives ".png". A name without a dot gets
            // ".jpg".
            String extension = path.lastIndexOf(".") < 0 ? ".jpg" : path.substring(path.lastIndexOf("."));
            // For a plain copy the base name starts as the whole last segment, extension included.
            String baseName = path;

            // Choose the base name and extension of the copied file.
            if(forWallpaper)
            {
                if(path != null && path.length() > 0)
                {
                    extension = path.lastIndexOf(".") < 0 ? ".jpg" : path.substring(path.lastIndexOf("."));
                }
                else
                {
                    extension = ".jpg";
                }

                // Wallpaper copies share one fixed base name, so successive copies become
                // "wallpaper.png", "wallpaper1.png" and so on once uniqueFilePath numbers them.
                baseName = "wallpaper";
            }
            else
            {
                if(path == null || path.length() <= 0)
                {
                    baseName = "image";
                    extension = ".jpg";
                }
            }

            // Determine the output directory.
            java.io.File storagePath = null;

            // FROYO and later ask the platform for the public Pictures folder. Older versions
            // build the same Pictures/Letter path by hand from the storage root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                // A child name with a leading separator still resolves to a Letter subfolder
                // inside Pictures.
                storagePath = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + "Letter");
            }
            else
            {
                storagePath = new java.io.File(android.os.Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + "Letter");
            }

            if(!storagePath.exists())
            {
                // The result of mkdirs is not checked. If it fails, the copy below throws an
                // IOException, and that failure is reported.
                storagePath.mkdirs();
            }

            String baseUriString = storagePath.getAbsolutePath();

            if(baseUriString != null)
            {
                baseUriString = uniqueFilePath(baseUriString, baseName, extension);
            }

            if(baseUriString != null)
            {
                outputUri = android.net.Uri.parse(baseUriString);
                if(outputUri != null)
                {
                    outputFile = new java.io.File(outputUri.getPath());
                }
            }

            try
            {
                if(outputFile != null)
                {
                    // openFd works only on assets stored uncompressed in the package. For
                    // compressed assets it throws an IOException, and this method still returns
                    // the URI of a file that is not there.
                    copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
                    // Asks the media scanner to index the new file. setWallpaperFromPhoto later
                    // looks the file up in MediaStore by this same path.
                    sendBroadcast(new android.content.Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                outputFile.delete();
                // The wallpaper failure message is shown whether or not the copy was made for a
                // wallpaper.
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        // The result is null only when the asset path is empty. Otherwise a URI is returned even
        // if the copy failed, for a file that is not there.
        return outputUri;
    }

    // Returns a "file://" path in baseDirectory that does not exist yet, numbering the name if needed.
    private static String uniqueFilePath(String baseDirectory, String baseName, String fileExtension)
    {
        // Tries the plain name first, then appends 1, 2, … before the extension until a name is
        // free. For example, with "wallpaper.jpg" and "wallpaper1.jpg" already present, the result
        // ends in "wallpaper2.jpg".
        String fileName = baseName + fileExtension;
        java.io.File file = new java.io.File(baseDirectory, fileName);
        for(int index = 1; file.exists(); ++index)
        {
            fileName = baseName + index + fileExtension;
            file = new java.io.File(baseDirectory, fileName);
        }
        String filePath = "file://" + baseDirectory + java.io.File.separator + fileName;
        return filePath;
    }
    
    // Requests the WRITE_EXTERNAL_STORAGE permission if needed, otherwise sets the wallpaper.
    private void requestWallpaperPermission()
    {
        // Check if the app is allowed to save files.
        permissionRequestCode = 2;
        // When the permission is already granted, the wallpaper is set at once for the page
        // currently showing. Otherwise the request's result arrives in onRequestPermissionsResult
        // under code 2, and a grant there continues to setWallpaperFromPhoto.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            // Android reports that a rationale should be shown when the user has denied the
            // permission before. The dialog only issues the request on OK; Cancel ends the flow
            // without setting a wallpaper.
            if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // This app needs external storage.
                final String explanation = getString(R.string.file_save_permission_request);

                android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(android.content.DialogInterface dialog, int option)
                    {
                        switch(option)
                        {
                            case android.content.DialogInterface.BUTTON_POSITIVE:
                                // permissionRequestCode holds 2 here, matching the literal 2 used
                                // in the direct request and the case 2 in
                                // onRequestPermissionsResult.
                                android.support.v4.app.ActivityCompat.requestPermissions(Gallery128164_Content.this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;

                            case android.content.DialogInterface.BUTTON_NEUTRAL:
                            case android.content.DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                dialogBuilder
                        .setMessage(explanation)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            }
            else
            {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else
        {
            setWallpaperFromPhoto(pager.getCurrentItem());
        }
    }

    private void updateFragmentCaptions(int position, boolean visible, boolean force)
    {
        // The bounds check matters because onPageScrolled also passes position + 1, which is past
        // the last page while the last page is showing.
        if(position >= 0 && position < pagerAdapter.getCount())
        {
            // instantiateItem returns the fragment already attached at this position or builds one
            // through getItem. Either way the adapter records it in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if(fragment != null)
            {
                // The force flag is passed through to the fragment: forced for an explicit toggle,
                // unforced while paging.
                fragment.setCaptionVisible(visible, force);
            }
        }
    }

    private static void copyAssetToFile(android.content.res.AssetFileDescriptor assetFileDescriptor, java.io.File file) throws java.io.IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            // Copies in 8 KB chunks until read returns -1 at end of stream. Only readCount bytes
            // are written each pass, so a short final chunk is copied exactly.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int readCount;
            while((readCount = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, readCount);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // The exception is rethrown so that createLocalImageUri's catch deletes the partial
            // file and shows the failure toast.
            throw e;
        }
        finally
        {
            try
            {
                if(inputStream != null)
                {
                    inputStream.close();
                }
                if(outputStream != null)
                {
                    // Closing the buffered output stream flushes its last buffered bytes to the
                    // file.
                    outputStream.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery128164_activity_title);
    }
    
    @Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
    
    @Override
    protected int getDetailOverridesResId()
    {
	    // Swaps the two unpinned detail styles for their pinned counterparts. Any other style id
	    // from the parent passes through unchanged.
	    int resId = super.getDetailOverridesResId();
	    
	    if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
	    	resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
	    else if(resId == R.style.DetailOverrides_UnpinnedNoImage)
	    	resId = R.style.DetailOverrides_PinnedNoImage;
	    
	    return resId;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
	    return false;
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
    	// Up navigation to the parent screen is offered only under the material theme.
    	return themeHelper.hasTheme(this,"material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    
    @Override
    protected boolean isToolbarEnabled()
    {
    	return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;

        // The action applies to the page currently showing, not to the view the menu was opened
        // on.
        int position = pager.getCurrentItem();
        if(position != -1)
        {
            switch(item.getGroupId())
            {
                // Group 1 is the wallpaper entry added in onCreateContextMenu. It is reported as
                // handled even when wallpapers are disabled.
                case 1:
                    if(wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    handled = true;
                    break;

                case 2:
                    // Group 2 has no action.
                    handled = true;
                    break;

                // Group 3 is the share entry. createShareIntent returns null for an empty asset
                // path, so nothing starts in that case.
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    handled = true;
                    break;

                // Groups this screen does not add go to the parent class.
                default:
                    handled = super.onContextItemSelected(item);
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery128164_activity_title);

        if(savedInstanceState != null)
        {
            // A saved state wins over the default. A bundle without the key falls back to captions
            // shown.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsDefault;
        }

        // Created before the adapter is set on the pager, because the adapter's getItem hands this
        // loader to each new fragment.
        imageLoader = AsyncImageLoader.create(this);

        android.content.IntentFilter wallpaperChangedFilter = new android.content.IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set, so the broadcast after a direct set is not
        // missed.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages. For example, at a display density of
        // 2.0 the gap is 32 px.
        final int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);

        pager.setOnPageChangeListener(this);

        if(restoreIndexFromIntent)
        {
            int index = -1;
            Bundle bundle = getIntent().getExtras();
            if(bundle != null)
            {
                index = bundle.getInt("index_position", -1);
            }

            if(index != -1)
            {
                // Passing false jumps straight to the requested page without the scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        // Load the ad banner in the layout.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnits.AdUnitIds.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if(wallpaperEnabled) {
            // onContextItemSelected tells the entries apart only by group id: 1 for wallpaper, 3
            // for share. Every item id is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null)
        {
            // With captionsDefault false, the caption toggle is removed and captions cannot be
            // switched from this menu.
            if(!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add a share action to the options menu.
        if (shareEnabled)
        {
            // The share action is added in code under R.id.share, which onOptionsItemSelected
            // handles.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null)
            {
                // SHOW_AS_ACTION_ALWAYS keeps the item in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
		}

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy()
    {
	    super.onDestroy();
	    // Matches the registerReceiver call in onCreate. Skipping it would leave the receiver
	    // registered after the activity is gone.
	    unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch(item.getItemId())
        {
            case R.id.captions:
                // Toggle the caption visibility.
                captionsVisible = !captionsVisible;

                // The page showing is updated with force so the change is visible at once. Other
                // pages that already exist are updated without force.
                int currentPosition = pager.getCurrentItem();
                updateFragmentCaptions(currentPosition, captionsVisible, true);

                for(int position = 0; position < pagerAdapter.getCount(); ++position)
                {
                    // An entry can hold a reference that destroyItem cleared or the collector
                    // reclaimed, so get() may return null. Pages not created yet read
                    // captionsVisible when getItem builds them.
                    WeakReference<android.support.v4.app.Fragment> ref = pagerAdapter.fragmentRefs.get(position);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(ref != null ? ref.get() : null);
                    if(position != currentPosition && fragment != null)
                    {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                handled = true;
                break;

            // Sets the wallpaper through the same permission path as the context menu entry.
            // wallpaperEnabled is not checked here, because onCreateOptionsMenu removes this item
            // when wallpapers are disabled.
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                handled = true;
                break;

            case R.id.share:
            {
                // The toolbar share action always uses the page currently showing.
                Intent intent = createShareIntent(pager.getCurrentItem());
                if (intent != null)
                    startActivity(intent);

                handled = true;
                break;
            }
            
            default:
            	// Item ids this screen does not define, such as Up navigation, go to the parent
            	// class.
            	handled = super.onOptionsItemSelected(item);
            	break;
        }

        return handled;
    }
    
    @Override
    protected void onPause()
    {
	    super.onPause();
    }

    // Page listener callback taking the scroll state only; nothing to do here.
    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    // Keeps the captions of the visible pages in sync while scrolling.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // While dragging, position is the page on the left and position + 1 the page moving in.
        // Syncing both means neither shows a stale caption state mid-swipe.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    // Called with the newly selected page.
    @Override
    public void onPageSelected(int position)
    {
        // Clears the pager's pendingItem; this screen stays the pager's page listener.
        pager.pendingItem = null;

        // The newly selected page gets the current caption state without force.
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) 
	     {
		     case 2: 
		     {
		     	// grantResults is empty when the request was interrupted. In that case, or on a
		     	// denial, no wallpaper is set.
		     	if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) 
					 {
					 	setWallpaperFromPhoto(pager.getCurrentItem());
					 }
				}
				break;
		     default:
		     	// Other request codes belong to the parent class.
		     	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		    	break;
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        if(state != null)
        {
            // Reads the same key that onSaveInstanceState writes, defaulting to captions shown.
            captionsVisible = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
	protected void onResume()
	{
		super.onResume();
	}

    // Saves the caption visibility state.
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if(bundle != null)
        {
            // Read back by onCreate and onRestoreInstanceState under the same key.
            bundle.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
	protected void onStart()
	{
		super.onStart();
	}
	
    @Override
    protected void onStop()
    {
    	super.onStop();
    }

    private Intent createShareIntent(int position)
    {
        Intent shareIntent = null;

        if (shareEnabled)
        {
            Intent createdIntent = null;
            if (shareEnabled)
            {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // The type is always image/jpeg, whatever the asset's extension.
                intent.setType("image/jpeg");

                String assetPath = getPhotoAssetPath(position);
                if(assetPath != "")
                {
                    // Points at the app's FileAssetProvider with the asset path appended, so the
                    // receiving app reads the bundled asset through that provider rather than from
                    // a copied file.
                    final android.net.Uri uri = android.net.Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + assetPath);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    createdIntent = intent;
                }
           }

            if (createdIntent != null)
            {
                // Wraps the send intent in a chooser. The result is null when sharing is disabled
                // or the asset path is empty, and both callers check for that.
                shareIntent = Intent.createChooser(createdIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    private String getPhotoAssetPath(int index)
    {
        String assetPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery128164_photo_files);
        // Indices outside the array, or empty entries, give an empty
        // path. Callers check the result against "".
        if(index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
        {
            // For example, an entry "a.jpg" gives
            // "Gallery128164/gallery_744537_661729_128164/a.jpg". The adapter's getItem builds
            // page paths with this same prefix.
            assetPath = "Gallery128164/gallery_744537_661729_128164/" + photoFiles[index];
        }

        return assetPath;
    }

    private void setWallpaperFromPhoto(int index)
    {
        // The direct route runs only on versions below GINGERBREAD and when SetWallpaperHelper
        // does not prefer a chooser. Every other case copies the asset to storage and offers a
        // "set as" chooser.
        if(wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.prefersChooser())
        {
            String assetPath = getPhotoAssetPath(index);
            if(assetPath != "")
            {
                try
                {
                    wallpaperPending = true;

                    InputStream imageStream = getResources().getAssets().open(assetPath);
                    try
                    {
                        // setStream decodes the stream and installs it as the wallpaper. The
                        // finally block closes the asset stream even if that fails.
                        android.app.WallpaperManager.getInstance(this).setStream(imageStream);
                    }
                    finally
                    {
                        imageStream.close();
                    }

                    getActivityTitleForAnalytics();
                }
                catch(IOException exception)
                {
                    // Cleared so that a later unrelated wallpaper change does not show the success
                    // toast.
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(wallpaperEnabled)
        {
        	String assetPath = getPhotoAssetPath(index);
            if(assetPath != "")
            {
                // Makes a numbered "wallpaper" copy in Pictures/Letter so that other apps can
                // reach the image through MediaStore.
                android.net.Uri localAssetUri = createLocalImageUri(index, wallpaperEnabled);

                java.io.File imageFile = new File(localAssetUri.getPath());
                String imagePath = imageFile.getAbsolutePath();

                android.net.Uri uri = null;

                android.content.ContentResolver contentResolver = getContentResolver();
                // Looks for an existing MediaStore row whose DATA column matches the copy's
                // absolute path. If one is found, its _ID is appended to the images URI.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (imageFile.exists())
                {
                    // When no row is found, for example because the scanner has not yet indexed
                    // the copy, a row is inserted for the file, provided the file exists.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                // The cursor is closed after both lookups, whichever branch ran.
                if (cursor != null)
                {
                    cursor.close();
                }
                if (uri != null)
                {
                    // ATTACH_DATA with an image type lists apps that can use the image, such as
                    // wallpaper or contact pickers. The flags let the chosen app read and write
                    // the MediaStore URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent createdIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK is added to the chooser itself, so the chosen app
                    // opens in its own task.
                    createdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try
                    {
                        startActivity(createdIntent);
                    }
                    catch(ActivityNotFoundException exception)
                    {
                        // When no app can handle the chooser, SetWallpaperHelper's fallback is
                        // tried first. Only without a fallback is the asset streamed straight into
                        // WallpaperManager.
                        if(SetWallpaperHelper.hasFallback())
                        {
                            SetWallpaperHelper.startFallback(this);
                        }
                        else
                        {
                            // No chooser available: set the wallpaper directly from the asset.
                            try
                            {
                                if(assetPath != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;

                                        InputStream imageStream = getResources().getAssets().open(assetPath);
                                        try
                                        {
                                            android.app.WallpaperManager.getInstance(this).setStream(imageStream);
                                        }
                                        finally
                                        {
                                            imageStream.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    }
                                    catch(IOException ioException)
                                    {
                                        wallpaperPending = false;

                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch(NullPointerException nullPointerException)
                            {
                            }
                        }
                    }
                }
            }
    	}
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change. The success toast appears
            // only while this screen has a direct set in progress, and the flag is then cleared so
            // it shows once.
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
    {
        /**
         * Maps each page position to a weak reference to its fragment. This lets the activity
         * reach pages that are alive without keeping destroyed fragments in memory.
         */
        Map<Integer, WeakReference<android.support.v4.app.Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int index, Object obj)
        {
            super.destroyItem(viewGroup, index, obj);

            // The reference is cleared, but the map entry stays. Readers therefore treat a null
            // get() as no fragment.
            WeakReference<android.support.v4.app.Fragment> ref = fragmentRefs.get(index);
            if(ref != null)
            {
                ref.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The string array is re-read on every call, so the count always equals the number of
            // photo file entries.
            return getResources().getStringArray(R.array.Gallery128164_photo_files).length;
        }

        @Override
        public final android.support.v4.app.Fragment getItem(int index)
        {
            PhotoViewerFragment fragment = null;

            Resources resources = getResources();
            if(resources != null) {
                // titles and captions are indexed by the same position as photoFiles, so both
                // arrays must be at least as long as the photo list.
                String[] photoFiles = resources.getStringArray(R.array.Gallery128164_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery128164_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery128164_photo_captions);

                if(photoFiles != null && titles != null && captions != null)
                {
                    String assetPath = "Gallery128164/gallery_744537_661729_128164/" + photoFiles[index];
                    // The fragment starts with the caption state current at creation time. Later
                    // changes reach it through setCaptionVisible.
                    fragment = PhotoViewerFragment.newInstance(assetPath, titles[index], captions[index], captionsVisible, imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            Object obj = super.instantiateItem(container, position);
            if(obj != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;

                // A fragment recreated at the same position replaces the old entry, and the old
                // weak reference is cleared first.
                WeakReference<android.support.v4.app.Fragment> ref = fragmentRefs.get(position);
                if(ref != null)
                {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference(fragment));
            }
            return obj;
        }
    }
    
}
