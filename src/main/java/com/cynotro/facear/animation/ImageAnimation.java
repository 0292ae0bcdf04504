/*
 * Plays an image-sequence sticker by decoding frames into a queue on one background looper thread
 * shared by every instance, and handing them out one at a time through getCurrentFrame. Tracker
 * results arrive through bindTracker, which maps the animation's condition to a face-action check
 * and starts or stops playback with updatePlaying. prepareFrames picks the next frame index under
 * the instance lock from the condition, repeat count and fill type, decodes that image outside the
 * lock, and recurses until three frames wait. Subclass constructors call prepareFrames on their
 * own thread before any message runs. release drops pending refill messages and recycles the held
 * bitmaps.
 */
package com.cynotro.facear.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cynotro.common.tool.WeakHandler;
import com.cynotro.common.util.AssetBitmapUtils;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.facear.tracker.FaceTrackResult;
import com.cynotro.rokk.datatype.AnimationInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 图片序列动画
 */

public class ImageAnimation {

    public AnimationInfo animationInfo;
    /**
     * Bound to the shared anim looper, so each MSG_NEXT_FRAME runs prepareFrames on that thread
     * rather than on the caller's.
     */
    protected WeakHandler handler;
    /**
     * Last frame handed out; getCurrentFrame returns it again whenever the queue is empty, and it
     * becomes null when playback stops or the repeat limit is hit.
     */
    protected Bitmap currentBitmap = null;
    /**
     * Filled on the anim thread and polled by the frame reader, hence a concurrent queue.
     */
    protected Queue<Bitmap> frameQueue;

    /**
     * One thread for the whole class, started in the static block.
     */
    private static HandlerThread animThread;
    // 队列中预先解码的最大帧数
    private static final int QUEUE_THRESHOLD = 3;
    private static final int MSG_NEXT_FRAME = 0;

    protected FaceTrackResult tracker;
    private int repeatsDone = 0; // 已完成的播放次数
    /**
     * Starts at -1 so the first increment yields index 0; it is zero-based while image paths are
     * looked up with index + 1.
     */
    private int frameIndex = -1;
    /**
     * Modulus for frameIndex: normally imageCount, but set to 1 while a fillType 1 animation is
     * idle so every index folds to the first frame.
     */
    private int frameCount = 0;

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {

                case MSG_NEXT_FRAME: {
                    prepareFrames();
                    break;
                }

                default: {
                    break;
                }
            }

