/*
 * Common contract for the image loaders in this package, implemented by GlideImageLoader and
 * UniversalImageLoader. The display methods load a url into an ImageView with an optional
 * placeholder, error image and size bounds. The load methods deliver a Bitmap to an
 * ImageLoadingListener2. The rest inspect, trim or clear the memory and disk caches.
 */
package com.cynotro.common.imageloader;

import android.widget.ImageView;

public interface ImageLoaderApi {

    void clearMemoryCache();

    void trimMemory(int level);

    void displayImage(ImageView view, String url);

    void displayImageWithPlaceholder(ImageView view, String url, int placeholderResId);

    void displayImageWithSize(ImageView view, String url, int placeholderResId, int errorResId);

    void displayImageWithOptions(ImageView view, String url, int maxWidth, int maxHeight, int placeholderResId, int errorResId);

    void loadImage(String url, int width, int height, ImageLoadingListener2 listener);

    void loadImageWithProgress(String url, int width, int height, ImageLoadingListener2 listener, ImageDownloadListener progressListener);

    void loadImage(String url, ImageLoadingListener2 listener);

    void downloadImage(String url, ImageDownloadListener listener);

    boolean isCached(String url);

    void clearDiskCache();

    void displayImageWithDefaults(ImageView view, String url);

    void displayAssetImage(ImageView view, String url, int placeholderResId);

    void removeFromMemoryCache(String url);

    void destroy();

    void displayTransformed(ImageView view, String url);
}
