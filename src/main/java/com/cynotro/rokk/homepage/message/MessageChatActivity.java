/*
 * Shows a chat with one peer, whose UserInfo comes from the launching intent. Recent history loads
 * on a pool thread, and older pages of up to 30 messages load when the adapter reports the top was
 * reached. Incoming messages arrive from the dispatcher listener, which persists them, and from
 * EventBus, which does not. Outgoing messages are shown and saved at once, then sent; a failure
 * flags them for retry. On stop it saves or clears the typed draft and posts an event describing
 * the conversation's latest line.
 */
package com.cynotro.rokk.homepage.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.animation.TranslateAnimations;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageDownloadListener;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.AnimationUtil;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.KeyboardUtil;
import com.cynotro.common.util.ViewUtil;
import com.cynotro.common.view.DrawableCenterTextView;
import com.cynotro.common.view.LinearGradientImageView;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.datatype.event.ChatFinishEvent;
import com.cynotro.rokk.datatype.event.ChatIndexMessageEvent;
import com.cynotro.rokk.datatype.event.ChatMessageEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.facetime.ChatCallingActivity;
import com.cynotro.rokk.homepage.messageindex.MessageIndexItemInfo;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.preference.DraftPreference;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息聊天
 */
public class MessageChatActivity extends BaseActivity {

    /**
     * Key under which start stores the Serializable UserInfo and onCreate reads it back.
     */
    private static final String EXTRA_USER_INFO = "user_info";

    @BindView(R.id.root_ly)
    View mRootLy;
    @BindView(R.id.chat_titlebar)
    TitleBarCommon mTitleBar;
    @BindView(R.id.msg_chat_avatar_bg)
    LinearGradientImageView mChatAvatarBg;
    @BindView(R.id.chat_headview)
    JDCommonHeadView mChatLargeHeadView;
    @BindView(R.id.msg_chat_recycler)
    RecyclerView mChatRecyclerView;
    @BindView(R.id.msg_chat_send_layout)
    LinearLayout mChatSendLy;
    @BindView(R.id.msg_chat_edit)
    EditText mChatEdit;
    @BindView(R.id.msg_video_btn)
    ImageView mVideoBtn;
    @BindView(R.id.msg_chat_send_btn)
    ImageView mChatSendBtn;
    @BindView(R.id.msg_chat_video_chat_ly)
    View mChatVideoLy;
    @BindView(R.id.msg_chat_video_chat_btn)
    DrawableCenterTextView mChatVideoChatBtn;
    @BindView(R.id.msg_chat_video_close_btn)
    ImageView mChatVideoCloseBtn;

    private UserInfo userInfo;
    private ChatMessageAdapter adapter;
    private ChatMessageRepository chatDataManager;
    /**
     * Draft read when the screen opened; onStop uses it to decide whether a stored draft must be
     * cleared.
     */
    private String draftText;
    /**
     * Set once a load returns fewer than 30 messages; after that, reaching the top loads nothing
     * more.
     */
    private boolean isListEnd = false;
    /**
     * True after any send in this session, so onStop reports the latest message even when the
     * input box is empty.
     */
    private boolean hasSentMessage = false;

    public static void start(Activity activity, UserInfo userInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageChatActivity.class);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        ButterKnife.bind(this);

        userInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);

        // Without a peer there is nothing to show, so the activity closes before any view,
        // listener or repository is set up.
        if (userInfo == null) {
            finish();
        } else {
            // The repository must exist before loadHistory, and initViews creates the adapter that
            // bindListeners then attaches listeners to.
            chatDataManager = new ChatMessageRepository();

            initViews();
            bindListeners();
            loadHistory();
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Both message sources are detached so their callbacks no longer reach this activity's
        // views.
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(chatMsgListener);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread so addMessage can touch views; these messages are shown but not
     * saved here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatMessageEvent event) {
        Logger.logDebug("event=" + event);

        if (event != null){
            addMessage(event.chatMsgInfo, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("MessageChat");
    }

    @Override
    protected void onStop() {
        // Announces that this peer's chat is no longer in front, before the summary logic below
        // runs.
        EventBus.getDefault().post(new ChatFinishEvent(userInfo.userID));

        super.onStop();

        // Three outcomes: typed text or a sent message leads to a summary event; otherwise, a
        // draft that existed on entry is deleted; otherwise nothing is posted. Example: opened
        // with draft "hi", box cleared, nothing sent, so the second branch runs.
        String text = mChatEdit.getText().toString().trim();

        if ((TextUtils.isEmpty(text) == false || hasSentMessage == true)) {
            ChatIndexMessageEvent event = new ChatIndexMessageEvent();
            event.msgListItemInfo = new MessageIndexItemInfo();
            event.msgListItemInfo.chatId = MessageIndexItemInfo.genarateChatId(userInfo.userID);
            event.msgListItemInfo.chatTag = UserAccountManager.getInstance().getUserId();

            // Non-empty text wins over a sent message: it is saved as the draft and shown as the
            // last line with the draft flag.
            if (TextUtils.isEmpty(text) == false) {
                DraftPreference.saveDraft(userInfo.userID, text);
                event.msgListItemInfo.lastMessage = text;
                event.msgListItemInfo.isDraft = true;
            }
            else {
                DraftPreference.removeDraft(userInfo.userID);
                // Reached only when the box is empty and a message was sent during this visit.
                event.msgListItemInfo.lastMessage = adapter.getLatestMessage().content;
            }

            // The summary is stamped with the current time, not with the message's own time.
            event.msgListItemInfo.lastMsgTime = System.currentTimeMillis();
            event.msgListItemInfo.userInfo = userInfo;
            EventBus.getDefault().post(event);
        } else if (TextUtils.isEmpty(draftText) == false) {
            DraftPreference.removeDraft(userInfo.userID);

            ChatIndexMessageEvent event = new ChatIndexMessageEvent();
            event.msgListItemInfo = new MessageIndexItemInfo();
            event.msgListItemInfo.chatId = MessageIndexItemInfo.genarateChatId(userInfo.userID);
            event.msgListItemInfo.chatTag = UserAccountManager.getInstance().getUserId();

            if (adapter.getItemCount() > 0) {
                event.msgListItemInfo.lastMessage = adapter.getLatestMessage().content;
                event.msgListItemInfo.lastMsgTime = System.currentTimeMillis();
                event.msgListItemInfo.userInfo = userInfo;
                event.msgListItemInfo.isDraft = false;
            } else {
                // With no messages, only the empty text is set; time, user and draft flag keep
                // their defaults.
                event.msgListItemInfo.lastMessage = "";
            }

            EventBus.getDefault().post(event);
        }
    }

    private void initViews() {
        adapter = new ChatMessageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mChatRecyclerView.setLayoutManager(layoutManager);
        mChatRecyclerView.setAdapter(adapter);

        // The avatar file is fetched asynchronously and becomes the blurred background once ready;
        // progress is ignored.
        ImageLoader2.getInstance().downloadImage(userInfo.headUrl, new ImageDownloadListener() {
            @Override
            public void onFileReady(String filePath) {
                mChatAvatarBg.setImagePath(filePath);
            }

            @Override
            public void onProgressUpdate(String uri, View view, int current, int total) {

            }
        });

        mChatLargeHeadView.setUserInfo(userInfo);

        mTitleBar.setStatusBarVisible(false);

        // The send button is set here explicitly because the text watcher is only attached later,
        // in bindListeners, so restoring the draft would not enable it.
        draftText = DraftPreference.getDraft(userInfo.userID);

        if (TextUtils.isEmpty(draftText)) {
            mChatSendBtn.setEnabled(false);
        } else {
            mChatSendBtn.setEnabled(true);
            mChatEdit.setText(draftText);
        }

        // true means the video entry panel slides away, so the screen opens with it hidden.
        setVideoEntryVisible(true);
    }

    /**
     * Receives messages from the dispatcher. Ones that are null, lack a sender, or come from a
     * different user ID are logged and dropped; matches are queued through post and saved.
     */
    private MessageDispatcher.ChatMsgListener chatMsgListener = new MessageDispatcher.ChatMsgListener() {
        @Override
        public void onChatMsg(final ChatMsgInfo msgInfo) {
            if (msgInfo == null
                    || msgInfo.userInfo == null
                    || msgInfo.userInfo.userID.equals(userInfo.userID) == false) {

                Logger.logDebug("ChatMsgInfo=" + msgInfo);

                return;
            }

            post(new Runnable() {
                @Override
                public void run() {
                    addMessage(msgInfo, true);
                }
            });
        }
    };

    /**
     * Appends, scrolls to the newest row, and persists only when needSave is set, since EventBus
     * messages are not saved here.
     */
    private void addMessage(ChatMsgInfo info, boolean needSave) {
        adapter.addMessage(info);

        mChatRecyclerView.scrollToPosition(adapter.getItemCount() - 1);

        if (needSave) {
            chatDataManager.saveMessage(info);
        }
    }

    /**
     * Builds a type 1 message tagged with the peer's ID. It is shown before delivery starts and
     * saved after, so the row appears even if sending fails.
     */
    private void sendMessage(String text) {
        final ChatMsgInfo message = new ChatMsgInfo();
        message.msgId = message.getLocalMsgId();
        message.type = 1;
        message.msgTime = System.currentTimeMillis();
        message.content = text;
        message.msgTag = userInfo.userID;

        adapter.addMessage(message);

        deliver(message);

        mChatRecyclerView.scrollToPosition(adapter.getItemCount() - 1);

        chatDataManager.saveMessage(message);
    }

    /**
     * Sends the message to the peer; a failure marks it for retry, and its retry button sends it
     * again.
     */
    private void deliver(final ChatMsgInfo message) {
        // Success leaves the message untouched; both error paths set needRetry, save it, and
        // refresh its row so the retry control appears.
        chatDataManager.sendMessage(userInfo, message, new ResponseListener<BaseType>() {

            @Override
            public void onSuccess(BaseType data) {

            }

            @Override
            public void onHttpError(int errorNo, String errorMsg) {
                message.needRetry = true;
                chatDataManager.saveMessage(message);
                adapter.updateMessage(message);
            }

            @Override
            public void onBizError(int errorNo, String errorMsg) {
                if (TextUtils.isEmpty(errorMsg) == false) {
                    // Business errors also show the server's text, when there is any.
                    ToastUtil.showToast(errorMsg);
                }

                message.needRetry = true;
                chatDataManager.saveMessage(message);
                adapter.updateMessage(message);
            }
        });
    }

    /**
     * true slides the video panel out to the bottom and false slides it in, each over 300 ms.
     */
    private void setVideoEntryVisible(boolean isMessage) {
        Logger.logDebug("isMessage=" + isMessage);
        if (isMessage) {
            TranslateAnimations.slideOutToBottom(mChatVideoLy, 300L);
        } else {
            TranslateAnimations.slideInFromBottom(mChatVideoLy, 300L);
        }
    }

    private void bindListeners() {
        MessageDispatcher.getInstance().addListener(chatMsgListener);

        adapter.setRetryListener(new ChatMessageAdapter.RetryListener() {
            @Override
            public void onRetry(ChatMsgInfo message) {
                // The flag is cleared and saved before resending, so the row shows pending; a new
                // failure sets it again through deliver.
                message.needRetry = false;
                chatDataManager.saveMessage(message);
                adapter.updateMessage(message);
                deliver(message);
            }
        });

        mTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRootLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(getBaseContext(), mChatEdit);
            }
        });

        // Returns false so the list still receives the touch and scrolls normally.
        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hideKeyboard(getBaseContext(), mChatEdit);
                return false;
            }
        });

        mChatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action passes the text untrimmed, whereas the send button
                // trims it.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = mChatEdit.getText().toString();

                    if (TextUtils.isEmpty(text.trim()) == false) {
                        hasSentMessage = true;
                        sendMessage(text);
                        mChatEdit.setText("");
                    }
                }

                // Returns true for every editor action, so none falls through to default handling.
                return true;
            }
        });

        mChatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the text has a non-whitespace character, for
                // example "  a " but not "   ".
                String text = String.valueOf(s.toString().trim());
                if (TextUtils.isEmpty(text) == false) {
                    mChatSendBtn.setEnabled(true);
                } else {
                    mChatSendBtn.setEnabled(false);
                }
            }
        });

        KeyboardUtil.setKeyboardListener(this, new KeyboardUtil.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                // When the keyboard shows, the background slides up, the head shrinks to 0.4 and
                // rises 72 dp, and the list loses its bottom margin. When the keyboard hides, this
                // reverses with a 120 dp margin.
                final int fromTransY = DensityUtil.dp2px(72f);

                if (visible) {
                    TranslateAnimations.slideOutToTop(mChatAvatarBg, 250L);

                    AnimationUtil.animateScaleTranslate(mChatLargeHeadView, 1, 0.4f, 0, -fromTransY);
                    ViewUtil.setBottomMargin(mChatRecyclerView, 0);
                } else {
                    TranslateAnimations.slideInFromTop(mChatAvatarBg, 250L);

                    AnimationUtil.animateScaleTranslate(mChatLargeHeadView, 0.4f, 1, -fromTransY, 0);
                    ViewUtil.setBottomMargin(mChatRecyclerView, DensityUtil.dp2px(120f));
                }

                // Keeps the newest message in view after the layout change.
                mChatRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

        mChatSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mChatEdit.getText().toString();

                if (TextUtils.isEmpty(text.trim()) == false) {
                    hasSentMessage = true;
                    sendMessage(text.trim());
                    mChatEdit.setText("");
                } else {
                    // Whitespace-only input is cleared without sending.
                    mChatEdit.setText("");
                }
            }
        });

        // Tapping the revealed video panel logs the call and starts a call screen with this peer.
        mChatVideoLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logFriendCall("MessageChat");
                ChatCallingActivity.start(MessageChatActivity.this, userInfo);
            }
        });

        mVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoEntryVisible(false);
            }
        });

        mChatVideoCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoEntryVisible(true);
            }
        });

        // Loads up to 30 messages keyed by the adapter's getLastMsgTime, synchronously on the
        // callback's thread. Example: 30 rows keeps paging open, 12 rows are appended and end
        // paging, and null ends paging with nothing appended.
        adapter.setListener(new ChatMessageAdapter.TopReachedListener() {
            @Override
            public void onReachedTop() {
                if (isListEnd) {
                    Logger.logDebug("mIsEnd=" + isListEnd);

                    return;
                }

                final List<ChatMsgInfo> messageList = chatDataManager.loadMessages(userInfo.userID, adapter.getLastMsgTime(), 30);

                if (messageList == null || messageList.size() < 30) {
                    Logger.logDebug("list is loaded over : " + (messageList != null ? messageList.size() : 0));

                    isListEnd = true;
                }

                if (messageList != null && messageList.size() > 0) {
                    // Only the append is deferred through post; the query itself has already run.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.appendMessages(messageList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries on a pool thread and applies the result through the UI handler. A null result shows
     * nothing and leaves paging open; fewer than 30 rows ends paging.
     */
    private void loadHistory() {
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<ChatMsgInfo> recentMsgList = chatDataManager.loadRecentMessages(userInfo.userID);

                if (recentMsgList == null) {
                    return;
                }

                if (recentMsgList.size() < 30) {
                    Logger.logDebug("list is loaded over : " + recentMsgList.size());

                    isListEnd = true;
                }

                BaseActivity.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setMessages(recentMsgList);

                        // Above 6 messages the list stacks from the bottom, so a short history
                        // stays at the top.
                        if (recentMsgList.size() > 6) {
                            ((LinearLayoutManager) mChatRecyclerView.getLayoutManager()).setStackFromEnd(true);
                        }

                        mChatRecyclerView.scrollToPosition(recentMsgList.size() - 1);
                    }
                });
            }
        });
    }

}
