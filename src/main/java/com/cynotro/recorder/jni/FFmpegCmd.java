package com.cynotro.recorder.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynotro.common.debug.Logger;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * The recorder's media commands. The FFmpeg library the app called through JNI is not part of
 * this build, so the one command used, numbered JPEG frames to an animated GIF, is done here in
 * Java: frames are mapped to a fixed 252-colour palette and LZW-compressed into a looping GIF89a.
 */
public class FFmpegCmd {

    public interface OnFinishListener {
        void onFinish(boolean success);
    }

    /**
     * Runs on its own thread and reports there. Frames that can't be decoded are left out; the
     * command fails when none is left or the file can't be written.
     *
     * @param pattern     frame path with one %d, e.g. ".../image%d.jpg"
     * @param startNumber number of the first frame
     * @param count       number of frames
     * @param fps         frame rate of the GIF
     */
    public static void imagesToGif(final String pattern, final int startNumber, final int count, final int fps,
                                   final String outPath, final OnFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    success = encodeGif(pattern, startNumber, count, fps, outPath);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (listener != null) {
                    listener.onFinish(success);
                }
            }
        }, "FFmpegCmd").start();
    }

    private static boolean encodeGif(String pattern, int startNumber, int count, int fps, String outPath)
            throws IOException {
        int delay = Math.max(1, Math.round(100f / Math.max(1, fps)));
        int frames = 0;
        int width = 0;
        int height = 0;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
            for (int i = 0; i < count; i++) {
                String path = String.format(Locale.US, pattern, startNumber + i);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    Logger.logWarning("gif frame not decoded: " + path);
                    continue;
                }
                if (frames == 0) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    writeHeader(out, width, height);
                } else if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.recycle();
                    bitmap = scaled;
                }
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                bitmap.recycle();
                writeFrame(out, pixels, width, height, delay);
                frames++;
            }
            out.write(0x3B);
        }
        return frames > 0;
    }

    /**
     * Header, logical screen with a global table of 6 x 7 x 6 colours (padded to 256), and the
     * NETSCAPE2.0 block that loops the animation forever.
     */
    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xF7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            int r = 0;
            int g = 0;
            int b = 0;
            if (i < 252) {
                r = (i / 42) * 255 / 5;
                g = (i / 6 % 7) * 255 / 6;
                b = (i % 6) * 255 / 5;
            }
            out.write(r);
            out.write(g);
            out.write(b);
        }
        out.write(new byte[]{0x21, (byte) 0xFF, 11});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, int[] pixels, int width, int height, int delay)
            throws IOException {
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(out, delay);
        out.write(0);
        out.write(0);

        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);

        byte[] indexes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (((p >> 16) & 0xFF) * 5 + 127) / 255;
            int g = (((p >> 8) & 0xFF) * 6 + 127) / 255;
            int b = ((p & 0xFF) * 5 + 127) / 255;
            indexes[i] = (byte) (r * 42 + g * 6 + b);
        }
        out.write(8);
        new LzwWriter(out).write(indexes);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * GIF LZW for 8-bit indexes: variable code size from 9 to 12 bits, a clear code when the table
     * is full, codes packed LSB first into data sub-blocks of at most 255 bytes.
     */
    private static class LzwWriter {
        private static final int CLEAR = 256;
        private static final int END = 257;
        private static final int MAX_CODES = 4096;

        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockSize;
        private int bitBuffer;
        private int bitCount;
        private int codeSize = 9;

        LzwWriter(OutputStream out) {
            this.out = out;
        }

        void write(byte[] data) throws IOException {
            // Table of (prefix code << 8 | byte) -> code.
            HashMap<Integer, Integer> table = new HashMap<>();
            int nextCode = END + 1;
            writeCode(CLEAR);
            int prefix = data[0] & 0xFF;
            for (int i = 1; i < data.length; i++) {
                int c = data[i] & 0xFF;
                int key = (prefix << 8) | c;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                writeCode(prefix);
                growCodeSize(nextCode);
                if (nextCode < MAX_CODES) {
                    table.put(key, nextCode++);
                } else {
                    writeCode(CLEAR);
                    table.clear();
                    nextCode = END + 1;
                    codeSize = 9;
                }
                prefix = c;
            }
            writeCode(prefix);
            growCodeSize(nextCode);
            writeCode(END);
            if (bitCount > 0) {
                writeByte(bitBuffer & 0xFF);
            }
            flushBlock();
            out.write(0);
        }

        /**
         * Widens codes at the point the decoder does: once the next free code no longer fits.
         */
        private void growCodeSize(int nextCode) {
            if (nextCode >= (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
        }

        private void writeCode(int code) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                writeByte(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void writeByte(int b) throws IOException {
            block[blockSize++] = (byte) b;
            if (blockSize == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }
    }
}
