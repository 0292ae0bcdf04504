package com.cynotro.common.imageloader.glide;

import android.content.Context;

import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.a.g;
import com.bumptech.glide.load.engine.a.h;
import com.bumptech.glide.load.engine.a.k;
import com.bumptech.glide.m;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoaderConfig;

/**
 * Disk sizes come from ImageLoaderConfig, so Glide gets the same 256 MiB disk limit as
 * UniversalImageLoader.
 */
public class GlideModelConfig implements com.bumptech.glide.e.a {

    public GlideModelConfig() {
    }

    @Override
    public void a(Context context, l glide) {
    }

    @Override
    public void a(Context context, m builder) {
        // Disk Cache
        builder.a(new g(context, ImageLoaderConfig.diskCacheSize));
        // Gets the same byte limit as the call above, plus cacheDirName.
        builder.a(new f(context, ImageLoaderConfig.cacheDirName, ImageLoaderConfig.diskCacheSize));

        // Provide logic to set the default memory cache size...
        k calculator = new k(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        // Memory Cache
        builder.a(new h(defaultMemoryCacheSize));
        // The calculator-derived sizes are passed first, and the calls below then pass
        // memoryCacheSize.
        builder.a(new com.bumptech.glide.load.engine.bitmap_recycle.f(defaultBitmapPoolSize));

        // memoryCacheSize, one eighth of the maximum heap, goes to both calls, so a 256 MiB heap
        // gives each 32 MiB.
        builder.a(new h(ImageLoaderConfig.memoryCacheSize));
        builder.a(new com.bumptech.glide.load.engine.bitmap_recycle.f(ImageLoaderConfig.memoryCacheSize));

        Logger.logDebug("builder=" + builder);
    }
}
