package com.elmetec.wallpaper.alphabet;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // Decodes images in 32-bit ARGB instead of Glide's lower-memory default.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
