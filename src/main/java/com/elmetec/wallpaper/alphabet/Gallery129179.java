/*
 * Shows a set of bundled image assets as a thumbnail grid and lets the user open one, share it, or
 * set it as the wallpaper from a long-press context menu. onCreate sizes the thumbnails from the
 * display and installs PhotoAdapter, whose ThumbnailHolder builds the context menu with the
 * adapter position as the item id and group 1 or 3 as the action. onContextItemSelected sends
 * wallpaper requests through a storage permission check, keeping the position in pendingPosition
 * until onRequestPermissionsResult picks it up again. setAsWallpaper copies the asset to the
 * public pictures folder, finds or inserts it in the MediaStore and offers it through a chooser,
 * falling back to a helper or to WallpaperManager. The wallpaperSetPending flag, raised before a
 * direct set, lets WallpaperSetReceiver show one confirmation when the system reports the change.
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

public class Gallery129179 extends AndromoActivity
{
	/**
	 * Shared by all instances; only isParentReachable reads it.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	/**
	 * -1 means the mode has not been loaded yet; onCreate fills it from DisplayConfig.
	 */
	int displayMode = -1;
	private int lastIndex = -1;
	/**
	 * Computed once when the activity object is built; it gates the context menu item, the menu
	 * handler and setAsWallpaper.
	 */
	private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * Raised only right before a direct WallpaperManager.setStream call and dropped again on
	 * IOException; the chooser paths leave it untouched, so they produce no confirmation toast.
	 */
	private boolean wallpaperSetPending = false;	//Indicates whether we're still waiting for a confirmation that the wallpaper was set
	/**
	 * Registered in onCreate and unregistered in onDestroy; being final keeps both calls on the
	 * same instance.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	//Thumbnail size and grid columns
	private int thumbSize = 0;
	private int columnCount = 0;	//Number of columns in a grid view

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * Fixed at 1 here; it picks the layout manager in onCreate and whether the spacing decoration
	 * is added.
	 */
	private int layoutType = 1;	//0 = list, 1 = grid

	/**
	 * Holds the tapped item while a permission request or its explanation dialog is outstanding.
	 */
	private int pendingPosition;
	/**
	 * Set to 2 before asking; the dialog path passes this field while the direct request passes a
	 * literal 2, and onRequestPermissionsResult only acts on 2.
	 */
	int permissionRequestCode;

	/*
		Copies the given asset into the public pictures folder and returns its file Uri
	 */
	private Uri copyAssetToGallery(int position, boolean isWallpaper)
	{
		// getPhotoPath yields an empty string when the array entry for this position is empty, in
		// which case null is returned.
		String assetPath = getPhotoPath(position);
		if (assetPath != "")
		{
			AssetFileDescriptor afd = null;
			File outFile = null;
			Uri outUri = null;

			Uri thisUri = Uri.parse(assetPath);
			if (thisUri != null)
			{
				String filename = thisUri.getLastPathSegment();
				// The extension keeps the asset's dot, for example "b.png" gives ".png", while a
				// name with no dot gets ".jpg".
				String extension = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring( filename.lastIndexOf("."));
				// For a wallpaper the base name is replaced by "wallpaper" and the extension kept,
				// so "b.png" becomes wallpaper.png, or wallpaper1.png if that already exists.
				if (isWallpaper)
				{
					if (filename != null && !"".equals(filename))
					{
						extension = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring( filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else
					{
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else
				{
					// A shared copy keeps the asset's own file name unless it is empty.
					if (filename == null || "".equals(filename))
					{
						filename = "image";
						extension = ".jpg";
					}
				}

				File destDir;
				// API 8 and later use the platform's public pictures folder; older builds assemble
				// the same Pictures path by hand, both ending in the "Letter" subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Letter");
				}
				else
				{
					destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Letter");
				}
				if (!destDir.exists())
				{
					// mkdirs also creates any missing parent folders.
					destDir.mkdirs();
				}
				String destPath = destDir.getAbsolutePath();
				if (destPath != null)
				{
					destPath = uniqueFileUri(destPath, filename, extension);
				}

				if (destPath != null)
				{
					// The Uri is set before the copy runs. After an IOException it is still
					// returned, and the failed copy is removed.
					outUri = Uri.parse(destPath);
					if (outUri != null)
					{
						// getPath strips the scheme, leaving the absolute file path the copy is
						// written to.
						outFile = new File(outUri.getPath());
					}
				}

				if (outFile != null)
				{
					try
					{
						// openFd only works for assets stored uncompressed in the package; for a
						// compressed one it throws, which lands in the catch below.
						afd = getResources().getAssets().openFd(assetPath);
						copyStream(afd, outFile);
						// Asks the media scanner to index the new file so it shows in galleries
						// and can be found in the MediaStore.
						sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						outFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			return outUri;
		}
		return null;
	}


	private String getPhotoPath(int position)
	{
		String result = "";

		// The position indexes this array directly, so it must be within its bounds; the grid
		// instead reads the photo_index_files array, so both arrays have to list pictures in the
		// same order for a tap to act on the picture shown.
		String[] files = getResources().getStringArray(R.array.Gallery129179_photo_files);
		// The same folder prefix is hard-coded in PhotoAdapter.onBindViewHolder; changing one
		// without the other splits thumbnails from the files copied or shared.
		String assetBase = "Gallery129179" + "/" + "gallery_744537_661729_129179";
		if (!"".equals(files[position]))
		{
			result = assetBase + "/" + files[position];
		}
		return result;
	}


	private static String uniqueFileUri(String directory, String filename, String extension)
	{
		String result = null;
		File outFile = new File(directory, filename + extension);
		int n = 0;
		while (outFile.exists())
		{
			n++;
			outFile = new File(directory, filename + n + extension);
		}
		result = "file://" + directory + File.separator + outFile.getName();
		return result;
	}


	//Helper method for copyAssetToGallery()
	private static void copyStream(AssetFileDescriptor input, File dest) throws IOException
	{
		// Copies in 8 KB chunks through buffered streams.
		byte[] buf = new byte[8192];
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try
		{
			in = new BufferedInputStream(input.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			while (true)
			{
				int n = in.read(buf);
				// read returns -1 only at end of stream; any other count, including a short one,
				// is written out as is.
				if (n == -1)
				{
					break;
				}
				out.write(buf, 0, n);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// Rethrown after logging so copyAssetToGallery can delete the partial file and show
			// its toast.
			throw e;
		}
		finally
		{
			try
			{
				// Closing the output stream also flushes its buffer, so a write failure can
				// surface here rather than in the loop.
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}


	/**
	 * Sets the picture at the given position as wallpaper; it does nothing when canSetWallpaper is
	 * false or the asset path is empty.
	 */
	private void setAsWallpaper(int position)
	{
		if (canSetWallpaper)
		{
			// The chooser route runs on API 9 and later or when the helper prefers it; older
			// devices set the wallpaper straight from the asset.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || SetWallpaperHelper.prefersChooser())
			{
				if (canSetWallpaper)
				{
					//If needed, we need to copy the wallpaper into a sanctioned directory first.
					String assetPath = getPhotoPath(position);
					if (assetPath != "")
					{
						// canSetWallpaper is true at this point, so the copy is always named
						// "wallpaper" plus the asset's extension.
						Uri copiedUri = copyAssetToGallery(position, canSetWallpaper);
						Intent attachIntent = null;

						File outFile = new File(copiedUri.getPath());
						String outPath = outFile.getAbsolutePath();
						// Looks up an existing MediaStore row whose DATA column equals the copied
						// file's absolute path.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
								{ MediaStore.Images.ImageColumns._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]
								{ outPath }, null);
						if (c != null && c.moveToFirst())
						{
							int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							// The row id is appended to the images content Uri, for example id 42
							// gives that collection Uri followed by "/42".
							Uri imageFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));

							//Now that we have an URi, use it as the wallpaper source
							attachIntent = new Intent( Intent.ACTION_ATTACH_DATA);
							attachIntent.setDataAndType(imageFileUri, "image/*");
							attachIntent.putExtra("mimeType", "image/*");
							// The grant flags let the chosen app open the content Uri.
							attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							try
							{
								startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException e)
							{
								// With no activity to receive the chooser, a helper fallback is
								// preferred, and only without one is the asset streamed to
								// WallpaperManager directly.
								if (SetWallpaperHelper.hasFallback())
								{
									SetWallpaperHelper.startFallback(this);
								}
								else
								{
									try
									{
										String assetPathForBackup = getPhotoPath(position);
										if (assetPathForBackup != "")
										{
											try
											{
												// Raised before setStream so the WALLPAPER_CHANGED
												// broadcast that the call triggers finds it set.
												wallpaperSetPending = true;
												InputStream inStream = getResources().getAssets().open(assetPathForBackup);
												try
												{
													WallpaperManager.getInstance(this).setStream(inStream);
												}
												finally
												{
													// The asset stream is closed whether or not
													// setStream succeeded.
													inStream.close();
												}
												getActivityTitleForAnalytics();
											}
											catch (IOException e1)
											{
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException e1)
									{
									}
								}
							}

						}
						//else we need to insert the file in the MediaStore, then use the returned Uri as the wallpaper source
						else if (outFile.exists())
						{
							// No row was found, for example because the scan has not finished;
							// inserting one with the file path gives a content Uri to hand out
							// instead.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, outPath);
							Uri imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							// A null insert result ends the method without a chooser or a toast.
							if (imageFileUri != null)
							{
								//Insertion was successful, so we now have new insertion Uri
								//Now that we have an URi, use it as the wallpaper source
								attachIntent = new Intent( Intent.ACTION_ATTACH_DATA);
								attachIntent.setDataAndType(imageFileUri, "image/*");
								attachIntent.putExtra("mimeType", "image/*");
								attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);	//readable by other apps
								Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
								chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								getActivityTitleForAnalytics();
								try
								{
									startActivity(chooserIntent);
								}
								catch (ActivityNotFoundException e)
								{
									if (SetWallpaperHelper.hasFallback())
									{
										SetWallpaperHelper.startFallback(this);
									}
									else
									{
										try
										{
											String assetPathForBackup = getPhotoPath(position);
											if (assetPathForBackup != "")
											{
												try
												{
													wallpaperSetPending = true;
													InputStream inStream = getResources().getAssets().open(assetPathForBackup);
													try
													{
														WallpaperManager.getInstance(this).setStream(inStream);
													}
													finally
													{
														inStream.close();
													}
													getActivityTitleForAnalytics();
												}
												catch (IOException e1)
												{
													wallpaperSetPending = false;
													Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												}
											}
										}
										catch (NullPointerException e1)
										{
										}
									}
								}

							}

						}
						// The cursor is closed after either branch has finished using it.
						if (c != null)
						{
							c.close();
						}
					}
				}
			}
			else
			{
				//Set the wallpaper directly from the asset
				String assetPath = getPhotoPath(position);
				// Direct route: the asset is streamed into WallpaperManager with no file copy and
				// no chooser.
				if (assetPath != "")
				{
					try
					{
						wallpaperSetPending = true;
						InputStream inStream = getResources().getAssets().open(assetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(inStream);
						}
						finally
						{
							inStream.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}


	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery129179_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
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
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// The parent screen counts as reachable only when the material theme is active.
		return themeHelper.hasTheme(this, "material");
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
		// Groups handled here report true; other cases take the base activity's answer.
		boolean result = true;

		// The item id carries the adapter position set in onCreateContextMenu and the group id
		// picks the action; -1 is RecyclerView's "no position" value and is left to the base
		// class.
		int position = item.getItemId();
		if (position != -1)
		{
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1:	//Set as wallpaper
					if (canSetWallpaper)
					{
						// Code and position are stored first because the dialog callback and
						// onRequestPermissionsResult read them later.
						permissionRequestCode = 2;
						pendingPosition = position;
						//Runtime permission check for writing to external storage
						if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								//Show an explanation to the user *asynchronously* -- don't block
								//this thread waiting for the user's response! After the user
								//sees the explanation, try again to request the permission.
								String message = getString(R.string.file_save_permission_request);
								// Only OK asks for the permission again; Cancel closes the dialog
								// and the wallpaper is not set.
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:	//The user selected OK from the dialog to retry
												ActivityCompat.requestPermissions(Gallery129179.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
												break;
											default:
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).
										setMessage(message).
										setPositiveButton(android.R.string.ok, dialogClickListener).
										setNegativeButton(android.R.string.cancel, dialogClickListener).
										create().show();
							}
							else
							{
								// No explanation needed, so just request it.
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						}
						else
						{
							// Permission already held, so the wallpaper is set at once.
							setAsWallpaper(pendingPosition);
						}
					}
					break;
				// This menu never adds group 2 items; such an item is consumed and reported
				// handled.
				case 2:
					break;
				case 3:	//Share
					if (canShare)
					{
						Intent intent = null;
						if (canShare)
						{
							intent = new Intent( Intent.ACTION_SEND);
							// The type is always image/jpeg, whatever the asset's real extension.
							intent.setType("image/jpeg");
							String assetPath = getPhotoPath(position);
							if (assetPath != "")
							{
								// The stream Uri points at the app's asset content provider with
								// the asset path appended, so the asset is shared without being
								// copied to storage first.
								intent.putExtra( Intent.EXTRA_STREAM, Uri.parse("content://" + "com.elmetec.wallpaper.alphabet.provider.FileAssetProvider" + "/" + assetPath));
								intent = Intent.createChooser( intent, getString(R.string.share_using));
							}
							else
							{
								// An empty array entry leaves no intent, so nothing is started.
								intent = null;
							}
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				default:	//Pass the item to the base Activity to have it handled
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else	//Pass the menu item to the Activity for handling
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Register a receiver to receive wallpaper set confirmation
		IntentFilter filter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any wallpaper can be set from this screen; onDestroy unregisters it.
		this.registerReceiver(wallpaperReceiver, filter);

		// The display mode is loaded only if it still holds the -1 default.
		if (displayMode == -1)
		{
			displayMode = DisplayConfig.getDisplayMode(this);
		}

		setToolbarTitle(R.string.Gallery129179_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {

			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Worked example: a 1000 x 2000 display gives min(333, 666) = 333, then 1000 / 333 = 3
			// columns.
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbSize;
			//Round the column count up
			if (columnCount < (double) display.getWidth() / thumbSize) {
				// Continuing the example, 1000 / 333.0 is about 3.003, above 3, so columns become
				// 4.
				columnCount++;
			}

			// Recomputed so the columns fill the width exactly; in the example 1000 / 4 = 250
			// pixels per thumbnail.
			thumbSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this);
			if (layoutType == 1) {
				// The 4.0F spacing decoration is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		// Loads the content ad into the contentAdLayout container of this screen.
		AdLoader.loadAd( this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnits.AdUnitIds.CONTENT);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = super.onOptionsItemSelected(item);
		return result;
	}


	@Override
	protected void onPause()
	{
		super.onPause();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:	//Wallpaper storage permission
				// An empty grantResults array means the request was cancelled, which is treated
				// like a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Resumes with the position stored in onContextItemSelected before the
					// request.
					setAsWallpaper(pendingPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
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


	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}


	//Shows a confirmation once the wallpaper has been changed
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		/**
		 * Toasts only while a direct set is pending, then clears the flag, so wallpaper changes
		 * made elsewhere produce no message.
		 */
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}


	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		private Context context;
		private final LayoutInflater inflater;
		private AsyncImageLoader imageLoader = null;
		/**
		 * The file names are read once when the adapter is built; their count fixes getItemCount.
		 */
		int fileArrayId = R.array.Gallery129179_photo_index_files;
		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(fileArrayId);


		public PhotoAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			// One image loader per adapter handles every thumbnail it binds.
			imageLoader = AsyncImageLoader.create(context);
		}


		@Override
		public final int getItemCount()
		{
			return fileNames.length;
		}


		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			ThumbnailHolder imgHolder = (ThumbnailHolder) holder;
			if ( (imgHolder != null) && (imgHolder.thumbnail != null))
			{
				String imagePath = "Gallery129179/gallery_744537_661729_129179/" + fileNames[position];
				ThumbnailTask task = new ThumbnailTask(imgHolder.thumbnail, imagePath);
				// The path is stored as the view's tag while the image may still be loading.
				imgHolder.thumbnail.setTag(imagePath);
				// When load returns a drawable it is shown at once and the tag cleared; on null
				// the view keeps its current image and its tag.
				BitmapDrawable drawable = imageLoader.load(imagePath, task);
				if (drawable != null)
				{
					imgHolder.thumbnail.setImageDrawable(drawable);
					imgHolder.thumbnail.setTag(null);
				}
			}

		}


		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			int layoutId = R.layout.index_grid_entry;
			// Inflated with the parent for layout parameters but not attached, as RecyclerView
			// attaches it itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			return new ThumbnailHolder(v);
		}



		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public ThumbnailHolder(View v)
			{
				super(v);
				v.setOnClickListener(this);
				// The long-press menu is only hooked up when at least one of its actions is
				// available.
				if (canSetWallpaper || canShare)
				{
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					// Every thumbnail is a square of the thumbSize computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}

			}


			@Override
			public final void onClick(View view){
				int position = this.getAdapterPosition();
				Class detailActivity = null;
				try
				{
					String activityParamName = "index_position";
					String activityClassName = "com.elmetec.wallpaper.alphabet.Gallery129179_Content";
					// The detail screen is found by class name at run time; if it is absent the
					// exception is swallowed and the tap does nothing.
					detailActivity = Class.forName(activityClassName);

					Intent intent = new Intent(Gallery129179.this, detailActivity);
					// CLEAR_TOP reuses an existing detail screen in the task rather than stacking
					// another.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(activityParamName, position);
					ActivityLauncher.start(Gallery129179.this, intent);
				}
				catch (ClassNotFoundException e)
				{
					//Do nothing
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
			{
				// The position becomes the item id, with group 1 for wallpaper and group 3 for
				// share, matching the switch in onContextItemSelected.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper)
				{
					int menuGroupId = 1;
					int menuItemId = position;
					int menuOrder = Menu.NONE;
					int menuTitle = R.string.photo_context_menu_wallpaper;
					menu.add( menuGroupId, menuItemId, menuOrder, menuTitle);
				}
				if (canShare)
				{
					int menuGroupId = 3;
					int menuItemId = position;
					int menuOrder = Menu.NONE;
					int menuTitle = R.string.photo_context_menu_share;
					menu.add( menuGroupId, menuItemId, menuOrder, menuTitle);
				}
			}

		}	//inner class ThumbnailHolder

	}	//inner class PhotoAdapter

}
