/*
 * Implements the image-loading API on Glide. Display methods build a request from the shared
 * RequestManager and load it into the given ImageView, choosing disk caching, placeholder, error
 * image and animation per method. The two download methods block on a Glide download inside a
 * ThreadPoolManager pool thread. They then hand results back on the main thread through
 * mainHandler, because Glide target requests must start there. Cache clearing goes through the
 * process-wide Glide instance.
 */
package com.cynotro.common.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageDownloadListener;
import com.cynotro.common.imageloader.ImageLoaderApi;
import com.cynotro.common.imageloader.ImageLoadingListener2;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GlideImageLoader implements ImageLoaderApi {

    private static final String assetPrefix = "file:///android_asset/";
    /**
     * The application context, so holding it does not keep an Activity alive; used for the Glide
     * singleton calls.
     */
    private Context context;
    /**
     * Built from the context as passed, not from the application context, so when that is an
     * Activity or Fragment context Glide ties these requests to its lifecycle.
     */
    private RequestManager requestManager;
    /**
     * Runs callbacks and Glide into() calls, coming from pool threads, on the main thread.
     */
    private Handler mainHandler;

    public GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
        requestManager = Glide.with(context);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A missing source is skipped silently. The destination is truncated and overwritten. Any
     * error is printed and swallowed, and the partial destination is deleted.
     */
    private static void copyFile(String fileSrc, String fileDest) {
        try {

            File file = new File(fileSrc);
            if (!file.exists()) {
                return;
            }

            InputStream in = new FileInputStream(fileSrc);
            try {
                //Open the empty file as the file output stream
                FileOutputStream out = new FileOutputStream(fileDest);
                try {
                    // Transfer file
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    //close output stream
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(fileDest).delete();
        }
    }

    @Override
    public void clearMemoryCache() {
        Glide.get(context).clearMemory();
    }

    @Override
    public void trimMemory(int level) {
        // Glide.get returns one process-wide instance, so the holder's context reaches the same
        // caches as the context field would.
        Glide.get(AppContextHolder.getContext()).trimMemory(level);
    }

    @Override
    public void displayImage(ImageView view, String url) {
        // ALL keeps both the downloaded source and the resized result on disk.
        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    @Override
    public void displayImageWithPlaceholder(ImageView view, String url, int placeholderResId) {
        // SOURCE keeps only the downloaded original on disk, so a later request at another size
        // decodes from it without fetching again.
        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .crossFade()
                .into(view);
    }

    @Override
    public void displayImageWithSize(ImageView view, String url, int placeholderResId, int errorResId) {
        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .error(errorResId)
                .crossFade()
                .into(view);
    }

    @Override
    public void displayImageWithOptions(ImageView view, String url, int maxWidth, int maxHeight, int placeholderResId, int errorResId) {
        DrawableRequestBuilder<String> drawableTypeRequest = requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .error(errorResId)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade(500);

        // Both bounds must be positive to resize; with either at zero, Glide sizes the image to
        // the view.
        if (maxWidth > 0 && maxHeight > 0) {
            drawableTypeRequest.override(maxWidth, maxHeight);
        }

        drawableTypeRequest.into(view);
    }

    /**
     * Like displayImageWithPlaceholder, but passes Glide's own success and failure callbacks to
     * requestListener.
     */
    public void displayWithListener(ImageView view, String url, int placeholderResId, RequestListener<String, GlideDrawable> requestListener) {
        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .listener(requestListener)
                .crossFade()
                .into(view);
    }

    @Override
    public void loadImage(String uri, int maxWidth, int maxHeight, ImageLoadingListener2 listener) {
        // Delegates with no progress listener.
        loadImageWithProgress(uri, maxWidth, maxHeight, listener, null);
    }

    @Override
    public void loadImageWithProgress(String uri, final int maxWidth, final int maxHeight, final ImageLoadingListener2 listener, final ImageDownloadListener progressListener) {
        // The download below blocks, so the whole job runs on a pool thread and every listener
        // call is posted back to the main thread.
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the
                    // full source file is fetched into the disk cache. get() blocks this thread
                    // until the file is ready, or throws on failure.
                    final File imageFile = requestManager.load(uri).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    Logger.logDebug("imageFile=" + imageFile);

                    // With no listener or no file nothing more happens. A failure reaches the
                    // listener as onLoadingFailed.
                    if (listener != null && imageFile != null) {
                        final BitmapTypeRequest<File> imageBuilder = requestManager.load(imageFile).asBitmap();
                        // Only when both are positive; loadImage(uri, listener) passes 0 and 0, so
                        // that listener gets the bitmap at its original size.
                        if (maxWidth > 0 && maxHeight > 0) {
                            imageBuilder.override(maxWidth, maxHeight);
                        }

                        // Copies the cached file to a name with its real extension: "cache/abc.0"
                        // becomes "cache/abc.jpg" when getFileExtension returns "jpg". Only the
                        // final ".0" is replaced.
                        final String copyPath = imageFile.getPath().replaceAll("\\.0$", "." + FileUtils.getFileExtension(imageFile));
                        // copyFile deletes a partial copy on error, so the exists check below only
                        // sees complete copies.
                        copyFile(imageFile.getPath(), copyPath);
                        final String path = new File(copyPath).exists() ? copyPath : imageFile.getPath();

                        // The bitmap request is started on the main thread; completion passes the
                        // copied path (or the cached path if the copy failed) and a null view.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Glide's into() must be called on the main thread, which is why
                                // this request is posted rather than started on the pool thread.
                                imageBuilder.into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        listener.onLoadingComplete(uri, path, null, resource);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                                        // 3 is also the code the Universal loader reports for
                                        // decoding errors.
                                        listener.onLoadingFailed(uri, null, 3);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception thrown in this job ends here. The listener then gets code 7,
                    // the Universal loader's code for unclassified failures.
                    Logger.logDebug("uri=" + uri);
                    Logger.logException(e);
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoadingFailed(uri, null, 7);
                            }
                        });
                    }
                }
            }
        });
    }

    public void loadThumbnail(String url, ImageView view) {
        // thumbnail(0.1f) first shows a copy at a tenth of the target size while the full image
        // loads.
        requestManager.load(url).thumbnail(0.1f).into(view);
    }

    public void loadIntoTarget(String url, SimpleTarget<GlideDrawable> aTarget) {
        // dontAnimate drops the default cross-fade, so the target receives the drawable directly.
        requestManager.load(url).dontAnimate().into(aTarget);
    }


    @Override
    public void loadImage(String uri, ImageLoadingListener2 listener) {
        loadImageWithProgress(uri, 0, 0, listener, null);
    }

    /**
     * Delivers the absolute path of Glide's cached source file, or null after any failure. The
     * listener is called without a null check, so it must be non-null, and onProgressUpdate is
     * never called here.
     */
    @Override
    public void downloadImage(String uri, final ImageDownloadListener listener) {
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = requestManager.load(uri).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileReady(file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileReady(null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isCached(String uri) {
        return false;
    }

    @Override
    public void clearDiskCache() {
        Glide.get(context).clearDiskCache();
    }

    @Override
    public void displayImageWithDefaults(ImageView view, String uri) {
        requestManager.load(uri)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(view);
    }

    @Override
    public void displayAssetImage(ImageView view, String url, int placeholderResId) {
        String prefix = url.startsWith(assetPrefix) ? url : assetPrefix + url;
        displayImageWithPlaceholder(view, prefix, placeholderResId);
    }

    @Override
    public void removeFromMemoryCache(String uri) {

    }

    public void displayWithoutAnimation(String url, ImageView view) {
        requestManager.load(url).dontAnimate().into(view);
    }

    @Override
    public void destroy() {
        // Clears only the memory cache; requestManager and the disk cache stay usable afterwards.
        Glide.get(context).clearMemory();
    }

    @Override
    public void displayTransformed(ImageView view, String url) {
        // Blurs with radius 7 and sampling 3. Setting this transform stops Glide from adding its
        // own crop or fit for the view's scale type.
        requestManager.load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(view.getContext(), 7, 3))
                .into(view);
    }

    public void displayWithError(ImageView view, String url, int errorResId) {
        requestManager.load(url).error(errorResId).into(view);
    }

    public void displayAsBitmap(String url, ImageView view) {
        // asBitmap decodes only the first frame, so an animated GIF shows as a still image.
        requestManager.load(url).asBitmap().into(view);
    }

    public void displaySkipMemory(ImageView view, String url) {
        // Skips the memory cache for both reading and writing; disk caching stays at Glide's
        // default.
        requestManager.load(url).skipMemoryCache(true).into(view);
    }

    public void displayAsGif(String url, ImageView view) {
        // Forces GIF decoding, so a non-GIF source fails to load.
        requestManager.load(url).asGif().into(view);
    }

    public void displayWithPriority(ImageView view, String url) {
        requestManager.load(url).priority(Priority.NORMAL).into(view);
    }

}
