package com.cynotro.common.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.c_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.b.b;
import com.bumptech.glide.o;
import com.bumptech.glide.request.b.j;
import com.bumptech.glide.request.e;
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

/**
 * context holds the application context, so this object never keeps an Activity alive.
 */
public class GlideImageLoader implements ImageLoaderApi {

    /**
     * Android's URI form for files packaged in the app's assets.
     */
    private static final String assetPrefix = "file:///android_asset/";
    private Context context;
    private o requestManager;
    /**
     * Results produced on pool threads are posted here, so listener callbacks run on the main
     * thread.
     */
    private Handler mainHandler;

    public GlideImageLoader(Context context) {
        this.context = context.getApplicationContext();
        requestManager = l.c(context);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A missing source is skipped silently. The destination is truncated and overwritten. Any
     * error is printed and swallowed, so a failed copy leaves no sign for the caller.
     */
    private static void copyFile(String fileSrc, String fileDest) {
        try {

            File file = new File(fileSrc);
            if (!file.exists()) {
                return;
            }

            InputStream in = new FileInputStream(fileSrc);
            //Open the empty file as the file output stream
            FileOutputStream out = new FileOutputStream(fileDest);
            // Transfer file
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            in.close();
            //close output stream
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearMemoryCache() {
        l.b(context).k();
    }

    @Override
    public void trimMemory(int level) {
        l.b(AppContextHolder.getContext()).a(level);
    }

    @Override
    public void displayImage(ImageView view, String url) {
        requestManager.a(url)
                .a(DiskCacheStrategy.ALL)
                .a(view);
    }

    @Override
    public void displayImageWithPlaceholder(ImageView view, String url, int placeholderResId) {
        requestManager.a(url)
                .a(DiskCacheStrategy.SOURCE)
                .c(placeholderResId)
                .f()
                .a(view);
    }

    @Override
    public void displayImageWithSize(ImageView view, String url, int placeholderResId, int errorResId) {
        requestManager.a(url)
                .a(DiskCacheStrategy.SOURCE)
                .c(placeholderResId)
                .e(errorResId)
                .f()
                .a(view);
    }

    @Override
    public void displayImageWithOptions(ImageView view, String url, int maxWidth, int maxHeight, int placeholderResId, int errorResId) {
        f_2<String> drawableTypeRequest = requestManager.a(url)
                .a(DiskCacheStrategy.SOURCE)
                .c(placeholderResId)
                .e(errorResId)
                .a(false)
                .a(DiskCacheStrategy.ALL).a(500);

        // The size override applies only when both sides are positive.
        if (maxWidth > 0 && maxHeight > 0) {
            drawableTypeRequest.e(maxWidth, maxHeight);
        }

        drawableTypeRequest.a(view);
    }

    public void displayWithListener(ImageView view, String url, int placeholderResId, e<String, b> requestListener) {
        requestManager.a(url)
                .a(DiskCacheStrategy.SOURCE)
                .c(placeholderResId)
                .a(requestListener)
                .f()
                .a(view);
    }

    @Override
    public void loadImage(String uri, int maxWidth, int maxHeight, ImageLoadingListener2 listener) {
        loadImageWithProgress(uri, maxWidth, maxHeight, listener, null);
    }

    @Override
    public void loadImageWithProgress(String uri, final int maxWidth, final int maxHeight, final ImageLoadingListener2 listener, final ImageDownloadListener progressListener) {
        // get() blocks until the file is ready, so the work runs on the pool and never on the
        // caller's thread.
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File imageFile = requestManager.a(uri).a(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    Logger.logDebug("imageFile=" + imageFile);

                    // With no listener or no file nothing more happens. Exceptions are only
                    // logged, so the listener then gets no callback at all.
                    if (listener != null && imageFile != null) {
                        final c_2 imageBuilder = requestManager.a(imageFile).i();
                        if (maxWidth > 0 && maxHeight > 0) {
                            imageBuilder.b(maxWidth, maxHeight);
                        }

                        // Copies the cached file to a name with its real extension: "cache/abc.0"
                        // becomes "cache/abc.jpg" when getFileExtension returns "jpg". Every ".0"
                        // in the path is replaced, not just the last.
                        final String path = imageFile.getPath().replace(".0", "." + FileUtils.getFileExtension(imageFile));
                        copyFile(imageFile.getPath(), path);

                        // The bitmap request is started on the main thread; completion passes the
                        // copied path and a null view.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageBuilder.b(new j<Bitmap>() {
                                    @Override
                                    public void a(Bitmap resource, com.bumptech.glide.request.a.e<? super Bitmap> glideAnimation) {
                                        listener.onLoadingComplete(uri, path, null, resource);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.logDebug("uri=" + uri);
                    Logger.logException(e);
                }
            }
        });
    }

    public void loadThumbnail(String url, ImageView view) {
        requestManager.a(url).a(0.1f).a(view);
    }

    public void loadIntoTarget(String url, j<b> aTarget) {
        requestManager.a(url).c().b(aTarget);
    }


    @Override
    public void loadImage(String uri, ImageLoadingListener2 listener) {
        loadImageWithProgress(uri, 0, 0, listener, null);
    }

    @Override
    public void downloadImage(String uri, final ImageDownloadListener listener) {
        // onFileReady always arrives on the main thread, with the absolute path on success and
        // null after any exception.
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = requestManager.a(uri).a(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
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
        l.b(context).l();
    }

    @Override
    public void displayImageWithDefaults(ImageView view, String uri) {
        requestManager.a(uri)
                .a(DiskCacheStrategy.SOURCE)
                .a(view);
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
        requestManager.a(url).c().a(view);
    }

    @Override
    public void destroy() {
        // Makes the same call as clearMemoryCache.
        l.b(context).k();
    }

    @Override
    public void displayTransformed(ImageView view, String url) {
        requestManager.a(url)
                .a(DiskCacheStrategy.SOURCE)
                .f()
                .a(new jp.wasabeef.glide.transformations.a_2(view.getContext(), 7, 3))
                .a(view);
    }

    public void displayWithError(ImageView view, String url, int errorResId) {
        requestManager.a(url).b(errorResId).a(view);
    }

    public void displayAsBitmap(String url, ImageView view) {
        requestManager.a(url).j().a(view);
    }

    public void displaySkipMemory(ImageView view, String url) {
        requestManager.a(url).a(true).a(view);
    }

    public void displayAsGif(String url, ImageView view) {
        requestManager.a(url).i().a(view);
    }

    public void displayWithPriority(ImageView view, String url) {
        requestManager.a(url).a(Priority.NORMAL).a(view);
    }

}
