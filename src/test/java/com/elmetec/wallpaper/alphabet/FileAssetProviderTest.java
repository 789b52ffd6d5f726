/*
 * Runs once per gallery, pairing the gallery number with the resource id of its photo_files array,
 * and checks the provider at BASE against the packaged asset of that gallery's first photo. The
 * asset read straight from AssetManager is the expected content; the provider must give the same
 * bytes through openInputStream, the same length through its file descriptor, a DISPLAY_NAME and
 * SIZE row from query and the type image/jpeg. For a name with no asset, opening must fail with
 * the app's unable_to_open_file message, while query still answers with the name and no SIZE
 * column.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider named in the manifest serves each gallery's photos to other apps. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FileAssetProviderTest {

   private static final String BASE = "content://com.elmetec.wallpaper.alphabet.provider.FileAssetProvider/";

   @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}")
   public static Collection<Object[]> galleries() {
      return Arrays.asList(new Object[][]{
            {"128160", R.array.Gallery128160_photo_files}, {"128161", R.array.Gallery128161_photo_files},
            {"128163", R.array.Gallery128163_photo_files}, {"128164", R.array.Gallery128164_photo_files},
            {"128165", R.array.Gallery128165_photo_files}, {"129179", R.array.Gallery129179_photo_files}});
   }

   private final String folder;
   private final int files;

   public FileAssetProviderTest(String n, int files) {
      // For n = "128160" the folder is "Gallery128160/gallery_744537_661729_128160/", the asset
      // directory the photo file names are relative to.
      this.folder = "Gallery" + n + "/gallery_744537_661729_" + n + "/";
      this.files = files;
   }

   @Test
   public void servesTheGalleryPhotoAndRefusesAMissingOne() throws Exception {
      Context app = RuntimeEnvironment.getApplication();
      ContentResolver resolver = app.getContentResolver();
      String name = app.getResources().getStringArray(files)[0];
      byte[] expected = read(app.getAssets().open(folder + name));
      Uri uri = Uri.parse(BASE + folder + name);

      assertArrayEquals(expected, read(resolver.openInputStream(uri)));
      try(AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
         assertEquals(expected.length, fd.getLength());
      }
      try(Cursor c = resolver.query(uri, null, null, null, null)) {
         assertTrue(c.moveToFirst());
         assertEquals(name, c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
         assertEquals(expected.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
      }
      assertEquals("image/jpeg", resolver.getType(uri));

      Uri missing = Uri.parse(BASE + folder + "missing.jpg");
      try {
         resolver.openInputStream(missing);
         fail("missing asset opened");
      } catch(FileNotFoundException e) {
         // The message is the formatted unable_to_open_file string with the missing URI as its
         // argument, so it changes with that resource.
         assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
      }
      try(Cursor c = resolver.query(missing, null, null, null, null)) {
         assertTrue(c.moveToFirst());
         assertEquals("missing.jpg", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
         // getColumnIndex returns -1 when the column is absent, which proves the cursor for a
         // missing file has no SIZE column at all rather than a null value.
         assertEquals(-1, c.getColumnIndex(OpenableColumns.SIZE));
      }
   }

   private static byte[] read(InputStream in) throws IOException {
      // The stream passed in is closed when reading ends or fails; the loop copies 4096-byte
      // chunks until read returns -1 at end of stream.
      try(InputStream s = in) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buf = new byte[4096];
         for(int n; (n = s.read(buf)) != -1; ) {
            out.write(buf, 0, n);
         }
         return out.toByteArray();
      }
   }
}
