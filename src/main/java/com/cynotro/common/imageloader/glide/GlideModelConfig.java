/*
 * Glide module that configures the process-wide Glide instance when Glide builds it. It sets a
 * disk cache in a folder named by cacheDirName under the external cache directory, limited to 256
 * MiB. It also sets an LRU memory cache and an LRU bitmap pool, each sized to ImageLoaderConfig's
 * eighth of the heap. registerComponents adds nothing, so Glide's default loaders stay in place.
 * Each GlideBuilder setter replaces the value set before it, so the last call of each kind is the
 * one in effect.
 */
package com.cynotro.common.imageloader.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoaderConfig;

public class GlideModelConfig implements com.bumptech.glide.module.GlideModule {

    public GlideModelConfig() {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Disk Cache
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, ImageLoaderConfig.diskCacheSize));
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, ImageLoaderConfig.cacheDirName, ImageLoaderConfig.diskCacheSize));

        // Provide logic to set the default memory cache size...
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Memory Cache
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));

        builder.setMemoryCache(new LruResourceCache(ImageLoaderConfig.memoryCacheSize));
        // The pool reuses the memory-cache size, so together they can take a quarter of the heap:
        // with a 256 MB heap, 32 MB each and 64 MB in total.
        builder.setBitmapPool(new LruBitmapPool(ImageLoaderConfig.memoryCacheSize));

        Logger.logDebug("builder=" + builder);
    }
}
