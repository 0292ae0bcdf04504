/*
 * Runs a one-to-one video chat: camera frames go through the face tracker, which renders effects
 * and passes each frame's texture to pushVideoFrame for the RTC engine, while the peer's stream
 * appears in a second SurfaceView. When the target is not a friend, a 30-second countdown runs and
 * the local picture is blurred while no face is detected. Face state, blur removal, likes and
 * friend requests travel between the two sides through RTC stream messages and MessageDispatcher
 * listeners. A mutual like or mutual add-friend stops the countdown, and the countdown running
 * out, a left swipe, a report, the peer leaving or a missing join ends the chat. When a recorded
 * chat video URL is present, a full-screen VideoView plays it instead, and its completion or error
 * ends the chat. Every exit path goes through finishChat, which tears down once, guarded by
 * readyToClose, and then closes the page, opening MatchActivity again for non-friend rooms.
 */
package com.cynotro.rokk.videochat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.RandomUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.common.view.JDGestureDetectorView;
import com.cynotro.common.view.JDVideoView;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.tracker.FaceTracker;
import com.cynotro.facear.tracker.FaceTrackerManager;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.ReportDialog;
import com.cynotro.rokk.datatype.CallInfo;
import com.cynotro.rokk.datatype.ChatLikeInfo;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.FriendMsgInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.datatype.RoomInfo;
import com.cynotro.rokk.datatype.event.ChatIndexMessageEvent;
import com.cynotro.rokk.datatype.event.ChatMessageEvent;
import com.cynotro.rokk.datatype.event.FriendActionEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.facetime.MaskAdapter;
import com.cynotro.rokk.homepage.facetime.MaskStore;
import com.cynotro.rokk.homepage.facetime.MatchActivity;
import com.cynotro.rokk.homepage.friend.FriendApplyHelper;
import com.cynotro.rokk.homepage.messageindex.MessageIndexItemInfo;
import com.cynotro.rokk.homepage.record.MaskManager;
import com.cynotro.rokk.rtc.RtcEventListener;
import com.cynotro.rokk.rtc.RtcManager;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.cache.preference.GuidePreference;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.AgoraVideoFrame;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Expects a serializable RoomInfo extra under ROOM_INFO_KEY whose targetUserInfo is set, otherwise
 * onCreate finishes at once; start it through launch so the extra is present.
 */
public class VideoChatActivity extends BaseActivity {

    private static final String ROOM_INFO_KEY = "room_info";
    /**
     * Length of the random-call countdown; the timer itself is given 300 ms more, so at elapsed 0
     * the remaining 30300 ms prints as "30s", and the label shows "0s" for the last second.
     */
    private static final int CHAT_DURATION_MS = 30 * 1000; // 30s
    /**
     * Size of the small picture-in-picture surface, converted from dp to pixels once when the
     * class loads.
     */
    private static final int PREVIEW_WIDTH = DensityUtil.dp2px(84);
    private static final int PREVIEW_HEIGHT = DensityUtil.dp2px(114);
    /**
     * Assigned as the transform of every pushed frame, so the texture is sent untransformed.
     */
    private static float[] IDENTITY_MATRIX = {
            1,0,0,0,
            0,1,0,0,
            0,0,1,0,
            0,0,0,1
    };
    private static float[] ZERO_MATRIX = {
            0,0,0,0,
            0,0,0,0,
            0,0,0,0,
            0,0,0,0
    };

    @BindView(R.id.chat_user_icon)
    JDCommonHeadView mUserIcon;
    @BindView(R.id.chat_user_name_text)
    TextView mUserNameText;
    @BindView(R.id.chat_user_from_text)
    TextView mUserFromText;
    @BindView(R.id.chat_round_rect_progress)
    RoundRectProgressView mRoundRectProgress;
    @BindView(R.id.chat_change_camera_btn)
    ImageView mChangeCameraBtn;
    @BindView(R.id.chat_like_btn)
    ImageView mLikeBtn;
    @BindView(R.id.chat_like_image)
    ImageView mLikeImage;
    @BindView(R.id.chat_addfriend_btn)
    TextView mAddFriendBtn;
    @BindView(R.id.chat_mask_btn)
    ImageView mMaskBtn;
    @BindView(R.id.chat_report_btn)
    ImageView mReportBtn;
    @BindView(R.id.chat_exit_btn)
    ImageView mExitBtn;
    @BindView(R.id.chat_blur_ly)
    View mBlurLy;
    @BindView(R.id.chat_tips)
    TextView mChatTipsView;
    @BindView(R.id.chat_blur_remove)
    TextView mBlurRemoveBtn;
    @BindView(R.id.content_frame_layout)
    JDGestureDetectorView mContentLayout;
    @BindView(R.id.chat_mask_list)
    DiscreteScrollView mMaskListView;
    @BindView(R.id.chat_mask_list_ly)
    View mMaskListLy;
    @BindView(R.id.surface_container)
    FrameLayout mSurfaceContainer;

    private RoomInfo roomInfo;
    /**
     * True when the room carries a chat video URL; a VideoView then plays it, surface swapping is
     * ignored and the 5-second join timeout is not armed.
     */
    private boolean hasChatVideo = false;

