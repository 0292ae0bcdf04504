package com.cynotro.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, editing and saving.
 */
public class BitmapUtil {

    /** Longest side of a compressed image. */
    private static final int COMPRESS_MAX_SIDE = 1080;
    private static final int COMPRESS_QUALITY = 80;

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(res, id, options);
    }

    public static Bitmap decodeFile(String path) {
        return decodeFile(path, null);
    }

    /** Null if the path is empty or not a decodable image. */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** The mask image stored at the path, or null. */
    public static Bitmap loadMask(String path) {
        return decodeFile(path);
    }

    /**
     * Draws the mask over the whole image (scaled to it). Without a mask the image is returned as
     * it is.
     */
    public static Bitmap applyMask(Bitmap bitmap, Bitmap mask) {
        if (bitmap == null || mask == null || mask.isRecycled()) {
            return bitmap;
        }
        Bitmap result = toMutable(bitmap);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /** Draws the watermark with its top-left corner at (x, y). */
    public static Bitmap addWatermark(Bitmap bitmap, Bitmap watermark, int x, int y) {
        if (bitmap == null || watermark == null || watermark.isRecycled()) {
            return bitmap;
        }
        Bitmap result = toMutable(bitmap);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(watermark, x, y, null);
        return result;
    }

    private static Bitmap toMutable(Bitmap bitmap) {
        if (bitmap.isMutable()) {
            return bitmap;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }

    /** JPEG (quality 90) unless the path ends in ".png". Returns false if nothing was written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 90);
    }

    private static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        FileUtil.createParentDirs(path);
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Scales the image down to at most COMPRESS_MAX_SIDE and writes it as JPEG next to the source
     * ("name_compressed.jpg"). Returns the new path, or the source path if it cannot be read or
     * written.
     */
    public static String compressImage(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > COMPRESS_MAX_SIDE) {
            float scale = (float) COMPRESS_MAX_SIDE / longest;
            Bitmap scaled = scaleBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        int dot = path.lastIndexOf('.');
        String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
        String outPath = base + "_compressed.jpg";
        boolean saved = saveBitmap(bitmap, outPath, COMPRESS_QUALITY);
        bitmap.recycle();
        return saved ? outPath : path;
    }

    /** The part (x, y, width, height), clipped to the bitmap. */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        x = Math.max(0, x);
        y = Math.max(0, y);
        width = Math.min(width, bitmap.getWidth() - x);
        height = Math.min(height, bitmap.getHeight() - y);
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
