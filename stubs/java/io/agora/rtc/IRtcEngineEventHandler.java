// Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (io.agora.rtc), which is not served: the
// callback base class, every callback a no-op, with the stats types the app names.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Only totalDuration here; the SDK's RtcStats also reports traffic, bitrates and the user
     * count.
     */
    public static class RtcStats {
        public int totalDuration;
    }

    /**
     * Empty here, unlike the SDK, whose local video, remote video and speaker volume types carry
     * fields such as bitrate, frame rate, uid and volume.
     */
    public static class LocalVideoStats {
    }

    public static class RemoteVideoStats {
    }

    public static class AudioVolumeInfo {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onApiCallExecuted(String api, int error) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }

    public void onCameraReady() {
    }

    public void onVideoStopped() {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onRequestChannelKey() {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
    }

    public void onRefreshRecordingServiceStatus(int status) {
    }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onAudioEffectFinished(int soundId) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioMixingFinished() {
    }

    public void onActiveSpeaker(int uid) {
    }

    public void onMediaEngineStartCallSuccess() {
    }

    public void onMediaEngineLoadSuccess() {
    }
}
