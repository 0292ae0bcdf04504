/*
 * Wraps a single Agora RtcEngine. init creates the engine and configures it with an external
 * texture video source, joinChannel enters a live-broadcast channel as broadcaster, and leave
 * tears the session down. Engine events arrive at the anonymous eventHandler, which logs them and
 * forwards some of them to the app's RtcEventListener, turning data-stream bytes into
 * ChatStreamMessage objects. Outgoing ChatStreamMessages are sent as JSON over a data stream that
 * is created on first use. Speaker volume is clamped to 10..255, saved in FaceTimePreference and
 * applied again when remote video starts. Call init before any other instance method, and call it
 * again after leave.
 */
package com.cynotro.rokk.rtc;

import android.content.Context;
import android.view.SurfaceView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.tool.cache.preference.FaceTimePreference;
import com.cynotro.rokk.videochat.ChatStreamMessage;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

public class RtcManager {
    private static final String appId = "YOUR_AGORA_APP_ID";
    /**
     * Created eagerly when the class loads, so every caller shares this one instance and with it
     * the engine, listener, stream id and volume.
     */
    private static RtcManager INSTANCE = new RtcManager();

    private AgoraYuvEnhancer yuvEnhancer = null;

    private RtcManager() {}

    public static RtcManager getInstance() {
        return INSTANCE;
    }

    /**
     * Needs init first, because it uses engine. Uid 0 in the canvas targets the local user, and
     * hidden mode fills the view and crops whatever overflows.
     */
    public SurfaceView createLocalView(Context context) {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        engine.setupLocalVideo(new VideoCanvas(
                surfaceView,
                VideoCanvas.RENDER_MODE_HIDDEN,
                0));
        return surfaceView;
    }

    /**
     * Binds the new view to the remote user's uid, and also stores the uid as the view's tag so
     * callers can tell which user the view shows.
     */
    public SurfaceView createRemoteView(Context context, int uid) {
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        engine.setupRemoteVideo(new VideoCanvas(
                surfaceView,
                VideoCanvas.RENDER_MODE_HIDDEN,
                uid));

        surfaceView.setTag(uid);
        return surfaceView;
    }

    /**
     * Gives code outside this class access to the engine. It fails fast only while engine is null,
     * which is before the first init, because leave does not clear the field.
     */
    public static RtcEngine getEngine() {
        if(INSTANCE.engine == null) {
            throw new IllegalStateException("Init RtcEngine first");
        }
        return INSTANCE.engine;
    }

    /**
     * Receives forwarded engine events. init sets it and leave clears it.
     */
    private RtcEventListener listener;
    /**
     * init assigns this and leave releases it through RtcEngine.destroy. The reference itself is
     * never set back to null.
     */
    private RtcEngine engine;

    private static final int MIN_VOLUME = 10;
    private static final int MAX_VOLUME = 255;
    /**
     * adjustVolume keeps this between MIN_VOLUME and MAX_VOLUME. 127 is the fallback when no level
     * has been saved.
     */
    private int volume = 127;

