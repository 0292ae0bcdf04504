/*
 * Opens files from the application's asset manager and turns each into a bitmap, a yes/no
 * existence answer or UTF-8 text. Each reader opens its own stream and closes it in a finally
 * block, and failures become null or false instead of exceptions.
 */
package com.cynotro.common.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reading files from the app's assets (paths relative to the assets folder).
 */
public class AssetBitmapUtils {

    private static AssetManager getAssets() {
        return AppContextHolder.getContext().getAssets();
    }

    /** Null if the asset is missing or not an image. */
    public static Bitmap decodeAsset(String assetPath, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = getAssets().open(assetPath);
            // When options.inJustDecodeBounds is set, decodeStream returns null yet fills the out
            // fields of options, so null is not always a failure here.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean isAssetExist(String assetPath) {
        InputStream in = null;
        try {
            in = getAssets().open(assetPath);
            // Opening the stream is the whole test; no bytes are read.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
        }
    }

    /** UTF-8 text of the asset, or null if it is missing. */
    public static String readAsset(String assetPath) {
        InputStream in = null;
        try {
            in = getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time into memory and decodes the bytes once at the end, so a
            // multibyte character split between two reads stays intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
