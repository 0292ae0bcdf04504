// Stand-in for the Agora RTC SDK's AgoraVideoFrame (io.agora.rtc.video), which is not served: the
// fields of an externally pushed frame.
package io.agora.rtc.video;

import android.opengl.EGLContext;

public class AgoraVideoFrame {
    public int format;
    public boolean syncMode;
    public int textureID;
    public EGLContext eglContext14;
    public int stride;
    public int height;
    public long timeStamp;
    public float[] transform;
}
