/*
 * Keeps one lazily created instance of the Glide-based loader, built on the application context.
 * The other methods are aliases that map onto the inherited display, download and destroy calls.
 */
package com.cynotro.common.imageloader;

import android.widget.ImageView;

import com.cynotro.common.imageloader.glide.GlideImageLoader;
import com.cynotro.common.tool.AppContextHolder;

/**
 * The app's image loader: the Glide loader as a singleton, with the call forms its callers use.
 */
public class ImageLoader2 extends GlideImageLoader {

    /**
     * Volatile so that the double-checked locking in getInstance hands every thread a fully built
     * instance.
     */
    private static volatile ImageLoader2 instance;

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    private ImageLoader2() {
        // Uses the application context from AppContextHolder rather than any screen's context,
        // since this one instance is shared.
        super(AppContextHolder.getContext());
    }

    public void display(ImageView view, String url, int placeholderResId) {
        displayImageWithPlaceholder(view, url, placeholderResId);
    }

    public void displayImage(ImageView view, String url, int placeholderResId) {
        displayImageWithPlaceholder(view, url, placeholderResId);
    }

    /**
     * With an error resource this form goes to displayImageWithSize, not
     * displayImageWithPlaceholder.
     */
    public void displayImage(ImageView view, String url, int placeholderResId, int errorResId) {
        displayImageWithSize(view, url, placeholderResId, errorResId);
    }

    public void displayFile(ImageView view, String fileUrl) {
        displayImage(view, fileUrl);
    }

    public void download(String url, ImageDownloadListener listener) {
        downloadImage(url, listener);
    }

    public void load(String url, ImageDownloadListener listener) {
        downloadImage(url, listener);
    }

    public void downloadFile(String url, ImageDownloadListener listener) {
        downloadImage(url, listener);
    }

    /**
     * The static instance is not cleared here, so getInstance keeps returning this same object
     * after release.
     */
    public void release() {
        destroy();
    }
}
