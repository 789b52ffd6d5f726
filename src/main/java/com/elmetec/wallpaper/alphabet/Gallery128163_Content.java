/*
 * Shows a swipeable pager of images bundled as assets, one fragment per entry of a string-array
 * resource of file names, and lets the user share the current image or set it as wallpaper.
 * Whether captions show is one activity-wide flag. It is saved across recreation, passed to each
 * new fragment, and pushed to live fragments through the adapter's weak-reference map when it is
 * toggled or the pager moves. Setting a wallpaper first checks write-storage permission. It then
 * either streams the asset straight to WallpaperManager, or copies it to a public Pictures folder,
 * registers it with the media store and offers an attach-data chooser. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast only while a direct wallpaper set
 * is pending.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery128163_Content
    extends AndromoActivity
    implements ViewPager.OnPageChangeListener
{
	PhotoViewPager pager;
	PhotoPagerAdapter adapter;
	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable queries it
	 * with the key "material".
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	int startIndex=-1;
	/**
	 * Set to 2 in requestWallpaperPermission before any request is made, because the rationale
	 * dialog's listener reads it later; it must match the case handled in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode;
	
	/**
	 * When true, onCreate opens the page named by the "index_position" intent extra.
	 */
	private boolean applyIntentIndex     = true;
	/**
	 * Computed once when the activity is constructed. False removes the wallpaper menu item,
	 * leaves out the context entry and turns applyWallpaper into a no-op.
	 */
	private boolean wallpaperEnabled     = !WallpaperSupport.isWallpaperDisabled() ;
	private boolean shareEnabled         = true ;
	/**
	 * Also decides whether the captions toggle stays in the options menu.
	 */
	private boolean captionsDefault      = true ;

	/**
	 * Final, so the exact instance registered in onCreate is the one unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
	 * by the receiver, so wallpaper changes made while nothing is pending show no toast.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsDefault;

	/**
	 * Null until onCreate fills it; every fragment the adapter builds receives this object.
	 */
	private AsyncImageLoader imageLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery128163_activity_title);

		// Saved state wins over the default; a bundle without the key yields true.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}
	
		// Must run before the adapter exists, because getItem hands this object to every new
		// fragment.
		imageLoader = AsyncImageLoader.create(this);

		// register wallpaper change broadcast receiver
		registerReceiver(wallpaperReceiver,new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED) );

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager   = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the screen density; at density 2.0 this gives 32, and the
		// int cast truncates any fraction.
		final float px = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,16,getResources().getDisplayMetrics() );
		pager.setPageMargin( (int)px);

		pager.setAdapter(adapter);
		// Registering this activity routes the pager's callbacks to the page-change methods below,
		// which keep caption state in step as pages move.
		pager.setOnPageChangeListener(this);
		if (applyIntentIndex) {
			Intent callingIntent = getIntent();
			int position = -1;      

			Bundle passedData = callingIntent.getExtras();
			if (passedData != null) {
				// A missing extras bundle or a missing key leaves -1, so the pager stays on its
				// first page.
				position = passedData.getInt("index_position", -1);
			}

			if (position != -1) {
				// false jumps straight to the page without a scroll animation.
				pager.setCurrentItem(position, false);	
			}
		}
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnits.AdUnitIds.CONTENT);
	}   
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu,menu);
		
		// Remove optional menu items
		if (menu != null) {
			if (captionsDefault == false) {
				menu.removeItem(R.id.captions);
			}
			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		MenuItem shareMenuItem = null;
		if (shareEnabled) {
			// The share item is added in code rather than in the menu resource, and is always
			// shown as an action with the share icon.
			shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenuItem != null){
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null){
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}   
 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Reads the same "CaptionState" key that onSaveInstanceState writes, with true as the
		// default when it is absent.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The key must match the one read in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState",captionsVisible);
		}
	}
	
	@Override
	protected boolean isParentReachable() {
		return themeHelper.hasTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		// Swaps each of the two unpinned detail styles for its pinned counterpart and returns any
		// other style unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery128163_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Pages are built from the photo string arrays. A weak reference to each live fragment is kept
	 * by position, so the activity can reach visible fragments without keeping destroyed ones
	 * alive.
	 */
	public final class PhotoPagerAdapter
		extends FragmentStatePagerAdapter
	{
		/**
		 * Entries are cleared, never removed. A lookup can therefore return a reference whose
		 * get() is null, and callers must check both.
		 */
		Map < Integer, WeakReference < Fragment > > fragmentsByPosition = new HashMap < Integer, WeakReference < Fragment > >();
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			// Read from resources on every call. The files array sets the page count, and the
			// titles and captions arrays must be at least as long for getItem to index them.
			return getResources().getStringArray(R.array.Gallery128163_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{ 
			Fragment fragment = null;
			Resources res = getResources();
			if (res!=null)
			{
				String[] files    = res.getStringArray(R.array.Gallery128163_photo_files);
				String[] titles   = res.getStringArray(R.array.Gallery128163_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery128163_photo_captions);

				if ((files!=null) && (titles!=null) && (captions!=null))
				{
					// The fragment gets the asset-relative path, title, caption, the current
					// caption flag and the shared image loader, so a fragment created after a toggle
					// starts in the new state.
					fragment = PhotoViewerFragment.newInstance("Gallery128163/gallery_744537_661729_128163/"+files[position], titles[position], captions[position],captionsVisible,imageLoader);
				}
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// Clearing drops the referent but keeps the key, so the map never shrinks below the
			// highest position seen.
			WeakReference <Fragment> refFrag = fragmentsByPosition.get(position);
			if (refFrag != null) {
				refFrag.clear();
			}	
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The pager adapter returns the fragment it already holds for this position and only
			// builds one through getItem when it has none. refreshFragment relies on this to reach
			// a page's fragment. The cast assumes getItem produced a PhotoViewerFragment.
			PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);

			if (fragment != null)
			{
				// Any older reference for this position is cleared before the new one replaces it.
				WeakReference <Fragment> refFragToRemove = fragmentsByPosition.get(position);
				if (refFragToRemove != null) {
					refFragToRemove.clear();
				}

				WeakReference<Fragment> refFrag = new WeakReference<Fragment>(fragment);
				fragmentsByPosition.put(position,refFrag);
			}
			return fragment;
		}

	}
	
	/**
	 * When the permission is already granted, the page showing now becomes the wallpaper at once.
	 * Otherwise the request is made, possibly after a rationale dialog, and
	 * onRequestPermissionsResult continues the flow.
	 */
	private void requestWallpaperPermission()
    {
		this.permissionRequestCode = 2;
		
		if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// The positive button of the rationale dialog issues the request; the negative button
			// does nothing, so no wallpaper is set.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery128163_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.create()
					.show();
			}
			else
			{
				// The literal 2 must match the case in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					2);
			}
		}
		else
		{
			applyWallpaper(pager.getCurrentItem());
		}
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
		// Only code 2 belongs to this activity. An empty grantResults or a denial leaves things as
		// they are, and a grant applies the page showing when the result arrives.
		switch (requestCode)
		{
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.set_as_wallpaper:
			{
				requestWallpaperPermission();
				break;
			}
			
			case R.id.captions:
				// The current page is refreshed with animation and every other live fragment
				// without it. Pages with no fragment yet pick up the flag in getItem. Example:
				// with five pages, viewing 2 and fragments alive for 1 and 3, page 2 animates, 1
				// and 3 switch at once, and 0 and 4 start correctly when created.
				captionsVisible=!captionsVisible;
				int position = pager.getCurrentItem();
				refreshFragment(position, captionsVisible,true);

				for (int i = 0 ; i < adapter.getCount() ; i++) {
					WeakReference <Fragment> refFrag = adapter.fragmentsByPosition.get(i);
					// Both checks are needed because the reference may have been cleared by the
					// adapter or collected.
					Fragment frag = (refFrag != null) ? refFrag.get() : null;
					if ((i!=position) && (frag!=null) ) {
						((PhotoViewerFragment)frag).setCaptionVisible(captionsVisible,false);
					}
				}
				break;

			case R.id.share:
			{
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null)
					startActivity(shareIntent);
				break;
			}

			default: 
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Both items use item id 0, so onContextItemSelected tells them apart by group: 1 for
		// wallpaper, 3 for share.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if( wallpaperEnabled){
			menu.add(1,0,0,R.string.photo_context_menu_wallpaper);
		}
		if( shareEnabled) {
			menu.add(3,0,0,R.string.photo_context_menu_share);
		}
	}
	
	private final class WallpaperChangeReceiver
		extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Clearing the flag means a later wallpaper change from elsewhere shows no toast.
			if( wallpaperPending){
				Toast.makeText(context,R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position;
		boolean result = false;
		// Acts on the page currently showing in the pager, whatever view opened the menu.
		position = pager.getCurrentItem();
		if( position!=-1){
			switch(item.getGroupId())
			{
				case 1: 
				{
					if( wallpaperEnabled){
						requestWallpaperPermission();
					}
					result = true;
					break;
				}
				// Group 2 is consumed with no action.
				case 2: 
				{
					result = true;
					break;
				}
				case 3: 
				{
					if( shareEnabled){
						Intent shareIntent = createShareIntent(position);
						// createShareIntent returns null when sharing is off or the path is empty;
						// nothing is started then.
						if (shareIntent != null){
							startActivity(shareIntent);
						}
					}
					result = true;
					break;
				}
				default:
					result = super.onContextItemSelected(item);
			}
		}else{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	private Uri saveWallpaperImage(int position, boolean useForWallpaper)
	{
		Uri result = null;

		File wallpaperImageFile = null;

		String imagePath = getPhotoPath(position);
		if (imagePath != "") 
		{
			Uri imageUri = Uri.parse(imagePath);
			if( imageUri != null)
			{
				String baseName  = imageUri.getLastPathSegment();
				// Takes the text from the last dot onward, e.g. "letter_a.png" gives ".png".
				String extension = baseName.lastIndexOf(".") < 0 ? ".jpg" : baseName.substring(baseName.lastIndexOf("."));
				String newBaseName, newExtension;

				if (useForWallpaper)
				{
					// For wallpaper copies the base name becomes "wallpaper" and the original
					// extension is kept, so "letter_a.png" is saved as "wallpaper.png", or
					// "wallpaper1.png" and so on if taken.
					if (baseName != null && !"".equals(baseName) ) {
						newExtension = baseName.lastIndexOf(".") < 0 ? ".jpg" : baseName.substring(baseName.lastIndexOf("."));
						newBaseName  = "wallpaper";
					} else {
						newBaseName = "wallpaper";
						newExtension = ".jpg";
					}
				} else {
					if (baseName == null || "".equals(baseName)) {
						newBaseName = "image";
						newExtension = ".jpg";
					} else {
						newBaseName  = baseName;
						newExtension = extension;
					}
				}

				File dirFile;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Letter");
				} else {
					dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Letter");
				}

				// Creating the folder gives uniqueFileUrl and the copy a place to write.
				if(!dirFile.exists()) {
					dirFile.mkdirs();
				} 

				String dirPath = dirFile.getAbsolutePath();

				String uniqueUrlPath = dirPath != null ? uniqueFileUrl(dirPath,newBaseName , newExtension ) : null;
				if (uniqueUrlPath != null) {
					result = Uri.parse(uniqueUrlPath);
					if (result != null) {
						wallpaperImageFile = new File(result.getPath());
					}
				}

				// Save the original wallpaper file
				if( wallpaperImageFile != null)
				{
					try {
						// openFd works only on assets stored uncompressed; otherwise it throws an
						// IOException, which the catch below reports.
						AssetFileDescriptor assetFile = getResources().getAssets().openFd(imagePath);
						copyAssetToFile( assetFile, wallpaperImageFile);
						// The scan gives the copy a MediaStore row that applyWallpaper can look
						// up. If the scan has not finished yet, applyWallpaper inserts the row
						// itself.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(mediaScanIntent);

					} catch(IOException ex) {
						ex.printStackTrace();
						wallpaperImageFile.delete();
						Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return result;
	}

	private static String uniqueFileUrl (String dir, String baseName, String extension)
	{
		String name = baseName + extension;
		File file = new File(dir, name);
		int count = 0;
		while (file.exists()) {
			count++;
			name = baseName + count + extension;
			file = new File(dir, name);
		}
		return "file://" + dir + File.separator + name;
	} 

	/**
	 * Copies in 8 KB chunks. Any IOException is printed and rethrown, and both streams are closed
	 * in finally, input first.
	 */
	private static void copyAssetToFile( AssetFileDescriptor fromFile, File toFile) 
		throws IOException 
	{
		InputStream inStream   = null;
		OutputStream outStream = null;

		try {
			byte[] buf = new byte[8192];
			int len;

			inStream  = new BufferedInputStream(fromFile.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(toFile));

			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0 ,len);
			}
		} catch(IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {

				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close(); 
				} 

			} catch(IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	private void applyWallpaper(int position)
	{
		WallpaperManager manager;
		InputStream inputStream;

		if( wallpaperEnabled)
		{
			// On older platforms with no chooser support, the asset stream goes directly to
			// WallpaperManager, and the receiver's toast confirms it.
			if( (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && ( !SetWallpaperHelper.prefersChooser())){
				String imagePath = getPhotoPath(position);
				if (imagePath != "") {
					try {
						// Set before setStream so the broadcast the change triggers finds the flag
						// raised.
						wallpaperPending = true;
						inputStream = this.getResources().getAssets().open(imagePath);
						manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(inputStream);
						} finally {
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				// Set wallpaper
				if (wallpaperEnabled)
				{
					String imagePath = getPhotoPath(position);
					if (imagePath != "")
					{		
						// wallpaperEnabled is true on this path, so the copy is named "wallpaper"
						// plus the extension.
						Uri imageUri = saveWallpaperImage(position, wallpaperEnabled);
						File imageFile = new File(imageUri.getPath());
						String absolutePath = imageFile.getAbsolutePath();
						// Looks up a MediaStore row whose DATA column equals the copy's path. A
						// hit becomes a content URI by id, e.g. id 42 gives
						// EXTERNAL_CONTENT_URI/42. An existing file without a row gets a new row
						// inserted, and otherwise the URI is null and nothing is launched.
						Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							new String[] {
								MediaStore.Images.Media._ID 
							}, 
							MediaStore.Images.Media.DATA + "=? ",
							new String[] {
								absolutePath 
							}, null);
						if (cursor != null && cursor.moveToFirst()) 
						{
							int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

							imageUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( imageId ));
						} 
						else if (imageFile.exists()) 
						{
							ContentValues contentValues = new ContentValues();
							contentValues.put(MediaStore.MediaColumns.DATA, absolutePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
						} 
						else 
						{
							imageUri = null;
						}

						if (cursor != null)
						{
							cursor.close();
						}
						if (imageUri != null) 
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

							intent.setDataAndType(imageUri, "image/*" );

							intent.putExtra( "mimeType", "image/*" );

							// The grants let whichever app handles the attach-data request open
							// the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser( intent, getString(R.string.set_as_chooser_title));

							// NEW_TASK lets the chosen app run in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch(ActivityNotFoundException ex) {
								// With no app to handle the chooser, the helper's fallback is used
								// when available; otherwise the asset is streamed directly to
								// WallpaperManager, as on the older-platform path.
								if (SetWallpaperHelper.hasFallback()) 
								{
									SetWallpaperHelper.startFallback( this);
								}
								else
								{
									try {
										String imagePath2 = getPhotoPath(position);
										if (imagePath2 != "") {
											try {
												wallpaperPending = true;
												inputStream = this.getResources().getAssets().open(imagePath2);
												manager = WallpaperManager.getInstance(this);
												try {
													manager.setStream(inputStream);
												} finally {
													inputStream.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException ex2) {
												wallpaperPending = false;
												Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ex3) {}
								}
							}
						} 
					} 
				}
			}
		}

	}

	/**
	 * Builds a send intent whose stream is a content URI made of this app's provider authority
	 * plus the asset path, wrapped in a chooser. It returns null when sharing is off or the page
	 * has no path. The type is always image/jpeg, whatever the file's extension.
	 */
	private Intent createShareIntent(int position)
	{
		Intent result = null;

		// Share image
		Intent shareIntent = null;
		if (shareEnabled)
		{
			if (shareEnabled)
			{
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				// -- Add image as attachment --
				String imagePath = getPhotoPath(position);
				if (imagePath != "")
				{
					shareIntent.putExtra(Intent.EXTRA_STREAM, 
						Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + imagePath));
				} else {
					shareIntent = null;
				}
			} 

			if (shareIntent != null) {
				result = Intent.createChooser(shareIntent,   getString(R.string.share_using));
			}
		}

		return result;
	}
	
	@Override
	public final void onPageSelected(int position)
	{
      // Clears the pager's pendingItem, then brings the given page's captions in line with the
      // flag, without animation.
      pager.pendingItem = null;
      refreshFragment(position,captionsVisible,false);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels)
	{
      // Refreshes the given page and its right neighbour. On the last page position+1 equals
      // getCount, which refreshFragment's bounds check skips.
      refreshFragment(position,captionsVisible,false);
      refreshFragment(position+1,captionsVisible,false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{

	}

	private void refreshFragment(int position, boolean showCaptions, boolean animateCaptionChange)
	{
      // Out-of-range positions such as -1 or getCount are ignored. Going through
      // adapter.instantiateItem also records the fragment in the weak-reference map.
      if ((position >= 0) && (position < adapter.getCount())){
         PhotoViewerFragment pvFragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);

         if (pvFragment != null){
        	 pvFragment.setCaptionVisible(showCaptions, animateCaptionChange);
         }
      }
	}

	/**
	 * Returns the asset-relative path for a page, or an empty string for an out-of-range position
	 * or an empty entry; with three files, positions -1 and 3 both yield "". Callers treat the
	 * empty string as no image.
	 */
	private String getPhotoPath(int position) {
	   String result = "";
	   Resources res = getResources();
	   if (res != null) {
		  String [] files = res.getStringArray(R.array.Gallery128163_photo_files);
		  if ((position >= 0) && (position < files.length)){
			  if (!"".equals(files[position])){
				  result = "Gallery128163/gallery_744537_661729_128163/"+files[position];
			  }
		  }
	   }
	   return result;
	}
}
