/*
 * Reads the current GL framebuffer into a shared RGBA buffer, turns such buffers into Bitmaps, and
 * saves them as JPEG files. readPixels reuses the static sPixelBuffer and, when asked, flips its
 * rows in place with flipVertically, so each returned buffer is overwritten by the next read.
 * saveJpeg writes the file on the calling thread, can add a watermark, sets the EXIF orientation
 * from degrees, and reports the result on the UI handler. reset drops both cached buffers.
 */
package com.cynotro.rokk.tool.encoder.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.opengl.GLES20;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.rokk.frame.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageUtil {

    /**
     * Reallocated only when the requested size changes.
     */
    private static ByteBuffer sPixelBuffer;
    /**
     * Holds one row (width * 4 bytes) during the flip.
     */
    private static byte[] sRowBuffer;

    /**
     * Expects width * height * 4 bytes of RGBA. The rewind makes the copy start at byte 0 whatever
     * was read from the buffer before.
     */
    public static Bitmap createBitmap(ByteBuffer data, int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ((Buffer) data).rewind();
        bitmap.copyPixelsFromBuffer(data);
        return bitmap;
    }

    /**
     * Maps an angle to the nearest quarter turn: 90 gives ROTATE_90, 200 gives ROTATE_180, 300
     * gives ROTATE_270, and both 360 and -30 give NORMAL. The constant is returned as a string
     * because setAttribute takes strings.
     */
    public static String orientationForDegrees(float degress) {
        int orientation;

        if (degress > 315 || degress <= 45) {
            // portrait
            orientation = ExifInterface.ORIENTATION_NORMAL;
        } else if (degress > 45 && degress <= 135) {
            // landscape
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degress > 135 && degress <= 225) {
            // portrait upside-down
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else {
            // landscape
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
        }

        Logger.logDebug("degrees=" + degress + "; orientation=" + orientation);
        return String.valueOf(orientation);
    }

    public static synchronized ByteBuffer readPixels(int x, int y, int w, int h, boolean flip) {

        // Four bytes per RGBA pixel; for example, 480x854 needs 1,639,680 bytes.
        int size = w * h * 4;
        if (sPixelBuffer == null || sPixelBuffer.capacity() != size) {
            sPixelBuffer = ByteBuffer.allocate(size);
        }

        sPixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) sPixelBuffer).rewind();

        GLES20.glReadPixels(
                x,
                y,
                w,
                h,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                sPixelBuffer
        );

        // GL returns rows bottom-up, while Bitmap expects top-first rows, so flipping yields an
        // upright image.
        if (flip) {
            flipVertically(sPixelBuffer, w, h);
        }

        return sPixelBuffer;
    }

    public static synchronized ByteBuffer readPixels(int w, int h, boolean flip) {

        return readPixels(0, 0, w, h, flip);
    }

    /**
     * The next readPixels or flip then allocates fresh buffers.
     */
    public static synchronized void reset() {

        sRowBuffer = null;
        sPixelBuffer = null;
    }

    /**
     * Runs synchronously on the caller's thread; success and failure are posted to the UI handler.
     * The orientation is in degrees and goes through orientationForDegrees, and any exception
     * leads to onSaveFailed.
     */
    public static void saveJpeg(final ByteBuffer data, final Bitmap watermark, final String savePath, final int width, final int height, final int orientation, final SaveCallback callback) {

        BufferedOutputStream bos = null;

        Logger.logDebug("savePath=" + savePath);

        try {
            // 打开图片保存文件流
            bos = new BufferedOutputStream(
                    new FileOutputStream(
                            new File(savePath)
                    )
            );

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ((Buffer) data).rewind();

            bitmap.copyPixelsFromBuffer(data);

            // 添加水印
            if (watermark != null && !watermark.isRecycled()) {
                bitmap = BitmapUtil.addWatermark(bitmap, watermark, 5, 5);
            }

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, null, true);
            // The JPEG is compressed at quality 90. EXIF is written afterwards by reopening the
            // file by path, so the stream is flushed first.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

            bos.flush();
            bitmap.recycle();

            ExifInterface exifInterface = new ExifInterface(savePath);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientationForDegrees(orientation));
            exifInterface.saveAttributes();

            if (callback != null) {
                BaseActivity.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSaveSucceeded(savePath);
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);

            BaseActivity.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSaveFailed();
                    }
                }
            });
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * An orientation of 0 maps to ORIENTATION_NORMAL.
     */
    public static void saveJpeg(ByteBuffer data, Bitmap watermark, String savePath, int width, int height, SaveCallback callback) {

        saveJpeg(data, watermark, savePath, width, height, 0, callback);
    }

    public static void saveJpeg(ByteBuffer data, String savePath, int width, int height, int orientation, SaveCallback callback) {

        saveJpeg(data, null, savePath, width, height, orientation, callback);
    }

    public static void saveJpeg(ByteBuffer data, String savePath, int width, int height, SaveCallback callback) {
        saveJpeg(data, null, savePath, width, height, 0, callback);
    }

    /**
     * Swaps rows in place through the backing array, so it needs an array-backed buffer that
     * starts at position 0 and whose limit is width * height * 4. Each get reads row i and
     * advances the position by one row. limit - position is then the start of row h-1-i, and
     * position - width*4 is the start of row i. With height 4, i=0 swaps rows 0 and 3 and i=1
     * swaps rows 1 and 2; with an odd height the middle row stays in place.
     */
    private static synchronized void flipVertically(ByteBuffer pixelBuffer, int width, int height) {

        if (sRowBuffer == null || sRowBuffer.length != width * 4) {
            sRowBuffer = new byte[width * 4];
        }

        // swaps the top and bottom rows, working inwards
        int rows = height / 2;
        for (int i = 0; i < rows; ++i) {
            pixelBuffer.get(sRowBuffer);
            System.arraycopy(
                    pixelBuffer.array(),
                    pixelBuffer.limit() - pixelBuffer.position(),
                    pixelBuffer.array(),
                    pixelBuffer.position() - width * 4,
                    width * 4
            );
            System.arraycopy(
                    sRowBuffer,
                    0,
                    pixelBuffer.array(),
                    pixelBuffer.limit() - pixelBuffer.position(),
                    width * 4
            );
        }

        ((Buffer) pixelBuffer).rewind();
    }
}
