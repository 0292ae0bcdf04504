// Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc), which is not served. A plain stand-in
// for the video-call service: engines in this process that join the same channel name see each
// other (onUserJoined, onFirstRemoteVideoDecoded, onUserOffline), data-stream messages go to the
// other engines in the channel, and every callback is delivered on the main thread. No audio or
// video is carried: pushed frames are accepted and dropped, views are plain SurfaceViews.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {

    /** Size reported for a peer's first decoded frame. */
    private static final int REMOTE_WIDTH = 360;
    private static final int REMOTE_HEIGHT = 640;

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, View> remoteViews = new HashMap<>();
    private View localView;
    private String channel;
    private int uid;
    private int nextStreamId = 1;
    private int speakerVolume;
    private boolean localVideoMuted;
    private boolean destroyed;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The engine most recently created is the one the static destroy() ends.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        current = new RtcEngine(handler);
        return current;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.leaveChannel();
            current.destroyed = true;
            current = null;
        }
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localView = canvas.view;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteViews.put(canvas.uid, canvas.view);
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public boolean isTextureEncodeSupported() {
        return true;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setClientRole(int role, String permissionKey) {
        return 0;
    }

    public int setSpeakerphoneVolume(int volume) {
        speakerVolume = volume;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    /**
     * Joins the named channel with uid (0 picks one). Both sides learn of each other: every engine
     * already in the channel gets onUserJoined and onFirstRemoteVideoDecoded for the newcomer, and
     * the newcomer gets them for each of those engines. Returns a negative code when already in a
     * channel.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        List<RtcEngine> peers;
        synchronized (CHANNELS) {
            if (destroyed || channel != null) {
                return -1;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            peers = new ArrayList<>(members);
            members.add(this);
        }
        for (final RtcEngine peer : peers) {
            peer.deliver(new Event() {
                @Override
                public void fire(IRtcEngineEventHandler h) {
                    h.onUserJoined(uid, 0);
                    h.onFirstRemoteVideoDecoded(uid, REMOTE_WIDTH, REMOTE_HEIGHT, 0);
                }
            });
            final int peerUid = peer.uid;
            deliver(new Event() {
                @Override
                public void fire(IRtcEngineEventHandler h) {
                    h.onUserJoined(peerUid, 0);
                    h.onFirstRemoteVideoDecoded(peerUid, REMOTE_WIDTH, REMOTE_HEIGHT, 0);
                }
            });
        }
        return 0;
    }

    /**
     * The others in the channel get onUserOffline, this engine gets onLeaveChannel.
     */
    public int leaveChannel() {
        List<RtcEngine> peers;
        synchronized (CHANNELS) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            peers = new ArrayList<>(members);
            channel = null;
        }
        final int leftUid = uid;
        for (RtcEngine peer : peers) {
            peer.deliver(new Event() {
                @Override
                public void fire(IRtcEngineEventHandler h) {
                    h.onUserOffline(leftUid, Constants.USER_OFFLINE_QUIT);
                }
            });
        }
        deliver(new Event() {
            @Override
            public void fire(IRtcEngineEventHandler h) {
                h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return nextStreamId++;
    }

    /**
     * Sends data to every other engine in the channel as onStreamMessage(senderUid, streamId,
     * data). Returns a negative code when not in a channel or the stream was never created.
     */
    public int sendStreamMessage(final int streamId, byte[] message) {
        List<RtcEngine> peers;
        synchronized (CHANNELS) {
            if (channel == null || streamId <= 0 || streamId >= nextStreamId) {
                return -1;
            }
            peers = new ArrayList<>(CHANNELS.get(channel));
        }
        final byte[] data = message.clone();
        final int senderUid = uid;
        for (RtcEngine peer : peers) {
            if (peer != this) {
                peer.deliver(new Event() {
                    @Override
                    public void fire(IRtcEngineEventHandler h) {
                        h.onStreamMessage(senderUid, streamId, data);
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Frames are accepted while in a channel and not carried anywhere.
     */
    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        return channel != null && frame != null;
    }

    private interface Event {
        void fire(IRtcEngineEventHandler h);
    }

    private void deliver(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && handler != null) {
                    event.fire(handler);
                }
            }
        });
    }
}
