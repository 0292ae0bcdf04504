/*
 * Sets up a video encoder whose input is a Surface, on top of MediaEncoder. prepare builds the
 * format from the EncoderConfig2 constants, then creates, configures and starts the codec and
 * takes its input surface. Once that succeeds it tells the listener. Frames drawn on the surface
 * from getInputSurface become the stream. signalEndOfInputStream ends input through the codec
 * itself. release frees the surface before handing over to the base class.
 */
package com.cynotro.rokk.tool.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 video track fed through the codec's input surface: the GL frames drawn on that surface
 * become the video, timed by the presentation time set on each frame.
 */
public class MediaVideoEncoder extends MediaEncoder {

    private final int width;
    private final int height;
    private Surface inputSurface;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    /**
     * Fails when the codec can't be set up or gives no input surface to draw on.
     */
    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(EncoderConfig2.VIDEO_MIME_TYPE, width, height);
        // The surface color format tells the codec that input comes from a Surface;
        // createInputSurface depends on this setting.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, EncoderConfig2.VIDEO_BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, EncoderConfig2.VIDEO_FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, EncoderConfig2.VIDEO_I_FRAME_INTERVAL);
        try {
            mediaCodec = MediaCodec.createEncoderByType(EncoderConfig2.VIDEO_MIME_TYPE);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only between configure and start, so this order
            // must stay.
            inputSurface = mediaCodec.createInputSurface();
            if (inputSurface == null) {
                throw new IOException("video encoder gave no input surface");
            }
            mediaCodec.start();
        } catch (IOException | RuntimeException e) {
            // Any failure after the codec exists releases it and clears the field, so a failed
            // prepare leaves no codec behind in this instance.
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
            // Runtime failures are wrapped so callers of prepare deal with one checked type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected void signalEndOfInputStream() {
        // With Surface input there is no input buffer to carry an end-of-stream flag, so the codec
        // is told directly; isEOS records that it was sent.
        mediaCodec.signalEndOfInputStream();
        isEOS = true;
    }

    @Override
    protected void release() {
        // The surface came from the codec; clearing it makes getInputSurface return null after
        // release.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }
}
