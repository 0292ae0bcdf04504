package com.cynotro.rokk.tool.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.cynotro.common.debug.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the tracks of one video encoder and one audio encoder into an MP4 file. The muxer starts
 * once every encoder has added its track, and stops when the last encoder has stopped. While
 * paused, samples are dropped and the paused time is taken out of later timestamps.
 */
public class MediaMuxerWrapper {

    private final MediaMuxer muxer;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int registeredCount;
    private int startedCount;
    private int stoppedCount;
    private boolean started;

    private boolean paused;
    private long pauseStartUs;
    private long pausedTotalUs;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            videoEncoder = encoder;
        } else {
            audioEncoder = encoder;
        }
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
        registeredCount = encoderCount;
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) {
            videoEncoder.prepare();
        }
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
    }

    public void startRecording() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    public void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
    }

    public MediaEncoder getVideoEncoder() {
        return videoEncoder;
    }

    public synchronized void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        long now = System.nanoTime() / 1000;
        if (paused) {
            pauseStartUs = now;
        } else {
            pausedTotalUs += now - pauseStartUs;
        }
        this.paused = paused;
    }

    synchronized boolean isPaused() {
        return paused;
    }

    synchronized boolean isStarted() {
        return started;
    }

    /**
     * -1 when the muxer already started without this track (the encoder came too late).
     */
    synchronized int addTrack(MediaFormat format) {
        if (started) {
            Logger.logWarning("muxer started without this track");
            return -1;
        }
        return muxer.addTrack(format);
    }

    /**
     * Called by an encoder once its track is added; true when that made the muxer start.
     */
    synchronized boolean start() {
        startedCount++;
        startIfReady();
        return started;
    }

    /**
     * Called by an encoder when it has stopped. One that never added a track no longer holds back
     * the start of the others.
     */
    synchronized void onEncoderStopped(boolean hadTrack) {
        stoppedCount++;
        if (!hadTrack) {
            encoderCount--;
            startIfReady();
        }
        if (stoppedCount == registeredCount) {
            if (started) {
                try {
                    muxer.stop();
                } catch (RuntimeException e) {
                    // A muxer that got no sample can't be stopped cleanly.
                    Logger.logException(e);
                }
                started = false;
            }
            muxer.release();
        }
        notifyAll();
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started || paused) {
            return;
        }
        info.presentationTimeUs -= pausedTotalUs;
        muxer.writeSampleData(trackIndex, data, info);
    }

    private void startIfReady() {
        if (!started && encoderCount > 0 && startedCount == encoderCount) {
            muxer.start();
            started = true;
            notifyAll();
        }
    }
}
