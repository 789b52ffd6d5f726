/*
 * Checks that Glide finds exactly one module in the manifest, of type GlideConfiguration, and that
 * the Glide instance built for the app prefers ARGB_8888 decoding.
 */
package com.elmetec.wallpaper.alphabet;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

   @Test
   public void glideReadsTheModuleFromTheManifestAndDecodesArgb8888() throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      List<GlideModule> modules = new ManifestParser(context).parse();
      assertEquals(1, modules.size());
      assertEquals(GlideConfiguration.class, modules.get(0).getClass());

      // decodeFormat is a private field, so it is read by reflection from the singleton that
      // Glide.get builds with the module applied.
      Field format = Glide.class.getDeclaredField("decodeFormat");
      format.setAccessible(true);
      assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(Glide.get(context)));
   }
}
