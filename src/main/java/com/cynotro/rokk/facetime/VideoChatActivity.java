/*
 * Runs one one-to-one video chat screen. start() launches it with a RoomInfo, and onCreate then
 * binds the peer's profile, wires the buttons and message listeners, joins the RTC channel named
 * by the room ID and, for non-friend rooms, starts a 30-second countdown. Remote video comes from
 * the RTC engine's first decoded frame or, when the room carries a chat video URL, from a
 * VideoView playing that URL. Likes and friend replies arrive through MessageDispatcher listeners
 * and can stop the countdown or switch to the connected UI. The buttons, swipe, back key, onStop,
 * countdown end, timeouts, peer leaving and playback end all funnel into closeChat, which tears
 * down once and finishes after 500 ms.
 */
package com.cynotro.rokk.facetime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.log.LogUtil;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TimeUtil;
import com.cynotro.common.view.JDGestureDetectorView;
import com.cynotro.common.view.JDVideoView;
import com.cynotro.common.view.ViewDrawableUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.ReportDialog;
import com.cynotro.rokk.datatype.ChatLikeInfo;
import com.cynotro.rokk.datatype.FriendMsgInfo;
import com.cynotro.rokk.datatype.RoomInfo;
import com.cynotro.rokk.datatype.event.FriendActionEvent;
import com.cynotro.rokk.datatype.event.MatchSwitchEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.rtc.AgoraManager;
import com.cynotro.rokk.rtc.RtcEventListener;
import com.cynotro.rokk.tool.StatUtil;
import com.cynotro.rokk.tool.cache.preference.PreferenceUtil;
import com.cynotro.rokk.tool.log.AppLog;

import io.agora.rtc.IRtcEngineEventHandler;

public class VideoChatActivity extends BaseActivity {
    /**
     * Intent key under which start() stores the serializable RoomInfo that onCreate reads back;
     * without it onCreate finishes immediately.
     */
    private static final String EXTRA_ROOM_INFO = "room_info";
    /**
     * Base countdown length in ms; the countdown is given 300 ms extra and the seconds label adds
     * the same 300, so the label starts at "30s".
     */
    private final static int CHAT_TIMEOUT_MS = 30 * 1000;

