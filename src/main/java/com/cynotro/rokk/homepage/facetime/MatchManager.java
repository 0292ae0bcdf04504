/*
 * Drives random video-chat matching as a small state machine: idle, matching, matched and
 * connecting. The constructor registers a room listener and an accept listener with
 * MessageDispatcher, and unregisterListeners removes them again. startMatching queues the user on
 * the server. A room that arrives then moves the state to matched, is reported through
 * MatchListener, and starts a 17-second timeout. An accept reply launches VideoChatActivity, while
 * a refusal or the timeout declines and queues again. HTTP errors retry every two seconds until
 * cancelMatching stops them.
 */
package com.cynotro.rokk.homepage.facetime;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.facear.tracker.FaceTrackerManager;
import com.cynotro.rokk.account.GoldChargeDialog;
import com.cynotro.rokk.account.UserAccountState;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.backstage.MessageDispatcher.ChatAcceptListener;
import com.cynotro.rokk.backstage.MessageDispatcher.RandomRoomListener;
import com.cynotro.rokk.datatype.ChatAcceptInfo;
import com.cynotro.rokk.datatype.RoomInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.videochat.DeMatch;
import com.cynotro.rokk.protocol.videochat.EnMatch;
import com.cynotro.rokk.protocol.videochat.EnMatch.EnMatchRequest;
import com.cynotro.rokk.protocol.videochat.HandleChatRequest;
import com.cynotro.rokk.protocol.videochat.HandleChatRequest.HandleChatParams;
import com.cynotro.rokk.protocol.videochat.HandleFriendChatRequest;
import com.cynotro.rokk.protocol.videochat.HandleFriendChatRequest.HandleFriendChatParams;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.videochat.VideoChatActivity;

/**
 * Description: 管理房间的匹配
 */
public class MatchManager
{
    // 从房间获取数据
    private RoomInfo roomInfo;
    /**
     * Kept so unregisterListeners can remove the same instance from MessageDispatcher.
     */
    private RandomRoomListener roomListener;
    private ChatAcceptListener acceptListener;

    // 匹配状态
    private static final int STATE_IDLE = 0;
    /**
     * The states are compared by value in startMatching, so their numeric order matters.
     */
    private static final int STATE_MATCHING = 1;
    private static final int STATE_MATCHED = 2;
    private static final int STATE_CONNECTING = 3;
    /**
     * Changed by the listeners, the runnables and the request callbacks; BaseActivity's UI handler
     * runs the posted runnables.
     */
    private int matchState = STATE_IDLE;

    // 是否是前台界面
    private boolean visibleToUser = true;

    // 等待匹配的超时Runnable
    private Handler uiHandler;
    /**
     * Posted when a room is found and removed on accept, rejectAndReset or acceptCall, so only a
     * room left unanswered for 17 s reaches it.
     */
    private Runnable timeoutRunnable;
    /**
     * Removed in rejectAndReset and acceptCall like the timeout; when run, it accepts if the
     * screen is visible and declines otherwise.
     */
    private Runnable respondRunnable;

    // 其他的变量
    private boolean cancelled = false;
    private long matchStartTime;            // 开始匹配时的时间
    /**
     * Sent as choiceGender with each queue request; 1 or 2 also decides whether an accepted chat
     * is charged.
     */
    private int matchType = 0;

    /**
     * Also the fixed retry interval after an HTTP error; there is no backoff or retry limit.
     */
    private static final int RETRY_DELAY_MS = 2000;     // 每次匹配重试间隔2秒
    /**
     * How long a found room waits for the other side before timeoutRunnable declines it.
     */
    private static final int TIMEOUT_MS = 17000;

    private boolean inQueue = false;//是否在匹配中

    // 回调接口
    private MatchCallbacks.MatchListener callback;



    /**
     * Registers with MessageDispatcher right away, so each instance must later call
     * unregisterListeners or it stays registered.
     */
    public MatchManager( MatchCallbacks.MatchListener listener)
    {
        callback = listener;
        uiHandler = BaseActivity.getUIHandler();

        setupListeners();
    }


