/*
 * Shows the packaged gallery photos as a grid of thumbnails and lets the user open, share or set
 * any of them as wallpaper. onCreate sizes the thumbnails, builds the RecyclerView around
 * PhotoAdapter and registers a receiver for wallpaper changes, which onDestroy unregisters. A tap
 * opens the detail activity with the item's position. A long press builds a context menu whose
 * item id is that position, and onContextItemSelected acts on it. For wallpaper, the write-storage
 * permission is checked first; pendingItemId carries the index through onRequestPermissionsResult
 * to applyWallpaper. The wallpaperPending flag links the direct WallpaperManager path to
 * WallpaperChangedReceiver, which shows the success toast.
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
import java.io.OutputStream;

public class Gallery128165 extends AndromoActivity {
	
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	
	protected RecyclerView.LayoutManager layoutManager;
	
	protected RecyclerView recyclerView;
	
	PhotoAdapter photoAdapter;
	
	/**
	 * A value of -1 means not yet chosen; onCreate then fills it once from DisplayConfig.
	 */
	int displayMode = -1;
	
	private int pendingIndex = -1;
	
	/**
	 * Read once per instance; it gates the wallpaper menu entry, the context menu listener and all
	 * of applyWallpaper.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
	
	private boolean shareEnabled = true;
	
	/**
	 * Set to 2 just before the rationale dialog, whose OK button requests the permission with it;
	 * onRequestPermissionsResult handles only code 2.
	 */
	int permissionRequestCode;
	
	/**
	 * Holds the photo index while a permission request is out, so the result callback can apply
	 * the same photo.
	 */
	private int pendingItemId;
	
	/**
	 * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
	 * broadcast; the chooser path never sets it.
	 */
	private boolean wallpaperPending = false;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	
	/**
	 * Computed in onCreate before the adapter exists, because every ThumbnailHolder reads it for
	 * its square size.
	 */
	private int thumbnailSize = 0;
	
	private int columnCount = 0;
	
	private int layoutMode = 1; // 0=List View;1=Grid View
		
	/**
	 * Returns the filename of the indexed photo.
	 */
	private String assetPath(int index) {
		Resources res = this.getResources();
		String assetPath = "";
		// The array is read again on every call, and index must lie inside it, otherwise the
		// lookup throws ArrayIndexOutOfBoundsException.
		String[] photoFiles = res.getStringArray(R.array.Gallery128165_photo_files);
		// An empty array entry gives an empty string, which callers treat as no asset for that
		// index.
		if (!"".equals(photoFiles[index])){
			assetPath = "Gallery128165/gallery_744537_661729_128165/" + photoFiles[index];
		}
		return assetPath;
	}
	
	/**
	 * Copies an asset to permanent storage.
	 * 
	 * @param index The index of the photo asset to be exported.
	 * 
	 * @return A Uri value that is the path of the exported image.
	 */
	private Uri exportImage(final int index, final boolean forWallpaper){
		Uri exportedImage = null;
		String filePath = assetPath(index);
		if (filePath != ""){
			Uri imageUri = Uri.parse(filePath);
			if (imageUri != null){
				String imageName = imageUri.getLastPathSegment();
				// The extension keeps its leading dot, for example ".png" from "a.png", so it can
				// be appended directly after the base name. A name with no dot gets ".jpg".
				String imageNameExtension = imageName.lastIndexOf(".") < 0 ? ".jpg" : imageName.substring(imageName.lastIndexOf("."));
				String imageExportFileName = imageName;
			    // For wallpaper the base name becomes "wallpaper" but keeps the asset's extension,
			    // so "a.png" is exported as wallpaper.png, or as wallpaper1.png if that file
			    // already exists.
			    if (forWallpaper){
					if (imageName != null && !"".equals(imageName)){
						imageNameExtension =  imageName.lastIndexOf(".") < 0 ? ".jpg" : imageName.substring(imageName.lastIndexOf("."));
						imageExportFileName = "wallpaper";
					} else {
						imageExportFileName = "wallpaper";
						imageNameExtension =  ".jpg";
					}
				} else if (imageName == null || "".equals(imageName)){
					imageExportFileName = "image";
					imageNameExtension =  ".jpg";
				}
				File exportDirectory = null;
				// The target is a "Letter" folder under the shared Pictures directory; builds
				// older than Froyo assemble the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
					exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Letter");
				} else {
					exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Letter");
				}
				// Creates the folder and any missing parents on the first export.
				if (!exportDirectory.exists()){
					exportDirectory.mkdirs();
				}
				String uniqueFilePath = exportDirectory.getAbsolutePath();
				if (uniqueFilePath != null){
					uniqueFilePath = uniqueFilePath(uniqueFilePath, imageExportFileName, imageNameExtension);					
				}
				File imageFile = null;
				if (uniqueFilePath != null){
					exportedImage = Uri.parse(uniqueFilePath);
					if (exportedImage != null){
						imageFile = new File(exportedImage.getPath());						
					}
				}
				if (imageFile != null) {
					try {
						// openFd works only on assets stored uncompressed in the package, and it
						// throws IOException otherwise. On failure the copy is removed and the
						// method still returns the Uri it computed.
						copyAsset(getResources().getAssets().openFd(filePath), imageFile);
						// Asks the media scanner to index the new file, so that applyWallpaper can
						// find it in MediaStore.
						final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedImage);
						this.sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						imageFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return exportedImage;
	}
		
	/**
	 * Returns a unique absolute file path that considers the possibility of a clash with existing file paths.
	 * 
	 * @param dir The parent directory.
	 * @param fileName The filename.
	 * @param extension The filename extension.
	 * 
	 * @return A unique absolute file path.
	 */
	private static String uniqueFilePath(String dir, String fileName, String extension){
		String uniqueFilePath = null;
		String uniqueFileName = fileName + extension;
		File f = new File(dir, uniqueFileName);
		// Numbers are added before the extension: if "wallpaper.jpg" exists, the loop tries
		// wallpaper1.jpg, then wallpaper2.jpg, and stops at the first name that is not taken.
		if (f.exists()){
			int duplicationIndex = 0;
			while (f.exists()){
				duplicationIndex +=1;
				uniqueFileName = fileName + duplicationIndex + extension;
				f = new File(dir, uniqueFileName);
			}
		}
		uniqueFilePath = "file://" + dir + File.separator + uniqueFileName;
		return uniqueFilePath;
	}
	
	/**
	 * Copies an asset, given by an AssetFileDescriptor object, to a destination File object.
	 * 
	 * @param afd The source AssetFileDescriptor object that identifies the asset.
	 * @param dstFile The destination File object.
	 * @throws IOException
	 */
	private static void copyAsset(AssetFileDescriptor afd, File dstFile) throws IOException {
		InputStream assetInputStream = null;
		OutputStream dstOutputStream = null;
		try{
			// Copies in 8 KB chunks until read returns -1 at the end of the asset.
			byte[] buffer = new byte[8192];
			assetInputStream = new BufferedInputStream(afd.createInputStream());
			dstOutputStream = new BufferedOutputStream(new FileOutputStream(dstFile));
			int length;
			while((length = assetInputStream.read(buffer)) != -1){
				dstOutputStream.write(buffer, 0, length);
			}
		} catch (IOException e){
			e.printStackTrace();
			throw e;
		} finally {
			// Runs whether or not the copy succeeded; closing the buffered output stream flushes
			// its last bytes to the file.
			try {
				if (assetInputStream!=null){
					assetInputStream.close();
				}
				if (dstOutputStream != null){
					dstOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	
	/**
	 * Sets the indexed asset as wallpaper, either by streaming it straight to WallpaperManager or
	 * by exporting it and offering a "Set as" chooser.
	 */
	private void applyWallpaper(int index){
		Uri imageUri = null;
		if (wallpaperEnabled){
			// Before Gingerbread, and when the helper does not prefer a chooser, the asset is
			// streamed directly, with no file export and no MediaStore entry.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.prefersChooser()){
				String fileName = assetPath(index);
				if (fileName != ""){
					try {
						// Set before setStream so that the wallpaper-changed broadcast finds the
						// flag and shows the success toast.
						wallpaperPending = true;	
						InputStream is = this.getResources().getAssets().open(fileName);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled){
				String fileName = assetPath(index);
				if (fileName != ""){
					// wallpaperEnabled is true in this branch, so the exported file is named
					// "wallpaper" plus the extension.
					Uri imageExportedUri = exportImage(index, wallpaperEnabled);
					File imageFile = new File(imageExportedUri.getPath());
					String imagePath = imageFile.getAbsolutePath();
					// Looks up the MediaStore row whose DATA column equals the exported file's
					// absolute path, to get a content URI for it.
					Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null); 
					if (cursor != null && cursor.moveToFirst()){ 
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)); 
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (imageFile.exists()){
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}
					// Without a content URI nothing further happens and the user gets no message.
					if (imageUri != null){
						// ATTACH_DATA with an image URI opens the system "Set as" choice; the
						// grant flags let the chosen app open the content URI.
						Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						setAsIntent.setDataAndType(imageUri, "image/*");
						setAsIntent.putExtra("mimeType", "image/*");
						setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent makeChooserIntent = Intent.createChooser(setAsIntent, this.getString(R.string.set_as_chooser_title));
						makeChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(makeChooserIntent);
						} catch (ActivityNotFoundException activityNotFoundException){
							if (SetWallpaperHelper.hasFallback()){
								SetWallpaperHelper.startFallback(this);
							} else {
								try {
									if (fileName != ""){
										try {
											wallpaperPending = true;	
											InputStream is = this.getResources().getAssets().open(fileName);
											try {
												WallpaperManager.getInstance(this).setStream(is);
											} finally {
												is.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}	
								}
								catch (NullPointerException e){
								}
							}
						}
					}
				}
			}
		}	
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery128165_activity_title);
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
		String[] parentClassesArray = getResources().getStringArray(R.array.activity_000_classes);
		return parentClassesArray;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		final String THEME_NAME = "material";
		return themeHelper.hasTheme(this, THEME_NAME);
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
		// The item id is the adapter position set in onCreateContextMenu, and the group id picks
		// the action: 1 is wallpaper, 3 is share.
		int index = item.getItemId();
	    if (index != -1) {	    	
			switch(item.getGroupId()){
			case 1: // Wallpaper
				if (wallpaperEnabled){
					// If the permission is already granted the wallpaper is applied at once;
					// otherwise the request's answer arrives in onRequestPermissionsResult with
					// code 2, after a rationale dialog when the system asks for one.
					permissionRequestCode = 2;
					pendingItemId = index;
					int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED){
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							String permissionRequestPrompt = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
								public final void onClick(DialogInterface dialog, int which){
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery128165.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
									}
								}
							};
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
							builder.setMessage(permissionRequestPrompt).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();		            
						} else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						applyWallpaper(pendingItemId);
					}
				}
				return true; 
			// Group 2 is consumed without any action.
			case 2:
				return true;
			case 3: // Share
				Intent shareIntent = null;
				if (shareEnabled){
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String pathInAssets = assetPath(index);
					if (pathInAssets != "") {
						// The photo is shared through a content URI with the provider's authority
						// followed by the asset path; the type is declared as image/jpeg whatever
						// the file's extension.
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/" + pathInAssets));
						shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					} else {
						shareIntent = null;
					}
				}
				if (shareIntent != null){
					startActivity(shareIntent);
				}
				return true;
			case Menu.NONE:
			default:
				return super.onContextItemSelected(item);		
			}
	    }
	    return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		if (displayMode == -1) displayMode = DisplayConfig.getDisplayMode(this);
		setToolbarTitle(R.string.Gallery128165_activity_title);		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the shorter screen side, then rounds the column count up and
			// spreads the full width evenly. For a 1000x1920 screen: min(333, 640) = 333, 1000/333
			// = 3 but 1000/333.0 ≈ 3.003, so there are 4 columns, and each thumbnail is 1000/4 =
			// 250 pixels.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double)display.getWidth() / (double)thumbnailSize){
				columnCount = columnCount + 1;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			switch(layoutMode){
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
			// Created only after thumbnailSize is final, because the adapter's holders read it.
			photoAdapter = new PhotoAdapter(this);
			// The spacing decoration applies only in grid mode.
			if (layoutMode == 1){
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));	
			}	
			recyclerView.setAdapter(photoAdapter);
		}
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdUnits.AdUnitIds.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		switch (requestCode){
		case 2: 
		    // An empty result means the request was interrupted, and it is treated like a denial:
		    // nothing is applied.
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
		    	applyWallpaper(pendingItemId);
		    }
		    break;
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
	 * Binds one thumbnail per entry of the photo index array and loads each image through
	 * AsyncImageLoader.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		
		private Context context;
		
		private final LayoutInflater inflater;
				
		private AsyncImageLoader imageLoader = null;
		
		int thumbnailArrayId = R.array.Gallery128165_photo_index_files;
		
    	Resources resources = Gallery128165.this.getResources();
    	
    	/**
    	 * Item positions index this array and are also passed as photo indices to assetPath, which
    	 * reads the photo files array, so the two arrays are expected to line up entry for entry.
    	 */
    	String[] fileNames = resources.getStringArray(thumbnailArrayId);
  
    	public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
    		
    		ImageView thumbnail = null;
    		
    		/**
    		 * Each item gets a square of thumbnailSize pixels; the context menu listener is
    		 * attached only when wallpaper or share is enabled.
    		 */
    		public ThumbnailHolder (View listItem){
     			super(listItem);
     			listItem.setOnClickListener(this);
     			if (wallpaperEnabled || shareEnabled) {
     				listItem.setOnCreateContextMenuListener(this);
     			}
     			thumbnail = (ImageView) listItem.findViewById(R.id.thumbnail);
     			if (thumbnail != null){
     				thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
     			}
    		}
    		
    		@Override
    		public final void onClick(View view){
    			// The detail activity receives the position as "index_position"; if that class
    			// cannot be loaded, the tap is ignored.
    			final int position = getAdapterPosition();
    			try {
    				Class<?> contentDisplayActivityClass = Class.forName("com.elmetec.wallpaper.alphabet.Gallery128165_Content");
    				final Intent intent = new Intent(Gallery128165.this, contentDisplayActivityClass);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				intent.putExtra("index_position", position);
    				ActivityLauncher.start(Gallery128165.this, intent);
    			} catch (ClassNotFoundException cnf){
    			}
    		}
    		
    		@Override
    		public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
    			int position = getAdapterPosition();
    			menu.setHeaderTitle(R.string.photo_context_menu_title);
    			if (wallpaperEnabled) {
    				// The menu item id stores the position, which onContextItemSelected reads back
    				// as the photo index.
    				menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
    			}
    			if (shareEnabled) {
    				menu.add(3, position, 0, R.string.photo_context_menu_share);
    			}
    		}
     	}
		
		@Override
	    public int getItemCount() {
	        return fileNames.length;
	    }
	    
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
    		ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
    		if (thumbnailHolder != null){
    			if (thumbnailHolder.thumbnail != null){
    				// The view is tagged with the path before loading; if the loader returns a
    				// drawable at once, it is shown and the tag is cleared, otherwise the tag
    				// stays set while the task runs.
    				String path = "Gallery128165/gallery_744537_661729_128165/" + fileNames[position];
    				final ThumbnailTask task = new ThumbnailTask(thumbnailHolder.thumbnail, path);
    				thumbnailHolder.thumbnail.setTag(path);
    				BitmapDrawable drawable = imageLoader.load(path, task);
    				if (drawable != null) {
    					thumbnailHolder.thumbnail.setImageDrawable(drawable);
    					thumbnailHolder.thumbnail.setTag(null);
    				}
    			}
    		}
		}
		
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    	final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	    	RecyclerView.ViewHolder vh = new ThumbnailHolder(itemView);
	        return vh;
	    }
	    
	    public PhotoAdapter(Context context){
     		this.context = context;
     		this.inflater = LayoutInflater.from(context);
     		// Each adapter creates its own loader from the activity context.
     		imageLoader = AsyncImageLoader.create(context);
    	}
    }
	
	/**
	 * Shows the success toast only when this activity set the wallpaper directly, so wallpaper
	 * changes made by other apps or by the chooser path show nothing; clearing the flag limits it
	 * to one toast per request.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		
		@Override
		public final void onReceive(final Context context, final Intent intent){
			if (wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	}
	
}
