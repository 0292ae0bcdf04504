/*
 * Base class for one codec track. The constructor registers the track with the muxer and starts a
 * worker thread that runs run and sleeps on sync until requestDrain counts a pending drain or
 * requestStop is set. Subclasses create mediaCodec in prepare and feed it through encode from
 * their own threads, while drain on the worker thread moves the output to the muxer; codecLock
 * keeps encode and release from using the codec at the same time. The expected order is prepare,
 * startRecording, any number of frameAvailableSoon calls, then stopRecording. After that the
 * worker ends the input, drains, and calls release, which also tells the muxer whether a track was
 * added.
 */
package com.cynotro.rokk.tool.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.cynotro.common.debug.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec track of a MediaMuxerWrapper, drained on its own thread: each
 * frameAvailableSoon asks for one drain, and stopRecording ends the stream, drains the rest and
 * releases the codec.
 */
public abstract class MediaEncoder implements Runnable {

    /**
     * Ten milliseconds, given in microseconds, used as the wait for both input and output
     * dequeues.
     */
    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    /**
     * The monitor for the handshake between producers and the worker over isCapturing, requestStop
     * and requestDrain.
     */
    protected final Object sync = new Object();
    private final Object codecLock = new Object();
    protected final MediaMuxerWrapper muxer;
    protected final MediaEncoderListener listener;
    protected MediaCodec mediaCodec;

    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    /**
     * Set once end of stream is queued; after that encode returns at once and drain keeps polling
     * for the final buffer.
     */
    protected boolean isEOS;
    private boolean wasStarted;
    /**
     * Counts the drains still owed: each frameAvailableSoon adds one and each worker pass uses
     * one, so three quick calls give three drains.
     */
    private int requestDrain;
    /**
     * Stays -1 until the muxer accepts the output format; release reports trackIndex >= 0 as
     * whether a track was added.
     */
    private int trackIndex = -1;
    private boolean muxerStarted;
    /**
     * The last timestamp written to the muxer, used as the floor for the next one.
     */
    private long prevOutputPtsUs;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
        // The worker starts here but only waits on sync, so it does nothing until a drain or a
        // stop is requested.
        new Thread(this, getClass().getSimpleName()).start();
    }

    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            wasStarted = true;
            sync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            // Later calls are ignored, so the stop notification is sent only once.
            if (requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    /**
     * Tells the encoder that input is coming; false once it is not capturing.
     */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            // Returns false once a stop is requested, even while isCapturing is still true, so a
            // producer can use the result to stop feeding.
            if (!isCapturing || requestStop) {
                return false;
            }
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        while (true) {
            boolean stop;
            boolean drainNow;
            synchronized (sync) {
                // Both flags are read under the lock; when a stop and a drain are both pending,
                // the stop wins.
                stop = requestStop;
                drainNow = requestDrain > 0;
                if (drainNow) {
                    requestDrain--;
                }
                if (!stop && !drainNow) {
                    try {
                        // After a wakeup the loop starts over and checks the flags again, so a
                        // spurious wakeup does no harm.
                        sync.wait();
                    } catch (InterruptedException e) {
                        // An interrupt leaves the loop, but release below still runs.
                        break;
                    }
                    continue;
                }
            }
            if (stop) {
                // The stream is ended only when recording started and a codec exists: pending
                // output is drained, end of stream is queued, and the final drain waits for the
                // end-of-stream buffer. A stop before startRecording goes straight to release.
                if (isCapturing && mediaCodec != null) {
                    drain();
                    signalEndOfInputStream();
                    drain();
                }
                break;
            }
            drain();
        }
        release();
    }

    /**
     * Frees the codec and tells the muxer; the listener hears of it only when recording had
     * started.
     */
    protected void release() {
        // Cleared first so that the encode and drain loops on other threads stop their next pass.
        isCapturing = false;
        synchronized (codecLock) {
            if (mediaCodec != null) {
                try {
                    // A failing stop is logged, so the codec is still released and the muxer is
                    // still told.
                    mediaCodec.stop();
                } catch (RuntimeException e) {
                    Logger.logException(e);
                }
                mediaCodec.release();
                mediaCodec = null;
            }
        }
        muxer.onEncoderStopped(trackIndex >= 0);
        if (listener != null && wasStarted) {
            listener.onStopped(this);
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPtsUs());
    }

    /**
     * Queues raw input; an empty buffer marks the end of the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        if (!isCapturing || mediaCodec == null) {
            return;
        }
        while (isCapturing) {
            synchronized (codecLock) {
                if (isEOS || mediaCodec == null) {
                    return;
                }
                // When no input buffer frees up within the timeout, the loop tries again while
                // capturing and releases codecLock between tries, so release can get in.
                int index = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (index < 0) {
                    continue;
                }
                ByteBuffer input = mediaCodec.getInputBuffer(index);
                input.clear();
                // put copies the buffer's remaining bytes, so the caller must pass a buffer whose
                // remaining bytes equal length.
                if (buffer != null && length > 0) {
                    input.put(buffer);
                    mediaCodec.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
                } else {
                    // A null or empty buffer queues the end-of-stream flag and sets isEOS, so any
                    // later encode call returns without queuing.
                    isEOS = true;
                    mediaCodec.queueInputBuffer(index, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                break;
            }
        }
    }

    /**
     * Moves encoded output to the muxer until the codec has none left (or, at the end, until the
     * end-of-stream buffer).
     */
    protected void drain() {
        if (mediaCodec == null) {
            return;
        }
        // Counts empty polls after end of stream: the sixth empty poll breaks the loop, which
        // gives up after about six waits of up to 10 ms each.
        int tries = 0;
        while (isCapturing) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before end of stream, an empty poll means no output for now, so the worker goes
                // back to waiting for the next request.
                if (!isEOS || ++tries > 5) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track can be added to the muxer only once, so a second format change throws
                // out of the worker's run.
                if (muxerStarted) {
                    throw new IllegalStateException("format changed twice");
                }
                MediaFormat format = mediaCodec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                muxerStarted = trackIndex >= 0;
                // A false start means the other track has not been added yet; the loop waits on
                // the muxer in 100 ms steps until it has started or a stop is requested.
                if (muxerStarted && !muxer.start()) {
                    // The other track is not there yet.
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !requestStop) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer output = mediaCodec.getOutputBuffer(index);
                // Codec config data is given the size 0, so it is released without being written.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Sent with the format already.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && muxerStarted && output != null) {
                    // The muxer wants timestamps that never go back.
                    long ptsUs = Math.max(bufferInfo.presentationTimeUs, prevOutputPtsUs);
                    bufferInfo.presentationTimeUs = ptsUs;
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, output, bufferInfo);
                    prevOutputPtsUs = ptsUs;
                }
                // Every output buffer is given back to the codec, whether it was written or not.
                mediaCodec.releaseOutputBuffer(index, false);
                // The end-of-stream buffer ends the drain even when isCapturing is still true.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    protected long getPtsUs() {
        // Microseconds from the monotonic System.nanoTime clock, which every encoder that does not
        // override this method shares.
        return System.nanoTime() / 1000;
    }
}