    /**
     * Sends the answer to a matched user as isAccept 1 or 0. The result is ignored, so a failed
     * send changes no local state.
     */
    public static void sendMatchResponse( String targetUserId, boolean accepted )
    {
        HandleChatRequest request = new HandleChatRequest();
        HandleChatParams params = new HandleChatParams();
        params.targetUserId = targetUserId;
        params.isAccept = accepted ? 1 : 0;

        request.execute( params, new ResponseListener<BaseType>() {
            @Override
            public void onBizError(int errorCode, String errorMessage) {

            }

            @Override
            public void onSuccess(BaseType result) {

            }

            @Override
            public void onHttpError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Sends the same accept or decline flag through the friend-chat request instead; its result is
     * also ignored.
     */
    public static void sendRoomResponse( String targetUserId, boolean accepted )
    {
        HandleFriendChatParams params = new HandleFriendChatParams();
        params.isAccept = accepted ? 1 : 0;
        params.targetUserId = targetUserId;

        HandleFriendChatRequest request = new HandleFriendChatRequest();
        request.execute(params, new ResponseListener<BaseType>()
        {
            @Override
            public void onBizError( int errorCode, String errorMessage )
            {
            }

            @Override
            public void onSuccess( BaseType result )
            {
            }

            @Override
            public void onHttpError( int errorCode, String errorMessage )
            {
            }
        });
    }

    /**
     * Builds both dispatcher listeners and both runnables, and registers the listeners.
     */
    public void setupListeners()
    {
        // 初始化监听器和Runnable
        roomListener = new RandomRoomListener()
        {
            @Override
            public void onRandomRoom( RoomInfo info )
            {
                // A room that arrives while not matching, such as after a cancel or while already
                // holding a room, is declined at once and never stored.
                if ( matchState != STATE_MATCHING )
                {
                    sendMatchResponse(info.targetUserInfo.userID, false);
                    return;
                }

                // Setting MATCHED first stops a second room from replacing this one, and it lets
                // the accept listener below process replies.
                matchState = STATE_MATCHED;

                Logger.logDebug("roomInfo=" + info);
                roomInfo = info;

                AnalyticsEvents.logFaceChatReceiveRoom();
                inQueue = false;
                callback.onRoomFound(roomInfo.targetUserInfo);

                // Starts the timeout only after the callback, so roomInfo is already set when the
                // timeout reads it.
                uiHandler.postDelayed(timeoutRunnable, TIMEOUT_MS );
            }
        };
        MessageDispatcher.getInstance().addListener( roomListener );

        acceptListener = new ChatAcceptListener()
        {
            @Override
            public void onChatAccept( final ChatAcceptInfo info )
            {
                Logger.logDebug("ChatAcceptInfo=" + info);

                // The three checks pass only for a reply from the user of the room currently held,
                // and only while in MATCHED.
                if ( roomInfo == null )
                {
                    // 收到聊天消息，但之前没有创建roominfo
                    Logger.logDebug("roominfo is null");
                    return;
                }

                if ( !info.targetUserID.equals( roomInfo.targetUserInfo.userID ) )
                {
                    Logger.logDebug("userid is not matched");
                    return;
                }

                if ( matchState != STATE_MATCHED )
                {
                    Logger.logDebug("mMatchState=" + matchState);
                    return;
                }

                AnalyticsEvents.logFaceChatAccept(info.isAccept == 1);

                // The reply arrived, so the timeout must not also decline and queue again.
                uiHandler.removeCallbacks(timeoutRunnable);

                // The decision runs 100 ms later, which leaves rejectAndReset time to set
                // cancelled before it is read.
                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( !cancelled || roomInfo.isFriend )
                        {
                            if ( info.isAccept == 1 )
                            {
                                // 同意此次通话
                                matchState = STATE_CONNECTING;

                                // The cast applies to the elapsed time before the division, so
                                // 12,345 ms is logged as 12 seconds.
                                long duration = System.currentTimeMillis() - matchStartTime;
                                Logger.logDebug("match wait time : " + duration);
                                AnalyticsEvents.logFaceChatWaitTime((int) duration / 1000);

                                // 筛选了性别（2: 女, 1: 男）
                                if ( matchType == 2 || matchType == 1 )
                                {
                                    // Gender-filtered matches use a free match when one is left
                                    // and otherwise deduct 5 gold; type 0 (all) is never charged.
                                    if ( UserAccountState.getInstance().hasFreeMatch() )
                                    {
                                        UserAccountState.getInstance().consumeFreeMatch();
                                    }
                                    else
                                    {
                                        UserAccountState.getInstance().deductGold( 5 );
                                    }
                                }

                                // When a camera exists, its preview restarts and the launch is
                                // posted to the camera's handler, so it runs after the preview
                                // call on that thread.
                                if ( CameraManager.hasInstance() )
                                {
                                    CameraManager.getInstance("").startPreview();
                                    CameraManager.getInstance("").getHandler().post( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            callback.onChatStarting();

                                            // Marks the room as a random match rather than a call
                                            // before it is passed to VideoChatActivity.
                                            roomInfo.isCall = false;

                                            VideoChatActivity.launch( BaseActivity.getTopActivity(), roomInfo );
                                        }
                                    } );
                                }
                                else
                                {
                                    callback.onChatStarting();

                                    roomInfo.isCall = false;

                                    VideoChatActivity.launch( BaseActivity.getTopActivity(), roomInfo );
                                }

                            }
                            else
                            {
                                // 对方拒绝此次通话
                                matchState = STATE_IDLE;

                                callback.onMatchRejected();

                                startMatching();
                            }
                        }
                    }
                }, 100 );
            }
        };
        MessageDispatcher.getInstance().addListener( acceptListener );

        timeoutRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // 超时处理
                AnalyticsEvents.logFaceChatRequest("TIMEOUT");

                // Needs roomInfo, which onRandomRoom set before posting this runnable.
                sendMatchResponse( roomInfo.targetUserInfo.userID, false );

                matchState = STATE_IDLE;

                callback.onMatchRejected();

                // Queues again automatically, so a timeout behaves the same as a refusal from the
                // other side.
                startMatching();
            }
        };

        respondRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads visibleToUser when it runs, not when it was posted, so a screen hidden in
                // between declines.
                if (visibleToUser) {
                    sendMatchResponse(roomInfo.targetUserInfo.userID, true);
                } else {
                    sendMatchResponse(roomInfo.targetUserInfo.userID, false);
                }
            }
        };
    }

    /**
     * 设置匹配的性别类型
     */
    public void setMatchType( int type )
    {
        // Affects only the next startMatching. It is also saved, which is where GenderChoosePopup
        // reads its first highlight.
        matchType = type;

        ConfigPreference.saveGenderFilter( type );
    }

    public void setVisibleToUser( boolean visible )
    {
        Logger.logDebug("mIsVisibleToUser=" + visibleToUser + "; visible=" + visible);

        visibleToUser = visible;

        // Leaving CONNECTING here allows startMatching to run again after the screen changes, for
        // example when returning from the chat.
        if ( matchState == STATE_CONNECTING )
        {
            matchState = STATE_IDLE;
        }

        // A hidden screen leaves the queue; showing it again does not queue by itself.
        if ( !visible )
        {
            cancelMatching();
        }
    }

    /**
     * 是否在匹配中
     */
    public boolean isMatching()
    {
        Logger.logDebug("mMatchState=" + matchState);
        // Returns true only while queued; a held room (MATCHED) or a starting chat returns false.
        return matchState == STATE_MATCHING;
    }

    public void startPreview()
    {
        Logger.logDebug("startPreview");

        FaceTrackerManager.getInstance().startCameraPreview();
    }

    public void stopPreview()
    {
        Logger.logDebug("stopPreview");

        FaceTrackerManager.getInstance().pauseCamera();
    }

    public void unregisterListeners()
    {
        // Removes both listeners, so any reply that arrives later is ignored.
        MessageDispatcher.getInstance().removeListener( roomListener );
        MessageDispatcher.getInstance().removeListener( acceptListener );

        // A room still held is declined, so its timeout does not queue a user who has left.
        if ( matchState == STATE_MATCHED )
        {
            rejectAndReset();
        }
    }

    public void startMatching()
    {
        // Covers MATCHING, MATCHED and CONNECTING, so a repeated call never queues twice.
        if ( matchState >= STATE_MATCHING )
        {
            Logger.logDebug("It's matching already. mMatchState=" + matchState);
            // It's matching already
            return;
        }

        matchState = STATE_MATCHING;
        // Clears the cancel from an earlier rejectAndReset so replies for the new match are acted
        // on.
        cancelled = false;

        inQueue = true;

        EnMatchRequest params = new EnMatchRequest();
        params.choiceGender = matchType;
        // Sends pay type 1 when a free match is left and 0 otherwise.
        params.payType = UserAccountState.getInstance().hasFreeMatch() ? 1 : 0;

        EnMatch request = new EnMatch();
        request.execute(params, new ResponseListener<BaseType>()
        {
            @Override
            public void onBizError( int errorCode, String errorMessage )
            {
                // On error 4 the state stays MATCHING, so the user is treated as still queued.
                if ( errorCode == 4 )
                {
                    // 错误码4时不做处理
                }
                else if ( errorCode == 5 )
                {
                    // Error 5 returns to IDLE and opens GoldChargeDialog for the current
                    // matchType; if that dialog is cancelled while MatchActivity is on top, the
                    // activity finishes.
                    matchState = STATE_IDLE;

                    GoldChargeDialog.showGoldDialog( callback.getActivity().getFragmentManager(), matchType, new GoldChargeDialog.GoldDialogListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            BaseActivity.getTopActivity().setFullScreenEnable(true);
                        }

                        @Override
                        public void onCancel()
                        {
                            Activity activity = BaseActivity.getTopActivity();
                            if ( activity instanceof MatchActivity )
                            {
                                activity.finish();
                            }
                        }
                    });
                }
                else
                {
                    // Any other error stops matching; the server's message is shown only when it
                    // is not empty.
                    matchState = STATE_IDLE;

                    if ( !TextUtils.isEmpty( errorMessage ) )
                    {
                        ToastUtil.showToast( errorMessage );
                    }
                }
            }

            @Override
            public void onSuccess( BaseType result )
            {
                Logger.logDebug("added to matching queue");

                // Set only once the server confirms the queue; the accept handler measures the
                // wait time from this moment.
                matchStartTime = System.currentTimeMillis();
            }

            @Override
            public void onHttpError( int errorCode, String errorMessage )
            {
                // Resets first so the delayed retry is not blocked. HTTP failures retry every 2 s
                // with no limit, until cancelMatching removes the retry.
                matchState = STATE_IDLE;

                uiHandler.postDelayed( retryRunnable, RETRY_DELAY_MS );
            }
        } );
    }

    /**
     * A field initialiser runs before the constructor body, so this is already set when any
     * request callback can post it.
     */
    private final Runnable retryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            startMatching();
        }
    };

    public void cancelMatching()
    {
        // A retry queued after an HTTP error is dropped as well.
        uiHandler.removeCallbacks( retryRunnable );
        if ( matchState != STATE_MATCHING )
        {
            Logger.logDebug("It's not matching now；" + " mMatchState=" + matchState);
            // It's not in queue
            return;
        }

        // The state returns to IDLE only when this request succeeds. Until then it stays MATCHING
        // and startMatching refuses to queue; on a business or HTTP error it stays that way.
        DeMatch deMatch = new DeMatch();
        deMatch.execute(null, new ResponseListener<BaseType>() {
            @Override
            public void onBizError(int errorCode, String errorMessage) {
                // Nothing to do
            }

            @Override
            public void onSuccess(BaseType result) {
                Logger.logDebug("quitted from matching queue");
                matchState = STATE_IDLE;
                inQueue = false;
            }

            @Override
            public void onHttpError(int errorCode, String errorMessage) {
                // Nothing to do
            }
        });
    }

    /**
     * Needs roomInfo from an earlier room. The runnables are removed before the decline is sent,
     * so none of them queues again or answers afterwards.
     */
    public void rejectAndReset()
    {
        matchState = STATE_IDLE;

        uiHandler.removeCallbacks( timeoutRunnable );
        uiHandler.removeCallbacks( respondRunnable );
        
        sendMatchResponse( roomInfo.targetUserInfo.userID, false );

        // Makes a pending accept reply do nothing, unless the room is a friend room.
        cancelled = true;
    }

    /**
     * Sends the acceptance but leaves the state at MATCHED, so the other side's reply still goes
     * through the accept listener to start the chat.
     */
    public void acceptCall()
    {
        uiHandler.removeCallbacks( timeoutRunnable );
        uiHandler.removeCallbacks( respondRunnable );

        sendMatchResponse( roomInfo.targetUserInfo.userID, true );
    }

}
