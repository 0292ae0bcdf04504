/*
 * Plays one video full screen and offers actions that depend on the page code passed in the
 * launching Intent. Codes 11 to 13 play an existing local file; the other codes play a remote URL,
 * either from its download cache or through a caching proxy that fills in the local path once the
 * whole file is stored. onCreate resolves the source, shows the buttons for the page, wires the
 * player listeners and starts loading. Several flows share the fields videoFilePath, posterPath,
 * saved and fileName: saving, sharing, publishing and the delete-on-back handling. Publishing runs
 * file work on a pool thread, then returns to the UI thread to upload and close.
 */
package com.cynotro.rokk.videoplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.blur.ImageBlur;
import com.cynotro.common.config.CachePaths;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.FileUtils;
import com.cynotro.common.tool.QtFastStart;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.ClipboardUtil;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.MediaScanUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.common.view.SnackbarHelper;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.JDShareLayout;
import com.cynotro.rokk.commonview.NumberCircleProgressBar;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.VideoInfo;
import com.cynotro.rokk.datatype.event.RecordPublishEvent;
import com.cynotro.rokk.datatype.event.SwitchPageEvent;
import com.cynotro.rokk.datatype.event.VideoCardUpdateEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.record.PublishManager;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.homepage.record.RecordFragment;
import com.cynotro.rokk.profilepage.data.ProfileModel;
import com.cynotro.rokk.profilepage.presenter.ProfileViewModel;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.BlurImageLoader;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.VideoCache;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.share.JDShareAPIUtil;
import com.cynotro.rokk.tool.share.JDShareInfo;
import com.cynotro.rokk.tool.util.SaveMediaUtil;
import com.cynotro.videoplayer.IjkVideoView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Click handler for every bound button and for the root layout; which buttons are visible, and so
 * reachable, is decided in setupButtons.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared-element name passed to makeSceneTransitionAnimation by startWithTransition.
     */
    public static final String TRANSITION_VIEW_NAME = "transition_view_image";

    /**
     * Page codes sent under EXTRA_PAGE_FROM. Codes 11 to 13 take a local file path from
     * EXTRA_VIDEO_PATH; 21 and 22 read a RokkInfo; 23, 24 and 31 treat EXTRA_VIDEO_PATH as a
     * remote URL. Any other value, including the default 0, follows the local-file path and shows
     * no extra buttons.
     */
    public static final int PAGE_LOCAL_PREVIEW = 11;
    public static final int PAGE_RECORD_UPLOAD = 12;
    public static final int PAGE_FRIEND_CARD = 13;
    public static final int PAGE_MY_ROKK = 21;
    public static final int PAGE_ROKK_PLAYBACK = 22;
    public static final int PAGE_VIDEO_CARD_UPDATE = 23;
    public static final int PAGE_VIDEO_CARD_VIEW = 24;
    public static final int PAGE_PROFILE_VIDEO = 31;
    /**
     * The error listener retries on the first three errors; from the fourth on it returns true and
     * stops retrying.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Intent extra keys; only the static start helpers below write them, and onCreate and
     * resolveVideoUri read them.
     */
    private static final String EXTRA_PAGE_FROM = "page_from";
    private static final String EXTRA_VIDEO_PATH = "video_path";
    private static final String EXTRA_VIDEO_LENGTH = "video_length";
    private static final String EXTRA_ROKK_INFO = "rokk_info";
    @BindView(R.id.video_play_view)
    IjkVideoView mVideoPlayView;
    @BindView(R.id.close)
    ImageView mBackBtn;
    @BindView(R.id.numbercircleprogress_bar)
    NumberCircleProgressBar mNumbercircleprogressBar;
    @BindView(R.id.blur_image)
    ImageView mBlurImage;
    @BindView(R.id.video_edit_layout)
    FrameLayout mRootView;
    @BindView(R.id.preview_handle_ly)
    View mPreviewHandleLy;
    @BindView(R.id.preview_save)
    TextView mSaveView;
    @BindView(R.id.preview_retake)
    TextView mRetakeBtn;
    @BindView(R.id.preview_share)
    TextView mShareView;
    @BindView(R.id.preview_delete)
    TextView mDeleteView;
    @BindView(R.id.preview_publish_rokk)
    TextView mPublishRokkBtn;
    @BindView(R.id.preview_publish_videocard)
    TextView mPublishVideoCardBtn;
    @BindView(R.id.preview_videocard_update)
    TextView mUpdateCardBtn;
    @BindView(R.id.preview_send)
    ImageView mSendBtn;
    /**
     * Made visible only for pages 21 to 31, and progressUpdater runs only while it is visible.
     */
    @BindView(R.id.video_progressbar)
    VideoProgressBar mVideoProgressBar;
    /**
     * Read once in onCreate and used later by the buttons, the back handling and the publish
     * flows.
     */
    private int pageFrom;
    /**
     * Local file to play, save and share. For remote pages it stays null until a cached copy is
     * found or the proxy reports the file fully cached, and fastStartVideo can swap it for the
     * rewritten copy.
     */
    private String videoFilePath;
    private String fileName;
    /**
     * Remote URL, set only for pages 21 to 31; publishVideoCard uses whether it is empty to choose
     * between uploading the local file and reusing this URL.
     */
    private String videoUrl;
    private String shareUrl;
    /**
     * Set only by extractPoster; until then it is null, and sharing and the delete paths pass that
     * null on.
     */
    private String posterPath;
    private long videoLength;
    private RokkInfo rokkInfo;
    /**
     * Counted across the whole activity lifetime and never reset, so three retries in total are
     * allowed, not three per error burst.
     */
    private int retryCount = 0;
    /**
     * True once saveToAlbum reports a gallery copy; delete paths then keep the video file and skip
     * the confirm dialog.
     */
    private boolean saved;
    /**
     * Set by setupButtons for pages 21 to 31 so that a tap on the root layout closes the page.
     */
    private boolean canFinishOnTap = false;
    /**
     * Drives mVideoProgressBar by re-posting itself on the UI handler while playback runs, and
     * stops once the position passes 98 percent of the duration.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            // Example: at 4950 ms of 5000 ms the ratio is 0.99, so the bar is set to full and the
            // loop ends; at 4900 ms it is exactly 0.98, which is not above the limit, so it posts
            // again.
            float ratio = (1.0f * mVideoPlayView.getCurrentPosition()) / mVideoPlayView.getDuration();
            mVideoProgressBar.setProgress(ratio);

            // Both onPrepared and the buffering-end info post this runnable, so any queued copy is
            // dropped first and only one update chain runs.
            getUIHandler().removeCallbacks(this);
            if (ratio > 0.98f) {
                mVideoProgressBar.setProgress(1f);
            } else {
                getUIHandler().postDelayed(this, 0);
            }
        }

    };


    /**
     * Created lazily on the first share tap and reused for later taps.
     */
    private JDShareLayout shareLayout;
    private PopupHelper sharePopup;
    /**
     * Mirrors the "never remind" checkbox in the delete dialogs; read only when the user confirms.
     */
    private boolean neverRemind = false;

    /**
     * Works out what to play for the page and fills videoUrl, shareUrl, rokkInfo, videoFilePath
     * and videoLength along the way. Returns null when there is nothing playable, and onCreate
     * then finishes the activity.
     */
    private Uri resolveVideoUri(int pageFrom,Intent intent){
        Uri uri;
        if (PAGE_MY_ROKK == pageFrom || PAGE_ROKK_PLAYBACK == pageFrom || PAGE_VIDEO_CARD_UPDATE == pageFrom
                || PAGE_VIDEO_CARD_VIEW == pageFrom || PAGE_PROFILE_VIDEO == pageFrom) {
            // Pages 21 and 22 need a RokkInfo whose videoInfo has a non-empty resUrl; a missing or
            // incomplete one shows a toast and yields null.
            if (PAGE_MY_ROKK == pageFrom || PAGE_ROKK_PLAYBACK == pageFrom){
                rokkInfo = (RokkInfo) intent.getSerializableExtra(EXTRA_ROKK_INFO);
                if (rokkInfo == null || rokkInfo.videoInfo == null
                        || TextUtils.isEmpty(rokkInfo.videoInfo.resUrl)) {
                    Logger.logError("mRokkInfo is not invalidated");
                    ToastUtil.showToast(R.string.video_rokk_not_validate);
                    return null;
                }
                videoUrl = rokkInfo.videoInfo.resUrl;
                shareUrl = rokkInfo.videoInfo.shareUrl;
                Logger.logDebug("mShareVideoUrl="+shareUrl);
                // Starts showing a blurred poster while the video loads.
                loadPoster(rokkInfo);
            } else {
                videoUrl = intent.getStringExtra(EXTRA_VIDEO_PATH);
            }

            // An empty URL on pages 23, 24 or 31 yields null without a toast.
            if (!TextUtils.isEmpty(videoUrl)) {
                String cachePath = FileUtils.getDownloadPath(videoUrl);
                if (!FileUtil.fileExists(cachePath) && videoUrl.startsWith("https")) {
                    cachePath = FileUtils.getDownloadPath(videoUrl.replace("https", "http"));
                }
                // A cached file is played directly and also becomes videoFilePath, which enables
                // looping from disk, saving and sharing at once.
                if (FileUtil.fileExists(cachePath)) {
                    videoFilePath = cachePath;
                    uri = Uri.parse(cachePath);
                } else {
                    // Without a cache the video streams through the proxy URL. onCached records
                    // the finished file so later replays, retries and shares use it, and
                    // onCacheProgress feeds the circular progress bar shown before the player is
                    // ready.
                    String proxyUrl = VideoCache.getProxyUrlWithListener(videoUrl, new VideoCache.CacheCallback() {

                        @Override
                        public void onCached(File cachedFile) {
                            videoFilePath = cachedFile.getPath();
                        }

                        @Override
                        public void onCacheProgress(File cachedFile, int progress) {
                            mNumbercircleprogressBar.setProgress(progress);
                        }
                    });
                    uri = Uri.parse(proxyUrl);
                }
            } else {
                // With no URL and no cached file, the method returns null and the activity
                // finishes.
                uri=null;
            }

        } else {
            // Local pages need an existing file; the length extra defaults to 0 when the caller
            // used a helper that does not send it.
            videoFilePath = intent.getStringExtra(EXTRA_VIDEO_PATH);
            if (!TextUtils.isEmpty(videoFilePath) && FileUtil.fileExists(videoFilePath)) {
                // videoLength is later cast to int and passed to publishVideo.
                videoLength = intent.getLongExtra(EXTRA_VIDEO_LENGTH, 0);
                uri = Uri.parse(videoFilePath);
            } else {
                Logger.logWarning("file not exist : mVideoPath=" + videoFilePath);
                ToastUtil.showToast(R.string.video_file_not_exist);
                uri = null;
            }
        }
        return uri;
    }

    /**
     * Takes the last decoded path segment of the URI, e.g. "/sdcard/v/clip.mp4" gives "clip.mp4".
     * A decoded segment can hold a slash when the path had an encoded one, so only the text after
     * the last slash is kept.
     */
    private String getFileName(Uri uri) {
        String fileName = uri.getLastPathSegment();
        if (fileName.contains("/")) {
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }
        Logger.logDebug("fileName=" + fileName);
        return fileName;
    }

    /**
     * Registers this activity for every button and the root layout, then installs the player
     * listeners that loop playback, hide the loading views, retry on error and restart the
     * progress loop.
     */
    private void setupListeners() {
        mRootView.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mPublishRokkBtn.setOnClickListener(this);
        mPublishVideoCardBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mUpdateCardBtn.setOnClickListener(this);
        mRetakeBtn.setOnClickListener(this);
        // Loops playback. Once a local file is known, the player is switched to it so a streamed
        // video replays from disk; otherwise the current source is started again.
        mVideoPlayView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer arg0) {
                Logger.logDebug("mVideoFilePath=" + videoFilePath);
                if (!TextUtils.isEmpty(videoFilePath)) {
                    mVideoPlayView.setVideoPath(videoFilePath);
                }
                mVideoPlayView.start();
            }
        });
        // Runs on every prepare, including the re-prepares from looping and retries, so the
        // loading views are hidden and removed and playback restarts each time.
        mVideoPlayView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer arg0) {
                Logger.logDebug("mVideoFilePath=" + videoFilePath);
                mNumbercircleprogressBar.setVisibility(View.GONE);
                mBlurImage.setVisibility(View.GONE);
                // Detaching the blur image and circle bar from the root layout keeps them from
                // showing again over the video.
                mRootView.removeView(mBlurImage);
                mRootView.removeView(mNumbercircleprogressBar);
                mVideoPlayView.start();
                // The progress loop only runs for pages where setupButtons made the bar visible.
                if(mVideoProgressBar.getVisibility()==View.VISIBLE){
                    getUIHandler().postDelayed(progressUpdater, 0);
                }
            }
        });

        // Retries by reloading the local file after 200 ms when one is known, or by calling start
        // on the current source otherwise.
        mVideoPlayView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer player, int what, int extra) {

                Logger.logError("what=" + what + "; extra=" + extra);
                // Post-increment: errors one to three take the retry branch, since retryCount is
                // 0, 1 and 2 at the compare.
                if (retryCount++ < MAX_RETRY_COUNT) {
                    if (!TextUtils.isEmpty(videoFilePath)) {
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                mVideoPlayView.setVideoPath(videoFilePath);
                            }
                        }, 200);
                    } else {
                        mVideoPlayView.start();
                    }
                    return false;
                }

                return true;
            }
        });

        // Only the buffering-end info matters here; it restarts the progress loop that may have
        // run out while the player stalled.
        mVideoPlayView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {

                Logger.logDebug("what=" + what + "; extra=" + extra);

                // progressUpdater clears any queued copy of itself, so posting it again here does
                // not start a second loop.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END  && mVideoProgressBar.getVisibility() == View.VISIBLE) {
                    getUIHandler().postDelayed(progressUpdater, 0);
                }
                return false;
            }
        });
    }

    /**
     * Shows the action buttons for each page code. Any code not listed leaves the layout defaults
     * and canFinishOnTap false.
     */
    private void setupButtons(int pageFrom) {
        switch (pageFrom) {
            case PAGE_LOCAL_PREVIEW:
                mSaveView.setVisibility(View.VISIBLE);
                mPublishVideoCardBtn.setVisibility(View.VISIBLE);
                mPublishRokkBtn.setVisibility(View.VISIBLE);
                break;
            case PAGE_RECORD_UPLOAD:
                mRetakeBtn.setVisibility(View.VISIBLE);
                mPublishRokkBtn.setVisibility(View.VISIBLE);
                // On the upload page the publish button is relabelled, and onClick routes it to
                // publishVideoCard instead of publishRokk.
                mPublishRokkBtn.setText(R.string.record_upload);
                break;
            case PAGE_FRIEND_CARD:
                mRetakeBtn.setVisibility(View.VISIBLE);
                mSendBtn.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.VISIBLE);
                break;
            case PAGE_MY_ROKK:
                // Remote pages hide the close button and close on a tap anywhere on the root
                // layout.
                canFinishOnTap = true;
                mDeleteView.setVisibility(View.VISIBLE);
                mSaveView.setVisibility(View.VISIBLE);
                mShareView.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.VISIBLE);
                break;
            case PAGE_ROKK_PLAYBACK:
                canFinishOnTap = true;
                mBackBtn.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.VISIBLE);
                break;
            case PAGE_VIDEO_CARD_UPDATE:
                canFinishOnTap = true;
                mUpdateCardBtn.setVisibility(View.VISIBLE);
                mPublishRokkBtn.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.VISIBLE);
                break;
            case PAGE_VIDEO_CARD_VIEW:
                canFinishOnTap = true;
                mBackBtn.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.VISIBLE);
                break;
            case PAGE_PROFILE_VIDEO:
                canFinishOnTap = true;
                mBackBtn.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Starts the player with a local path and length, animating the given view into the new
     * activity as a shared element; overridePendingTransition(0, 0) turns off the default window
     * animation.
     */
    public static void startWithTransition(Activity from, View view, String videoPath, long videoLength, int pageFrom) {

        Intent intent = new Intent(from, VideoPlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_VIDEO_LENGTH, videoLength);
        intent.putExtra(EXTRA_PAGE_FROM, pageFrom);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                from, view, TRANSITION_VIEW_NAME);
        ActivityCompat.startActivity(from, intent, options.toBundle());
        from.overridePendingTransition(0, 0);
    }

    /**
     * Starts the player for a RokkInfo, which must be serializable to travel in the Intent; meant
     * for pages 21 and 22, which read this extra.
     */
    public static void startWithRokkInfo(Activity from, RokkInfo rokkInfo, int pageFrom) {

        Intent intent = new Intent(from, VideoPlayActivity.class);
        intent.putExtra(EXTRA_ROKK_INFO, rokkInfo);
        intent.putExtra(EXTRA_PAGE_FROM, pageFrom);
        from.startActivity(intent);
        from.overridePendingTransition(-1, -1);
    }

    /**
     * Starts the player with a path only; videoLength then defaults to 0 on local pages.
     */
    public static void startWithPath(Activity from, String videoPath, int pageFrom) {

        Intent intent = new Intent(from, VideoPlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_PAGE_FROM, pageFrom);
        from.startActivity(intent);
        from.overridePendingTransition(-1, -1);
    }

    /**
     * Same as startWithPath but also sends the length, which local pages pass on when publishing.
     */
    public static void startWithPathAndLength(Activity from, String videoPath, long videoLength, int pageFrom) {

        Intent intent = new Intent(from, VideoPlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_VIDEO_LENGTH, videoLength);
        intent.putExtra(EXTRA_PAGE_FROM, pageFrom);
        from.startActivity(intent);
        from.overridePendingTransition(-1, -1);
    }

    /**
     * Shows a blurred poster behind the loading spinner. A poster already in the download cache is
     * blurred right away; otherwise BlurImageLoader fetches and blurs it asynchronously.
     */
    private void loadPoster(RokkInfo rokkInfo) {
        final String posterUrl = VideoInfo.getPostUrl(rokkInfo.videoInfo.resUrl);
        // This local posterPath is separate from the field of the same name, so the field stays
        // unset here.
        String posterPath = FileUtils.getDownloadPath(posterUrl);
        Bitmap blurred = null;
        try {
            // Blurring runs on the calling thread, which for onCreate is the UI thread.
            if (FileUtil.fileExists(posterPath)) {
                blurred = ImageBlur.blurImage(BitmapUtil.decodeFile(posterPath));
            }
        } catch (LinkageError e) {
            // No native blur library: BlurImageLoader below blurs the cached poster its own way.
            Logger.logException(e);
        }
        // Setting the bitmap is posted to the UI thread rather than done inline.
        if (blurred != null) {
            final Bitmap bitmap = blurred;
            post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        mBlurImage.setVisibility(View.VISIBLE);
                        mBlurImage.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // The async result is only shown while no local video file is known; once the proxy
            // has cached the file the blur is hidden instead.
            BlurImageLoader.load(posterUrl, new BlurImageLoader.BlurCallback() {
                @Override
                public void onBlurred(String path, Bitmap bitmap) {
                    if (TextUtils.isEmpty(videoFilePath)) {
                        mBlurImage.setVisibility(View.VISIBLE);
                        mBlurImage.setImageBitmap(bitmap);
                    } else {
                        mBlurImage.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Seven share types listed in the condition are sent at once. Any other type, for example
     * LINK, requires a valid login and a non-null rokkInfo; without a login the login page opens,
     * and with a null rokkInfo nothing happens.
     */
    private void shareTo(JDShareAPIUtil.ShareType shareType) {
        Logger.logDebug("shareType=" + shareType);

        if (shareType == JDShareAPIUtil.ShareType.QZONE || shareType == JDShareAPIUtil.ShareType.MOMENT
                || shareType == JDShareAPIUtil.ShareType.FACEBOOK || shareType == JDShareAPIUtil.ShareType.TWITTER
                || shareType == JDShareAPIUtil.ShareType.INSTAGRAM || shareType == JDShareAPIUtil.ShareType.MESSENGER
                || shareType == JDShareAPIUtil.ShareType.LINE) {
            performShare(shareType);
        } else {
            // rokkInfo is set only on pages 21 and 22, so on other pages these types do nothing
            // even when logged in.
            if (UserAccountManager.getInstance().isLoginValid()) {
                if (rokkInfo != null) {
                    performShare(shareType);
                }
            } else {
                LoginActivity.startLogin(VideoPlayActivity.this, "VideoPreview");
            }
        }
    }

    /**
     * Saves to the album at most once per activity. A repeat tap after success only shows the tip
     * again, because the saved flag short-circuits the copy.
     */
    private void saveVideo(final String videoPath, final boolean showTip) {
        // Local copy of the field; when saveToAlbum returns false, the field is set to false again
        // and a later call will retry.
        boolean saved = this.saved;
        if (!saved) {
            saved = saveToAlbum(videoPath, showTip);
            this.saved = saved;
        }
        // When the storage permission is still pending, saveToAlbum returns false and no tip shows
        // here; the permission callback calls this method again.
        if (saved && showTip) {
            SnackbarHelper.showSuccess(mRootView, R.string.save_album);
        }
    }

    /**
     * Asks before deleting the current rokk through PublishManager and closes the page only when
     * the delete reports success; a failure shows a toast and leaves the page open. The
     * friend-card page only uses different dialog texts.
     */
    private void confirmDelete() {

        if (pageFrom == PAGE_FRIEND_CARD) {

            AlertFragment.create(getFragmentManager())
                    .setTitleRes(R.string.delete_confirm_title)
                    .setMessageRes(R.string.record_videocard_friend_delete_tip)
                    .setPositiveButton(R.string.record_videocard_friend_delete_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the rokkInfo field, which only pages 21 and 22 fill.
                            PublishManager.getInstance().deleteRokk(rokkInfo, new PublishManager.DeleteCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    Logger.logDebug("result=" + result);
                                    if (result) {
                                        closePage();
                                    } else {
                                        ToastUtil.showToast(R.string.delete_fail);
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.record_videocard_friend_delete_cancel, null).showSafely();
        } else {

            AlertFragment.create(getFragmentManager())
                    .setTitleRes(R.string.delete_confirm_title)
                    .setMessageRes(R.string.delete_video_content)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PublishManager.getInstance().deleteRokk(rokkInfo, new PublishManager.DeleteCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    Logger.logDebug("result=" + result);
                                    if (result) {
                                        closePage();
                                    } else {
                                        ToastUtil.showToast(R.string.delete_fail);
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).showSafely();
        }
    }

    /**
     * LINK copies videoUrl to the clipboard. Every other type builds a JDShareInfo with the local
     * video, the extracted poster and a title, and hands it to JDShareAPIUtil.
     */
    private void performShare(JDShareAPIUtil.ShareType shareType) {
        if (shareType == JDShareAPIUtil.ShareType.LINK) {
            // videoUrl is only set on remote pages; on local pages it is null here.
            ClipboardUtil.copyText(getApplicationContext(), videoUrl);
            ToastUtil.showToast(R.string.tips_copy_link);
        } else {
            JDShareInfo shareInfo = new JDShareInfo();

            String title = UserAccountManager.getInstance().getNickname();

            // Falls back to the fixed share title when the account has no nickname.
            if (TextUtils.isEmpty(title)) {
                title = ResourceUtil.getString(R.string.share_title);
            } else {
                title += "";
            }
            shareInfo.title = title;
            // Only the three types in this condition get the web share link; the others share the
            // video file.
            if(shareType == JDShareAPIUtil.ShareType.QQ||shareType == JDShareAPIUtil.ShareType.WEIXIN||shareType == JDShareAPIUtil.ShareType.WEIBO){
                shareInfo.webUrl = shareUrl;
            }
            shareInfo.videoPath = videoFilePath;
            shareInfo.imagePath = posterPath;

            // Five types get the tag from the string resources; all other types get the fixed tag
            // below.
            if (shareType == JDShareAPIUtil.ShareType.WEIBO || shareType == JDShareAPIUtil.ShareType.QQ
                    || shareType == JDShareAPIUtil.ShareType.WEIXIN || shareType == JDShareAPIUtil.ShareType.MOMENT
                    || shareType == JDShareAPIUtil.ShareType.QZONE) {
                shareInfo.tag = ResourceUtil.getString(R.string.share_tag);
            } else {
                shareInfo.tag = "#Rokkapp";
            }

            shareInfo.infoType = JDShareInfo.InfoType.VIDEO_TEXT;
            JDShareAPIUtil.share(shareType, shareInfo);
        }
    }

    /**
     * Copies the video into the app save directory through SaveMediaUtil and returns true when a
     * destination path comes back. If requestStorage returns false, nothing is copied and false is
     * returned.
     */
    private boolean saveToAlbum(final String videoPath, final boolean showTip) {

        boolean saved = false;
        // When storage permission is granted later, the save is retried from the callback
        if (PermissionHelper.requestStorage(VideoPlayActivity.this, new PermissionHelper.DefaultPermissionCallback() {
            @Override
            public void onAllGranted(int requestCode) {
                saveVideo(videoPath, showTip);
            }
        })) {
            Logger.logDebug("videoPath = " + videoPath);
            // Strips any "Rokk_" from fileName before adding the prefix once, so "Rokk_clip.mp4"
            // and "clip.mp4" both save as "Rokk_clip.mp4". fileName must already be set by
            // onCreate.
            fileName = fileName.replace("Rokk_", "");
            String dest = SaveMediaUtil.saveMediaToGallery(videoPath, CachePaths.getSaveDir() + "/Rokk_" + fileName, SaveMediaUtil.MediaType.VIDEO);
            // An empty destination from saveMediaToGallery counts as a failure.
            if (!TextUtils.isEmpty(dest)) {
                saved = true;
            }
        }
        return saved;
    }

    /**
     * Writes a rewritten copy of the local video through QtFastStart, then switches videoFilePath
     * and the player to that copy and deletes the first file. Runs on a pool thread; an empty path
     * or any exception leaves videoFilePath unchanged.
     */
    private void fastStartVideo(){

        if (TextUtils.isEmpty(videoFilePath)) {
            Logger.logError("mVideoFilePath is null");
            return;
        }
        Logger.logDebug("filesize=" + FileUtil.getFileSize(videoFilePath));
        // Example: "/x/clip.mp4" becomes "/x/clip_f.mp4".
        String targetPath = videoFilePath.replace(".mp4", "_f.mp4");

        try {
            boolean result = QtFastStart.fastStart(videoFilePath, targetPath);
            Logger.logDebug("result=" + result);

            if (result) {
                if (FileUtil.fileExists(targetPath)) {
                    final String originalPath = videoFilePath;
                    // Changed here on the worker thread, before the post, so steps after this call
                    // on the same thread (poster extraction, saving) already use the new file.
                    videoFilePath = targetPath;
                    final String fastStartPath = targetPath;
                    post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                mVideoPlayView.setVideoPath(fastStartPath);
                                mVideoPlayView.start();
                            } catch (Exception e) {
                                Logger.logException(e);
                            } finally {
                                // The original is deleted in finally, so it is removed even when
                                // switching the player to the new copy throws.
                                FileUtil.deleteFile(originalPath);
                            }
                        }
                    });
                    Logger.logDebug("final Video filesize=" + FileUtil.getFileSize(videoFilePath));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Publishes the local video as a rokk. It needs a valid login; otherwise the login page opens.
     * The file work runs on the thread pool and the upload starts back on the UI thread.
     */
    private void publishRokk() {

        if (UserAccountManager.getInstance().isLoginValid()) {

            // The order matters: fast start first so that the poster and the album copy come from
            // the final file, then extractPoster so posterPath is set before publishVideo reads
            // it.
            ThreadPoolManager.getPool().execute(new Runnable() {
                @Override
                public void run() {

                    fastStartVideo();

                    extractPoster();
                    saveVideo(videoFilePath, false);

                    // Reads videoFilePath and posterPath as left by the worker steps above.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final VideoInfo videoInfo = new VideoInfo();
                            final RokkInfo rokkInfo = new RokkInfo();
                            rokkInfo.pictureUrl = posterPath;
                            rokkInfo.videoInfo = videoInfo;
                            videoInfo.resUrl = videoFilePath;

                            // The page closes right after this call, so the callbacks below only
                            // update the local RokkInfo and VideoInfo and copy files into the
                            // download cache.
                            PublishManager.getInstance().publishVideo(videoFilePath, posterPath, (int) videoLength, new PublishManager.PublishCallback() {

                                @Override
                                public void onStart(String posterUrl) {
                                    Logger.logDebug("posterUrl=" + posterUrl);
                                    String cacheUrl = FileUtils.getDownloadPath(posterUrl);
                                    // Copies the local poster to the download cache path of the
                                    // returned poster URL, so later loads of that URL find a
                                    // cached file.
                                    FileUtil.copyFile(posterPath, cacheUrl, false);
                                    rokkInfo.pictureUrl = posterUrl;
                                }


                                @Override
                                public void onSuccess(String videoUrl, String shareVideoUrl) {
                                    Logger.logDebug("rokkShareUrl=" + shareVideoUrl);
                                }

                                @Override
                                public void onFailure(String videoUrl) {
                                    Logger.logDebug("videoUrl=" + videoUrl);
                                    String cacheUrl = FileUtils.getDownloadPath(videoUrl);
                                    // On failure the local video is copied to the download cache
                                    // path of the returned URL, and videoInfo points at that URL.
                                    FileUtil.copyFile(videoFilePath, cacheUrl, false);
                                    videoInfo.resUrl = videoUrl;
                                }
                            });


                            // Closes immediately and announces the publish through the event bus
                            // without waiting for the upload result.
                            closePage();
                            EventBus.getDefault().post(new RecordPublishEvent());
                            EventBus.getDefault().post(new SwitchPageEvent(105));
                        }
                    });
                }
            });
        } else {
            LoginActivity.startLogin(VideoPlayActivity.this, "VideoPreview");
        }
    }

    /**
     * Sets the video card. With no remote URL (local pages) it fast-starts and saves the local
     * file on a pool thread, then uploads it on the UI thread; with a remote URL it updates the
     * card with that URL. Without a valid login it opens the login page.
     */
    private void publishVideoCard() {

        if (UserAccountManager.getInstance().isLoginValid()) {
            // When both videoUrl and videoFilePath are empty, the call only logs and does nothing.
            if (TextUtils.isEmpty(videoUrl)) {
                if (TextUtils.isEmpty(videoFilePath)) {
                    Logger.logDebug("mVideoFilePath=" + videoFilePath);
                } else {
                    ThreadPoolManager.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            fastStartVideo();
                            saveVideo(videoFilePath, false);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // uploadFileTask gets a null callback, so the page closes
                                    // without waiting for the upload.
                                    PublishManager.getInstance().uploadFileTask(videoFilePath, null);
                                    closePage();
                                    EventBus.getDefault().post(new VideoCardUpdateEvent(videoFilePath));
                                    // Only the two local preview pages post the page-switch event;
                                    // the friend-card send does not.
                                    if (pageFrom == PAGE_LOCAL_PREVIEW || pageFrom == PAGE_RECORD_UPLOAD) {
                                        EventBus.getDefault().post(new SwitchPageEvent(105));
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                // The remote branch always posts the page-switch event, unlike the local branch.
                ProfileModel.updateVideoCard(videoUrl, (ProfileViewModel.ActionCallback) null);
                closePage();
                EventBus.getDefault().post(new VideoCardUpdateEvent(videoUrl));
                EventBus.getDefault().post(new SwitchPageEvent(105));
            }

        } else {
            LoginActivity.startLogin(VideoPlayActivity.this, "VideoPreview");
        }
    }

    /**
     * Builds the share layout and popup on first use and reuses both; each call re-enables dimming
     * and shows the popup at the bottom of the window.
     */
    private void showSharePopup() {

        if (shareLayout == null) {
            shareLayout = createShareLayout();
        }
        JDShareLayout layout = shareLayout;
        if (sharePopup == null) {
            sharePopup = new PopupHelper(VideoPlayActivity.this, layout);
        }
        sharePopup.setDimEnabled(true);
        sharePopup.showAtBottom(getWindow().getDecorView());
    }

    /**
     * Each share type logs its own analytics name and then goes through shareTo; DEFAULT instead
     * opens the system share for the local file, without the login check.
     */
    private JDShareLayout createShareLayout() {

        JDShareLayout layout = new JDShareLayout(this);
        layout.setOnShareEventListener(new JDShareLayout.OnShareEventListener() {

            @Override
            public void onShare(JDShareAPIUtil.ShareType shareType) {
                switch (shareType) {
                    case QZONE:
                        AnalyticsEvents.onEventShareVideo("share_qzone");
                        shareTo(shareType);
                        break;
                    case INSTAGRAM:
                        AnalyticsEvents.onEventShareVideo("share_instagram");
                        shareTo(shareType);
                        break;
                    case FACEBOOK:
                        AnalyticsEvents.onEventShareVideo("share_facebook");
                        shareTo(shareType);
                        break;
                    case WEIBO:
                        AnalyticsEvents.onEventShareVideo("share_weibo");
                        shareTo(shareType);
                        break;
                    case QQ:
                        AnalyticsEvents.onEventShareVideo("share_qq");
                        shareTo(shareType);
                        break;
                    case MOMENT:
                        AnalyticsEvents.onEventShareVideo("share_moment");
                        shareTo(shareType);
                        break;
                    case LINK:
                        AnalyticsEvents.onEventShareVideo("share_link");
                        shareTo(shareType);
                        break;
                    case WEIXIN:
                        AnalyticsEvents.onEventShareVideo("share_weixin");
                        shareTo(shareType);
                        break;
                    case TWITTER:
                        AnalyticsEvents.onEventShareVideo("share_twitter");
                        shareTo(shareType);
                        break;
                    case MESSENGER:
                        AnalyticsEvents.onEventShareVideo("share_messenger");
                        shareTo(shareType);
                        break;
                    case LINE:
                        AnalyticsEvents.onEventShareVideo("share_line");
                        shareTo(shareType);
                        break;
                    // Does nothing beyond logging until a local file path is known.
                    case DEFAULT:
                        AnalyticsEvents.onEventShareVideo("share_android");

                        if (!TextUtils.isEmpty(videoFilePath)) {
                            MediaScanUtil.shareVideo(getApplicationContext(), new File(videoFilePath));
                        }
                        break;
                }

            }
        });
        return layout;
    }

    /**
     * Grabs a frame from the local video, saves it as a JPEG in the cache directory and stores
     * that path in posterPath. An empty videoFilePath only logs an error.
     */
    private void extractPoster() {

        if (TextUtils.isEmpty(videoFilePath)) {
            Logger.logError("mVideoFilePath is null");
        } else {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoFilePath);

                Logger.logDebug("mVideoFilePath = " + videoFilePath);
                // The poster is named after the video with ".mp4" replaced by ".jpg", e.g.
                // "clip_f.mp4" gives "clip_f.jpg". posterPath is set before the frame is read, so
                // after a failure it can name a file that was never written.
                posterPath = CachePaths.getCachePath(new File(videoFilePath).getName().replace(".mp4", ".jpg"));
                Bitmap bitmap = mmr.getFrameAtTime();

                BitmapUtil.saveBitmap(bitmap, posterPath);

                Logger.logDebug("mVideoPosterPath = " + posterPath);
            } catch (Exception e) {
                EventLogger.logError("MediaMetadataRetriever : mVideoPath=" + videoFilePath);
                Logger.logException(e);
            } finally {
                // release() is wrapped on its own so an exception there is logged rather than
                // thrown out of the finally block.
                try {
                    mmr.release();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Confirms leaving a deletable page. On confirm the video is deleted unless it was saved, the
     * poster is always deleted and the activity finishes. Ticking "never remind" then turns off
     * the preference that handleBack checks, so later exits delete without asking.
     */
    private void showDeleteDialog() {
        if(pageFrom == PAGE_RECORD_UPLOAD){
            AlertFragment.create(getFragmentManager())
                    .setTitleRes(R.string.delete_confirm_title)
                    .setMessageRes(R.string.delete_videocard)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsEvents.logPageVideoPlay("DeleteVideo");
                            // The preference is only written on confirm; a ticked box followed by
                            // cancel changes nothing.
                            if (neverRemind) {
                                ConfigPreference.setDeleteVideo(false);
                            }

                            // A saved video is kept because the user chose to save it; only the
                            // poster is removed.
                            if (!saved) {
                                FileUtil.deleteFile(videoFilePath);
                            }
                            FileUtil.deleteFile(posterPath);
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCheckbox(ResourceUtil.getString(R.string.notify_never), false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            neverRemind = isChecked;
                        }
                    })
                    .showSafely();
        }else if(pageFrom == PAGE_FRIEND_CARD){
            AlertFragment.create(getFragmentManager()).setTitleRes(R.string.delete_confirm_title)
                    .setMessageRes(R.string.delete_videocard_friend)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsEvents.logPageVideoPlay("DeleteVideo");

                            if (neverRemind) {
                                ConfigPreference.setDeleteVideo(false);
                            }
                            if (!saved) {
                                FileUtil.deleteFile(videoFilePath);
                            }
                            FileUtil.deleteFile(posterPath);
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCheckbox(ResourceUtil.getString(R.string.notify_never), false, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            neverRemind = isChecked;
                        }
                    })
                    .showSafely();
        }else{
            // Calls from handleBack only reach here with saved false, so this finish-only case
            // applies to other callers.
            if (saved) {
                finish();
            } else {
                AlertFragment.create(getFragmentManager())
                        .setTitleRes(R.string.delete_confirm_title)
                        .setMessageRes(R.string.delete_video_content)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsEvents.logPageVideoPlay("DeleteVideo");

                                if (neverRemind) {
                                    ConfigPreference.setDeleteVideo(false);
                                }
                                if (!saved) {
                                    FileUtil.deleteFile(videoFilePath);
                                }
                                FileUtil.deleteFile(posterPath);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setCheckbox(ResourceUtil.getString(R.string.notify_never), false, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                neverRemind = isChecked;
                            }
                        })
                        .showSafely();
            }
        }
    }

    /**
     * Back handling for the close button and the back key. Deletable pages drop their unsaved
     * files silently when already saved or when the confirm preference is off, and ask otherwise;
     * other pages just close.
     */
    private void handleBack() {
        if(isDeletablePage()){
            // Example: saved is false and the preference is on, so the dialog shows; saved is
            // true, so only the poster is deleted and the page closes.
            if (saved || !ConfigPreference.getDeleteVideo()) {
                if (!saved) {
                    FileUtil.deleteFile(videoFilePath);
                }
                FileUtil.deleteFile(posterPath);
                closePage();
            } else {
                showDeleteDialog();
            }
        }else{
            closePage();
        }
    }

    /**
     * The three local pages whose video file belongs to this screen and may be deleted on exit.
     */
    private boolean isDeletablePage(){
        return (pageFrom == PAGE_LOCAL_PREVIEW) ||(pageFrom == PAGE_FRIEND_CARD) ||(pageFrom == PAGE_RECORD_UPLOAD);
    }


    /**
     * Pauses playback and stops the progress loop before finishing so no update runs against a
     * finishing activity.
     */
    private void closePage() {

        if (mVideoPlayView.isPlaying() && mVideoPlayView.canPause()) {
            mVideoPlayView.pause();
        }
        // Must match the runnable posted by the listeners; removing it also ends a loop that is
        // waiting on its next post.
        getUIHandler().removeCallbacks(progressUpdater);
        finish();
        overridePendingTransition(-1, -1);
    }

    /**
     * Dispatches each bound view to its action and logs an analytics event for all of them except
     * the root-layout tap.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                AnalyticsEvents.logPageVideoPlay("Back");
                handleBack();
                break;
            case R.id.preview_save:
                AnalyticsEvents.logPageVideoPlay("Save");
                saveVideo(videoFilePath, true);
                break;
            case R.id.preview_delete:
                AnalyticsEvents.logPageVideoPlay("Delete");
                confirmDelete();
                break;
            // Retake removes only the poster and leaves the video file on disk.
            case R.id.preview_retake:
                AnalyticsEvents.logPageVideoPlay("Retake");
                FileUtil.deleteFile(posterPath);
                closePage();
                break;
            case R.id.preview_share:
                AnalyticsEvents.logPageVideoPlay("Share");
                showSharePopup();
                break;
            // The same button uploads a video card on the upload page and publishes a rokk on
            // every other page.
            case R.id.preview_publish_rokk:
                AnalyticsEvents.logPageVideoPlay("PublishRokk");
                if (pageFrom == PAGE_RECORD_UPLOAD) {
                    publishVideoCard();
                } else {
                    publishRokk();
                }
                break;
            // Taps on the root layout are ignored unless setupButtons enabled closing on tap.
            case R.id.video_edit_layout:
                if (canFinishOnTap) {
                    closePage();
                }
                break;
            case R.id.preview_publish_videocard:
                AnalyticsEvents.logPageVideoPlay("PublishVideoCard");
                publishVideoCard();
                break;
            // Opens recording in the limited mode and closes this page at once.
            case R.id.preview_videocard_update:
                AnalyticsEvents.logPageVideoPlay("UpdateVideoCard");
                RecordActivity.startWithType(VideoPlayActivity.this, RecordFragment.MODE_LIMITED_A);
                closePage();
                break;
            case R.id.preview_send:
                AnalyticsEvents.logPageVideoPlay("SendVideoCard");
                publishVideoCard();
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the page from its Intent: resolves the source first and finishes at once when none
     * is playable, before any buttons or listeners exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The black window background is set before super.onCreate and the layout load.
        getWindow().setBackgroundDrawableResource(R.color.com_bg_black);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A missing extra gives 0, which matches no page code and is handled as a local file.
        pageFrom = intent.getIntExtra(EXTRA_PAGE_FROM, 0);



        Uri uri = resolveVideoUri(pageFrom,intent);
        Logger.logDebug("videoUri=" + uri);
        // finish() here skips setupListeners, so none of the player callbacks are registered.
        if (uri == null) {
            finish();
        } else {
            mVideoPlayView.setLogEnabled(false);
            setupButtons(pageFrom);
            setupListeners();
            // fileName is needed by saveToAlbum, so it must be set before any save can run.
            fileName=getFileName(uri);
            mVideoPlayView.setVideoURI(uri);
        }
    }

    /**
     * Stops playback before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {

        mVideoPlayView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Routes the back key through handleBack so the delete rules apply, and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Forwards results to PermissionHelper so the callback given in saveToAlbum can retry the save
     * after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AnalyticsEvents.logPermissionDeny(permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts playback when returning to the page; full screen is applied on every resume.
     */
    @Override
    protected void onResume() {

        super.onResume();
        setFullScreenEnable(true);
        if (!mVideoPlayView.isPlaying()) {
            mVideoPlayView.start();
        }
    }

    /**
     * Pauses when state is saved, which happens as the activity goes into the background.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if (mVideoPlayView.isPlaying() && mVideoPlayView.canPause()) {
            mVideoPlayView.pause();
        }
    }

    /**
     * Only the two local preview pages log a page view, both under the same name.
     */
    @Override
    protected void onStart() {

        super.onStart();
        if(pageFrom==PAGE_RECORD_UPLOAD){
            AnalyticsEvents.logPageView("VideoPreview");
        }else if(pageFrom==PAGE_LOCAL_PREVIEW){
            AnalyticsEvents.logPageView("VideoPreview");
        }
    }

    /**
     * Pauses before the base class stops the activity; onResume starts playback again.
     */
    @Override
    protected void onStop() {

        if (mVideoPlayView.isPlaying() && mVideoPlayView.canPause()) {
            mVideoPlayView.pause();
        }
        super.onStop();
    }
}
