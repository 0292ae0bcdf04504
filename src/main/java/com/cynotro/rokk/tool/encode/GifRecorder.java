/*
 * Records a short animated GIF by grabbing square frames from the GL scene and joining them with
 * FFmpeg. start arms two main-looper timers: one sets frameReady every 150 ms, and the other
 * reports elapsed time as progress. The code that draws the GL scene calls captureFrame on each
 * frame. That method reads pixels only when frameReady is set, and a pool thread writes them as
 * numbered, watermarked JPEGs. stop ends both timers, joins image1 through imageN into one GIF and
 * hands its path to the listener.
 */
package com.cynotro.rokk.tool.encode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.RandomUtil;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.recorder.jni.FFmpegCmd;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.record.RecordStateListener;
import com.cynotro.rokk.tool.encoder.util.ImageUtil;

import java.nio.ByteBuffer;

public class GifRecorder {

    public interface OnGifSavedListener {
        void onGifSaved(String path);
    }

    /**
     * Progress is scaled so that this duration maps to MAX_PROGRESS.
     */
    public static final int GIF_DURATION_MS = 5 * 1000;
    public static final int MAX_PROGRESS = 1000;

    private static final int FRAME_DELAY_MS = 150;
    /**
     * 200 dp converted to pixels; this is the side of each square frame.
     */
    private static final int frameSize = DensityUtil.dip2px(200.0F);

    private static final int MSG_CAPTURE_FRAME = 0;
    private static final int MSG_PROGRESS = 1;

    private static GifRecorder instance;
    private Bitmap waterMark;

    private RecordStateListener progressListener;
    private long startTime;

    private EncoderConfig encodeConfig;
    private boolean recording;
    private int frameCount;

    /**
     * Set by each capture tick and cleared by captureFrame, so at most one frame is saved per
     * tick.
     */
    private boolean frameReady = false;

    private GifRecorder() {
        frameCount = 0;
    }

    public static GifRecorder getInstance() {
        if (instance == null) {
            synchronized (GifRecorder.class) {
                if (instance == null) {
                    instance = new GifRecorder();
                }
            }
        }
        return instance;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_CAPTURE_FRAME:
                    // allow the next rendered frame to be captured, then re-arm the timer
                    frameReady = true;
                    if (recording) {
                        handler.removeMessages(MSG_CAPTURE_FRAME);
                        handler.sendEmptyMessageDelayed(MSG_CAPTURE_FRAME, FRAME_DELAY_MS);
                    }
                    break;

                case MSG_PROGRESS:
                    handler.removeMessages(MSG_PROGRESS);
                    if (progressListener != null) {
                        // Scales elapsed time to 0..MAX_PROGRESS over GIF_DURATION_MS; for
                        // example, 2500 ms elapsed gives 2500 * 1000 / 5000 = 500.
                        long current = (System.currentTimeMillis() - startTime) * MAX_PROGRESS / GIF_DURATION_MS;
                        progressListener.onCountChanged((int) current);
                        if (recording) {
                            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 60L);
                        }
                    }
                    break;
            }
        }
    };

    public void setProgressListener(RecordStateListener l) {
        progressListener = l;
    }

    public void start(EncoderConfig config) {
        Logger.logDebug("encodeConfig=" + config);
        encodeConfig = config;
        frameCount = 0;
        startTime = System.currentTimeMillis();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at half size as RGB_565 keeps the watermark bitmap small.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        waterMark = BitmapUtil.decodeResource(AppContextHolder.getContext().getResources(), R.mipmap.water_mark_rokkapp, options);
        // Frames are written into this folder as image<n>.jpg.
        FileUtil.createDirs(CachePaths.getRootDir() + "/Rokk_gif/");
        // The capture tick fires at once and progress after 100 ms; each loop re-arms itself only
        // while recording is true.
        handler.sendEmptyMessage(MSG_CAPTURE_FRAME);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 100L);
        recording = true;
    }

    public void stop(final OnGifSavedListener listener) {
        // Clearing this stops both handler loops and makes captureFrame ignore further calls.
        recording = false;
        // The name combines a formatted time with a random number from 1000 to 9999, so names vary
        // between saves.
        final String outputPath = CachePaths.getRootDir() + "/Rokk_" + TimeUtils.formatFileTime(System.currentTimeMillis()) + "_" + RandomUtil.nextIntInRange(1000, 9999) + ".gif";

        // Reads image1.jpg through image<frameCount>.jpg, which matches the numbering that
        // captureFrame uses.
        FFmpegCmd.imagesToGif(CachePaths.getRootDir() + "/Rokk_gif/image%d.jpg", 1, frameCount, 13, outputPath, new FFmpegCmd.OnFinishListener() {
            @Override
            public void onFinish(boolean success) {
                FileUtil.createDirs(CachePaths.getRootDir() + "/Rokk_gif/");
                // Without a listener, the finished GIF is deleted.
                if (listener != null) {
                    listener.onGifSaved(outputPath);
                } else {
                    FileUtil.removeFile(outputPath);
                }

                // The progress reset is posted to the main-looper handler so that the listener
                // runs on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressListener != null) {
                            progressListener.onCountChanged(0);
                        }
                    }
                });

            }
        });
    }

    /**
     * Must be called where the GL context is current, because it sets the viewport, draws and
     * reads pixels directly. It returns at once unless recording is on and a tick has set
     * frameReady.
     */
    public void captureFrame() {
        if (!recording) {
            Logger.logDebug("not recording");
            return;
        }

        if (!frameReady) {
            Logger.logDebug("not mShotFrame");
            return;
        }

        frameReady = false;
        // The count is incremented first, so files are numbered from 1, as stop expects.
        frameCount++;
        final String path = CachePaths.getRootDir() + String.format("/Rokk_gif/image%d.jpg", frameCount);
        // Removes any leftover file at the same index from an earlier recording.
        FileUtil.deleteFile(path);
        Logger.logDebug("path=" + path);

        final int size = frameSize;
        // The viewport keeps the screen aspect ratio. With frameSize 400 on a 1080x1920 screen,
        // height = 400 * 1920 / 1080 = 711.
        final int height = (int) (frameSize * ScreenUtils.getScreenHeight(AppContextHolder.getContext())
                / (float) ScreenUtils.getScreenWidth(AppContextHolder.getContext()));
        // This local variable shadows the field and only times this capture for the logs.
        final long startTime = System.currentTimeMillis();
        GLES20.glViewport(0, 0, size, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        encodeConfig.renderer.render(FrameRenderer.MODE_PREVIEW);
        // Reads a size-by-size square at vertical offset (height - size) / 3; for example, (711 -
        // 400) / 3 = 103.
        final ByteBuffer pixels = ImageUtil.readPixels(0, (height - size) / 3, size, size, false);

        Logger.logDebug("time=" + (System.currentTimeMillis() - startTime));

        // Pixels are read on this thread before the hand-off, and JPEG encoding with the watermark
        // then runs on a pool thread.
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                ImageUtil.saveJpeg(pixels, waterMark, path, size, size, null);
                Logger.logDebug("time=" + (System.currentTimeMillis() - startTime));
            }
        });
    }
}
