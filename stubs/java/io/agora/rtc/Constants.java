// Stand-in for the Agora RTC SDK's Constants (io.agora.rtc), which is not served: the constants
// the app names, as distinct compile-time ints.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;

    public static final int QUALITY_UNKNOWN = 0;
    public static final int QUALITY_EXCELLENT = 1;
    public static final int QUALITY_GOOD = 2;
    public static final int QUALITY_POOR = 3;
    public static final int QUALITY_BAD = 4;
    public static final int QUALITY_VBAD = 5;
    public static final int QUALITY_DOWN = 6;

    public static final int WARN_LOOKUP_CHANNEL_TIMEOUT = 104;

    /** Reason given to onUserOffline when the peer left the channel itself. */
    public static final int USER_OFFLINE_QUIT = 0;
}