    /**
     * 初始化Agora引擎
     */
    public void init(Context context, RtcEventListener listener) {
        try {
            this.listener = listener;
            // eventHandler is already non-null here, because field initializers run in the
            // constructor, before any call to init.
            engine = RtcEngine.create(context,
                    appId,
                    eventHandler);

            volume = FaceTimePreference.getSystemVolume();
            // 如果从未设置过音量, 则使用默认音量
            if (volume < 0) {
                volume = 127;
                FaceTimePreference.saveSystemVolume(volume);
            }

            // 设置频道属性
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);

            Logger.logDebug("enableVideo result=" + engine.enableVideo());

            // 设置视频配置
            if (!engine.isTextureEncodeSupported()) {
                // The catch below catches this, so init only logs it and returns. engine stays
                // assigned, but the rest of the video setup is skipped.
                throw new RuntimeException("Can not work on device do not supporting texture"
                        + " : " + engine.isTextureEncodeSupported());
            }

            // Turns on an external video source fed as textures in push mode, which is why texture
            // encoding support is checked first.
            engine.setExternalVideoSource(true, true, true);

            // The second argument swaps width and height, so the profile is used in portrait
            // orientation.
            int ret = engine.setVideoProfile(47, true);
            Logger.logDebug("setVideoProfile result=" + ret);

        } catch (Exception e) {
            // Any failure during setup ends here, including the texture check, and the caller gets
            // no signal beyond the log.
            Logger.logException(e);
        }
    }

    /**
     * Serializes the message to JSON and sends the bytes on this client's data stream, creating
     * the stream on the first send.
     */
    public void sendMessage(ChatStreamMessage message) {
        String json = JsonUtil.toJson(message);

        if(streamId < 0) {
            // Creates the stream as reliable and ordered. A negative return leaves streamId below
            // zero, so the next call tries to create it again.
            streamId = engine.createDataStream(true, true);
        }

        Logger.logDebug("streamId=" + streamId);
        // Only a positive id is used. An id of 0, or a failed creation, means the message is
        // dropped without an error.
        if(streamId > 0) {
            // getBytes uses the platform default charset, the same charset onStreamMessage uses to
            // decode.
            engine.sendStreamMessage(streamId, json.getBytes());
        }
    }

    public void joinChannel(String channelName) {
        // Under the live-broadcasting profile set in init, the client role is set to broadcaster
        // before joining so that this client publishes its streams.
        engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER, null);
        // Joins with no token, empty optional info and uid 0, so the SDK assigns the uid.
        engine.joinChannel(null, channelName, "", 0);
    }

    /**
     * -1 means there is no data stream yet. leave resets it, so each new session creates its own
     * stream.
     */
    private int streamId = -1;

    /**
     * 系统事件处理回调
     */
    private IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {

        // Logs the event and forwards it. The listener null checks in this handler cover events
        // that arrive before init sets the listener or after leave clears it.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);

            Logger.logDebug("uid=" + uid + "; elapsed=" + elapsed);

            if(listener != null) {
                listener.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onRtcStats(RtcStats state) {
            super.onRtcStats(state);

            Logger.logDebug("state.totalDuration=" + state.totalDuration);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);

            String txQualityName = "UNKNOWN";
            switch (txQuality) {
                case Constants.QUALITY_UNKNOWN: {
                    txQualityName = "UNKNOWN";
                    break;
                }

                case Constants.QUALITY_EXCELLENT: {
                    txQualityName = "EXCELLENT";
                    break;
                }

                case Constants.QUALITY_GOOD: {
                    txQualityName = "GOOD";
                    break;
                }

                case Constants.QUALITY_POOR: {
                    txQualityName = "POOR";
                    break;
                }

                case Constants.QUALITY_BAD: {
                    txQualityName = "BAD";
                    break;
                }

                case Constants.QUALITY_VBAD: {
                    txQualityName = "VBAD";
                    break;
                }

                case Constants.QUALITY_DOWN: {
                    txQualityName = "DOWN";
                    break;
                }
            }

            String rxQualityName = txQualityName + "/";
            switch (rxQuality) {
                default: {
                    rxQualityName += "UNKNOWN";
                    break;
                }

                case Constants.QUALITY_EXCELLENT: {
                    rxQualityName += "EXCELLENT";
                    break;
                }

                case Constants.QUALITY_GOOD: {
                    rxQualityName += "GOOD";
                    break;
                }

                case Constants.QUALITY_POOR: {
                    rxQualityName += "POOR";
                    break;
                }

                case Constants.QUALITY_BAD: {
                    rxQualityName += "BAD";
                    break;
                }

                case Constants.QUALITY_VBAD: {
                    rxQualityName += "VBAD";
                    break;
                }

                case Constants.QUALITY_DOWN: {
                    rxQualityName += "DOWN";
                    break;
                }
            }
        }

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);

            // Lookup timeouts are logged by name. Other codes go through RtcErrorCodes, which
            // names only a few and prints the rest as numbers.
            if(warn == io.agora.rtc.Constants.WARN_LOOKUP_CHANNEL_TIMEOUT) {
                Logger.logWarning("WARN_LOOKUP_CHANNEL_TIMEOUT");
            }
            else {
                Logger.logWarning("warn=" + RtcErrorCodes.errorName(warn));
            }

        }

        @Override
        public void onError(int errorCode) {
            super.onError(errorCode);

            // The raw numeric code goes to analytics, and only the readable name goes to the local
            // log.
            EventLogger.logError("AgoraErrorCode=" + errorCode);
            Logger.logError("err=" + RtcErrorCodes.errorName(errorCode));
        }

        @Override
        public void onApiCallExecuted(String api, int error) {
            super.onApiCallExecuted(api, error);

            Logger.logDebug("api=" + api + "; error=" + error);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

            // The log line leaves out the uid, but the listener gets the uid along with the size
            // and elapsed time.
            Logger.logDebug("width=" + width + "; height=" + height + "; elapsed=" + elapsed);

            if(listener != null) {
                listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);

            Logger.logDebug("channel=" + channel + "; uid=" + uid + "; elapsed=" + elapsed);
        }

        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();

            Logger.logWarning("onConnectionInterrupted");
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();

            Logger.logWarning("onConnectionLost");
        }

        @Override
        public void onCameraReady() {
            super.onCameraReady();
        }

        @Override
        public void onVideoStopped() {
            super.onVideoStopped();
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);

            Logger.logDebug("width=" + width + "; height=" + height + "; elapsed=" + elapsed);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);

            Logger.logDebug("uid=" + uid + "; width=" + width + "; height=" + height + "; elapsed=" + elapsed);

            // Applies the stored volume again once remote video starts rendering, so the saved
            // level takes effect for each remote stream.
            engine.setSpeakerphoneVolume(volume);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            super.onUserMuteVideo(uid, muted);
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            super.onUserEnableVideo(uid, enabled);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);

            Logger.logDebug("uid=" + uid + "; reason=" + reason);

            if(listener != null) {
                listener.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
        }

        @Override
        public void onLeaveChannel(RtcStats state) {
            super.onLeaveChannel(state);

            // Passes the session's final stats on to the listener.
            Logger.logDebug("state=" + state);

            if(listener != null) {
                listener.onLeaveChannel(state);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);

            Logger.logDebug("onAudioRouteChanged=" + routing);
        }

        @Override
        public void onRequestChannelKey() {
            super.onRequestChannelKey();
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);

            // Decodes with the platform default charset, matching getBytes in sendMessage. The
            // JSON is then parsed back into a ChatStreamMessage.
            String raw = new String(data);

            Logger.logDebug("message=" + raw);

            ChatStreamMessage message = JsonUtil.fromJson(raw, ChatStreamMessage.class);

            if(listener != null) {
                // Called directly on the SDK's callback thread; nothing here switches to the UI
                // thread.
                listener.onStreamMessage(message);
            }
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);

            Logger.logDebug("uid=" + uid + "; error=" + error + "; missed=" + missed + "; cached=" + cached);
        }

        @Override
        public void onRefreshRecordingServiceStatus(int status) {
            super.onRefreshRecordingServiceStatus(status);

            Logger.logDebug("onRefreshRecordingServiceStatus=" + status);
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);

            Logger.logDebug("width=" + width + "; height=" + height + "; rotation=" + rotation);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            super.onFirstLocalAudioFrame(elapsed);
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            super.onAudioQuality(uid, quality, delay, lost);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
        }

        @Override
        public void onAudioMixingFinished() {
            super.onAudioMixingFinished();
        }

        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
        }

        @Override
        public void onMediaEngineStartCallSuccess() {
            super.onMediaEngineStartCallSuccess();
        }

        @Override
        public void onMediaEngineLoadSuccess() {
            super.onMediaEngineLoadSuccess();
        }
    };

    /**
     * 调节音量
     */
    public void adjustVolume(boolean add) {

        // Steps the volume by 30. From 127, add=true gives 97 and add=false gives 157.
        if (add) {
            volume -= 30;
        } else {
            volume += 30;
        }

        // Clamps after the step. 20 with add=true gives -10, which is raised to 10. 240 with
        // add=false gives 270, which is cut to 255.
        if (volume < MIN_VOLUME) {
            volume = MIN_VOLUME;
        } else if (volume > MAX_VOLUME) {
            volume = MAX_VOLUME;
        }

        // Applies the clamped level to the speakerphone at once. The result code is only logged.
        int result = engine.setSpeakerphoneVolume(volume);

        Logger.logDebug("mCurrVolume=" + volume + "; result=" + result);

        // Saved after every adjustment, so the next init restores this level.
        FaceTimePreference.saveSystemVolume(volume);
    }

    /**
     * 视频预览开关, 当前为空实现
     */
    public void setPreviewEnabled(boolean enabled) {
    }

    /**
     * engine是否停止发送本地视频流
     */
    public void muteLocalVideo(boolean on) {
        // true stops publishing the local video stream and false resumes it. The engine must
        // already exist.
        engine.muteLocalVideoStream(on);
    }

    /**
     * engine离开频道并销毁引擎
     */
    public void leave() {
        // Reset first, so the next session's sendMessage creates a data stream on the new engine.
        streamId = -1;
        engine.leaveChannel();
        // Destroyed after leaving the channel. The engine field still holds the old object, so
        // init must run again before any other method.
        RtcEngine.destroy();

        // Cleared so that later engine events are no longer forwarded to the app's listener.
        this.listener = null;
    }
}