    private FaceTrackerManager faceEngine;
    private ChatHeartbeat messageSender;

    private ProgressTimer callTimer;
    private RtcEventListener rtcEventHandler;

    /**
     * Set when the activity object is built, then reset when the peer joins or the chat video
     * starts; used for the friend clock, the logged duration and the saved call record.
     */
    private long callStartTime = System.currentTimeMillis();
    private boolean isFriendCall = false;
    /**
     * Set once by finishChat; afterwards finishChat only logs, remote view setup is skipped and
     * pushVideoFrame no longer blurs.
     */
    private boolean readyToClose = false;
    /**
     * True while the local preview fills the screen and the remote view is the small overlay.
     */
    private boolean viewsSwapped = false;
    /**
     * The add-friend handshake completes when both peerAdded and friendAdded are true; whichever
     * side arrives second calls setChatEnded(true).
     */
    private boolean peerAdded = false;
    private boolean friendAdded = false;
    /**
     * Read by finishChat: true makes a non-friend room open MatchActivity for the next partner;
     * user hang-ups (back key, exit button, onStop) set it false first.
     */
    private boolean forceExit = false;
    /**
     * Set when the peer sends a type 124 stream message; from then on pushVideoFrame neither blurs
     * the local picture nor sends face-state messages.
     */
    private boolean peerBlurRemoved  = false;
    /**
     * Like state of both sides; once both myChoose and peerLikeMe are true, showLikeSuccess resets
     * the countdown and onFinish no longer forces an exit.
     */
    private boolean myChoose = false;
    private boolean peerLikeMe = false;
    private boolean guideShown = false;

    private SurfaceView localView;
    private SurfaceView remoteView;

    /**
     * Both layouts are swapped between localView and remoteView by swapSurfaces; they are filled
     * in the runnable posted at the end of onCreate.
     */
    private FrameLayout.LayoutParams fullScreenParams;
    private FrameLayout.LayoutParams smallViewParams;
    /**
     * Created on the first rendered frame and then reused for every later frame, with only its
     * per-frame fields overwritten.
     */
    private AgoraVideoFrame videoFrame;
    private ReportDialog reportDialog;
    private View.OnClickListener switchCameraListener;

    private Runnable timeoutTask;
    private AnimationDrawable likeAnimation;

    /**
     * Shows the elapsed time since callStartTime and reposts itself every second while
     * isFriendCall is true; finishChat removes it.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFriendCall) {
                long t = System.currentTimeMillis() - callStartTime;
                mUserFromText.setText(TimeUtils.formatDuration(t));

                BaseActivity.getUIHandler().postDelayed(this, 1000);
            }
        }
    };

    private MessageDispatcher.ChatLikeListener likeListener;
    private MessageDispatcher.FriendMsgListener friendListener;

    /**
     * Built on the first mask-button click and kept, so the list and its listeners are set up
     * once.
     */
    private MaskAdapter maskAdapter;
    private MaskInfo selectedMask;
    /**
     * The mask most recently picked in the list; a download that completes after the user has
     * moved on is dropped by comparing against it.
     */
    private MaskInfo pendingMask;
    /**
     * True while pushVideoFrame has set the blur filter, so finishChat knows to reset the filter
     * to NONE.
     */
    private boolean maskApplied = false;

