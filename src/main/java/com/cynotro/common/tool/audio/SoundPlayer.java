/*
 * Plays short sounds given as a URI string through a single MediaPlayer kept in a singleton. play
 * resets the player, sets the source through the app context and prepares asynchronously, and the
 * prepared listener starts playback. The state field tracks idle, preparing, playing and paused,
 * and isActive reconciles it with the player after a sound ends on its own. release frees the
 * player and drops the singleton.
 */
package com.cynotro.common.tool.audio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import java.io.IOException;

public class SoundPlayer {
    private static SoundPlayer instance;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int state;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    private SoundPlayer() {
        mediaPlayer.setLooping(false);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.logDebug("onPrepared");
                startPlayback(mediaPlayer);
            }
        });
    }

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private void startPlayback(MediaPlayer mp) {
        if (mp != null) {
            state = STATE_PLAYING;
            mp.start();
        }
    }

    public void play(String url) {
        // After release mediaPlayer is null and the call returns without effect; a null or empty
        // url is also ignored.
        if (mediaPlayer == null || TextUtils.isEmpty(url)) {
            return;
        }

        // PREPARING covers the time until onPrepared runs, so isActive already reports true while
        // a sound is still loading.
        state = STATE_PREPARING;

        try {
            mediaPlayer.reset();
            Uri uri = Uri.parse(url);
            Logger.logDebug("play: " + uri.getPath());

            mediaPlayer.setDataSource(AppContextHolder.getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Logger.logDebug("file not exist");
            state = STATE_IDLE;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        if (mediaPlayer != null && state == STATE_PAUSED) {
            startPlayback(mediaPlayer);
        }
    }

    public boolean isActive() {
        boolean active = (state == STATE_PLAYING || state == STATE_PREPARING);
        // No completion listener is set, so a finished sound still has the state PLAYING. This
        // check moves it to IDLE, but the returned value was taken before the change, so this call
        // still reports true and the next one reports false.
        if(mediaPlayer != null && state == STATE_PLAYING && !mediaPlayer.isPlaying()) {
            state = STATE_IDLE;
        }
        return active;
    }

    public int getCurrentPosition() {
        // Both return 0 unless the player is currently playing, which includes the paused case.
        return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        state = STATE_IDLE;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        instance = null;
    }
}
