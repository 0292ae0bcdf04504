/*
 * Fixed parameters for recording: an H.264 ("video/avc") video stream of 480x854 pixels at 15
 * frames per second with a key frame every five seconds, and stereo 16-bit AAC ("audio/mp4a-latm")
 * audio at 44.1 kHz and 128 kbps.
 */
package com.cynotro.rokk.tool.encode;

public class EncoderConfig2 {

    public final static String VIDEO_MIME_TYPE = "video/avc";       // H.264 Advanced Video
    public final static int VIDEO_WIDTH        = 480;
    public final static int VIDEO_HEIGHT       = 854;
    public final static int VIDEO_FRAME_RATE   = 15;                // 15fps
    public final static int VIDEO_BIT_RATE     = 1106784;
    public final static int VIDEO_I_FRAME_INTERVAL = 5;             // 5 seconds between I-frames

    public final static String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    public final static int AUDIO_SAMPLE_RATE = 44100;              // 44.1 kHz
    public final static int AUDIO_FRAME_SIZE = 1024;
    /**
     * With 2 channels of 16-bit samples at 44100 Hz, raw PCM input runs at 44100 * 2 * 2 = 176400
     * bytes per second.
     */
    public final static int AUDIO_BITS_PER_SAMPLE = 16;             // 16-bit PCM
    public final static int AUDIO_CHANNEL_COUNT = 2;                // 2 channels
    public final static int AUDIO_BIT_RATE = 128000;                    // 128 kbps

    /**
     * Upper limit on frame rate, set above the 15 fps used for VIDEO_FRAME_RATE.
     */
    public static final int MAX_FRAME_RATE = 25;

    private static final float SCALE_FACTOR = 0.18f;
}
