/*
 * Shows a swipeable gallery of bundled asset photos with captions, sharing and a "set as
 * wallpaper" action. Parallel string arrays of file names, titles and captions feed the pager
 * adapter, which builds one viewer fragment per index. The shared captionsVisible flag is saved
 * across recreation and pushed into fragments through refreshFragment and the adapter's weak
 * references. Setting a wallpaper runs permission check, then applyWallpaper, then an asset copy
 * into public Pictures storage, a MediaStore lookup and a system "attach data" chooser, with a
 * direct WallpaperManager fallback. A receiver registered in onCreate and released in onDestroy
 * confirms direct wallpaper changes.
 */
package com.elmetec.wallpaper.alphabet;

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
 * Photo viewer screen for the "Gallery128160" content package.
 */
public class Gallery128160_Content extends AndromoActivity  implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance shares one helper; it is read only by isParentReachable.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * resume the wallpaper action.
	 */
	private static final int PERMISSION_REQUEST_WALLPAPER = 2;
	private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * Both are assigned in onCreate; every menu, page and permission handler below assumes
	 * onCreate has run.
	 */
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	/**
	 * Set just before the rationale dialog is shown so its OK listener can request the permission
	 * with the same code.
	 */
	private int permissionRequestCode;
	int pendingIndex = -1;

	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean applyIntentIndex = true;
	/**
	 * Evaluated once when the activity object is constructed; it gates the context menu, the
	 * options menu and applyWallpaper.
	 */
	private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
	private boolean canShare = true;
	// Whether captions can be toggled; also the initial caption state when nothing was saved.
	private boolean captionsDefault = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set only on the direct WallpaperManager.setStream paths, so the chooser route never produces
	 * the success toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * One caption state for all pages; getItem reads it so newly created pages match the pages
	 * already shown.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Created in onCreate before the adapter, and handed to every fragment getItem creates.
	 */
	private AsyncImageLoader imageLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery128160_activity_title);

		if (savedInstanceState != null) {
			// A saved bundle without the key falls back to true, not to captionsDefault.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsDefault;
		}

		// Initialize the image loader.
		imageLoader = AsyncImageLoader.create(Gallery128160_Content.this);

		// Watch for changes to the system wallpaper. We make sure to remove the registration in
		// onDestroy().
		IntentFilter filter;
		filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Listens for the system broadcast that WallpaperSetReceiver turns into a success toast.
		registerReceiver(wallpaperReceiver, filter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels; at density 2.0 this gives 32 px, and the cast truncates any
		// fraction.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(Gallery128160_Content.this);

		if (applyIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				// -1 marks "no extra", in which case the pager stays on its first page; a real
				// index jumps there without animation.
				index = extras.getInt("index_position", -1);
			}

			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdUnits.AdUnitIds.CONTENT);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen is reachable only when the helper reports the "material" theme.
		return themeHelper.hasTheme(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery128160_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read back.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Read before super so the caption flag is already set when the base class restores
			// view state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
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
	public void onDestroy() {
		super.onDestroy();

		// Release the system wallpaper receiver.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_WALLPAPER: {
				// Only one permission is requested, so only the first result is checked; an empty
				// array, as after a cancelled request, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Re-runs the wallpaper action on whichever page is current when the grant
					// arrives.
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(menu, v, contextMenuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper) {
			// Menu entries are told apart by group id (1 wallpaper, 3 share) with item id 0, which
			// is what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;

		int currentIndex = pager.getCurrentItem();
		if (currentIndex != -1) {
			// Group 2 is handled as consumed, but onCreateContextMenu never adds an item in that
			// group.
			switch (item.getGroupId()) {
				case 1: {	// Set Wallpaper
					if (canSetWallpaper) {
						setWallpaperWithPermission();
					}
					result = true;
					break;
				}
				case 2: {	// Play Caption
					result = true;
					break;
				}
				case 3: {	// Share
					if (canShare) {
						Intent shareIntent = createShareIntent(currentIndex);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					result = true;
					break;
				}
				default: {
					// Unknown groups return the base result directly, skipping the shared return
					// below.
					return super.onContextItemSelected(item);
				}
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// Remove menu items that don't apply on this platform.
		if (menu != null) {
			// captionsDefault doubles as the switch that allows the caption toggle at all.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			// Added in code with the R.id.share id so onOptionsItemSelected can route it like an
			// inflated item.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.captions: {
				// Toggling flips the one shared flag; the current page is refreshed with
				// visibleRefresh true and every other live page with false.
				captionsVisible = !captionsVisible;
				int index = pager.getCurrentItem();
				refreshFragment(index, captionsVisible, true);

				// Only fragments still held by a weak reference are updated; missing or cleared
				// entries yield null and are skipped, and pages created later pick up the flag in
				// getItem.
				for (int i = 0; i < adapter.getCount(); i++) {
					WeakReference<Fragment> fragmentRef =
							adapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = (PhotoViewerFragment)(
							(fragmentRef != null) ? fragmentRef.get() : null);
					if ((i != index) && (fragment != null)) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				break;
			}
			case R.id.share: {
				int currentIndex = pager.getCurrentItem();
				// No canShare check here; createShareIntent returns null when sharing is off, so
				// nothing starts.
				Intent shareIntent = createShareIntent(currentIndex);
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;
			}
			case R.id.set_as_wallpaper: {
				// The item is removed from the menu when wallpapers are disabled, and
				// applyWallpaper checks canSetWallpaper again.
				setWallpaperWithPermission();
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}

		return result;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected int getDetailOverridesResId() {
		// Check if the parent override is unpinned and maps it to the corresponding pinned version
		int result = super.getDetailOverridesResId();
		// Each unpinned style maps to its pinned counterpart; any other style passes through
		// unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
    		result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    	}
    	else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
    		result = R.style.DetailOverrides_PinnedNoImage;
    }
		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Returns the asset-relative path for a photo, or an empty string when the index is outside
	 * the file array or its entry is empty; index 2 with entry "c.jpg" gives
	 * "Gallery128160/gallery_744537_661729_128160/c.jpg".
	 */
	private String getPhotoAssetPath(int index) {
		String path = "";
		final String PHOTO_ASSET_PATH = "Gallery128160/gallery_744537_661729_128160/";
		String[] filenames = getResources().getStringArray(R.array.Gallery128160_photo_files);
		if (index >= 0 && index < filenames.length) {
			if (!"".equals(filenames[index])) {
				path = PHOTO_ASSET_PATH + filenames[index];
			}
		}
		return path;
	}

	/**
	 * Builds a SEND intent whose stream is a content URI naming the FileAssetProvider authority
	 * plus the asset path, wrapped in a chooser; returns null when sharing is off or the index has
	 * no file.
	 */
	private Intent createShareIntent(int index) {
		Intent shareIntent = null;

		if (canShare) {
			Uri uri = null;
			if (canShare) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The MIME type is fixed at image/jpeg whatever the asset's extension.
				intent.setType("image/jpeg");
				String path = getPhotoAssetPath(index);
				if (path != "") {
					final String CONTENT_URI_STRING =
							"content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/";
					uri = Uri.parse(CONTENT_URI_STRING + path);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent = intent;
				}
			}
			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return shareIntent;
	}

	/**
	 * Either applies the wallpaper at once when storage write permission is held, shows a
	 * rationale dialog whose OK triggers the request, or requests directly; a later grant reaches
	 * onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission() {
		permissionRequestCode = PERMISSION_REQUEST_WALLPAPER;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				PERMISSION_WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					PERMISSION_WRITE_EXTERNAL_STORAGE)) {
				String contentText = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Gallery128160_Content.this,
										new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							}
							default: {
								break;
							}
						}
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this).setMessage(contentText).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE},
						PERMISSION_REQUEST_WALLPAPER);
			}
		}
		else {
			applyWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * From Gingerbread on (or when the helper prefers a chooser) the asset is copied into public
	 * Pictures storage, a MediaStore content URI is found or created for the copy, and an
	 * ATTACH_DATA chooser lets another app set it; older releases stream the asset straight into
	 * WallpaperManager.
	 */
	private void applyWallpaper(int index) {
		Intent intent;
		Uri uri = null;

		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
					SetWallpaperHelper.prefersChooser()) {
				// Use a file asset URI.
				if (canSetWallpaper) {
					String path = getPhotoAssetPath(index);
					if ("" != path) {
						// The path is non-empty here, so a file Uri comes back even when the copy
						// failed; in that case no MediaStore row matches, file.exists() is false,
						// uri stays null and nothing is launched.
						Uri fileUri = copyAssetToGallery(index, canSetWallpaper);
						File file = new File(fileUri.getPath());
						String absolutePath = file.getAbsolutePath();

						// Try to get an existing content URI for the file.
						final Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { absolutePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(
									MediaStore.MediaColumns._ID));
							// For an id of 42 this gives EXTERNAL_CONTENT_URI followed by "/42".
							uri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						}
						// haven't existing then insert a new record to generate one
						else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							uri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
						}

						// Closed after both branches, since the insert branch runs while the
						// cursor is still open.
						if (cursor != null) {
							cursor.close();
						}
						if (uri != null) {
							intent = new Intent(Intent.ACTION_ATTACH_DATA);
							final String MIME_TYPE = "image/*";
							intent.setDataAndType(uri, MIME_TYPE);
							intent.putExtra("mimeType", MIME_TYPE);
							// Grants the chosen app access to the MediaStore URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								getActivityTitleForAnalytics();
								startActivity(intent);
							}
							catch (ActivityNotFoundException e) {
								// Reached only when no app handles the chooser; a helper fallback
								// is preferred over setting the stream directly.
								if (SetWallpaperHelper.hasFallback()) {
									SetWallpaperHelper.startFallback(this);
								}
								else {
									InputStream inputStream = null;
									try {
										if (path != "") {
											// Raised before setStream so the WALLPAPER_CHANGED
											// broadcast that follows can show the success toast.
											wallpaperPending = true;
											inputStream = getResources().getAssets().open(path);
											WallpaperManager wallpaperManager =
													WallpaperManager.getInstance(this);
											try {
												wallpaperManager.setStream(inputStream);
											} finally {
												inputStream.close();
											}
											getActivityTitleForAnalytics();
										}
									}
									catch (IOException ie) {
										// A failed read or set clears the flag so a later
										// unrelated wallpaper change does not produce a success
										// toast.
										wallpaperPending = false;
										Toast.makeText(
												this,
												R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}
									catch (NullPointerException ie) {
										// Ignored.
									}
								}
							}
						}
					}
				}
			}
			else {
				String path = getPhotoAssetPath(index);
				InputStream inputStream = null;
				try {
					if (path != "") {
						wallpaperPending = true;
						inputStream = getResources().getAssets().open(path);
						WallpaperManager wallpaperManager =
								WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(inputStream);
						} finally {
							inputStream.close();
						}

						getActivityTitleForAnalytics();
					}
				}
				catch (IOException ie) {
					wallpaperPending = false;
					Toast.makeText(this,
							R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	//  Page change callbacks:

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Refresh all fragments (there could be adjacent fragments loading in this interval).
		refreshFragment(position, captionsVisible, false);
		// During a drag, position is the left page and position + 1 the page sliding in;
		// refreshFragment ignores position + 1 past the last page.
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		//  Ignored -- no state management required here.
	}

	@Override
	public void onPageSelected(int position) {
		// We need to be sure the caption is showing for the new position.
		pager.pendingItem = null;
		refreshFragment(position, captionsVisible, false);
	}

	/**
	 * Bounds-checks the position, then asks the adapter for its fragment, which returns the
	 * existing one or creates it through getItem and records a weak reference either way.
	 */
	private void refreshFragment(int position, boolean captionOn, boolean visibleRefresh) {
		if (position >= 0 && position < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)
					adapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(captionOn, visibleRefresh);
			}
		}
	}

	/**
	 * Provides a FragmentStatePagerAdapter for photos to be shown in a ViewPager.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps page position to a weak reference on its fragment; filled in instantiateItem,
		 * cleared in destroyItem, and read by the caption toggle to reach live pages.
		 */
		Map<Integer,WeakReference<Fragment>> fragmentRefs =
				new HashMap<Integer,WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public final int getCount() { // Required
			// The file-name array is re-read on each call and defines the page count.
			return getResources().getStringArray(R.array.Gallery128160_photo_files).length;
		}

		@Override
		public final Fragment getItem(int i) { // Required
			Fragment fragment = null;

			Resources res = getResources();
			if (res != null) {
				// The three arrays are read by the same index, so titles and captions need at
				// least as many entries as files.
				String[] files = res.getStringArray(R.array.Gallery128160_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery128160_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery128160_photo_captions);
				if (files != null && titles != null && captions != null) {
					fragment = PhotoViewerFragment.newInstance(
							"Gallery128160/gallery_744537_661729_128160/"
									+ files[i],
							titles[i], captions[i], captionsVisible, imageLoader);
				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object o = super.instantiateItem(container, position);
			if (o != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)o;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					// A previous fragment at this position is dropped before the new reference
					// replaces it.
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return o;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays but its reference is cleared, so readers see null for destroyed
			// pages.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}
	}

	/**
	 * Handles notifications that the system wallpaper has changed.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only a change started by this screen shows the toast; the flag is cleared so later
			// changes stay silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private Uri copyAssetToGallery(
			int index,
			boolean isWallpaper) {
		File newFile = null;
		Uri destUri = null;

		String path = getPhotoAssetPath(index);
		if (path != "") {
			Uri assetUri = Uri.parse(path);
			if (assetUri != null) {
				String localFileUri = null;
				String fileName = assetUri.getLastPathSegment();
				int extIndex = fileName.lastIndexOf(".");
				// Takes everything from the last dot on, so "a.png" gives ".png". A name with no
				// dot gets ".jpg".
				String fileExt = extIndex < 0 ? ".jpg" : fileName.substring(extIndex);

				// Wallpaper copies are renamed "wallpaper" but keep the asset's extension, so
				// "b.png" becomes "wallpaper.png" before uniqueness is applied.
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extIndex = fileName.lastIndexOf(".");
						fileExt = extIndex < 0 ? ".jpg" : fileName.substring(extIndex);
						fileName = "wallpaper";
					} else {
						fileExt = ".jpg";
						fileName = "wallpaper";
					}
				} else {
					// Other copies keep the asset's name, with "image.jpg" used when the last path
					// segment is empty.
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}

				File galleryDirFile;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					galleryDirFile =
							new File(Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES), File.separator + "Letter");
				}
				else {
					galleryDirFile = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" +
							File.separator + "Letter");
				}

				if (!galleryDirFile.exists()) {
					galleryDirFile.mkdirs();
				}

				String galleryDirPath = galleryDirFile.getAbsolutePath();
				if (galleryDirPath != null) {
					localFileUri = uniqueFileUri(galleryDirPath, fileName, fileExt);
				}

				if (localFileUri != null) {
					destUri = Uri.parse(localFileUri);
					if (destUri != null) {
						newFile = new File(destUri.getPath());
					}
				}

				if (newFile != null) {
					try {
						// The copy is announced to the media scanner only after it completes; a
						// failed copy is removed and reported, and the Uri of the absent file is
						// still returned.
						copyStream(getResources().getAssets().openFd(path), newFile);
						// Asks the media scanner to index the completed copy.
						sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
					} catch (IOException ie) {
						ie.printStackTrace();
						newFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return destUri;
	}

	/**
	 * Streams the asset into the destination in 8 KB chunks, closing both streams in finally; any
	 * I/O error is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor assetFd, File destinationFile) throws IOException {
		final int BUFFER_SIZE = 1024 * 8;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = 0;

			// read returns -1 at end of stream; a shorter final chunk is written with its exact
			// count.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static String uniqueFileUri(final String baseDir,
	                                    final String baseName,
	                                    final String ext) {
		String fileNameBase = baseName;

		// Append an increasing number until no file with that name exists.
		int c = 0;
		String fileName = fileNameBase + ext;
		File checkFile = new File(baseDir, fileName);
		while (checkFile.exists()) {
			// The first collision only advances c to 1 and re-checks the same name, so numbering
			// starts at 1 rather than 0.
			if (c == 0) {
				++c;
			}
			else {
				fileNameBase = baseName + "" + c++;
			}
			fileName = fileNameBase + ext;
			checkFile = new File(baseDir, fileName);
		}

		Uri fileUri = Uri.parse("file://" + baseDir + File.separator + fileName);
		return fileUri.toString();
	}
}
