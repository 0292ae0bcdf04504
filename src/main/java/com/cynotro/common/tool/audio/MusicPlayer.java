/*
 * Wraps a single MediaPlayer in a singleton that plays a file path or an app asset. play resets
 * the player, sets the source and prepares asynchronously; the prepared listener then starts
 * playback through start when a PlayerCallback was given, or through startPlayback otherwise.
 * Progress reaches listeners on the handler's thread: a ProgressListener gets a percentage from a
 * 100 ms tick chain, while a PlayerCallback gets raw positions posted about every 30 ms by a
 * background LrcThread. The state field, read by both loops, decides when each loop continues.
 */
package com.cynotro.common.tool.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.WeakHandler;

public class MusicPlayer {
    private static MusicPlayer instance;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private static final int MAX_PERCENT = 100;
    /**
     * Holds one of the STATE_ constants and starts at STATE_STOPPED (0).
     */
    private int state;
    private ProgressListener progressListener;
    private PlayerCallback playerCallback;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_COMPLETED = 3;
    private static final int STATE_ERROR = 4;

    private static final int MSG_TICK = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_RESTART = 3;

    /**
     * Runs on the Looper of the thread that built the singleton. MSG_PROGRESS removes any other
     * pending progress messages before reporting, so a backlog from the LrcThread collapses into
     * this single report. MSG_TICK continues the percentage loop, and MSG_RESTART rewinds to the
     * start.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    handler.removeMessages(MSG_PROGRESS);
                    int ret = (Integer) msg.obj;
                    if (playerCallback != null) {
                        playerCallback.onProgress(ret);
                    }
                    break;
                case MSG_TICK:
                    updateProgress();
                    break;
                case MSG_RESTART:
                    seekTo(0);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private MusicPlayer() {
        mediaPlayer.setLooping(false);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.logDebug("onPrepared");
                // hasCallback is set by play when a PlayerCallback is passed and is not cleared
                // anywhere, so later plays without a callback still take this branch.
                if(hasCallback) {
                    start();
                    if(playerCallback != null) {
                        playerCallback.onPrepared();
                    }
                } else {
                    startPlayback(mediaPlayer);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once COMPLETED is set, the tick chain stops at its next run, and the LrcThread's
                // inner loop ends because isPlaying turns false.
                state = STATE_COMPLETED;
                if(playerCallback != null) {
                    playerCallback.onCompletion();
                }
                if (progressListener != null) {
                    progressListener.onProgress(MAX_PERCENT);
                }
            }
        });

        // Created once per instance and started by start() at most once, because lrcRunning stays
        // true until release.
        lrcThread = new LrcThread();
    }

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    private void startPlayback(MediaPlayer mp) {
        if (mp != null) {
            state = STATE_PLAYING;
            mp.start();
            // Begins the progress tick chain; updateProgress reschedules itself every 100 ms while
            // the state is PLAYING.
            handler.sendEmptyMessageDelayed(MSG_TICK, 100);
        }
    }

    private void updateProgress() {
        int percent;
        if (progressListener != null) {
            if (state == STATE_PLAYING) {
                // Integer percentage of the duration; e.g. position 45000 of 180000 ms gives
                // 4500000 / 180000 = 25.
                percent = mediaPlayer.getCurrentPosition() * MAX_PERCENT / mediaPlayer.getDuration();
                progressListener.onProgress(percent);
                handler.sendEmptyMessageDelayed(MSG_TICK, 100);

                Logger.logDebug("Percent: " + percent);
            } else if (state == STATE_COMPLETED) {
                progressListener.onProgress(MAX_PERCENT);
            }
        }
    }

    public void seekTo(int time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }
    public void play(String path) {
        play(path, true, null, null);
    }

    public void play(String path, PlayerCallback playerCallback) {
        play(path, true, null, playerCallback);
    }

    public void play(String path, boolean isLoop) {
        play(path, isLoop, null, null);
    }

    boolean lrcRunning = false;
    public void play(String path, boolean isLoop, ProgressListener progressListener) {
        play(path, isLoop, progressListener, null);
    }
    private boolean hasCallback = false;

    public void play(String path, boolean isLoop, ProgressListener progressListener, PlayerCallback playerCallback) {
        // While paused, play only resumes, and the path, looping flag and listeners passed here
        // are ignored.
        if (mediaPlayer != null && state == STATE_PAUSED) {
            startPlayback(mediaPlayer);
        } else {
            state = STATE_STOPPED;
            this.progressListener = progressListener;
            this.playerCallback = playerCallback;
            if(this.playerCallback != null){
                hasCallback = true;
            }
            AssetFileDescriptor afd;
            try {
                mediaPlayer.reset();
                Logger.logDebug("path=" + path);
                // A path starting with "/" is read from the file system; anything else is opened
                // from the app's assets through AppContextHolder's context.
                if(path.startsWith("/")){
                    mediaPlayer.setDataSource(path);
                }else {
                    afd = AppContextHolder.getContext().getAssets().openFd(path);
                    if (afd != null) {
                        try {
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } finally {
                            // The descriptor can be closed as soon as setDataSource returns,
                            // because MediaPlayer keeps its own reference.
                            afd.close();
                        }
                    } else {
                        throw new RuntimeException("AssetFileDescriptor path is not exist:" + path);
                    }
                }
                mediaPlayer.setLooping(isLoop);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Logger.logError("file not exist");
            }
        }
    }

    public void pause() {
        // Acts only while the MediaPlayer reports that it is playing, so a pause during
        // preparation or after completion leaves the state unchanged.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            state = STATE_STOPPED;
        }
    }

    public void resume() {
        if (mediaPlayer != null && state == STATE_PAUSED) {
            startPlayback(mediaPlayer);
        }
    }

    public void start() {
        if(mediaPlayer != null) {
            mediaPlayer.start();
            // A Thread can be started only once, so lrcRunning makes sure the LrcThread starts
            // only on the first start that has a callback.
            if(!lrcRunning && hasCallback){
                lrcRunning = true;
                lrcThread.start();
            }
            state = STATE_PLAYING;
        }
    }

    class LrcThread extends Thread{
        @Override
        public void run() {
            // Checks the state repeatedly; while it is PLAYING it hands off to sendProgressLoop,
            // which returns once the MediaPlayer stops playing. release clears lrcRunning, which
            // ends this loop.
            while (lrcRunning) {
                if(state == STATE_PLAYING) {
                    Logger.logWithTag("LrcThread", "HomePageActivity isStart");
                    sendProgressLoop();
                }
            }
            Logger.logWithTag("LrcThread", "thread end");
        }
    }
    LrcThread lrcThread;
    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    /**
     * Rewinds to the start after 500 ms through MSG_RESTART. The state becomes STOPPED at once, so
     * the next play call loads a new source instead of resuming.
     */
    public void scheduleRestart() {
        handler.sendEmptyMessageDelayed(MSG_RESTART, 500);
        state = STATE_STOPPED;
    }

    public void sendProgressLoop() {
        while (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Message message = handler.obtainMessage();
            // The position is sent in milliseconds, not as a percentage, and a new message follows
            // about every 30 ms while the player is playing.
            message.obj = mediaPlayer.getCurrentPosition();
            message.what = MSG_PROGRESS;
            handler.sendMessage(message);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
        Logger.logWithTag("startReadLrc", "HomePageActivity = stop");
    }

    private WeakHandler handler = new WeakHandler(handlerCallback);

    /**
     * Clears the singleton so the next getInstance builds a fresh player, and sets lrcRunning to
     * false so the LrcThread leaves its loop. This instance must not be used afterwards.
     */
    public void release() {
        if (mediaPlayer != null) {
            state = STATE_STOPPED;
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        handlerCallback = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
        instance = null;
        lrcRunning = false;
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public interface PlayerCallback{
        void onPrepared();
        void onProgress(int percent);
        void onCompletion();
    }
}