            return true;
        }
    };

    static {
        animThread = new HandlerThread("anim");
        animThread.start();
    }

    private boolean playing = false;

    public ImageAnimation(AnimationInfo animationInfo) {
        handler = new WeakHandler(callback, animThread.getLooper());
        this.animationInfo = animationInfo;
        frameCount = this.animationInfo.imageCount;
        frameQueue = new ConcurrentLinkedQueue<>();
    }

    private synchronized void updatePlaying(boolean play) {
        if (play) {
            // Only the change from stopped to playing posts a refill, so a condition held true
            // over many tracker updates queues no extra decodes.
            if (!playing && animationInfo.imageCount == 1) {
                handler.obtainMessage(MSG_NEXT_FRAME).sendToTarget();
            }
            playing = true;
        } else {
            // Stopping waits for a cycle boundary. In Java -1 % n is -1, so index -1 or 0 stops
            // playback; with 5 images, index 3 keeps playing. The next trigger plays all its
            // repeats again.
            if (frameIndex % animationInfo.imageCount <= 0) {
                playing = false;
                currentBitmap = null;
                frameIndex = 0;
                repeatsDone = 0;
            }
        }

    }

    public synchronized Bitmap getCurrentFrame() {
        if (animationInfo.imageCount > 1) {
            // Each call asks for one refill. Single-image animations refill only when playback
            // starts.
            handler.obtainMessage(MSG_NEXT_FRAME).sendToTarget();
        }
        Bitmap bm = frameQueue.poll();
        // A recycled bitmap is dropped from the queue but not shown; the previous frame stays
        // current.
        if (bm != null && !bm.isRecycled()) {
            currentBitmap = bm;
        }
        return currentBitmap;
    }

    /**
     * Paths with a leading '/' are read from the file system and all others as asset paths; both
     * decode to ARGB_8888.
     */
    protected Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (path.startsWith("/")) {
            return BitmapUtil.decodeFile(path, options);
        } else {
            return AssetBitmapUtils.decodeAsset(path, options);
        }
    }

    public void bindTracker(FaceTrackResult trackResult) {
        this.tracker = trackResult;
        // Conditions not listed here, including 0, leave playback as it is; condition 0 plays on
        // its own inside prepareFrames.
        switch (animationInfo.condition) {
            case 1:
                updatePlaying(tracker.anyMouthOpen());
                break;
            case 3:
                updatePlaying(tracker.hasBlinked());
                break;
            case 4:
                updatePlaying(tracker.anyHeadDown());
                break;
            case 5:
                updatePlaying(tracker.anyNodding());
                break;
            case 6:
                updatePlaying(tracker.anyTurnedRight());
                break;
            case 7:
                updatePlaying(tracker.anyTurnedLeft());
                break;
            case 9:
                updatePlaying(tracker.anyShaking());
                break;
            default:
                break;
        }
    }

    protected void prepareFrames() {
        // Decodes nothing while three frames are already queued.
        if (frameQueue.size() < QUEUE_THRESHOLD) {
            int index;
            // Only the index choice is locked; the decode runs after the block, so the
            // synchronized methods are not held up by file reads.
            synchronized (this) {
                if (animationInfo.condition == 0) {
                    // Condition 0 loops regardless of triggers: with 3 images the indices run 0,
                    // 1, 2, 0, and so on.
                    frameIndex = ++frameIndex % frameCount;
                    playing = true;
                } else {
                    if (!playing) {
                        // Idle with fillType 0 shows nothing, so no frame is decoded.
                        if (animationInfo.fillType == 0) {
                            return;
                        }
                    }

                    // repeatCount -1 loops endlessly while playing; when idle, fillType 1 pins
                    // frame 0 and fillType 2 pins the last frame.
                    if (animationInfo.repeatCount == -1) {
                        if (!playing && animationInfo.fillType == 1) {
                            frameIndex = 0;
                        } else if (!playing && animationInfo.fillType == 2) {
                            frameIndex = animationInfo.imageCount - 1;
                        } else {
                            frameIndex = ++frameIndex % frameCount;
                        }
                    } else if (animationInfo.repeatCount > 0) {
                        // Example with 3 images, repeatCount 2, playing: indices 0, 1, 2, then 3
                        // counts one repeat and folds to 0, then 1, 2, then 3 counts the second
                        // repeat and returns without decoding.
                        frameIndex++;

                        if (frameIndex >= animationInfo.imageCount
                                && (playing || animationInfo.fillType != 2)) {
                            // Once the limit is reached every later call also returns here, until
                            // playback stops.
                            repeatsDone++;
                            if (repeatsDone >= animationInfo.repeatCount) {
                                currentBitmap = null;
                                return;
                            }
                        }

                        if (!playing) {
                            switch (animationInfo.fillType) {
                                case 1: {
                                    // 保持第一张
                                    frameCount = 1;
                                    break;
                                }

                                // With 5 images this holds index 4. The increment above still
                                // reaches 5 on each refill, but a held frame is not counted as a
                                // repeat.
                                case 2: {
                                    // 保持最后一张
                                    frameIndex = frameCount - 1;
                                    frameCount = animationInfo.imageCount;
                                    break;
                                }

                                default: {
                                    frameCount = animationInfo.imageCount;
                                    break;
                                }
                            }
                        } else {
                            frameCount = animationInfo.imageCount;
                        }

                        // Folds the incremented index back into range; with frameCount 1 this
                        // gives 0 for every index.
                        frameIndex %= frameCount;
                    } else {
                        // A repeatCount of 0 or below -1 never decodes a frame.
                        return;
                    }
                }
                index = frameIndex;
            }
            // Image paths are one-based, so index 0 asks for image 1.
            Bitmap bm = decodeBitmap(animationInfo.getImagePathByIndex(index + 1));
            if (bm != null && frameQueue != null) {
                frameQueue.add(bm);

                // The recursion ends once the queue reaches three, a decode yields null, or the
                // index logic returns early.
                prepareFrames(); // 如果可能,填满队列
            }
        }
    }

    public int getPointIndex() {
        return animationInfo.pointIndex;
    }

    public int getPosition() {
        return animationInfo.position;
    }

    public float getScale() {
        return animationInfo.scaleA;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getType() {
        return animationInfo.type;
    }

    /**
     * Removing pending messages first keeps a queued refill from decoding into the queue being
     * emptied; the current frame is recycled along with the queued ones.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        BitmapUtil.recycle(currentBitmap);

        while (frameQueue != null && !frameQueue.isEmpty()) {
            BitmapUtil.recycle(frameQueue.poll());
        }
    }
}
