package com.elmetec.wallpaper.alphabet;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A plain stand-in for the device's media store, for the tests that set a wallpaper: rows keyed
 * by _data, which Robolectric's own refuses and an app targeting API 28 may write. Also holds
 * what those tests share.
 */
public final class MediaStoreStandIn extends ContentProvider {

   final List<String> paths = new ArrayList<>();

   static MediaStoreStandIn install() {
      return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
   }

   /** Where the screens copy a photo before setting it as wallpaper. */
   static File letterDir() {
      return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Letter");
   }

   static MenuItem inGroup(Menu menu, int group) {
      for(int i = 0; i < menu.size(); ++i) {
         if(menu.getItem(i).getGroupId() == group) {
            return menu.getItem(i);
         }
      }
      return null;
   }

   @Override
   public boolean onCreate() {
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
      if(selection.startsWith(MediaStore.Images.Media.DATA + "=") && paths.contains(args[0])) {
         cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
      }
      return cursor;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      paths.add(values.getAsString(MediaStore.Images.Media.DATA));
      return ContentUris.withAppendedId(uri, paths.size());
   }

   @Override
   public String getType(Uri uri) {
      return null;
   }

   @Override
   public int delete(Uri uri, String selection, String[] args) {
      return 0;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
   }

   /**
    * Reads the first entry of each gallery's photo_files array as empty, the way the device reads
    * an empty item: a string of its own, not the "" literal.
    */
   @Implements(Resources.class)
   public static final class EmptyFirstPhotoFile extends ShadowResources {

      @RealObject private Resources resources;

      @Implementation
      protected String[] getStringArray(int id) {
         String[] array = reflector(ResourcesReflector.class, resources).getStringArray(id);
         if(resources.getResourceEntryName(id).endsWith("_photo_files")) {
            array[0] = new String();
         }
         return array;
      }
   }

   @ForType(Resources.class)
   interface ResourcesReflector {

      @Direct
      String[] getStringArray(int id);
   }
}
