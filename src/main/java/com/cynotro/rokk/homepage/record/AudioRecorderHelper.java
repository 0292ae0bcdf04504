/*
 * Wraps a MusicPlayer obtained lazily from MusicPlayer.getInstance so callers can play, pause,
 * seek and stop music by path; each method other than startRecording does nothing until
 * startRecording has fetched the player.
 */
package com.cynotro.rokk.homepage.record;

import com.cynotro.common.tool.audio.MusicPlayer;

public class AudioRecorderHelper {

    private MusicPlayer recorder;

    public void stopRecording() {
        if(recorder != null) {
            recorder.stop();
        }
    }

    /**
     * 设置音乐播放位置的毫秒数
     * @param time
     */
    public void setRecordVolume(int time) {
        if(recorder != null) {
            recorder.seekTo(time);
        }
    }

    /**
     * 播放音乐
     * @param musicPath 音乐的路径
     */
    public void startRecording(String musicPath) {
        if(recorder == null) {
            recorder = MusicPlayer.getInstance();
        }

        recorder.play(musicPath);
    }

    /**
     * 暂停音乐
     */
    public void pauseRecording() {
        // A player that already reports being paused is not paused again.
        if(recorder != null && !recorder.isPaused()) {
            recorder.pause();
        }
    }

    /**
     * 暂停并停止音乐
     */
    public void releaseRecorder() {
        if(recorder != null) {
            recorder.pause();
            recorder.scheduleRestart();
        }
    }

}