    /**
     * Passes the room through the intent extra that onCreate reads and starts the page with
     * overridePendingTransition(-1, -1).
     */
    public static void launch(BaseActivity activity, RoomInfo roomInfo) {
        Intent intent = new Intent();
        intent.putExtra(ROOM_INFO_KEY, roomInfo);
        intent.setClass(activity, VideoChatActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(-1, -1);
    }

    /**
     * The order of the steps matters: callTimer must exist before bindUserInfo and setupListeners
     * use it, timeoutTask is created in setupListeners before it is posted, and hasChatVideo is
     * computed before initRtcEngine reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreenEnable(true);
        setKeepScreenOn(true);

        super.onCreate(savedInstanceState);
        // The hardware volume keys adjust the voice-call stream while this page is shown.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setContentView(R.layout.activity_videochat);
        ButterKnife.bind(this);

        roomInfo = (RoomInfo) this.getIntent().getSerializableExtra(ROOM_INFO_KEY);
        Logger.logDebug("mRoomInfo=" + roomInfo);

        // Without a room or target user there is nothing to connect to, so the page closes before
        // any engine is started.
        if (roomInfo == null || roomInfo.targetUserInfo == null) {
            Logger.logError("mRoomInfo=null");
            this.finish();
            return;
        }

        // The non-short-circuit | evaluates both sides; a friendFlag of 3 or the room's isFriend
        // flag makes this a friend call, which skips the countdown and blur logic.
        isFriendCall = roomInfo.targetUserInfo.friendFlag == 3 | roomInfo.isFriend;

        // The heartbeat is bound to the target user id and started before any like is sent through
        // it; finishChat stops it and onDestroy cancels its pending work.
        messageSender = new ChatHeartbeat();
        messageSender.setChatId(roomInfo.targetUserInfo.userID);
        messageSender.start(roomInfo.isFriend ? 1 : 0);

        faceEngine = FaceTrackerManager.getInstance();
        faceEngine.setFaceTracking(true);

        callTimer = new ProgressTimer();

        bindUserInfo();
        setupListeners();

        hasChatVideo = !TextUtils.isEmpty(roomInfo.chatVideoUrl);

        initRtcEngine();

        if (AppInfo.isSupported(this)) {
            this.loadMasks();
        }

        // Random calls start the countdown 2 seconds after creation; friend calls never start it.
        if (!isFriendCall) {
            postDelay(new Runnable() {
                @Override
                public void run() {
                    callTimer.start();
                }
            }, 2 * 1000);
        }

        // Without a chat video, the chat ends unless the peer joins, leaves or goes offline within
        // 5 seconds, since those callbacks remove this task.
        if (!hasChatVideo) {
            getUIHandler().postDelayed(timeoutTask, 5 * 1000);
        }

        // Runs after onCreate returns, when localView already exists; it replaces smallViewParams
        // with the params localView actually holds and attaches the swap listener that
        // onFirstRemoteVideoDecoded triggers through performClick.
        post(new Runnable() {
            @Override
            public void run() {
                fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                smallViewParams = (FrameLayout.LayoutParams) localView.getLayoutParams();
                localView.setOnClickListener(switchCameraListener);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early finish in onCreate, where the heartbeat was never
        // created.
        if (messageSender != null) {
            messageSender.cancelPending();
        }
        super.onDestroy();
    }

    /**
     * Back ends the chat without matching next, and the volume keys go to RtcManager.adjustVolume
     * instead of the default handler; any other key falls back to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            forceExit = false;
            finishChat();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            RtcManager.getInstance().adjustVolume(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            RtcManager.getInstance().adjustVolume(true);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onStart() {
        AnalyticsEvents.logPageView("VideoChat");
        super.onStart();
    }

    /**
     * Leaving the screen ends the call as a user hang-up, so no new match is opened; later
     * finishChat calls only log.
     */
    @Override
    protected void onStop() {
        forceExit = false;
        finishChat();
        super.onStop();
    }

    /**
     * Fills the header and sets the starting mode: friend calls hide like, add-friend and report
     * at once through setChatEnded, friend rooms start the elapsed clock immediately, and other
     * rooms enable swipe gestures and show the peer's location.
     */
    private void bindUserInfo() {
        mUserIcon.setUserInfo(roomInfo.targetUserInfo);
        mUserNameText.setText(roomInfo.targetUserInfo.nickname);

        setChatEnded(isFriendCall);

        if (roomInfo.isFriend) {
            getUIHandler().postDelayed(updateTimeRunnable, 0);
        } else {
            mContentLayout.setGestureEnable(true);
            mUserFromText.setText(roomInfo.targetUserInfo.locInfo.getLocString());
        }

        // The swipe guide is shown only until the preference is set, which showSwipeGuide does the
        // first time it runs.
        if (!GuidePreference.getHasNotifyChatNext402()) {
            getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSwipeGuide();
                }
            }, 1500);
        }
    }

    /**
     * Wires the countdown, buttons, gestures and dispatcher listeners; the two dispatcher
     * listeners registered here stay active until finishChat removes them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // 设置计时器的回调函数
        callTimer.setDuration(CHAT_DURATION_MS + 300);
        callTimer.setListener(new ProgressTimer.ProgressListener() {
            @Override
            public void onFinish() {
                // When the countdown ends without a mutual like, the chat is closed as a forced
                // exit, which opens the next match for non-friend rooms.
                if (!peerLikeMe || !myChoose) {
                    forceExit = true;

                    // 主动触发hangup事件
                    finishChat();
                }
            }

            @Override
            public void onProgress(float progress, long elapsedMillis) {
                // For example, at 12,450 ms elapsed, 30300 - 12450 = 17850 ms remain and the label
                // reads "17s".
                long remainingMillis = CHAT_DURATION_MS + 300 - elapsedMillis;

                String s = String.valueOf((remainingMillis / 1000)) + "s";
                mRoundRectProgress.updateProgress(progress, s);
            }
        });

        // Swaps the local and remote surfaces rather than the camera; it does nothing while a chat
        // video is playing.
        switchCameraListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoChat("SwitchCamera");

                if (!hasChatVideo) {
                    swapSurfaces();
                }
            }
        };

        // Sends a type 124 message asking the peer to stop blurring, then disables the button;
        // updateFaceTips treats a disabled button as "peer face not required" and hides the
        // overlay if the local face is present.
        mBlurRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoChat("removeblur");

                // 发给对方， 让对方去除模糊
                ChatStreamMessage csm = new ChatStreamMessage();
                csm.type = 124;
                csm.ignore = true;

                RtcManager.getInstance().sendMessage(csm);
                mBlurRemoveBtn.setEnabled(false);

                updateFaceTips();
            }
        });

        mReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoChat("report");

                // One dialog is created and reused; a submitted report ends the chat as a forced
                // exit.
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(VideoChatActivity.this);
                }

                reportDialog.setCancelable(false);
                reportDialog.setUserId(roomInfo.targetUserInfo.userID);
                reportDialog.setCallback(new ReportDialog.ReportCallback() {
                    @Override
                    public void onReportSubmitted() {
                        forceExit = true;
                        finishChat();
                    }
                });
                reportDialog.show();
            }
        });

        mChangeCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoChat("cameraswitch");
                // The camera switch goes through the face engine, which owns the camera.
                faceEngine.switchCamera();
            }
        });

        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoChat("like");
                // A like can be sent only once per chat; if the peer's like has already arrived,
                // the countdown is stopped at once.
                if (!myChoose) {
                    messageSender.sendLike(true);
                    myChoose = true;
                    mLikeBtn.setImageResource(R.mipmap.chat_like_pressed);

                    if (peerLikeMe) {
                        showLikeSuccess();
                    }
                }
            }
        });

        mAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoChat("addfriend");
                // The button is locked after one tap. The chat becomes a friend chat only if the
                // peer's type 1 friend message has already arrived; otherwise the friendListener
                // completes it later. The request is sent in both cases.
                mAddFriendBtn.setSelected(true);
                mAddFriendBtn.setClickable(false);

                friendAdded = true;
                if (peerAdded) {
                    setChatEnded(true);

                    AnalyticsEvents.logFriendAdd("VideoChatPage");
                    EventBus.getDefault().post(new FriendActionEvent(roomInfo.targetUserInfo, 0));
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.friend_history_add_friend_tips));
                }

                FriendApplyHelper.addFriend(roomInfo.targetUserInfo.userID, 1);
            }
        });

        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoChat("exit");
                forceExit = false;
                finishChat();
            }
        });

        // Gestures are enabled only for non-friend rooms in bindUserInfo; a touch down hides the
        // mask list and a left swipe skips to the next partner.
        mContentLayout.setOnGestureScrollListener(new JDGestureDetectorView.GestureScrollListener() {
            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onDown() {
                mMaskListLy.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSwipeDown() {

            }

            @Override
            public void onSwipeLeft() {
                if (!roomInfo.isFriend) {
                    AnalyticsEvents.logPageVideoChat("next");
                    forceExit = true;
                    finishChat();
                }
            }

            @Override
            public void onSwipeRight() {

            }
        });

        // Friend messages are handled on the UI thread. Type 1 marks the peer's request and ends
        // the countdown if the local request was also sent; type 2 ends it at once and reports the
        // new friend.
        friendListener = new MessageDispatcher.FriendMsgListener() {
            @Override
            public void onFriendMsg(final FriendMsgInfo info) {

                BaseActivity.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logDebug("info=" + String.valueOf(info));

                        if (info.type == 1) {
                            peerAdded = true;

                            if (friendAdded) {
                                setChatEnded(true);

                                AnalyticsEvents.logFriendAdd("VideoChatPage");
                                EventBus.getDefault().post(new FriendActionEvent(info.optUserInfo, 0));
                            }
                        } else if (info.type == 2) {
                            setChatEnded(true);

                            ToastUtil.showToast(ResourceUtil.getString(R.string.friens_request_added_tips));
                            AnalyticsEvents.logFriendAdd("VideoChatPage");
                            EventBus.getDefault().post(new FriendActionEvent(info.optUserInfo, 0));
                        }
                    }
                });
            }
        };

        // Only a like from the current target counts, with user ids compared case-insensitively;
        // the flag is set on the calling thread while the animation and the success check are
        // posted to the UI.
        likeListener = new MessageDispatcher.ChatLikeListener() {
            @Override
            public void onChatLike(ChatLikeInfo info) {
                Logger.logDebug("ChatLikeInfo=" + info);

                if (info.isLike == 1 && info.targetUserID.equalsIgnoreCase(roomInfo.targetUserInfo.userID)) {
                    peerLikeMe = true;

                    post(new Runnable() {
                        @Override
                        public void run() {
                            playLikeAnimation();

                            if (myChoose) {
                                showLikeSuccess();
                            }
                        }
                    });
                } else {
                    Logger.logDebug("info.targetUserID=" + info.targetUserID);
                    Logger.logDebug("mRoomInfo.targetUserInfo.userID=" + roomInfo.targetUserInfo.userID);
                }
            }
        };
        MessageDispatcher.getInstance().addListener(likeListener);
        MessageDispatcher.getInstance().addListener(friendListener);

        // Armed in onCreate only when no chat video plays; if it runs, the chat ends as a forced
        // exit.
        timeoutTask = new Runnable() {

            @Override
            public void run() {
                Logger.logDebug("time out task");
                forceExit = true;
                finishChat();
            }
        };
    }

    /**
     * Plays the like animation once and hides the image 1200 ms later.
     */
    private void playLikeAnimation() {
        mLikeImage.setImageResource(R.drawable.chat_like_animlist);
        likeAnimation = (AnimationDrawable) mLikeImage.getDrawable();
        likeAnimation.setOneShot(true);
        mLikeImage.setVisibility(View.VISIBLE);
        likeAnimation.start();

        mLikeImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                likeAnimation.stop();
                mLikeImage.setVisibility(View.GONE);
            }
        }, 1200);
    }

    /**
     * Resets the countdown and shows it as complete with its text hidden, so a mutual like stops
     * the 30-second limit.
     */
    private void showLikeSuccess() {
        callTimer.reset();
        mRoundRectProgress.showComplete();
        mRoundRectProgress.setTextVisible(false);
        ToastUtil.showToast(ResourceUtil.getString(R.string.chat_like_tips));
    }

    /**
     * Only true has an effect: it resets the countdown, shows it complete and hides the like,
     * add-friend and report buttons, with the exit button switched to the hang-up image; false
     * leaves the views as they are.
     */
    private void setChatEnded(boolean ended) {

        if (ended) {
            callTimer.reset();

            mRoundRectProgress.showComplete();
            mRoundRectProgress.setTextVisible(false);

            mAddFriendBtn.setVisibility(View.INVISIBLE);
            mLikeBtn.setVisibility(View.INVISIBLE);
            mReportBtn.setVisibility(View.INVISIBLE);
            mExitBtn.setImageResource(R.mipmap.chat_hangup);
        }
    }

    /**
     * Initialises the RTC engine with this page's event handler before createPreviewView joins the
     * channel, so channel events reach the handler, and then places the local preview as a small
     * top-right overlay.
     */
    private void initRtcEngine() {
        rtcEventHandler = new RtcEventListener() {
            @Override
            public void onConnectionChanged(final int state) {
                EventLogger.logError("AgoraErrorCode=" + state);
            }

            // The peer going offline cancels the join timeout and ends the chat as a forced exit
            // on the UI thread.
            @Override
            public void onUserOffline(final int uid, int reason) {
                Logger.logDebug("uid=" + uid);
                BaseActivity.getUIHandler().removeCallbacks(timeoutTask);

                forceExit = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishChat();
                    }
                });
            }

            // Ignored once closing has begun. The remote view is added full screen, then the swap
            // listener is clicked twice 100 ms apart, so the layout ends as it started but the
            // remote surface is re-added and the local preview stays the on-top overlay.
            @Override
            public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                Logger.logDebug("uid=" + uid);

                if (!readyToClose) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RtcManager.getInstance().setPreviewEnabled(true);
                            remoteView = RtcManager.getInstance().createRemoteView(getBaseContext(), uid);

                            mSurfaceContainer.addView(remoteView);

                            // swap the surfaces now and swap them back shortly after
                            localView.performClick();
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    localView.performClick();
                                }
                            }, 100);
                        }
                    });
                }
            }

            // Face-state messages (type 123) are used only while the local blur-remove button is
            // still enabled; after it is pressed the peer's face no longer matters.
            @Override
            public void onStreamMessage(final ChatStreamMessage csm) {
                if (123 == csm.type) {
                    if (mBlurRemoveBtn.isEnabled()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                remoteHasFace = csm.hasFace;
                                updateFaceTips();
                            }
                        });

                    }
                } else if (124 == csm.type) {
                    peerBlurRemoved = true;
                }
            }

            // Also reached after finishChat calls leave; the repeat finishChat call then only logs
            // because readyToClose is set.
            @Override
            public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                BaseActivity.getUIHandler().removeCallbacks(timeoutTask);

                forceExit = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishChat();
                    }
                });
            }

            // The peer joining restarts the call clock and cancels the join timeout.
            @Override
            public void onUserJoined(final int uid, int elapsed) {
                Logger.logDebug("uid=" + uid);

                callStartTime = System.currentTimeMillis();
                BaseActivity.getUIHandler().removeCallbacks(timeoutTask);
            }
        };

        RtcManager.getInstance().init(getBaseContext(), rtcEventHandler);

        // The preview is created first and then given smallViewParams, so it starts as the 84×114
        // dp overlay, 23 dp from the top and 18 dp from the end.
        localView = this.createPreviewView(getBaseContext());
        smallViewParams = new FrameLayout.LayoutParams(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        smallViewParams.gravity = Gravity.TOP | Gravity.END;
        smallViewParams.setMargins(0, DensityUtil.dp2px(23), DensityUtil.dp2px(18), 0);

        mSurfaceContainer.addView(localView, smallViewParams);

        // The chat video is added after the preview and fills the container, and its playback
        // replaces the live remote stream.
        if (hasChatVideo) {
            Logger.logDebug("mRoomInfo.chatVideoUrl=" + roomInfo.chatVideoUrl);
            startVideoPlayback();
        }
    }

    /**
     * Sets up the face engine for a 0.5625 (9:16) aspect, sends every rendered frame to
     * pushVideoFrame and joins the room's channel; the returned SurfaceView is drawn by the face
     * engine through its surface callback.
     */
    private SurfaceView createPreviewView(Context context) {
        faceEngine.resumeTracking();
        faceEngine.setAspectRatio(0.5625f);
        faceEngine.setRenderCallback(new FaceTrackerManager.RenderCallback() {
            @Override
            public void onFrameRendered(int texId, EGLContext eglContext, boolean hasFace) {
                // videoFrame is still null only before the first pushVideoFrame call, so this
                // registration happens on the first rendered frame, and only when the tracker is
                // not licensed.
                if (videoFrame == null && !FaceTracker.isLicensed()) {
                    faceEngine.registerFaceDetection();
                }

                pushVideoFrame(texId, eglContext, hasFace);
            }
        });

        RtcManager.getInstance().joinChannel(roomInfo.roomID);

        SurfaceView view = new SurfaceView(this);
        SurfaceHolder surfaceHolder = view.getHolder();
        surfaceHolder.addCallback(faceEngine.getSurfaceCallback());

        return view;
    }

    /**
     * Called for each rendered frame. It fills the reused frame with the frame's texture and EGL
     * context, and for non-friend calls picks the effect and reports face changes to the peer
     * before pushing the frame to the engine.
     */
    private void pushVideoFrame(int texId, EGLContext eglContext, boolean hasFace) {
        if (videoFrame == null) {
            videoFrame = new AgoraVideoFrame();
            videoFrame.format = 10;
            videoFrame.syncMode = true;
        }

        videoFrame.textureID = texId;
        videoFrame.eglContext14 = eglContext;
        videoFrame.stride = 9;
        videoFrame.height = 16;
        // Each frame is stamped 40 ms before the current time.
        videoFrame.timeStamp = System.currentTimeMillis() - 40;
        videoFrame.transform = IDENTITY_MATRIX;

        if (!isFriendCall) {
            // The picture is blurred only while no face is seen, the peer has not asked to remove
            // the blur, and the chat is not closing; otherwise the chosen mask or no filter is
            // restored.
            if (!hasFace && !peerBlurRemoved && !readyToClose) {
                faceEngine.setMask((MaskInfo)null);
                faceEngine.setFilterType(ImageFilterType.blur);
                maskApplied = true;
            } else {
                maskApplied = false;

                if (selectedMask != null) {
                    faceEngine.setMask(selectedMask);
                } else {
                    faceEngine.setFilterType(ImageFilterType.NONE);
                }
            }

            // Messages go out only when the face state changes. Both flags start true, so the
            // first frame with a face sends nothing, while the first frame without one sends
            // hasFace=false.
            if (localHasFace != hasFace) {
                if (!peerBlurRemoved) {
                    // 告诉对方是否检测到人脸
                    ChatStreamMessage csm = new ChatStreamMessage();
                    csm.type = 123;
                    csm.hasFace = hasFace;

                    RtcManager.getInstance().sendMessage(csm);
                }

                localHasFace = hasFace;
                // The tips overlay is updated through the UI handler because it touches views.
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateFaceTips();
                    }
                });
            }
        }

        RtcManager.getEngine().pushExternalVideoFrame(videoFrame);
    }

    /**
     * Both start true, so no tip shows until a change is reported.
     */
    private boolean localHasFace = true;
    private boolean remoteHasFace = true;

    /**
     * Picks the overlay from both face states. With local true and remote true, or the button
     * already pressed, it is hidden. With local false and remote true it shows the self tip. With
     * local true and remote false it shows the other tip and the remove button. With both false it
     * shows the self tip without the button.
     */
    private void updateFaceTips() {
        if ((localHasFace && (remoteHasFace || !mBlurRemoveBtn.isEnabled()))) {
            mBlurLy.setVisibility(View.INVISIBLE);
        } else if (remoteHasFace) {
            mBlurLy.setVisibility(View.VISIBLE);
            mBlurRemoveBtn.setVisibility(View.INVISIBLE);
            mChatTipsView.setText(R.string.videochat_face_tips_self);
        } else if (localHasFace) {
            mBlurLy.setVisibility(View.VISIBLE);
            mBlurRemoveBtn.setVisibility(View.VISIBLE);
            mChatTipsView.setText(R.string.videochat_face_tips_other);
        } else {
            mBlurLy.setVisibility(View.VISIBLE);
            mBlurRemoveBtn.setVisibility(View.INVISIBLE);
            mChatTipsView.setText(R.string.videochat_face_tips_self);
        }
    }

    /**
     * Plays the room's chat video full screen; the chat ends as a forced exit when playback
     * completes or fails, and the call clock starts with playback.
     */
    private void startVideoPlayback() {
        videoPlayer = new JDVideoView(getBaseContext());

        videoPlayer.setVideoURI(Uri.parse(roomInfo.chatVideoUrl));
        mSurfaceContainer.addView(videoPlayer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Logger.logDebug("onPrepared");
            }
        });

        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger.logDebug("finished");
                forceExit = true;
                finishChat();
            }
        });

        videoPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.logDebug("what=" + what + "; extra=" + extra);
                return false;
            }
        });

        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.logDebug("what=" + what + "; extra=" + extra);

                forceExit = true;
                finishChat();

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        videoPlayer.start();
        callStartTime = System.currentTimeMillis();
    }

    private VideoView videoPlayer;

    /**
     * Toggles which surface is full screen; it does nothing until the remote view exists. The
     * small surface is always set as the media overlay and brought to the front so it stays
     * visible above the full-screen one.
     */
    private void swapSurfaces() {
        if (remoteView != null) {
            if (viewsSwapped) {
                localView.setLayoutParams(smallViewParams);
                remoteView.setLayoutParams(fullScreenParams);

                // The remote view is removed before its Z order changes and added again afterwards
                // so the new order takes effect; the local view stays attached throughout.
                mSurfaceContainer.removeView(remoteView);
                remoteView.setZOrderMediaOverlay(false);
                localView.setZOrderMediaOverlay(true);
                mSurfaceContainer.addView(remoteView);
                localView.bringToFront(); // 将localView的SurfaceView提前到最前面

                viewsSwapped = false;
            } else {
                localView.setLayoutParams(fullScreenParams);
                remoteView.setLayoutParams(smallViewParams);

                mSurfaceContainer.removeView(remoteView);
                localView.setZOrderMediaOverlay(false);
                remoteView.setZOrderMediaOverlay(true);
                mSurfaceContainer.addView(remoteView);
                remoteView.bringToFront(); // 将remoteView的SurfaceView提前到最前面

                viewsSwapped = true;
            }
        }
    }

    /**
     * Ends the chat once; later calls, such as from onLeaveChannel or onStop after a button exit,
     * only log. doMatch is taken from forceExit before the teardown starts.
     */
    private void finishChat() {

        if (readyToClose) {
            Logger.logDebug("closing");
        } else {
            boolean doMatch = forceExit && !roomInfo.isFriend;

            if (maskApplied) {
                faceEngine.setFilterType(ImageFilterType.NONE);
            }

            // Set before the engines stop so that frames or RTC callbacks arriving during teardown
            // see the closing state.
            readyToClose = true;

            faceEngine.onStop();
            // Clearing the render callback stops further frames from reaching pushVideoFrame.
            faceEngine.setRenderCallback(null);

            messageSender.stop();

            // 存储聊天消息
            if (roomInfo.isFriend) {
                // Only friend rooms store a call record.
                saveChatRecord();
            }

            // The duration is logged in whole seconds: 47,860 ms gives 47.
            AnalyticsEvents.logFaceChatTime((int) (System.currentTimeMillis() - callStartTime) / 1000);

            callTimer.release();

            MessageDispatcher.getInstance().removeListener(likeListener);
            MessageDispatcher.getInstance().removeListener(friendListener);
            getUIHandler().removeCallbacks(updateTimeRunnable);

            RtcManager.getInstance().setPreviewEnabled(false);
            // Leaving may make the engine report onLeaveChannel, which is harmless here because
            // readyToClose is already set.
            RtcManager.getInstance().leave();

            final boolean matchNext = doMatch;

            // close the page on the camera thread after a short delay
            CameraManager.getInstance("").getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (matchNext) {
                        MatchActivity.startWithTransition(VideoChatActivity.this, ConfigPreference.getGenderFilter(), RandomUtil.nextIntInRange(2000, 6000), true);
                    }

                    finish();
                    overridePendingTransition(-1, -1);
                }
            }, 100);
        }
    }

    /**
     * Saves a finished call as a chat message and updates the conversation list, both through
     * EventBus events, with the call's start and end times taken from callStartTime and now.
     */
    private void saveChatRecord() {
        try {
            ChatMsgInfo chatMsg = new ChatMsgInfo();

            chatMsg.msgId = chatMsg.getLocalMsgId();
            chatMsg.callInfo = new CallInfo();
            chatMsg.callInfo.state = 1;
            chatMsg.callInfo.enterTime = callStartTime;
            chatMsg.callInfo.leaveTime = System.currentTimeMillis();

            chatMsg.type = 2;
            chatMsg.msgTag = roomInfo.targetUserInfo.userID;
            chatMsg.msgTime = System.currentTimeMillis();
            chatMsg.content = ResourceUtil.getString(R.string.chat_video);
            // Call rooms leave the message's user info null; other rooms attach the target user.
            chatMsg.userInfo = roomInfo.isCall? null : roomInfo.targetUserInfo;

            ChatMessageEvent event = new ChatMessageEvent();
            event.chatMsgInfo = chatMsg;

            EventBus.getDefault().post(event);

            MessageIndexItemInfo info = new MessageIndexItemInfo();

            info.chatId = MessageIndexItemInfo.genarateChatId(roomInfo.targetUserInfo.userID);
            info.chatTag = UserAccountManager.getInstance().getUserId();
            // The conversation preview text is the call length, leaveTime minus enterTime,
            // formatted as a duration.
            info.lastMessage = TimeUtils.formatDuration(chatMsg.callInfo.leaveTime-chatMsg.callInfo.enterTime);
            info.lastMsgTime = System.currentTimeMillis();
            info.userInfo = roomInfo.targetUserInfo;
            info.isDraft = false;

            ChatIndexMessageEvent indexMsgEvent = new ChatIndexMessageEvent();
            indexMsgEvent.msgListItemInfo = info;

            EventBus.getDefault().post(indexMsgEvent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Overlays the swipe guide image and marks it as shown in the preferences, so it appears only
     * once; a tap or a 5-second timer removes it.
     */
    private void showSwipeGuide() {
        final FrameLayout container = new FrameLayout(mContentLayout.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        ImageView guideImage = new ImageView(mContentLayout.getContext());
        guideImage.setImageResource(R.mipmap.chat_swipe_guide);

        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        int likeBtnY[] = new int[2];
        mLikeBtn.getLocationOnScreen(likeBtnY);

        int chatTipY[] = new int[2];
        mChatTipsView.getLocationOnScreen(chatTipY);

        // The guide sits halfway between the like button and the tips text on screen: for y values
        // 1600 and 800, its top margin is 1200.
        int midY = (likeBtnY[1] + chatTipY[1])/2;
        lp.setMargins(0,  midY, 0, 0);

        container.addView(guideImage, lp);
        mContentLayout.addView(container);
        GuidePreference.setHasNotifyChatNext402();

        guideShown = true;

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContentLayout.removeView(container);
                guideShown = false;
            }
        });

        getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked so that a guide already removed by a tap is not removed again.
                if (guideShown) {
                    mContentLayout.removeView(container);
                }
            }
        }, 5000);
    }

    /**
     * Uses the cached mask list when the store has one; otherwise it fetches the list and sets up
     * the button when the callback delivers it.
     */
    private void loadMasks() {
        if (MaskStore.getInstance().getMasks() != null) {
            this.setupMaskButton(MaskStore.getInstance().getMasks());
            return;
        }

        MaskManager.getInstance().fetchMaskList("30000", false, new MaskManager.MaskListCallback() {
            @Override
            public void onMasksLoaded(List<MaskInfo> masks) {
                setupMaskButton(masks);
            }
        });
    }

    /**
     * Shows the mask button, makes its clicks toggle the mask list, and after a post re-applies
     * the mask selected earlier.
     */
    private void setupMaskButton(final List<MaskInfo> maskList) {
        mMaskBtn.setVisibility(View.VISIBLE);
        mMaskBtn.setSelected(false);

        mMaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isSelected = !mMaskBtn.isSelected();

                if (isSelected) {
                    AnalyticsEvents.logPageVideoChat("mask");
                }

                mMaskBtn.setSelected(isSelected);

                if (isSelected) {
                    mMaskListLy.setVisibility(View.VISIBLE);
                } else {
                    mMaskListLy.setVisibility(View.INVISIBLE);
                }

                // Called on every click, but it builds the list only the first time.
                setupMaskList(maskList);
            }
        });

        // Restores the stored selection once the current message is done; index 0 is never
        // restored, and a positive index is read from maskList directly.
        this.postDelay(new Runnable() {
            @Override
            public void run() {
                int index = MaskStore.getInstance().getSelectedIndex();

                if (index > 0) {
                    MaskInfo maskInfo = maskList.get(index);

                    if (maskInfo != null) {
                        faceEngine.setFaceTracking(true);
                        faceEngine.setMask(maskInfo);
                        selectedMask = maskInfo;
                    }
                }
            }
        }, 0L);
    }

    /**
     * Builds the horizontal, scaling mask carousel once, scrolls it to the stored index, and
     * applies a mask whenever the centred item changes.
     */
    private void setupMaskList(final List<MaskInfo> maskList) {
        if (maskAdapter == null) {
            maskAdapter = new MaskAdapter();
            maskAdapter.setMasks(maskList);

            mMaskListView.setAdapter(maskAdapter);
            mMaskListView.setOrientation(Orientation.HORIZONTAL);

            int index = MaskStore.getInstance().getSelectedIndex();
            mMaskListView.scrollToPosition(index);
            mMaskListView.setSlideOnFling(true);
            mMaskListView.setSlideOnFlingThreshold(800);

            mMaskListView.setItemTransformer(new ScaleTransformer.Builder()
                    .setMaxScale(1.2f)
                    .setMinScale(1f)
                    .build());

            maskAdapter.setOnMaskClickListener(new MaskAdapter.OnMaskClickListener() {
                @Override
                public void onMaskClick(int position) {
                    // Tapping an item only scrolls to it; the mask is applied by the item-changed
                    // listener below.
                    mMaskListView.smoothScrollToPosition(position);
                }
            });

            // Stores the new index and records the item as pending. Entries with maskID "0" or a
            // null item clear the mask, while others are downloaded with a loading icon and
            // applied when they reach 100 percent.
            mMaskListView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                @Override
                public void onCurrentItemChanged(@Nullable final RecyclerView.ViewHolder viewHolder, int i) {
                    MaskStore.getInstance().setSelectedIndex(i);
                    final MaskInfo maskInfo = maskList.get(i);
                    Logger.logDebug("maskInfo=" + maskInfo);

                    pendingMask = maskInfo;

                    boolean hasMask = maskInfo != null && !maskInfo.maskID.equals("0");

                    if (hasMask) {
                        if (viewHolder != null) {
                            ((MaskAdapter.MaskViewHolder)viewHolder).loadingIcon.setVisibility(View.VISIBLE);
                        }

                        MaskManager.getInstance().loadMask(maskInfo, true, new MaskManager.ProgressCallback() {
                            @Override
                            public void onProgress(int percent) {
                                if (percent == 100) {
                                    if (viewHolder != null) {
                                        ((MaskAdapter.MaskViewHolder)viewHolder).loadingIcon.setVisibility(View.GONE);
                                    }

                                    // Only the latest pick is applied: if the user moves from mask
                                    // A to B while A is still downloading, A's completion finds
                                    // pendingMask equal to B and is ignored.
                                    if (pendingMask == maskInfo) {
                                        AnalyticsEvents.logChatMask(maskInfo.name);

                                        faceEngine.setMask(maskInfo);
                                        selectedMask = maskInfo;
                                    }
                                }
                            }
                        });
                    } else {
                        // Clearing selectedMask makes pushVideoFrame fall back to no filter when
                        // it is not blurring.
                        selectedMask = null;
                        faceEngine.clearMask();
                    }
                }
            });
        }
    }
}
