package com.cynotro.rokk.tool;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.rokk.frame.BaseActivity;

/**
 * @Description: 内置的播放器
 */
public class VideoPlayer {
    /**
     * Plays one URI on a TextureView; playback starts once both the surface and the data source
     * are ready.
     */
    protected static final String TAG = VideoPlayer.class.getSimpleName();

    private TextureView textureView;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    private MediaPlayer mediaPlayer;

    private Uri videoUri;
    // surface是否被销毁
    private boolean surfaceDestroyed = true;

    private float volume = 1.0f;

    // 已调用prepareAsync，出错或释放后为false
    private boolean playing;

    // 已经开始播放，且开始过至少一次，即使现在中断了也为true
    private boolean started;

    /**
     * Defaults are read from the top activity when the player is constructed, so an activity must
     * be on top by then. setViewSize overrides them.
     */
    private float viewWidth = ScreenUtils.getScreenWidth(BaseActivity.getTopActivity());
    private float viewHeight = ScreenUtils.getScreenHeight(BaseActivity.getTopActivity());
    private boolean looping = false;

    /**
     * One MediaPlayer at a time. release() frees it but keeps the reference, so later null checks
     * still pass on a released player; after a playback error a new player replaces it.
     */
    public VideoPlayer(TextureView textureView) {
        this.textureView = textureView;
        this.mediaPlayer = new MediaPlayer();
        bindSurfaceListener(this.textureView);
        bindPlayerListeners(mediaPlayer);
    }

    private void bindPlayerListeners(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger.logWithTag(TAG, "onCompletion");
                        // Only restarts while playing is true, so a completion after release() or
                        // an error does not restart playback.
                        if (playing) {
                            mp.start();
                        }
                    }
                }
        );

        mediaPlayer.setOnErrorListener(
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Logger.logErrorWithTag(TAG, "what=" + what + "; extra=" + extra);
                        // Releases the whole player and clears playing/started, then a new player
                        // takes its place so a later prepare can play. Returning false lets the
                        // failed player go on to the completion callback, which then sees
                        // playing == false and does nothing.
                        VideoPlayer.this.release();
                        VideoPlayer.this.mediaPlayer = new MediaPlayer();
                        bindPlayerListeners(VideoPlayer.this.mediaPlayer);
                        return false;
                    }
                }
        );

        mediaPlayer.setOnInfoListener(
                new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Logger.logWithTag(TAG, "what=" + what + "; extra=" + extra);
                        return false;
                    }
                }
        );

        mediaPlayer.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Logger.logWithTag(TAG, "getVideoWidth:" + mp.getVideoWidth() + "|getVideoHeight:" + mp.getVideoHeight());
                        // If start throws, started stays false, so resume() will not try to
                        // restart this player.
                        try {
                            mp.start();
                            started = true;
                        } catch (Exception e) {
                            started = false;
                        }
                    }
                }
        );

        mediaPlayer.setOnSeekCompleteListener(
                new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Logger.logWithTag(TAG, "onSeekComplete");
                    }
                }
        );

        mediaPlayer.setOnVideoSizeChangedListener(
                new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        Logger.logWithTag(TAG, "onVideoSizeChanged");
                    }
                }
        );
    }

    private void bindSurfaceListener(TextureView textureView) {
        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Logger.logWithTag(TAG, "onSurfaceTextureAvailable");
                surfaceDestroyed = false;
                startPreparing();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.logWithTag(TAG, "onSurfaceTextureDestroyed");
                surfaceDestroyed = true;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Logger.logWithTag(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // This fires for every frame. startPreparing is a no-op while playing is true, so
                // it only prepares again after an error or release cleared the flag.
                startPreparing();
            }
        };

        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * reset() returns the player to idle so a new data source can be set each time. Looping is
     * always switched on here. Returns false on any exception and leaves playing unchanged.
     */
    private boolean prepareDataSource() {
        Logger.logWithTag(TAG, "init");
        try {
            mediaPlayer.reset();

            mediaPlayer.setLooping(true);

            // 设置数据源
            if (videoUri != null) {
                Logger.logDebug("mMediaUri=" + videoUri);
                mediaPlayer.setDataSource(AppContextHolder.getContext(), videoUri);
            }

            // 根据TextureView的SurfaceTexture创建Surface对象
            Surface surface = new Surface(textureView.getSurfaceTexture());

            // 将surface对象与MediaPlayer进行绑定
            mediaPlayer.setSurface(surface);
        } catch (Exception e) {
            Logger.logException(e);
            Logger.logErrorWithTag(TAG, "视频文件有问题");
            return false;
        }

        return true;
    }

    /**
     * Needs a player, no prepare already in flight, and a data source that set up without error.
     * playing becomes true only if prepareAsync did not throw.
     */
    private void startPreparing() {
        if (mediaPlayer != null && !playing && prepareDataSource()) {
            try {
                mediaPlayer.prepareAsync();
                playing = true;
            } catch (Exception e) {
                playing = false;
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            try {
                // Stop and detach only while playing. A paused player goes straight to release()
                // with the surface listener still attached.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.setSurface(null);
                    textureView.setSurfaceTextureListener(null);
                    textureView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            mediaPlayer.release();
        }

        // Cleared even when there was no player, so the listeners see an idle state.
        playing = false;
        started = false;
    }

    /**
     * Stored as well so playUri can apply it again before each prepare.
     */
    public void setVolume(float volume) {
        this.volume = volume;

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(listener);
    }

    public void playUri(Uri uri) {
        Logger.logWithTag(TAG, "uri=" + uri);

        this.videoUri = uri;

        if (textureView == null) {
            Logger.logError("illegalstate state");
            return;
        }

        // Hidden while switching and shown again at the end, on both the resume and the prepare
        // paths.
        textureView.setVisibility(View.INVISIBLE);

        // Once any start has succeeded, this only resumes the current player. The new uri is
        // stored but not loaded until the next prepare.
        if (resume()) {
            return;
        }

        // If the surface is not usable yet, preparation is left to the surface listener, which
        // reads the stored videoUri.
        if (textureView.isAvailable()) {
            if (!playing) {
                if (prepareDataSource()) {
                    Logger.logWithTag(TAG, "start do");
                    // Set before prepareAsync so the per-frame listener does not prepare a second
                    // time.
                    playing = true;
                    mediaPlayer.setVolume(volume, volume);
                    mediaPlayer.prepareAsync();
                }
            }
        }

        textureView.setVisibility(View.VISIBLE);
    }

    public void playPath(String mediaPath) {
        Logger.logWithTag(TAG, "mediaPath=" + mediaPath);
        playUri(Uri.parse(mediaPath));
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Returns true only if the player was actually playing and paused without error.
     */
    public boolean pause() {
        Logger.logWithTag(TAG, "pause");
        boolean succ = false;

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                succ = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return succ;
    }

    public boolean resume() {
        Logger.logWithTag(TAG, "resume");

        // 先隐藏，继续播放后再显示
        textureView.setVisibility(View.INVISIBLE);

        boolean succ = false;

        // Returns false until one start has succeeded; the view is made visible either way.
        if (mediaPlayer != null && started) {
            try {
                mediaPlayer.start();
                succ = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        textureView.setVisibility(View.VISIBLE);
        return succ;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isSurfaceDestroyed() {
        return surfaceDestroyed;
    }

    public int getDuration() {
        // 0 when there is no player.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
}
