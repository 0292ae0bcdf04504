/*
 * Implements the image-loading API on Universal Image Loader's process-wide ImageLoader singleton.
 * The constructor initializes it with a memory cache of 10% of the heap, newest-first task order
 * and the 256 MiB disk cache size. Display calls funnel into displayImageWithOptions, which reuses
 * DisplayImageOptions cached per placeholder id in optionsCache. Load calls check the memory cache
 * first and otherwise start an asynchronous load, mapping the library's callbacks and failure
 * types onto ImageLoadingListener2 and its integer reason codes. Other methods read, fill and trim
 * the library's memory and disk caches directly.
 */
package com.cynotro.common.imageloader.universal;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageDownloadListener;
import com.cynotro.common.imageloader.ImageLoaderApi;
import com.cynotro.common.imageloader.ImageLoaderConfig;
import com.cynotro.common.imageloader.ImageLoadingListener2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class UniversalImageLoader implements ImageLoaderApi {

    private static final String tag = UniversalImageLoader.class.getSimpleName();
    /**
     * The library singleton, so every object of this class shares it and its caches.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    /**
     * DisplayImageOptions keyed by placeholder resource id; key 0 holds defaultOptions from
     * initialization.
     */
    private SparseArray<DisplayImageOptions> optionsCache = new SparseArray<DisplayImageOptions>();
    private final static String assetsPrefix = "assets://";

    public UniversalImageLoader(Context context) {
        initImageLoader(context);
    }

    private void initImageLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        // LIFO processes the most recently queued task first; memoryCacheSizePercentage(10) gives
        // the memory cache a tenth of the maximum heap.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .memoryCacheSizePercentage(10)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheSize(ImageLoaderConfig.diskCacheSize)
                .build();
        imageLoader.init(config);
        defaultOptions = newOptionsBuilder().build();
        // Pre-seeding key 0 means calls with no placeholder and no error image use defaultOptions,
        // which shows no image while loading or for an empty uri.
        optionsCache.put(0, defaultOptions);
    }

    /**
     * Base for all options: cache in memory and on disk, clear the view before loading, and rotate
     * by EXIF orientation.
     */
    private DisplayImageOptions.Builder newOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true);
    }

    @Override
    public void clearMemoryCache() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void trimMemory(int level) {
        // Maps trim levels to the percent of memory-cache entries kept: RUNNING_LOW 90,
        // RUNNING_CRITICAL 70, UI_HIDDEN 50, BACKGROUND 30, MODERATE 10. COMPLETE clears
        // everything, and any other level changes nothing.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                trimMemoryCache(90);
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                trimMemoryCache(70);
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                clearMemoryCache();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                trimMemoryCache(10);
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                trimMemoryCache(30);
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                trimMemoryCache(50);
                break;
        }
    }

    @Override
    public void displayImage(ImageView imageView, String uri) {
        // Goes through displayImageWithDefaults and displayImageWithSize with placeholder 0 and
        // error 0, which selects defaultOptions.
        displayImageWithDefaults(imageView, uri);
    }

    @Override
    public void displayImageWithPlaceholder(ImageView imageView, String uri, int placeholder) {
        displayImageWithOptions(imageView, uri, 0, 0, placeholder, 0);
    }

    @Override
    public void displayImageWithSize(ImageView imageView, String uri, int placeholderResId, int errorResId) {
        displayImageWithOptions(imageView, uri, 0, 0, placeholderResId, errorResId);
    }

    @Override
    public void displayImageWithOptions(ImageView imageView, String uri, int maxWidth, int maxHeight, int placeholderResId, int errorResId) {
        // check arguments
        if (imageView == null || imageLoader == null) {
            return;
        }

        // Options without an error image are built once per placeholder id and then reused; the
        // placeholder is also shown when the uri is empty.
        DisplayImageOptions options = errorResId == 0 ? optionsCache.get(placeholderResId) : null;
        if (options == null) {
            options = newOptionsBuilder().showImageForEmptyUri(placeholderResId)
                    .showImageOnLoading(placeholderResId)
                    .showImageOnFail(errorResId)
                    .build();
            if (errorResId == 0) {
                optionsCache.put(placeholderResId, options);
            }
        }
        // An OutOfMemoryError while starting the display drops this request after a
        // garbage-collection request; nothing is shown and no error is passed on.
        try {
            imageLoader.displayImage(uri, imageView, options, null);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }


    @Override
    public void loadImage(String uri, int maxWidth, int maxHeight, final ImageLoadingListener2 listener) {
        loadImageWithProgress(uri, maxWidth, maxHeight, listener, null);
    }

    @Override
    public void loadImageWithProgress(String uri, int maxWidth, int maxHeight, final ImageLoadingListener2 listener, final ImageDownloadListener progressListener) {
        // A null or empty uri completes at once on the calling thread with a null bitmap instead
        // of failing.
        if (TextUtils.isEmpty(uri)) {
            if (listener != null) {
                listener.onLoadingComplete(uri, null, null, null);
            }
            return;
        }

        ImageSize targetSize = null;

        // Both bounds must be nonzero for a target size; otherwise targetSize stays null and the
        // memory lookup accepts any cached size.
        if (maxHeight != 0 && maxWidth != 0) {
            targetSize = new ImageSize(maxWidth, maxHeight);
        }

        if (imageLoader == null) {
            if (listener != null) {
                listener.onLoadingComplete(uri, null, null, null);
            }
            return;
        }

        // A memory hit skips the library entirely and completes synchronously below, with null
        // view and path. Only a miss starts the asynchronous load.
        Bitmap bitmap = findInMemoryCache(uri, targetSize);
        if (bitmap == null) {
            // defaultOptions are used here, so placeholder settings from display calls do not
            // apply to loads.
            imageLoader.loadImage(uri, targetSize, defaultOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (listener != null) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (listener != null) {
                        // Every completion from this class passes null for filePath.
                        listener.onLoadingComplete(imageUri, null, view, loadedImage);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (listener != null) {
                        // Failure codes: IO_ERROR 1, DECODING_ERROR 3, NETWORK_DENIED 4,
                        // OUT_OF_MEMORY 5, and 7 for any other type or a null reason.
                        int reasonInt = 7;
                        if (failReason != null) {
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    reasonInt = 1;
                                    break;
                                case DECODING_ERROR:
                                    reasonInt = 3;
                                    break;
                                case OUT_OF_MEMORY:
                                    reasonInt = 5;
                                    break;
                                case NETWORK_DENIED:
                                    reasonInt = 4;
                                    break;
                            }
                        }
                        listener.onLoadingFailed(imageUri, view, reasonInt);
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (listener != null) {
                        listener.onLoadingStarted(imageUri, view);
                    }
                }
            }, new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    if (progressListener != null) {
                        progressListener.onProgressUpdate(imageUri, view, current, total);
                    }
                }
            });
        }

        if (bitmap != null && listener != null) {
            listener.onLoadingComplete(uri, null, null, bitmap);
        }
    }

    /**
     * The memory-cache entry for the uri at that size; with no size, any size cached for the uri.
     */
    private Bitmap findInMemoryCache(String uri, ImageSize targetSize) {
        if (targetSize != null) {
            return imageLoader.getMemoryCache().get(MemoryCacheUtils.generateKey(uri, targetSize));
        }
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, imageLoader.getMemoryCache());
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    @Override
    public void loadImage(String uri, ImageLoadingListener2 listener) {
        loadImageWithProgress(uri, 0, 0, listener, null);
    }

    @Override
    public void downloadImage(String uri, ImageDownloadListener listener) {
    }

    /**
     * Stores a local file in the disk cache under imageUrl, so later loads of that url read the
     * file. A missing or unreadable file is skipped, failures are only logged, and the stream is
     * closed even if save throws.
     */
    public void saveFileToDiskCache(String imageUrl, String path) {
        if (imageLoader == null) {
            return;
        }

        File sourceFile = new File(path);
        if (!sourceFile.exists() || !sourceFile.canRead()) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(sourceFile);
            try {
                imageLoader.getDiskCache().save(imageUrl, fis, null);
            } finally {
                fis.close();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Same as saveFileToDiskCache, but takes the file as a URI; new File(URI) accepts only an
     * absolute file: URI and throws IllegalArgumentException for anything else.
     */
    public void saveUriToDiskCache(String url, URI uri) {
        if (imageLoader == null) {
            return;
        }

        File sourceFile = new File(uri);
        if (!sourceFile.exists() || !sourceFile.canRead()) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(sourceFile);
            try {
                imageLoader.getDiskCache().save(url, fis, null);
            } finally {
                fis.close();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * True only for a non-empty uri whose disk-cache file exists; the memory cache is not
     * consulted.
     */
    @Override
    public boolean isCached(String uri) {
        boolean cached = false;
        if (!TextUtils.isEmpty(uri) && imageLoader != null && imageLoader.getDiskCache() != null) {
            File file = imageLoader.getDiskCache().get(uri);
            if (file != null && file.exists()) {
                cached = true;
            }
        }
        return cached;
    }

    @Override
    public void clearDiskCache() {
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
        }
    }

    public void trimMemoryCache(int trimLevel) {
        if (imageLoader != null) {
            Logger.logErrorWithTag(tag, "trim MemoryCache to:" + trimLevel);
            // trimLevel is the percentage of entries kept; the least recently used go first.
            List<String> keys = new ArrayList<String>(imageLoader.getMemoryCache().keys());
            // Integer division: 40 keys at trimLevel 90 gives 40 - 3600/100 = 4 removed, and
            // trimLevel 10 removes 36. With 3 keys at 90, 3 - 270/100 = 1 is removed.
            int remove = keys.size() - keys.size() * trimLevel / 100;
            for (int i = 0; i < remove; i++) {
                imageLoader.getMemoryCache().remove(keys.get(i));
            }
        }
    }

    @Override
    public void displayImageWithDefaults(ImageView imageView, String uri) {
        displayImageWithSize(imageView, uri, 0, 0);
    }

    @Override
    public void displayAssetImage(ImageView imageView, String uri, int placeholder) {
        String prefix = uri.startsWith(assetsPrefix) ? uri : assetsPrefix + uri;
        displayImageWithPlaceholder(imageView, prefix, placeholder);
    }

    @Override
    public void removeFromMemoryCache(String uri) {
        if (imageLoader != null) {
            // Removes the uri's bitmaps at every size, since memory keys combine the uri with a
            // size.
            MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        }
    }

    @Override
    public void destroy() {
        defaultOptions = null;
        if (imageLoader != null) {
            // imageLoader is the shared singleton, so destroying it affects every user of the
            // library in the process, not just this object.
            imageLoader.destroy();
        }
    }

    @Override
    public void displayTransformed(ImageView imageView, String url) {
        // Delegates with placeholder 0, so defaultOptions apply.
        displayImageWithPlaceholder(imageView, url, 0);
    }

    public void removeFromDiskCache(String imageUrl) {
        if (imageLoader != null) {
            // Deletes only the disk-cache file for this url; memory entries stay.
            DiskCacheUtils.removeFromCache(imageUrl, imageLoader.getDiskCache());
        }
    }

    public Bitmap getDiskCachedBitmap(String imageUrl) {
        Bitmap bitmap = null;
        if (imageLoader != null) {
            File file = imageLoader.getDiskCache().get(imageUrl);
            if (file != null && file.exists()) {
                try {
                    // Decodes the cached file at full size on the calling thread. The result is
                    // null when the file is missing, decoding fails or memory runs out.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }
        }
        return bitmap;
    }

    public Bitmap loadImageSync(String uri) {
        Bitmap bitmap = null;
        if (imageLoader != null) {
            // loadImageSync blocks the calling thread until the image is loaded.
            bitmap = imageLoader.loadImageSync(uri);
        }
        return bitmap;
    }

    public Bitmap loadImageSyncFromMemory(String uri) {
        Bitmap bitmap = null;
        if (imageLoader != null) {
            // A null size means a cached bitmap of any size for the uri counts.
            bitmap = findInMemoryCache(uri, null);
        }
        return bitmap;
    }

    public boolean isInMemoryCache(String uir) {
        return loadImageSyncFromMemory(uir) != null;
    }

    public boolean isDownloaded(String imageUrl) {
        boolean result = false;
        if (imageLoader != null) {
            // findInCache returns the cached file only if it exists, so this checks the disk
            // alone.
            result = DiskCacheUtils.findInCache(imageUrl, imageLoader.getDiskCache()) != null;
        }
        return result;
    }

}
