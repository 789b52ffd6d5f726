/*
 * Shows the photos bundled in the app's assets as a thumbnail grid and lets the user open one, set
 * it as wallpaper or share it from a long-press menu. GalleryAdapter reads asset names from a
 * string array and loads thumbnails through AsyncImageLoader, while taps start the content
 * activity with the tapped position. For wallpaper, the position is kept in selectedPosition
 * across the storage permission request, then applyWallpaper copies the asset into the public
 * Pictures folder and offers a "set as" chooser, falling back to WallpaperManager. The
 * wallpaperPending flag is shared with a receiver that lives from onCreate to onDestroy and shows
 * a success toast.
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

public class Gallery128163 extends AndromoActivity {
	/**
	 * Static and shared by all instances; isParentReachable uses it to check for the material
	 * theme.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	/**
	 * -1 means not resolved yet; onCreate only asks DisplayConfig while it is still -1.
	 */
	int displayMode = -1;

	private int savedIndex = -1;

	/**
	 * Read once when the activity is built; it gates the wallpaper menu entry, the permission flow
	 * and applyWallpaper.
	 */
	private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();

	private boolean canShare = true;

	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
	 * the receiver, so only changes started here produce the success toast.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	/**
	 * Both are set in onCreate before the adapter exists; each view holder reads thumbnailSize
	 * when it sizes its square thumbnail.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;

	/**
	 * 0 selects a vertical list and 1 a spaced grid; any other value falls back to a list.
	 */
	private int layoutMode = 1;

	GalleryAdapter adapter;
	
	protected RecyclerView recyclerView;
	
	protected RecyclerView.LayoutManager layoutManager;

	private Uri copyAssetToGallery(int index, boolean forWallpaper) {
		String assetPath = getPhotoPath(index);
		if (assetPath != "") {

			Uri uri = Uri.parse(assetPath);
			Uri contentUri = null;

			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension keeps its leading dot, and a name without a dot gets ".jpg".
				String fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));

				// With forWallpaper set, the copy is named "wallpaper" plus the asset's extension.
				// uniqueFilePath still appends a counter when that name is taken, so earlier
				// copies are kept.
				if (forWallpaper) {
					if ((fileName == null) || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if ((fileName == null) || "".equals(fileName)) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}					

				// From Froyo on the public Pictures directory comes from the platform API; older
				// builds join the storage root and "Pictures" by hand, and both end in the
				// "Letter" subfolder.
				File gallery =
						(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO ?
						new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
								File.separator + "Letter") :
						new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
								File.separator + "Letter"));

				// Creates the folder and any missing parents so the target file can be opened for
				// writing.
				if (!gallery.exists()) {
					gallery.mkdirs();
				}

				String baseFolderName = gallery.getAbsolutePath();

				String contentPath = null;
				if (baseFolderName != null) {
					contentPath = uniqueFilePath(baseFolderName, fileName, fileExtension);
				}

				if (contentPath != null) {
					contentUri = Uri.parse(contentPath);
				}

				File contentFile = null;
				if (contentUri != null) {
					contentFile = new File(contentUri.getPath());
				}

				if (contentFile != null) {
					AssetFileDescriptor srcFile;
					
					try {
						srcFile = getResources().getAssets().openFd(assetPath);
						// The returned Uri is built before the copy, so it is returned even if the
						// copy throws; the failed copy is then removed and reported.
						copyStream(srcFile, contentFile);

						// Asks the media scanner to index the new file so it can show up in
						// MediaStore and gallery apps.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
						sendBroadcast(intent);

					} catch (IOException e1) {
						e1.printStackTrace();
						contentFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}

			return contentUri;
		}
		
		return null;
	}

	/**
	 * The returned path is "" when the array entry is empty, which callers treat as no photo;
	 * index must lie within the array. Thumbnails come from Gallery128163_photo_index_files
	 * instead, so both arrays must list the same photos in the same order.
	 */
	private String getPhotoPath(int index) {
		String assetPath = "";
		String[] photoNames = getResources().getStringArray(R.array.Gallery128163_photo_files);
		
		if (!"".equals(photoNames[index]))
			assetPath = "Gallery128163/" + "gallery_744537_661729_128163" + "/" + photoNames[index];
		
		return assetPath;
	}

	// returns a file:// path in the folder that does not clash with an existing file
	private static String uniqueFilePath(String folder, String name, String extension) {
		String fileName = name + extension;
		File file = new File(folder, fileName);
		int counter = 0;
		while (file.exists()) {
			counter++;
			fileName = name + counter + extension;
			file = new File(folder, fileName);
		}
		return "file://" + folder + File.separator + fileName;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and closing
	 * the output flushes its buffer; any IOException is logged and rethrown so the caller can
	 * delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor source, File target) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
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

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery128163_activity_title);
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() { return false;};

	@Override
	protected boolean isParentReachable() {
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

	/**
	 * Menu items carry the action in the group id (1 wallpaper, 3 share) and the adapter position
	 * in the item id, as set in onCreateContextMenu. An item id of -1 means the holder had no
	 * adapter position, so the superclass handles it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean success = true;

		int itemId = item.getItemId();
		if (itemId != -1)
		switch (item.getGroupId()) {

		case 1:
			if (canSetWallpaper) {
				// The position is stored because the permission answer arrives in a later
				// callback; request code 2 matches the case in onRequestPermissionsResult.
				permissionRequestCode = 2;
				selectedPosition = itemId;

				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {

					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						String rationale = getString(R.string.file_save_permission_request);

						// Only the positive button requests the permission; cancel just closes the
						// dialog and no wallpaper is set.
						DialogInterface.OnClickListener requestPermissionListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								switch(which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Gallery128163.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
									break;
								}
							}
						};

						new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, requestPermissionListener)
								.setNegativeButton(android.R.string.cancel, requestPermissionListener).create().show();
					} else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								2);
					}
				} else {
					// Permission is already granted, so the wallpaper is applied at once.
					applyWallpaper(selectedPosition);
				}
			}
			break;

		// Group 2 has no action, and onCreateContextMenu never adds items to it.
		case 2:
			break;

		case 3:
			// The share Uri appends the asset path to the FileAssetProvider content authority; no
			// file is copied to storage for sharing, and nothing starts when the path is empty.
			Intent intent = null;
			if (canShare) {
				String assetPath = getPhotoPath(itemId);

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				if (assetPath != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + assetPath));
					intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				}
			}
			if (intent != null) {
				startActivity(intent);
			}

			break;

		default:
			success =super.onContextItemSelected(item);
		}
		else
			success = super.onContextItemSelected(item);
		
		return success;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and removed in onDestroy, so the receiver lives as long as the activity.
		registerReceiver(wallpaperChangedReceiver, intentFilter);

		if (displayMode == -1) {
			displayMode = DisplayConfig.getDisplayMode(this);
		}

		setToolbarTitle(R.string.Gallery128163_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);     
        
        if (recyclerView != null) {
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

	        // Example: a 1000x1920 display gives min(333, 640) = 333 and 1000/333 = 3 columns;
	        // 1000/333.0 is just over 3, so columns become 4 and thumbnails 1000/4 = 250. A
	        // 1080x1920 display stays at 3 columns of 360.
	        thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	        columnCount = display.getWidth() / thumbnailSize;
	        if (columnCount < (double)display.getWidth() / (double)thumbnailSize)
	        	columnCount++;
	
	        // adjust photo size so that the columns fit the device width
	        thumbnailSize = display.getWidth() / columnCount;
	
			// Tells RecyclerView that item changes never resize the list view itself.
			recyclerView.setHasFixedSize(true);
			
			// choose the layout manager
			switch (layoutMode) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);		
			}
			recyclerView.setLayoutManager(layoutManager);
	            
			// specify an adapter
			adapter = new GalleryAdapter(this);

			if (layoutMode == 1) {
				// Spacing is only added in grid mode; the list layout gets no decoration.
				final float space = 4; 

				RecyclerView.ItemDecoration itemDecoration =
						new GridSpacingDecoration(this, space);
				recyclerView.addItemDecoration(itemDecoration);
			}
			
			recyclerView.setAdapter(adapter);
        }

        // overlay ad banner
        {
		    // The ad loads into contentAdLayout whether or not the recycler view was found.
		    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		    AdLoader.loadAd(this, adLayout, AdUnits.AdUnitIds.CONTENT);
        }

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    /**
     * Shared with the rationale dialog listener, which reads it when the user confirms.
     */
    int permissionRequestCode;
	private int selectedPosition;

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Only request code 2 is handled here; any other code goes to the superclass.
        switch (requestCode) {
        case 2: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// If the permission is denied or the request is cancelled, nothing happens and no
				// message is shown.
				applyWallpaper(selectedPosition);

            }
            return;
        }

        default:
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
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Fires on every wallpaper change while registered, but only toasts and clears the flag when
	 * this activity set it.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * From Gingerbread on, or when the helper prefers a chooser, the asset is copied to the
	 * gallery, a MediaStore content Uri is found or inserted for it, and an ACTION_ATTACH_DATA
	 * chooser is offered with read and write grants. When no app answers, the helper fallback runs
	 * if present, else the asset is streamed into WallpaperManager. Older builds without that
	 * preference always stream the asset directly.
	 */
	private void applyWallpaper(int index) {
		Uri targetUri = null;

		if (!canSetWallpaper)
			return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
				|| SetWallpaperHelper.prefersChooser()) {

			if (canSetWallpaper) {

				String assetPath = getPhotoPath(index);

				if (assetPath != "") {
					// canSetWallpaper is true on this path, so the copy is named with the
					// "wallpaper" base name.
					Uri uri = copyAssetToGallery(index, canSetWallpaper);

					File file = new File(uri.getPath());

					long imageContentId = -1;
					String absolutePath = file.getAbsolutePath();

					// Looks for an existing MediaStore image whose DATA column equals the copy's
					// absolute path.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] {"_id"},
							MediaStore.Images.Media.DATA + "=? ",
							new String[] {absolutePath}, null);


					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
						imageContentId = cursor.getInt(idIndex);

						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						targetUri = Uri.withAppendedPath(baseUri, String.valueOf(imageContentId));
					} else {
						// When no row is found yet, a new row holding the path is inserted and its
						// content Uri is used instead.
						if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}

					if (cursor != null) {
						cursor.close();
					}
					if (targetUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(targetUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								|  Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooser =
								Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

						// The chooser is started as a new task, with the read and write grants on
						// the inner intent.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// fall back to setting the wallpaper directly
							if (SetWallpaperHelper.hasFallback()) {
								SetWallpaperHelper.startFallback(this);
							} else {
								try {
									if (assetPath != "") {
										try {
											// The flag is raised before setStream so the change
											// broadcast it leads to finds it set.
											wallpaperPending = true;
											InputStream fullResolutionStream = getResources().getAssets().open(assetPath);
											try {
												WallpaperManager.getInstance(this).setStream(fullResolutionStream);
											} finally {
												fullResolutionStream.close();
											}
											getActivityTitleForAnalytics();
										}
										catch (IOException e1) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}

								} catch (NullPointerException e2) {
								}
							}
						}
					}
				}
			}
		}
		else {
			// Older builds set the wallpaper straight from the asset stream, without copying it to
			// storage.
			String assetPath = getPhotoPath(index);

			if (assetPath != "") {
				try {
					wallpaperPending = true;
					InputStream fullResolutionStream = getResources().getAssets().open(assetPath);
					try {
						WallpaperManager.getInstance(this).setStream(fullResolutionStream);
					} finally {
						fullResolutionStream.close();
					}
					getActivityTitleForAnalytics();
				}
				catch (IOException e1) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Binds one thumbnail per name in the index array; positions match those used by getPhotoPath
	 * and the content activity.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {
		private Context context;
		private final LayoutInflater inflater;
		private AsyncImageLoader imageLoader = null;
		
		int photoArrayId = R.array.Gallery128163_photo_index_files;
        final Resources resources = Gallery128163.this.getResources();
		/**
		 * The names are read once when the adapter is built; empty entries still count as items.
		 */
		String[] photoNames = resources.getStringArray(photoArrayId);
		
		public GalleryAdapter (Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = AsyncImageLoader.create(context);
		}
		
		@Override
		public int getItemCount() {
			return photoNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailViewHolder thvholder = (ThumbnailViewHolder) holder;
			if ((thvholder != null) && (thvholder.thumbnail != null)) {
				
				// Builds the asset path directly, without getPhotoPath's empty-name check.
				String assetPath = "Gallery128163/" + "gallery_744537_661729_128163" + "/" + photoNames[position];
                
                ThumbnailTask task = new ThumbnailTask(thvholder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for. When load returns a
                // drawable it is shown now and the tag is cleared; on null the view keeps its tag
                // and the task is left with the loader.
                thvholder.thumbnail.setTag(assetPath);
                
                BitmapDrawable drawable = imageLoader.load(assetPath, task);

                if (drawable != null) {
                    thvholder.thumbnail.setImageDrawable(drawable);
            		thvholder.thumbnail.setTag(null);
                }
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View itemView = LayoutInflater.from(viewGroup.getContext())
			        .inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailViewHolder(itemView);
		}

		public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
	        
			/**
			 * The context menu listener is attached only when at least one of wallpaper or share
			 * is available.
			 */
			public ThumbnailViewHolder(View view) {
	            super(view);
	    		view.setOnClickListener(this);
	    		if (canSetWallpaper || canShare) {
	    			view.setOnCreateContextMenuListener(this);
	            }
	    		
	    		thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
	            if (thumbnail != null) {
				    // LinearLayout.LayoutParams are used, so the thumbnail's parent in
				    // index_grid_entry must be a LinearLayout.
				    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize));
				}
	        }

			@Override
			public void onClick(View view) {
				int position = getAdapterPosition();

				try {
					// The content activity is looked up by name; if the class is not found, the
					// tap does nothing.
					Class<?> contentActivityClass = Class.forName("com.elmetec.wallpaper.alphabet.Gallery128163_Content");
					Intent intent = new Intent(Gallery128163.this, contentActivityClass);
					// CLEAR_TOP brings back an existing content activity instead of stacking a new
					// one, and the position travels as "index_position".
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					ActivityLauncher.start(Gallery128163.this,
							intent);
				}
				catch (ClassNotFoundException e) {

				}
			}


			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The group id names the action and the item id holds the position, which
				// onContextItemSelected reads back.
				int position = getAdapterPosition();

				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (canSetWallpaper) {
					contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				
				if (canShare) {
					contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
			
		}

	}

}
