/*
 * Shows a grid of photo thumbnails taken from the app's assets, opens a detail screen when one is
 * tapped, and offers a context menu to set a photo as wallpaper or to share it. onCreate derives a
 * square thumbnail size and a column count from the display, then builds the grid and the adapter,
 * which reads thumbnail file names from a string array resource and loads each one through an
 * asynchronous loader. A wallpaper request first checks write-external-storage permission, keeping
 * the chosen position in selectedPosition across the request. It then hands the image to another
 * app through a "set as" chooser, or streams it directly to WallpaperManager. A receiver
 * registered in onCreate and unregistered in onDestroy shows a toast after a direct set that
 * raised wallpaperSetPending.
 */
package com.elmetec.wallpaper.alphabet;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery128164 extends AndromoActivity {

	/**
	 * One item per entry of the thumbnail index array. Each cell gets a PhotoViewHolder sized from
	 * the activity's thumbnailSize.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private AsyncImageLoader imageLoader = null;
		/**
		 * A tap opens the detail screen. The long-press menu is wired only when setting wallpaper
		 * or sharing is allowed, so with both off no context menu appears.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);
				if (canSetWallpaper || canShare) {
					v.setOnCreateContextMenuListener(this);
				}
				this.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (this.thumbnail != null) {
					// Square cells. thumbnailSize must already be computed, which onCreate does
					// before it creates the adapter.
					this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View v) {
				// The position in the list becomes the detail screen's "index_position" extra, so
				// both screens must index the same photo order.
				int dest = this.getAdapterPosition();
				try {
					// The detail activity is resolved by name. If the class is not found the
					// exception is swallowed and the tap does nothing.
					Class<?> cls = Class.forName("com.elmetec.wallpaper.alphabet.Gallery128164_Content");
					Intent intent = new Intent(Gallery128164.this, cls);
					// CLEAR_TOP makes an existing instance of the detail activity in the back
					// stack come forward, with the activities above it removed, instead of
					// stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", dest);
					ActivityLauncher.start(Gallery128164.this, intent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position is stored as the menu item's id and the group encodes the action (1
				// wallpaper, 3 share). onContextItemSelected decodes both.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		private Context context;
		private final LayoutInflater inflater;
		/**
		 * The thumbnail names come from the index array, read once while the adapter is
		 * constructed. getAssetPath reads a separate array for full-size files, so the two arrays
		 * must list photos in the same order.
		 */
		int arrayResId = R.array.Gallery128164_photo_index_files;
		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(arrayResId);

		public PhotoAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = AsyncImageLoader.create(context);
		}

		@Override
		public final int getItemCount() {
			return this.fileNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
				ImageView thumbnail = viewHolder.thumbnail;

				// This path is relative to the assets root, under the same folder getAssetPath
				// uses.
				String photoFileName = "Gallery128164/gallery_744537_661729_128164/" + fileNames[position];

				ThumbnailTask task = new ThumbnailTask(thumbnail, photoFileName);
				// The tag holds the path being requested. If the loader returns a cached drawable
				// at once, it is shown immediately and the tag is cleared.
				thumbnail.setTag(photoFileName);
				BitmapDrawable b = imageLoader.load(photoFileName, task);
				if (b != null) {
					thumbnail.setImageDrawable(b);
					thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Inflating against the parent gives the view grid layout params. The RecyclerView
			// attaches it itself, hence false.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder vh = new PhotoViewHolder(v);
			return vh;
		}

	}

	/**
	 * Toasts only when wallpaperSetPending is true, then clears it, so each direct set produces at
	 * most one toast. Wallpaper changes from elsewhere are ignored.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	/**
	 * -1 means not yet read. onCreate fills it in once.
	 */
	int displayMode = -1;
	PhotoAdapter adapter;
	private int columnCount = 0;
	/**
	 * Evaluated once, when the activity object is created.
	 */
	private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a vertical list.
	 */
	private int layoutType = 1;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	int permissionRequestCode;
	private int pendingIndex = -1;
	private int selectedPosition;
	private int thumbnailSize = 0;
	private boolean wallpaperSetPending = false;

	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

	private Uri createLocalImageUri(int photoIndex, boolean wallpaper) {
		Uri localImageUri = null;
		File localFile = null;
		String assetPath = getAssetPath(photoIndex);
		if (assetPath != "")	{
			Uri assetFileUri = Uri.parse(assetPath);
			if (assetFileUri != null) {
				String fileName = assetFileUri.getLastPathSegment();
				// A name with no dot gets ".jpg".
				String fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
				String fileNameRoot = fileName;
				if (wallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
						fileNameRoot = "wallpaper";
					} else {
						fileNameRoot = "wallpaper";
						fileExtension = ".jpg";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileNameRoot = "image";
					fileExtension = ".jpg";
				}
				File storage = null;
				// getExternalStoragePublicDirectory exists from API 8. Older versions build the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					storage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (File.separator + "Letter"));
				} else {
					storage = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Letter");
				}
				// mkdirs failing is not checked. The copy below then fails with an IOException,
				// which is reported, and the URI is still returned.
				if (!storage.exists()) {
					storage.mkdirs();
				}
				String targetDirPath = storage.getAbsolutePath();
				if (targetDirPath != null) {
					String targetFilePath = uniqueFilePath(targetDirPath, fileNameRoot, fileExtension);
					if (targetFilePath != null) {
						localImageUri = Uri.parse(targetFilePath);
						if (localImageUri != null) {
							localFile = new File(localImageUri.getPath());
						}
					}
				}
				if (localFile != null) {
					try {
						// openFd only works for assets stored uncompressed. Otherwise it throws an
						// IOException, which the catch below handles.
						AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(fd, localFile);
						// The scan request makes the new file visible to the media store and
						// gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localImageUri));
					} catch (IOException e) {
						e.printStackTrace();
						localFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return localImageUri;
	}

	// Appends a counter to the file name until no file with that name exists in the directory.
	private static String uniqueFilePath(String dirPath, String fileNameRoot, String fileExtension) {
		String fileName = fileNameRoot + fileExtension;
		File file = new File(dirPath, fileName);
		int suffix = 0;
		// suffix 0 is never appended. With wallpaper.jpg and wallpaper1.jpg present, the loop
		// stops at wallpaper2.jpg.
		while (file.exists()) {
			suffix++;
			fileName = fileNameRoot + suffix + fileExtension;
			file = new File(dirPath, fileName);
		}
		return "file://" + dirPath + File.separator + fileName;
	}

	/**
	 * Copies in 8 KiB chunks. Both streams are closed in finally, and any IOException is printed
	 * and then rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			byte[] buffer = new byte[8 * 1024];
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));
			int n = 0;
			while ((n = in.read(buffer)) != -1) {
			    out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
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
	 * Returns "" when the photo_files entry at photoIndex is empty. photoIndex must lie within
	 * that array, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private String getAssetPath(int photoIndex)	{
		String path = "";
		String[] files = getResources().getStringArray(R.array.Gallery128164_photo_files);
		if (!"".equals(files[photoIndex]))	{
			path = "Gallery128164/gallery_744537_661729_128164" + "/" + files[photoIndex];
		}
		return path;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery128164_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Up navigation to the parent is offered only when the "material" theme is active.
		return themeHelper.hasTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean selectionHandled = true;
		// The item id carries the adapter position set in onCreateContextMenu. A position of -1
		// falls through to the superclass.
		int position = item.getItemId();
		String assetPath = "";
		Intent chooser = null;
		
		if (position != -1) {
		switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					// Request code 2 is matched in onRequestPermissionsResult. selectedPosition
					// keeps the position so the wallpaper can be set once the permission is
					// granted.
					permissionRequestCode = 2;
					selectedPosition = position;
					// If already granted, the wallpaper is set at once. Otherwise the permission
					// is requested, with an explanation dialog first when the system advises one,
					// and onRequestPermissionsResult finishes the job.
					int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String alertMessage = getString(R.string.file_save_permission_request);
							// Both dialog buttons share this listener. Only the positive button
							// requests the permission; cancel leaves the wallpaper unset.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							    public final void onClick(DialogInterface dialog, int which) {
							     	switch (which) {
							          case DialogInterface.BUTTON_POSITIVE:
							        	     ActivityCompat.requestPermissions(Gallery128164.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							               break;
							          default:
							               break;
							     	}
							    }};
 							android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
							alertBuilder.setMessage(alertMessage)
							 	.setPositiveButton(android.R.string.ok, listener)
							   	.setNegativeButton(android.R.string.cancel, listener)
							   	.create()
							   	.show();
						} else {
							ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					} else {
						setWallpaperFromAsset(selectedPosition);
					}
				}
				break;
			// No menu item in group 2 is ever added here. It is accepted as handled and does
			// nothing.
			case 2:
				break;
			case 3:

				if (canShare) {
						if (canShare) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							assetPath = getAssetPath(position);
							if (assetPath != "") {
								// The share URI points at the asset through the app's file
								// provider authority. The type is declared image/jpeg whatever the
								// file's extension.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + assetPath));
								chooser = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
							}
						}
					}
					// chooser stays null when the asset path is empty, and then nothing is
					// started.
					if (chooser != null) {
						startActivity(chooser);
					}

				break;
			default:
				selectionHandled = super.onContextItemSelected(item);
				break;
		}
		} else {
			selectionHandled = super.onContextItemSelected(item);
		}
		return selectionHandled;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Registered before any other setup and paired with unregisterReceiver in onDestroy.
		// Removing either side leaks the receiver or fails on unregister.
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(this.wallpaperChangedReceiver, wallpaperChangedFilter);
		if (this.displayMode == -1) {
			this.displayMode = DisplayConfig.getDisplayMode(this);
		}
		setToolbarTitle(R.string.Gallery128164_activity_title);
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (this.recyclerView != null) {
			WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Worked example at 1080x1920: size min(360, 640) = 360, columns 1080/360 = 3, no
			// remainder, size stays 360. At 1920x1080: size 360, 1920/360 = 5 with remainder 5.33,
			// so 6 columns, and size becomes 1920/6 = 320.
			this.thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			this.columnCount = display.getWidth()/this.thumbnailSize;
			double overflowTest = (double) display.getWidth()/this.thumbnailSize;
			if (this.columnCount < overflowTest) {
				this.columnCount++;
			}
			// Recomputed so the columns fill the width, which shrinks each cell when a column was
			// added.
			this.thumbnailSize = display.getWidth()/this.columnCount;
			this.recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0:

					this.layoutManager = new LinearLayoutManager(this);
					break;
				case 1:

					this.layoutManager = new android.support.v7.widget.GridLayoutManager(this, this.columnCount);
					break;

				default:

					this.layoutManager = new LinearLayoutManager(this);
				}
			this.recyclerView.setLayoutManager(this.layoutManager);
			// The adapter is built after thumbnailSize is final, because each view holder reads
			// it.
			this.adapter = new PhotoAdapter(this);
			if (layoutType == 1) {
				// Spacing decoration is added only in grid mode.
				RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4);
				this.recyclerView.addItemDecoration(itemDecoration);
			}
			this.recyclerView.setAdapter(this.adapter);
		}
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loads an ad into contentAdLayout, found in the layout set by setContentView.
		AdLoader.loadAd(this, contentAdLayout, AdUnits.AdUnitIds.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(this.wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty grantResults array means the request was cancelled, and then nothing
				// happens.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// selectedPosition was saved in onContextItemSelected before the permission
					// request.
					setWallpaperFromAsset(selectedPosition);
				}
				return;
			}
			default: {
			     super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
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

	/**
	 * Two paths. Below API 9, unless a chooser is preferred, the asset is streamed straight to
	 * WallpaperManager. Otherwise it is copied to a local file, registered in the media store, and
	 * offered through an ACTION_ATTACH_DATA chooser. If no activity handles the chooser, a
	 * fallback helper runs when one exists, or else the direct stream is used.
	 */
	private void setWallpaperFromAsset(int photoIndex)	{
		Uri localFileUri = null;
		if (canSetWallpaper)	{
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !SetWallpaperHelper.prefersChooser()) {
				String assetPath = getAssetPath(photoIndex);
				if (assetPath != "") {
					try {
						// Raised before setStream so the change broadcast shows the success toast,
						// and lowered again if opening or setting fails.
						wallpaperSetPending = true;
						InputStream stream = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(stream);
						} finally {
							stream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (canSetWallpaper) {
				String assetPath = getAssetPath(photoIndex);
				if (assetPath != "") {
					// canSetWallpaper is true here, so the copy is named "wallpaper" plus the
					// asset's extension.
					localFileUri = createLocalImageUri(photoIndex, canSetWallpaper);
					File targetFile = new File(localFileUri.getPath());
					String imagePath = targetFile.getAbsolutePath();
					ContentResolver resolver = getContentResolver();
					// Reuses an existing media store row with the same file path. Otherwise a row
					// is inserted, but only if the copy exists. If neither applies, imageUri stays
					// null and no chooser is shown.
					Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID },
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {imagePath}, null);
					Uri imageUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (targetFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}
					if (imageUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let the chosen app open the content URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						String title =  this.getString(R.string.set_as_chooser_title);
						Intent chooser =  Intent.createChooser(intent, title);

						// NEW_TASK starts the chosen app in its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();
						try {
							startActivity(chooser);
						}
						catch (ActivityNotFoundException e) {

							if (SetWallpaperHelper.hasFallback()) {

								SetWallpaperHelper.startFallback(this);
							}
							else
							{
								try {

									if (assetPath != "") {
										try {
											wallpaperSetPending = true;
											InputStream stream = getResources().getAssets().open(assetPath);
											try {
												WallpaperManager.getInstance(this).setStream(stream);
											} finally {
												stream.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException e1) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException e3) {
								}
							}
						}

					}
				}
			}

		}
	}

	@Override
	protected void setContentView() {
		// Supplies the layout whose recycler and contentAdLayout views onCreate looks up.
		this.setContentView(R.layout.photo_index_main);
	}
	
}
