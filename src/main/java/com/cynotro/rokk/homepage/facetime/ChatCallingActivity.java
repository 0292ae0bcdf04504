/*
 * Shows the outgoing friend-call screen. On creation it reads the callee's UserInfo from the
 * intent, draws their profile with a spinning ring, sends a CallFriend request and arms a
 * 15-second timeout. The call ends in one of three ways: a MessageDispatcher accept listener
 * either launches VideoChatActivity or shows a failure; the CallFriend error callbacks report a
 * failed request; or a hang-up, back press or timeout sends a decline through
 * HandleFriendChatRequest. Each of these ends in finish(), and onStop then tears down the timer,
 * listener and animation. The callHandled flag, written by all these callbacks, decides in onStop
 * whether a missed-call message is sent and shown.
 */
package com.cynotro.rokk.homepage.facetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.animation.RotationAnimations;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.SharedState;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.CallInfo;
import com.cynotro.rokk.datatype.ChatAcceptInfo;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.datatype.event.ChatIndexMessageEvent;
import com.cynotro.rokk.datatype.event.ChatMessageEvent;
import com.cynotro.rokk.datatype.event.FriendActionEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.messageindex.MessageIndexItemInfo;
import com.cynotro.rokk.profilepage.view.ConstellationView;
import com.cynotro.rokk.protocol.message.HttpSendUserMessage;
import com.cynotro.rokk.protocol.videochat.CallFriend;
import com.cynotro.rokk.protocol.videochat.HandleFriendChatRequest;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.videochat.VideoChatActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ChatCallingActivity extends BaseActivity {

    private static final String EXTRA_USER_INFO = "user_info";
    /**
     * Read in onStop, where false means a missed-call record is sent. It is set true only when the
     * callee accepts or when the CallFriend request fails. Hang-up, back press, rejection and most
     * decline callbacks reset it to false.
     */
    private boolean callHandled = false;
    /**
     * Posted on the UI handler for 15 s in onCreate and removed in onStop, so it fires only while
     * the screen has not yet stopped.
     */
    private Runnable timeUpTask;
    /**
     * Kept in a field so onStop can unregister the same instance from the singleton
     * MessageDispatcher.
     */
    private MessageDispatcher.ChatAcceptListener callListener;

    @BindView(R.id.chat_call_waitting_tips)
    TextView mWaittingTips;

    @BindView(R.id.chat_call_circle)
    ImageView mCircleImage;

    @BindView(R.id.chat_call_constenll)
    ConstellationView mConstellView;

    @BindView(R.id.chat_call_headview_image)
    JDCommonHeadView mHeadviewImage;

    @BindView(R.id.chat_call_nickname)
    TextView mNickname;

    @BindView(R.id.chat_call_sex_text)
    ImageView mSexView;

    @BindView(R.id.chat_call_address_text)
    TextView mAddressText;

    @BindView(R.id.chat_call_hangup_btn)
    ImageView mHangupBtn;


    private UserInfo userInfo;

    /**
     * Passes the callee as a serializable extra, which onCreate reads back. It uses the bottom-in
     * enter animation, mirrored by the bottom-out exit in finish().
     */
    public static void start(Activity activity, UserInfo userInfo){
        Intent intent = new Intent(activity, ChatCallingActivity.class);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_between_interface_bottom_in, -1);
    }

    private void bindListeners(){
        mHangupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logFriendCallCancel("HangUp");
                // Sends the decline before finishing. callHandled is false here, so onStop then
                // records a missed call.
                cancelCall(userInfo.userID, true);
                callHandled = false;
                finish();
            }
        });
        callListener = new MessageDispatcher.ChatAcceptListener() {
            @Override
            public void onChatAccept(ChatAcceptInfo info) {
                Logger.logDebug("ChatCallingActivity ChatAcceptInfo=" + info);
                // Events for other users' calls are ignored, so only a reply from this callee ends
                // the screen.
                if(info.targetUserID.equals(userInfo.userID)){
                    //if accepted then start video chat else show failure and close
                    if (info.roomInfo!=null && info.isAccept == 1) {
                        info.roomInfo.isFriend = true;
                        info.roomInfo.isCall = true;
                        VideoChatActivity.launch(ChatCallingActivity.this, info.roomInfo);
                        // Set before finish so onStop skips the missed-call record.
                        callHandled = true;
                        // finish is posted with zero delay, so it runs on a later pass of the UI
                        // loop, after this callback and the launch call have returned.
                        BaseActivity.getUIHandler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },0
                        );
                    } else{
                        AnalyticsEvents.logFriendCallCancel("Cancelled");
                        ToastUtil.showToast(R.string.chat_call_failed, BaseActivity.getUIHandler());
                        callHandled = false;
                        // The 1500 ms delay keeps the failure toast up on this screen before it
                        // closes. callHandled is false, so onStop then sends a missed-call record.
                        BaseActivity.getUIHandler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },1500
                        );
                    }
                }
            }
        };
        MessageDispatcher.getInstance().addListener(callListener);
    }

    /**
     * Only failures are handled here. A successful request leaves the screen waiting for
     * callListener or the timeout.
     */
    private void requestCall(String userId){
        // Holds the callee id for the length of the call; onStop clears it.
        SharedState.sharedValue = userId;
        CallFriend.CallFriendRequest params = new CallFriend.CallFriendRequest();
        params.targetUserId = userId;
        new CallFriend().execute(params, new ResponseListener<BaseType>() {
            @Override
            public void onBizError(int i, String s) {
                Logger.logDebug("msg=" + s);
                // Error code 5 shows the not-friend tip, sets friendFlag to 1 on this screen's
                // UserInfo and posts a FriendActionEvent with action 2 over EventBus. Code 3 shows
                // the server's message text. Any other code shows the generic failure toast.
                if(i == 5){
                    ToastUtil.showToast(R.string.chat_call_not_friend_tips);
                    userInfo.friendFlag = 1;
                    EventBus.getDefault().post(new FriendActionEvent(userInfo, 2));
                } else if(i == 3) {
                    ToastUtil.showToast(s);
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.chat_call_failed));
                }
                // A failed request counts as handled, so no missed-call record is sent; the screen
                // closes after 1.5 s.
                callHandled = true;
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }

            @Override
            public void onHttpError(int i, String s) {
                Logger.logDebug("msg=" + s);
                ToastUtil.showToast(ResourceUtil.getString(R.string.chat_call_failed));
                callHandled = true;
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }

            @Override
            public void onSuccess(BaseType baseType) {
            }
        });
    }

    /**
     * Sends a decline (isAccept 0) for userId and closes the screen whichever callback fires.
     * byUser only picks the success toast: "cancel" for a hang-up or back press, "failed" for the
     * timeout. Business errors and success reset callHandled to false, while an HTTP error leaves
     * it as it was.
     */
    private void cancelCall(String userId, final boolean byUser){
        HandleFriendChatRequest.HandleFriendChatParams params = new HandleFriendChatRequest.HandleFriendChatParams();
        params.isAccept = 0;
        params.targetUserId = userId;
        new HandleFriendChatRequest().execute(params, new ResponseListener<BaseType>() {
            @Override
            public void onBizError(int i, String s) {
                callHandled = false;
                finish();
            }

            @Override
            public void onHttpError(int i, String s) {
                finish();
            }

            @Override
            public void onSuccess(BaseType baseType) {
                if(byUser){
                    ToastUtil.showToast(ResourceUtil.getString(R.string.chat_call_cancel));
                }else{
                    ToastUtil.showToast(ResourceUtil.getString(R.string.chat_call_failed));
                }
                callHandled = false;
                finish();
            }
        });
    }

    /**
     * Expects userInfo and its locInfo to be non-null; onCreate calls it only after its null check
     * on userInfo.
     */
    private void showUserInfo(){
        RotationAnimations.startRotation(mCircleImage, true, 3200, true);
        mHeadviewImage.setUserInfo(userInfo);
        mNickname.setText(userInfo.nickname);
        mConstellView.setBirthDay(userInfo.birthday);
        if (userInfo.isFemale()) {
            mSexView.setImageResource(R.mipmap.discovery_female_ic);
        } else {
            mSexView.setImageResource(R.mipmap.discovery_male_ic);
        }
        mAddressText.setText(userInfo.locInfo.getLocString());
    }

    /**
     * Builds a local ChatMsgInfo carrying a CallInfo and sends it to the callee as JSON. It then
     * posts it as a ChatMessageEvent, and posts a ChatIndexMessageEvent that updates the
     * message-list entry for this user. Any exception is logged and swallowed, so a failure here
     * never breaks onStop.
     */
    private void saveMissedCall(){
        try {
            ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
            chatMsgInfo.callInfo = new CallInfo();
            chatMsgInfo.callInfo.state = 2;
            chatMsgInfo.msgId = chatMsgInfo.getLocalMsgId();
            chatMsgInfo.type = 2;
            chatMsgInfo.msgTag = userInfo.userID;
            chatMsgInfo.msgTime = System.currentTimeMillis();
            String message = ResourceUtil.getString(R.string.message_call_missed);
            chatMsgInfo.content = message;
            String content = JsonUtil.toJson(chatMsgInfo);
            // The round trip through a JSON string turns the object into the JSONObject form that
            // sendUserMessage takes.
            JSONObject object = new JSONObject(content);
            //send msg
            HttpSendUserMessage.sendUserMessage(3, userInfo.userID, object, null);
            //show msg
            ChatMessageEvent messageEvent = new ChatMessageEvent();
            messageEvent.chatMsgInfo = chatMsgInfo;
            EventBus.getDefault().post(messageEvent);
            ChatIndexMessageEvent indexEvent = new ChatIndexMessageEvent();
            indexEvent.msgListItemInfo = new MessageIndexItemInfo();
            indexEvent.msgListItemInfo.chatId = MessageIndexItemInfo.genarateChatId(userInfo.userID);
            // chatTag is the signed-in user's id, while chatId is derived from the callee's id.
            indexEvent.msgListItemInfo.chatTag = UserAccountManager.getInstance().getUserId();
            indexEvent.msgListItemInfo.lastMessage = ResourceUtil.getString(R.string.message_call_failed);
            indexEvent.msgListItemInfo.lastMsgTime = System.currentTimeMillis();
            indexEvent.msgListItemInfo.userInfo = userInfo;
            indexEvent.msgListItemInfo.isDraft = false;
            EventBus.getDefault().post(indexEvent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(-1, R.anim.translate_between_interface_bottom_out);
    }

    @Override
    public void onBackPressed() {
        cancelCall(userInfo.userID, true);
        callHandled = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenEnable(true);
        setContentView(R.layout.activity_chat_calling);
        ButterKnife.bind(this);
        // A missing extra closes the screen at once, and none of the listener, request or timer is
        // set up.
        userInfo = (UserInfo)getTopActivity().getIntent().getSerializableExtra(EXTRA_USER_INFO);
        if(userInfo == null){
            finish();
        }else {

            showUserInfo();

            // The listener is registered before the request is sent, so an accept event that
            // arrives quickly is not missed.
            bindListeners();

            requestCall(userInfo.userID);

            timeUpTask = new Runnable() {
                @Override
                public void run() {
                    Logger.logDebug("calling timeup");
                    AnalyticsEvents.logFriendCallCancel("TimeUp");
                    cancelCall(userInfo.userID, false);
                }
            };

            // 15 * 1000 ms = 15 s. The decline sent then uses byUser=false, so its success shows
            // the failure toast.
            getUIHandler().postDelayed(timeUpTask, 15 * 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("ChatCalling");
    }

    @Override
    protected void onStop() {
        getUIHandler().removeCallbacks(timeUpTask);
        MessageDispatcher.getInstance().removeListener(callListener);
        // The call is over: a later call from the callee rings again.
        SharedState.sharedValue = null;
        RotationAnimations.stopRotation(mCircleImage);
        super.onStop();
        finish();
        // A missed-call record is written only when no path marked the call handled.
        if(!callHandled){
            saveMissedCall();
        }
    }

}