    /**
     * Launches the chat screen for the given room, passing -1 for both transition animations, the
     * same values closeChat uses when finishing.
     */
    public static void start(BaseActivity activity, RoomInfo roomInfo) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ROOM_INFO, roomInfo);
        intent.setClass(activity, VideoChatActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(-1, -1);
    }

    @BindView(R.id.videoview_remote_container)
    FrameLayout mRemoteViewContainer;

    @BindView(R.id.videoview_local_container)
    FrameLayout mLocalViewContainer;

    @BindView(R.id.chat_round_rect_progress)
    RoundRectProgressView mRoundRectProgress;

    @BindView(R.id.chat_user_icon)
    JDCommonHeadView mUserIcon;

    @BindView(R.id.chat_user_name_text)
    TextView mUserNameText;

    @BindView(R.id.chat_user_from_text)
    TextView mUserFromText;

    @BindView(R.id.chat_report_btn)
    TextView mReportBtn;

    @BindView(R.id.chat_change_camera_btn)
    TextView mChangeCameraBtn;

    @BindView(R.id.chat_like_btn)
    TextView mLikeBtn;

    @BindView(R.id.chat_addfriend_btn)
    TextView mAddFriendBtn;

    @BindView(R.id.chat_exit_btn)
    TextView mExitBtn;

    @BindView(R.id.chat_like_image)
    ImageView mLikeImage;

    @BindView(R.id.content_frame_layout)
    JDGestureDetectorView mContentLayout;

    /**
     * Reference point for the chat-duration stat and the friend elapsed-time label; reset when the
     * peer joins the channel and when URL playback starts.
     */
    private long mStartTime = System.currentTimeMillis();

    private SurfaceView mRemoteSurfaceView;
    private SurfaceView mLocalSurfaceView;

    private FrameLayout.LayoutParams mFullScreenParams;
    private FrameLayout.LayoutParams mSmallWindowParams;

    private RoomInfo mRoomInfo;

    private VideoView mVideoView;
    /**
     * True when the room has a non-empty chatVideoUrl; then remote video is a VideoView instead of
     * an RTC surface, the 5-second join timeout is not posted and view swapping is disabled.
     */
    private boolean mHasVideoUrl = false;

    /**
     * Set by closeChat's synchronized check so teardown runs only on the first call; also keeps a
     * late first-frame callback from adding a remote view.
     */
    private boolean mClosed = false;
    /**
     * False while the local camera sits in the small corner window and the remote surface fills
     * the screen; switchVideoViews flips it.
     */
    private boolean mViewsSwapped = false;
    private ChatSession mChatSession;
    private ChatCountdown mCountdown;

    /* 是否已经收到回复 */
    private boolean mPeerReplied = false;
    /* 是否点击加为好友 */
    private boolean mAddFriendClicked = false;

    /**
     * mLikeClicked is our own like and mPeerLiked the peer's; once both are true showLikeTips
     * stops the countdown and its onFinish no longer closes the chat.
     */
    private boolean mLikeClicked = false;
    private boolean mPeerLiked = false;

    private AnimationDrawable mLikeAnimation;

    private MessageDispatcher.OnChatLikeListener mChatLikeListener;
    private MessageDispatcher.OnFriendMsgListener mFriendMsgListener;

    /**
     * Closes the chat if nobody joins: posted 5000 ms after onCreate when there is no video URL,
     * and cancelled by onUserJoined, onUserOffline or onLeaveChannel.
     */
    private Runnable mTimeoutRunnable;
    private ReportDialog mReportDialog;

    /**
     * True for rooms flagged isFriend or when the target's friendFlag equals 3; these rooms skip
     * the countdown and get the connected UI from the start.
     */
    private boolean mIsFriend = false;

    /**
     * Fills in the peer's avatar and name, then branches: friend rooms start the once-per-second
     * elapsed-time label, others enable swipe gestures and show the peer's location. It must run
     * after mCountdown exists, because showConnectedUi may stop it. The swipe guide is scheduled
     * 1500 ms later only if preferences say it was never shown.
     */
    private void bindUserInfo() {
        mUserIcon.setUserInfo(mRoomInfo.targetUserInfo);
        mUserNameText.setText(mRoomInfo.targetUserInfo.nickname);

        showConnectedUi(mIsFriend);

        if(mRoomInfo.isFriend) {
            getUIHandler().postDelayed(mTimerRunnable, 0);
        } else {
            mContentLayout.setGestureEnable(true);
            mUserFromText.setText(mRoomInfo.targetUserInfo.locInfo.getLocString());
        }

        if(!PreferenceUtil.isSwipeGuideShown()) {
            getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSwipeGuide();
                }
            }, 1500);
        }
    }

    /**
     * Switches to the connected look: stops and resets the countdown ring, hides its text and the
     * like and add-friend buttons, and turns the exit button into a hang-up icon. A false argument
     * does nothing.
     */
    private void showConnectedUi(boolean isConnected) {
        if(isConnected) {
            mCountdown.stop();
            mRoundRectProgress.reset();
            mRoundRectProgress.setTextVisible(false);

            mAddFriendBtn.setVisibility(View.INVISIBLE);
            mLikeBtn.setVisibility(View.INVISIBLE);

            ViewDrawableUtil.setDrawable(mExitBtn, R.mipmap.chat_hangup);
        }
    }

    /**
     * Wires the countdown, buttons, swipe gesture and MessageDispatcher listeners, and builds the
     * swap-click and timeout runnables; onCreate calls it before initRtc and before posting
     * mTimeoutRunnable and attaching mSwapClickListener, so both exist by then.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        // The countdown runs 30300 ms; the extra 300 ms lets the label count whole seconds down to
        // "0s" before onFinish.
        mCountdown.setDuration(CHAT_TIMEOUT_MS + 300);
        mCountdown.setListener(new ChatCountdown.Listener() {
            @Override
            public void onFinish() {
                // Only a mutual like keeps the chat open past the countdown; otherwise
                // closeChat(false) lets a non-friend room go back to matching.
                if(!(mPeerLiked && mLikeClicked)) {
                    closeChat(false);
                }
            }

            @Override
            public void onProgress(float progress, long elapsedMillis) {
                // Remaining seconds, truncated: elapsed 0 gives 30300/1000 = "30s", elapsed 10000
                // gives 20300/1000 = "20s", elapsed 30100 gives 200/1000 = "0s".
                String leftShow = String.valueOf((CHAT_TIMEOUT_MS - elapsedMillis + 300) / 1000) + "s";
                mRoundRectProgress.setProgress(progress, leftShow);
            }
        });

        mSwapClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping only applies to RTC surfaces, so taps are ignored while a video URL
                // plays.
                if(!mHasVideoUrl) {
                    switchVideoViews();
                }
            }
        };

        mReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created lazily and reused, with its target and listener reset on
                // every tap; a completed report closes the chat with sendMatch true.
                if(mReportDialog == null) {
                    mReportDialog = new ReportDialog(VideoChatActivity.this);

                }

                mReportDialog.setCancelable(false);
                mReportDialog.setTargetUserId(mRoomInfo.targetUserInfo.userID);
                mReportDialog.setOnReportListener(new ReportDialog.OnReportListener() {
                    @Override
                    public void onReported() {
                        closeChat(true);
                    }
                });
                mReportDialog.show();
            }
        });

        mChangeCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtil.statSwitchCamera();
                AgoraManager.getRtcEngine().switchCamera();
            }
        });

        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guarded so the like is sent once; if the peer already liked, this completes the
                // mutual like and stops the countdown.
                if(!mLikeClicked) {
                    StatUtil.statLike();
                    mChatSession.sendLike(true);
                    mLikeClicked = true;
                    showLikedIcon();
                    if(mPeerLiked) {
                        showLikeTips();
                    }
                }
            }
        });

        mAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is remembered so a later type-1 friend message can finish the flow; if
                // that reply already arrived, the connected UI and a FriendActionEvent follow at
                // once, otherwise a tip toast shows.
                mAddFriendClicked = true;
                if(mPeerReplied) {
                    VideoChatActivity.this.showConnectedUi(true);

                    StatUtil.statFriendAdded("VideoChatPage");
                    FriendActionEvent actionEvent = new FriendActionEvent(mRoomInfo.targetUserInfo, 0);
                    org.greenrobot.eventbus.EventBus.getDefault().post(actionEvent);
                } else {
                    com.cynotro.common.view.ToastUtil.show(ResourceUtil.getString(R.string.friend_history_add_friend_tips));
                }

                // The request is sent on either branch, then the button gets the sent icon and is
                // made unclickable.
                com.cynotro.rokk.homepage.friend.FriendRequestUtil.addFriend(mRoomInfo.targetUserInfo.userID, 1);

                markFriendRequestSent();
            }
        });

        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatUtil.statExit();
                closeChat(true);
            }
        });

        mContentLayout.setOnGestureScrollListener(new JDGestureDetectorView.OnGestureScrollListener() {
            @Override
            public void onScrollLeft() {
            }

            @Override
            public void onScrollRight() {
                // Swiping right posts MatchSwitchEvent(true) and then closes with sendMatch true,
                // which itself posts MatchSwitchEvent(false).
                StatUtil.statSwipeNext();
                org.greenrobot.eventbus.EventBus.getDefault().post(new MatchSwitchEvent(true));
                closeChat(true);
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });

        mFriendMsgListener = new MessageDispatcher.OnFriendMsgListener() {
            @Override
            public void onFriendMsg(final FriendMsgInfo info) {
                // Handled on the UI handler because it updates views; type 1 marks the peer as
                // replied and completes the add if we already clicked, type 2 switches to the
                // connected UI and toasts without checking any click.
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("info=" + info);
                        if(info.type == 1) {
                            mPeerReplied = true;
                            if(mAddFriendClicked) {

                                VideoChatActivity.this.showConnectedUi(true);

                                StatUtil.statFriendAdded("VideoChatPage");
                                FriendActionEvent actionEvent = new FriendActionEvent(info.optUserInfo, 0);
                                org.greenrobot.eventbus.EventBus.getDefault().post(actionEvent);
                            }
                        } else if(info.type == 2) {
                            VideoChatActivity.this.showConnectedUi(true);

                            com.cynotro.common.view.ToastUtil.show(ResourceUtil.getString(R.string.friens_request_added_tips));

                            StatUtil.statFriendAdded("VideoChatPage");
                            FriendActionEvent actionEvent = new FriendActionEvent(info.optUserInfo, 0);
                            org.greenrobot.eventbus.EventBus.getDefault().post(actionEvent);
                        }
                    }
                });
            }
        };

        mChatLikeListener = new MessageDispatcher.OnChatLikeListener() {
            @Override
            public void onChatLike(final ChatLikeInfo info) {
                LogUtil.debug("ChatLikeInfo=" + info);
                // Only a like (isLike == 1) whose targetUserID matches this room's peer, compared
                // case-insensitively, counts; mPeerLiked is set on the calling thread while the
                // animation and tip are posted.
                if(info.isLike == 1 && info.targetUserID.equalsIgnoreCase(mRoomInfo.targetUserInfo.userID)) {
                    mPeerLiked = true;
                    StatUtil.statPeerLike();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            playLikeAnimation();
                            if(mLikeClicked) {
                                showLikeTips();
                            }
                        }
                    });
                } else {
                    LogUtil.debug("info.targetUserID=" + info.targetUserID);
                    LogUtil.debug("mRoomInfo.targetUserInfo.userID=" + mRoomInfo.targetUserInfo.userID);
                }

            }
        };
        // Both listeners are registered here and removed in closeChat.
        MessageDispatcher.getInstance().addChatLikeListener(mChatLikeListener);
        MessageDispatcher.getInstance().addFriendMsgListener(mFriendMsgListener);

        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                closeChat(false);
            }
        };
    }

    /**
     * The synchronized test-and-set lets only the first caller do the work; later calls just log.
     * It posts MatchSwitchEvent(false) when sendMatch is true or the room is a friend room,
     * otherwise MatchSwitchEvent(true), then ends the session, records the duration, releases the
     * countdown, unregisters listeners, stops the friend timer, leaves the RTC channel and
     * finishes 500 ms later.
     */
    private void closeChat(boolean sendMatch) {
        boolean shouldClose;
        synchronized (this) {
            shouldClose = !mClosed;
            mClosed = true;
        }
        if(shouldClose) {
            if(sendMatch || mRoomInfo.isFriend) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MatchSwitchEvent(false));
            } else {
                LogUtil.debug("send msg to match");
                org.greenrobot.eventbus.EventBus.getDefault().post(new MatchSwitchEvent(true));
            }

            mClosed = true;
            mChatSession.end();
            // Duration in whole seconds: the long difference is cast to int and then divided, so
            // 45678 ms records 45.
            StatUtil.statChatDuration((int) (System.currentTimeMillis() - mStartTime) / 1000);
            mCountdown.release();

            MessageDispatcher.getInstance().removeChatLikeListener(mChatLikeListener);
            MessageDispatcher.getInstance().removeFriendMsgListener(mFriendMsgListener);

            getUIHandler().removeCallbacks(mTimerRunnable);

            AgoraManager.getInstance().setChatting(false);
            AgoraManager.getRtcEngine().stopPreview();
            AgoraManager.getInstance().leaveChannel();

            // Finishing waits 500 ms after leaving the channel; the -1 transitions match start().
            postDelay(new Runnable() {
                @Override
                public void run() {
                    VideoChatActivity.this.finish();
                    VideoChatActivity.this.overridePendingTransition(-1, -1);
                }
            }, 500);
        } else {
            LogUtil.debug("closing");
        }
    }

    /**
     * Runs once both sides have liked: freezes the countdown so onFinish cannot fire, clears the
     * ring and shows the mutual-like toast.
     */
    private void showLikeTips() {
        mCountdown.stop();
        mRoundRectProgress.reset();
        mRoundRectProgress.setTextVisible(false);

        com.cynotro.common.view.ToastUtil.show(ResourceUtil.getString(R.string.chat_like_tips));
    }

    /**
     * Plays the room's chatVideoUrl full size in the remote container instead of a live stream;
     * completion or any error closes the chat with sendMatch false, and the start time is reset so
     * the duration stat counts from playback start.
     */
    private void startRemoteVideo() {
        mVideoView = new JDVideoView(getBaseContext());

        Uri uri = Uri.parse(mRoomInfo.chatVideoUrl);
        mVideoView.setVideoURI(uri);


        mRemoteViewContainer.addView(mVideoView, -1, -1);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.debug("onPrepared");
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.debug("finished");
                closeChat(false);
            }
        });

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                LogUtil.debug("what=" + what + "; extra=" + extra);
                return false;
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.debug("what=" + what + "; extra=" + extra);
                closeChat(false);
                // Returning true marks the error as handled, so VideoView does not run its own
                // error handling.
                return true;
            }
        });
        mVideoView.start();
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Exchanges the two RTC surfaces between containers: each gets the other's layout params, is
     * removed from its container and added to the other, and media-overlay z-order is set so the
     * small window draws above the full-screen one. The container holding the small window is then
     * brought to front. Does nothing until the first remote frame has created mRemoteSurfaceView.
     */
    private void switchVideoViews() {
        if(mRemoteSurfaceView != null) {
            if(mViewsSwapped) {
                mLocalSurfaceView.setLayoutParams(mSmallWindowParams);
                mRemoteSurfaceView.setLayoutParams(mFullScreenParams);

                mRemoteViewContainer.removeView(mLocalSurfaceView);
                mLocalViewContainer.removeView(mRemoteSurfaceView);

                mLocalSurfaceView.setZOrderMediaOverlay(true);
                mRemoteSurfaceView.setZOrderMediaOverlay(false);

                mRemoteViewContainer.addView(mRemoteSurfaceView);
                mLocalViewContainer.addView(mLocalSurfaceView);

                /* bring container to front */
                mLocalViewContainer.bringToFront();

                mViewsSwapped = false;
            } else {
                mLocalSurfaceView.setLayoutParams(mFullScreenParams);
                mRemoteSurfaceView.setLayoutParams(mSmallWindowParams);

                mRemoteViewContainer.removeView(mRemoteSurfaceView);
                mLocalViewContainer.removeView(mLocalSurfaceView);

                mRemoteSurfaceView.setZOrderMediaOverlay(true);
                mLocalSurfaceView.setZOrderMediaOverlay(false);

                mRemoteViewContainer.addView(mLocalSurfaceView);
                mLocalViewContainer.addView(mRemoteSurfaceView);

                /* bring container to front */
                mRemoteViewContainer.bringToFront();

                mViewsSwapped = true;
            }
        }
    }



    /**
     * Built in initListeners and attached to the local surface in onCreate's posted runnable.
     */
    private View.OnClickListener mSwapClickListener;

    /**
     * Registers RTC callbacks, creates the local camera surface in the top-right small window
     * (84x114 dp, 23 dp top and 18 dp right margins), joins the channel named by the room ID and,
     * when a video URL exists, starts URL playback as well.
     */
    private void initRtc() {
        AgoraManager.getInstance().init(getApplicationContext(), new RtcEventListener() {
            @Override
            public void onError(int errorCode) {
                AppLog.log("AgoraErrorCode=" + errorCode);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                // The peer leaving cancels the join timeout and closes without sendMatch, so a
                // non-friend room goes back to matching.
                getUIHandler().removeCallbacks(mTimeoutRunnable);
                closeChat(false);
            }

            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                LogUtil.debug("uid=" + uid);
                // The first decoded frame creates the remote surface on the UI thread, marks
                // chatting and puts the local preview on top; skipped once closed.
                if(!mClosed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AgoraManager.getInstance().setChatting(true);
                            mRemoteSurfaceView = AgoraManager.getInstance().createRemoteView(getBaseContext(), uid);
                            mRemoteViewContainer.addView(mRemoteSurfaceView);
                            mLocalSurfaceView.setZOrderOnTop(true);
                        }
                    });

                }
            }

            @Override
            public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                getUIHandler().removeCallbacks(mTimeoutRunnable);
                closeChat(true);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                LogUtil.debug("uid=" + uid);
                // A join resets the duration reference and cancels the 5-second timeout.
                mStartTime = System.currentTimeMillis();
                getUIHandler().removeCallbacks(mTimeoutRunnable);
            }
        });

        mLocalSurfaceView = AgoraManager.getInstance().createLocalView(getBaseContext());

        final int REMOTE_WIDTH = DensityUtil.dpToPx(84);
        final int REMOTE_HEIGHT = DensityUtil.dpToPx(114);
        final int REMOTE_MARGIN_RIGHT = DensityUtil.dpToPx(18);
        final int REMOTE_MARGIN_TOP = DensityUtil.dpToPx(23);

        mSmallWindowParams = new FrameLayout.LayoutParams(REMOTE_WIDTH, REMOTE_HEIGHT);
        mSmallWindowParams.gravity = Gravity.TOP | Gravity.END;
        mSmallWindowParams.setMargins(0, REMOTE_MARGIN_TOP, REMOTE_MARGIN_RIGHT, 0);
        // Overlay z-order keeps the small local preview visible above the remote surface added
        // later.
        mLocalSurfaceView.setZOrderMediaOverlay(true);
        mLocalViewContainer.addView(mLocalSurfaceView, mSmallWindowParams);

        AgoraManager.getInstance().joinChannel(mRoomInfo.roomID);

        if(mHasVideoUrl) {
            LogUtil.debug("mRoomInfo.chatVideoUrl=" + mRoomInfo.chatVideoUrl);
            startRemoteVideo();
        }
    }

    /**
     * Puts the pressed icon on top of the like button; bounds must be set because
     * setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the drawable's own
     * bounds.
     */
    private void showLikedIcon() {
        Drawable likedIcon = ResourceUtil.getDrawable(R.mipmap.chat_like_pressed);
        likedIcon.setBounds(0, 0, likedIcon.getMinimumWidth(), likedIcon.getMinimumHeight());

        mLikeBtn.setCompoundDrawables(null, likedIcon, null, null);
    }

    private void markFriendRequestSent() {
        ViewDrawableUtil.setDrawable(mAddFriendBtn, R.mipmap.chat_send_request_btn);
        mAddFriendBtn.setClickable(false);
    }

    /**
     * Plays the like animation list once, then stops and hides it after 1200 ms.
     */
    private void playLikeAnimation() {
        mLikeImage.setImageResource(R.drawable.chat_like_animlist);
        mLikeAnimation = (AnimationDrawable) mLikeImage.getDrawable();
        mLikeAnimation.setOneShot(true);
        mLikeImage.setVisibility(View.VISIBLE);
        mLikeAnimation.start();

        mLikeImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLikeAnimation.stop();
                mLikeImage.setVisibility(View.GONE);
            }
        }, 1200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreenEnable(true);
        setKeepScreenOn(true);
        super.onCreate(savedInstanceState);

        // Volume keys adjust the voice-call stream while this screen is up.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        setContentView(R.layout.activity_videochat);
        ButterKnife.bind(this);

        // Missing room info or target user finishes the screen right away; every step inside the
        // branch assumes both are present.
        mRoomInfo = (RoomInfo) getIntent().getSerializableExtra(EXTRA_ROOM_INFO);
        LogUtil.debug("mRoomInfo=" + mRoomInfo);
        if (mRoomInfo != null && mRoomInfo.targetUserInfo != null) {
            mIsFriend = mRoomInfo.isFriend | (mRoomInfo.targetUserInfo.friendFlag == 3);

            mChatSession = new ChatSession();
            mChatSession.setTargetUserId(mRoomInfo.targetUserInfo.userID);
            mChatSession.setFriendType(mRoomInfo.isFriend ? 1 : 0);

            mCountdown = new ChatCountdown();

            bindUserInfo();
            initListeners();

            // Set after initListeners but before initRtc, which reads it to choose URL playback.
            mHasVideoUrl = (!TextUtils.isEmpty(mRoomInfo.chatVideoUrl));
            initRtc();

            // Non-friends get the countdown 2000 ms after creation.
            if(!mIsFriend) {
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        mCountdown.start();
                    }
                }, 2000);
            }

            if (!mHasVideoUrl) {
                getUIHandler().postDelayed(mTimeoutRunnable, 5000);
            }

            // Deferred until after onCreate returns: builds the full-screen params, takes the
            // local surface's current params as the small-window params used by switchVideoViews,
            // then enables tap-to-swap.
            post(new Runnable() {
                @Override
                public void run() {
                    mFullScreenParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);

                    mSmallWindowParams = (FrameLayout.LayoutParams) mLocalSurfaceView.getLayoutParams();
                    mLocalSurfaceView.setOnClickListener(mSwapClickListener);
                }
            });
        } else {
            LogUtil.error("mRoomInfo=null");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // mChatSession is null when onCreate finished early for missing room info.
        if (mChatSession != null) {
            mChatSession.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and ends the chat with sendMatch true; the screen finishes after
        // closeChat's 500 ms delay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeChat(true);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onStop() {
        // Any stop ends the chat; when the stop follows closeChat's own finish, the mClosed guard
        // turns this into a log line.
        closeChat(true);
        super.onStop();
    }

    /**
     * Friend-room ticker: rewrites the location label with the time since mStartTime and
     * reschedules itself every 1000 ms while mIsFriend holds; closeChat removes it.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if(mIsFriend) {
                mUserFromText.setText(TimeUtil.formatDuration(System.currentTimeMillis() - mStartTime));
                getUIHandler().postDelayed(mTimerRunnable, 1000);
            }
        }
    };

    /**
     * True while the swipe guide overlay is on screen, so the 5-second auto-dismiss skips an
     * overlay already tapped away.
     */
    private boolean mSwipeGuideShown = false;

    /**
     * Overlays a centered guide image on the content layout and records in preferences that it was
     * shown, so bindUserInfo does not schedule it again; it is removed on tap or after 5000 ms.
     */
    private void showSwipeGuide() {
        final FrameLayout backLayout = new FrameLayout(mContentLayout.getContext());

        FrameLayout.LayoutParams backLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backLayoutParam.gravity = Gravity.CENTER;

        ImageView imageView = new ImageView(mContentLayout.getContext());
        imageView.setImageResource(R.mipmap.chat_swipe_guide);
        FrameLayout.LayoutParams imageGuideParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageGuideParam.gravity = Gravity.CENTER;

        backLayout.addView(imageView, imageGuideParam);
        mContentLayout.addView(backLayout);

        PreferenceUtil.setSwipeGuideShown();
        mSwipeGuideShown = true;

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContentLayout.removeView(backLayout);
                mSwipeGuideShown = false;
            }
        });

        getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mSwipeGuideShown) {
                    mContentLayout.removeView(backLayout);
                }
            }
        }, 5000);
    }
}
