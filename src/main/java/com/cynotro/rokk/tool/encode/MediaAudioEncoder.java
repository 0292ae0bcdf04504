/*
 * Supplies the input side of a MediaEncoder track. prepare configures and starts the AAC codec and
 * reports back through the listener. startRecording then starts a single reader thread that takes
 * fixed-size PCM frames from AudioRecord, queues each one through the base encode and asks the
 * base drain thread for a drain after each frame. The reader ends when capture stops, a stop is
 * requested or end of stream has been queued; it then calls frameAvailableSoon once more and
 * always stops and releases the AudioRecord. Ending the stream and freeing the codec are left to
 * the base drain thread.
 */
package com.cynotro.rokk.tool.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.cynotro.common.debug.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC audio track recorded from the microphone (AudioRecord, 16-bit PCM) on its own thread while
 * the muxer records. Without a microphone the track stops and the video is written alone.
 */
public class MediaAudioEncoder extends MediaEncoder {

    /**
     * A channel count of 2 selects the stereo input mask; any other count records mono.
     */
    private static final int CHANNEL_CONFIG = EncoderConfig2.AUDIO_CHANNEL_COUNT == 2
            ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    /**
     * Bytes in one frame are samples × channels × bits / 8; for example 1024 samples, one channel
     * and 16 bits give 1024 × 1 × 16 / 8 = 2048 bytes.
     */
    private static final int FRAME_BYTES = EncoderConfig2.AUDIO_FRAME_SIZE
            * EncoderConfig2.AUDIO_CHANNEL_COUNT * EncoderConfig2.AUDIO_BITS_PER_SAMPLE / 8;

    private Thread audioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(EncoderConfig2.AUDIO_MIME_TYPE,
                EncoderConfig2.AUDIO_SAMPLE_RATE, EncoderConfig2.AUDIO_CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, EncoderConfig2.AUDIO_BIT_RATE);
        // Each read is at most one frame, so one frame is also the largest input the codec is told
        // to expect.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAME_BYTES);
        mediaCodec = MediaCodec.createEncoderByType(EncoderConfig2.AUDIO_MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    void startRecording() {
        super.startRecording();
        // A second startRecording only sets the flags again and does not start a second reader.
        if (audioThread == null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }, "AudioRecord");
            audioThread.start();
        }
    }

    private void record() {
        AudioRecord audioRecord = null;
        try {
            int minSize = AudioRecord.getMinBufferSize(EncoderConfig2.AUDIO_SAMPLE_RATE, CHANNEL_CONFIG,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, EncoderConfig2.AUDIO_SAMPLE_RATE,
                    CHANNEL_CONFIG, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4));
            // The constructor does not fail when the microphone is missing, so the state is
            // checked here; the exception then goes to the catch, which ends this track.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            audioRecord.startRecording();
            ByteBuffer buffer = ByteBuffer.allocateDirect(FRAME_BYTES);
            while (isCapturing && !requestStop && !isEOS) {
                buffer.clear();
                int read = audioRecord.read(buffer, FRAME_BYTES);
                // While the muxer is paused, frames are still read, so the recorder keeps being
                // emptied, but they are dropped rather than encoded.
                if (read > 0 && !muxer.isPaused()) {
                    // read(ByteBuffer, int) leaves the position unchanged, so position and flip
                    // are set by hand to make the limit equal the bytes read.
                    buffer.position(read);
                    buffer.flip();
                    // Each frame is stamped with the clock time at which it was read.
                    encode(buffer, read, getPtsUs());
                    frameAvailableSoon();
                }
            }
            frameAvailableSoon();
        } catch (RuntimeException e) {
            Logger.logException(e);
            // Any failure, including a missing microphone, requests a stop so that the drain
            // thread releases the codec and reports to the muxer.
            stopRecording();
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    // never started
                }
                // Released in every case, whether or not stop succeeded.
                audioRecord.release();
            }
        }
    }
}
