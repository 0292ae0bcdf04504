/*
 * Plays one URI with the platform MediaPlayer and shows it on a TextureView or SurfaceView child.
 * Events are reported through IMediaPlayer listener types by way of a small adapter object.
 * currentState follows what the player has actually reached, and targetState records what the
 * caller asked for. That is how a start() made while preparing is carried out later in onPrepared.
 * Callbacks from the render child feed attachSurface, which keeps the current Surface or holder so
 * a player created later by openVideo can be given it. onMeasure sizes the child to the video's
 * aspect ratio.
 */
package com.cynotro.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.cynotro.common.debug.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The app's video view: plays one URI through android.media.MediaPlayer on a TextureView or
 * SurfaceView child and reports through the IMediaPlayer listener types. The player is prepared as
 * soon as a source is set; the surface is attached whenever it becomes available.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * Any value other than the last two, RENDER_NONE included, makes setRender remove the old
     * child and add none, so nothing is drawn.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /** The whole video inside the view. */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    /** The view covered, the video cropped. */
    public static final int AR_ASPECT_FILL_PARENT = 1;

    private static final String TAG = "IjkVideoView";

    /**
     * isInPlaybackState rejects ERROR, IDLE and PREPARING; PREPARED, PLAYING, PAUSED and COMPLETED
     * let calls reach the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private View renderView;
    /**
     * At most one of these is set: the TextureView path passes a Surface and no holder, the
     * SurfaceView path a holder and no Surface, and detaching clears both.
     */
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    /**
     * Zero until the player reports a size; onMeasure leaves the child as measured while either
     * side is zero or less.
     */
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;
    private boolean looping;
    private boolean logEnabled = true;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    /** What the listeners are handed. */
    private final IMediaPlayer player = new IMediaPlayer() {
        // Calls go to whichever player is current at call time, so the adapter stays valid across
        // openVideo; without a player it does nothing.
        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(leftVolume, rightVolume);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // TextureView is the default render child.
        setRender(RENDER_TEXTURE_VIEW);
    }

    public void setRender(int render) {
        if (renderView != null) {
            // Detaching first releases a Surface made for the old TextureView and points the
            // player at no surface before the old child goes.
            attachSurface(null, null);
            removeView(renderView);
            renderView = null;
        }
        if (render == RENDER_SURFACE_VIEW) {
            final SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Callbacks from a child that a later setRender has replaced must not change
                    // the surface state of the current one.
                    if (surfaceView == renderView) {
                        attachSurface(null, holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (surfaceView == renderView) {
                        attachSurface(null, null);
                    }
                }
            });
            renderView = surfaceView;
        } else if (render == RENDER_TEXTURE_VIEW) {
            final TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    if (textureView == renderView) {
                        // A new Surface wraps the texture; attachSurface releases it when it is
                        // replaced or detached.
                        attachSurface(new Surface(texture), null);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (textureView == renderView) {
                        attachSurface(null, null);
                    }
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            renderView = textureView;
        }
        if (renderView != null) {
            addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /** Hands the new surface (or holder, or none) to the player; the old surface is released. */
    private void attachSurface(Surface newSurface, SurfaceHolder newHolder) {
        // Only a different object releases the old one, so passing the same surface again keeps it
        // usable. On the holder path surface is null and nothing is released here.
        if (surface != null && surface != newSurface) {
            surface.release();
        }
        surface = newSurface;
        surfaceHolder = newHolder;
        if (mediaPlayer != null) {
            // A holder takes precedence; otherwise setSurface is called even with null, which
            // detaches the player from any display.
            if (newHolder != null) {
                mediaPlayer.setDisplay(newHolder);
            } else {
                mediaPlayer.setSurface(newSurface);
            }
        }
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Relayout makes onMeasure size the child again for the new mode.
        requestLayout();
    }

    public void setLooping(boolean looping) {
        // Stored as well, so openVideo applies it to a player created later.
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // Opening happens at once, with no need to wait for layout or a surface.
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // false keeps targetState, so a start() asked for before this source still plays the new
        // source once it is prepared.
        release(false);
        log("open " + uri);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(getContext(), uri);
            // A surface that is already available is given now; one that arrives later is given by
            // attachSurface.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            } else if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; preparedListener goes on when preparation finishes.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            Logger.logErrorWithTag(TAG, "cannot open " + uri + ": " + e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Setup failures reach the caller's error listener too. The player passed is the one
            // that failed, or null if construction itself threw, since release(false) had cleared
            // the field.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            log("prepared " + mp.getVideoWidth() + "x" + mp.getVideoHeight());
            currentState = STATE_PREPARED;
            // The size is stored before requestLayout so onMeasure can scale the child.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
            // Carries out a start() made while preparing. For example, setVideoURI then start():
            // start sees PREPARING and only sets targetState to PLAYING, so playback begins here.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            log("completion");
            currentState = STATE_COMPLETED;
            // COMPLETED still counts as a playback state, so a later start() restarts the player
            // directly.
            targetState = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            log("error " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(player, what, extra);
            }
            // Handled here: no completion follows an error.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            log("info " + what + "," + extra);
            // false when no listener is set, leaving the info unhandled.
            return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    /** Starts now if prepared, else as soon as the player is prepared. */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a playing player is paused, but targetState changes in any case. A pause() while
        // preparing therefore cancels a pending automatic start.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean canPause() {
        return isInPlaybackState();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 when not playable, while getCurrentPosition gives 0 in the same case.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    /** Stops and frees the player; the view plays nothing until a new source is set. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            // stop is only called from a playback state; release happens in every case.
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /** Frees the player; with clearTargetState a later prepare no longer starts playback. */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // Reset first so the player leaves its current state before it is freed.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent is measured first. The child is then measured again to the scaled video size,
        // and Gravity.CENTER centres it. For a 1080x1920 view and a 1280x720 video, scaleX is
        // 0.84375 and scaleY is 2.667. Fit takes the smaller scale, giving 1080x608 (607.5
        // rounded). Fill takes the larger, giving 3413x1920, and the excess width lies outside the
        // view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (renderView == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float scaleX = (float) width / videoWidth;
        float scaleY = (float) height / videoHeight;
        float scale = aspectRatio == AR_ASPECT_FILL_PARENT ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        renderView.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
    }

    private void log(String msg) {
        // This only gates this helper; openVideo's failure message goes to Logger in every case.
        if (logEnabled) {
            Logger.logWithTag(TAG, msg);
        }
    }
}
