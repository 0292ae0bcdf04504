/*
 * Shared cache sizes: a 256 MiB disk cache, and an eighth of the maximum heap for memory.
 */
package com.cynotro.common.imageloader;

public class ImageLoaderConfig {
    public static final String cacheDirName = "/image-caches";
    public static final int diskCacheSize = 1024 * 1024 * 256;
    public static final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
}
