/*
 * Shows the user's recent video-chat partners as horizontally scrolling cards and lets them play
 * each partner's video card, send a friend request, report the partner, or clear the history.
 * onCreate binds the views, sets up the list and listeners, then requests one page of up to
 * PAGE_SIZE entries. The response fills chatInfoList, which the adapter, the scroll listener and
 * the play, pause and friend-button code all read. currentIndex is the one card the rest acts on;
 * it is updated when a scroll settles. Playback is started by posting playCurrentVideo on the UI
 * handler, and it is stopped by pauseVideo on scroll start and in onPause.
 */
package com.cynotro.rokk.homepage.friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.NetworkUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.SpanUtil;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.common.view.recyclerview.cardhelper.CardScaleHelper;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.ReportDialog;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.ChatInfo;
import com.cynotro.rokk.datatype.event.MatchSwitchEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.discovery.CardBinder;
import com.cynotro.rokk.homepage.discovery.StartRecordDialog;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.protocol.videochat.ClearChatHistory;
import com.cynotro.rokk.protocol.videochat.HttpListChatHistory;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.VideoCache;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryActivity extends BaseActivity {

    /**
     * Sets both the request size and the count tip: the tip appears only when a page comes back
     * with exactly this many entries, and only on the card at index PAGE_SIZE - 1.
     */
    private static final int PAGE_SIZE = 30;

    // 标题栏
    @BindView(R.id.friend_chat_history_title_bar)
    TitleBarCommon mTitleBar;

    //空白页
    @BindView(R.id.history_empty_ly)
    View mEmptyLy;

    @BindView(R.id.history_empty_view)
    TextView mEmptyView;

    @BindView(R.id.friend_history_empty_btn)
    TextView mEmptyTipsBtn;

    @BindView(R.id.friend_chat_history_picker)
    RecyclerView mRecyclerView;

    @BindView(R.id.friend_history_add_friend_btn)
    Button mAddFriendBtn;

    @BindView(R.id.friend_history_count_tips)
    TextView mCountTips;

    /**
     * Holds only the single page loaded in onCreate. Adapter positions and currentIndex index into
     * this list, so it must stay in step with the adapter's items.
     */
    private List<ChatInfo> chatInfoList = new ArrayList<>();
    private CardScaleHelper cardScaleHelper = null;
    private CallHistoryAdapter adapter;
    /**
     * Position of the settled card. It starts at 0 and is changed only by the scroll listener, and
     * only to a position inside chatInfoList. Play and pause both act on this index.
     */
    private int currentIndex = 0;
    /**
     * Read in onStart. The scroll listener starts playback only when this equals 1.
     */
    private int networkType = 0;

    /**
     * The entry whose friend state the add-friend button shows and changes. It stays null until
     * the first non-empty page arrives, and the button's click handler returns early while it is
     * null.
     */
    private ChatInfo selectedChatInfo;

    /**
     * The delete icon starts hidden. showEmptyState or showErrorState later decides whether it is
     * shown.
     */
    private void initViews() {
        mTitleBar.setTitle(ResourceUtil.getString(R.string.friend_history_title));
        mTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        mTitleBar.setRightImageResource(R.mipmap.ic_delete);
        mTitleBar.setRightVisible(View.INVISIBLE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new CallHistoryAdapter();
        mRecyclerView.setAdapter(adapter);

        // 初始化滚动助手
        cardScaleHelper = new CardScaleHelper();
        // The helper is given currentIndex (0 here) before it is attached, so its tracked position
        // and this activity's index begin in step.
        cardScaleHelper.setCurrentItemPos(currentIndex);
        cardScaleHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Opening slides in from the right with no exit animation for the caller; finish() plays the
     * matching slide-out.
     */
    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ChatHistoryActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.translate_between_interface_right_in, -1);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, R.anim.translate_between_interface_right_out);
    }

    /**
     * A single shared instance, so the scroll listener can cancel a pending play with
     * removeCallbacks. The anonymous runnables posted from onResume and onSuccess cannot be
     * cancelled this way.
     */
    private Runnable playCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            playCurrentVideo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_chat_history);
        ButterKnife.bind(this);
        initViews();
        initListeners();

        loadChatHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the current card's video whenever the activity leaves the foreground. onResume
        // restarts it.
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes playback only when cards are laid out and some network is available. The play is
        // posted 100 ms later instead of run at once.
        if (mRecyclerView.getChildCount() > 0 && NetworkUtil.isNetworkAvailable(getBaseContext())) {

            getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCurrentVideo();
                }
            }, 100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("ChatHistory");
        // Re-read on every start, so a network change while stopped takes effect after returning.
        networkType = NetworkUtil.getNetworkType(getBaseContext());
    }

    private void loadChatHistory() {
        HttpListChatHistory.ListChatHistoryRequest request = new HttpListChatHistory.ListChatHistoryRequest();
        // Always asks for the first page from sort value 0. Results are appended, and this runs
        // once per onCreate, so the list holds at most one page.
        request.baseSortValue = 0;
        request.requestCnt = PAGE_SIZE;

        new HttpListChatHistory().execute(request, new ResponseListener<HttpListChatHistory.ResultData>() {
            @Override
            public void onSuccess(HttpListChatHistory.ResultData resultData) {
                if (resultData.chatInfoList.isEmpty()) {
                    showEmptyState(true);
                } else {
                    showEmptyState(false);

                    chatInfoList.addAll(resultData.chatInfoList);
                    adapter.setItems(chatInfoList);

                    // A full page, for example 30 of 30, adds the count tip text. Fewer entries
                    // leave it unset.
                    if (chatInfoList.size() == PAGE_SIZE) {
                        showCountTips();
                    }

                    // currentIndex is 0 at this point, so the first card becomes selected and
                    // drives the button.
                    selectedChatInfo = chatInfoList.get(currentIndex);
                    updateFriendButton(selectedChatInfo.targetUserInfo.friendFlag);

                    // playCurrentVideo skips if no card is laid out yet.
                    if (NetworkUtil.isNetworkAvailable(getBaseContext())) {

                        getUIHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playCurrentVideo();
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public void onBizError(int errorCode, String errorStr) {
                // Business and HTTP failures show the same error screen. No retry is made.
                showErrorState(true);
            }

            @Override
            public void onHttpError(int errorCode, String errorStr) {
                showErrorState(true);
            }
        });
    }

    private void showCountTips() {
        // Formats the tip with PAGE_SIZE and colors each "30" substring pink. The text is
        // appended, so calling this twice would repeat the tip.
        SpannableString tips = SpanUtil.applyTextColor(ResourceUtil.getFormattedString(R.string.friend_history_count_tips, PAGE_SIZE), String.valueOf(PAGE_SIZE), Color.parseColor("#FF258E"));
        mCountTips.append(tips);
    }

    /**
     * The empty screen shows the start-match button and hides the list, add button, count tip and
     * delete icon. The false branch does not restore mCountTips; the scroll listener sets its
     * visibility instead.
     */
    private void showEmptyState(boolean isEmpty){
        if (isEmpty){
            mTitleBar.setRightVisible(View.INVISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mAddFriendBtn.setVisibility(View.GONE);
            mCountTips.setVisibility(View.GONE);
            mEmptyLy.setVisibility(View.VISIBLE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView, -1, R.mipmap.history_empty, -1, -1);
            mEmptyTipsBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setRightVisible(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAddFriendBtn.setVisibility(View.VISIBLE);
            mEmptyLy.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout as the empty screen, but with the error image and with the start-match button
     * made invisible rather than shown.
     */
    private void showErrorState(boolean isError){
        if (isError){
            mTitleBar.setRightVisible(View.INVISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mAddFriendBtn.setVisibility(View.GONE);
            mCountTips.setVisibility(View.GONE);
            mEmptyLy.setVisibility(View.VISIBLE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView, -1, R.mipmap.error_404, -1, -1);
            mEmptyTipsBtn.setVisibility(View.INVISIBLE);
        } else {
            mTitleBar.setRightVisible(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAddFriendBtn.setVisibility(View.VISIBLE);
            mEmptyLy.setVisibility(View.GONE);
        }
    }

    private void showClearDialog(){
        AlertFragment.create(getFragmentManager())
                .setTitleRes(R.string.friend_history_clear_friend_title)
                .setMessageRes(R.string.friend_history_clear_friend_content)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent using the first entry's chat ID. The adapter is then
                        // emptied and the empty screen shown without waiting for the reply.
                        // chatInfoList is left intact, so deleteChat's failure callbacks can
                        // refill the adapter from it.
                        deleteChat(chatInfoList.get(0).chatID);
                        adapter.clearItems();
                        showEmptyState(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .showSafely();
    }

    /**
     * Success needs no action because the UI was already cleared. Either failure shows a toast and
     * restores the cards from chatInfoList.
     */
    private void deleteChat(String chatId) {
        ClearChatHistory.ClearChatHistoryRequest request = new ClearChatHistory.ClearChatHistoryRequest();
        request.chatId = chatId;

        new ClearChatHistory().execute(request, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType baseType) {

            }

            @Override
            public void onBizError(int errorCode, String errorStr) {
                ToastUtil.showToast(R.string.delete_fail);
                adapter.setItems(chatInfoList);
                showEmptyState(false);
            }

            @Override
            public void onHttpError(int errorCode, String errorStr) {
                ToastUtil.showToast(R.string.delete_fail);
                adapter.setItems(chatInfoList);
                showEmptyState(false);
            }
        });
    }

    private void initListeners() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any state other than idle, including dragging and settling, counts as scrolling
                // and is handled in the else branch.
                Logger.logDebug("newState=" + newState + "; mCurrIndex=" + currentIndex);

                // When scrolling stops, read the settled card from the helper. Out-of-range
                // positions leave state unchanged and nothing new is posted; landing back on the
                // same card enables its button and plays it again. The local currentIndex shadows
                // the field, so the field is written through ChatHistoryActivity.this.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动结束
                    int currentIndex = cardScaleHelper.getCurrentItemPos();
                    Logger.logDebug("mCardScaleHelper.getCurrentItemPos()=" + currentIndex);
                    if (currentIndex >= 0 && currentIndex < chatInfoList.size()) {
                        ChatHistoryActivity.this.currentIndex = currentIndex;

                        selectedChatInfo = chatInfoList.get(currentIndex);
                        Logger.logDebug("mSelectedChatInfo=" + selectedChatInfo);
                        updateFriendButton(selectedChatInfo.targetUserInfo.friendFlag);

                        // The count tip shows only while the card at index PAGE_SIZE - 1 (the
                        // 30th) is settled. It is hidden on every other card.
                        if (ChatHistoryActivity.this.currentIndex == PAGE_SIZE - 1) {
                            mCountTips.setVisibility(View.VISIBLE);
                        } else {
                            mCountTips.setVisibility(View.INVISIBLE);
                        }


                        // This requires network type 1, not just any connection, unlike onResume
                        // and the initial load. Otherwise a play still pending from an earlier
                        // settle is cancelled.
                        if (mRecyclerView.getChildCount() > 0 && networkType == 1) {

                            BaseActivity.getUIHandler().postDelayed(playCurrentRunnable, 100);
                        } else {

                            BaseActivity.getUIHandler().removeCallbacks(playCurrentRunnable);
                        }
                    }
                } else {
                    // 开始滑动
                    mAddFriendBtn.setEnabled(false);
                    pauseVideo();
                }

            }
        });

        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageChatHistory("Back");
                finish();
            }
        });

        mTitleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageChatHistory("Clear");
                // Asks for confirmation only when there is history. With an empty list the tap is
                // logged but does nothing else.
                if (chatInfoList != null && !chatInfoList.isEmpty()){
                    showClearDialog();
                }
            }
        });

        mAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageChatHistory("AddFriend");
                if (selectedChatInfo == null){
                    return;
                }

                // A user without a video card of their own is sent to recording instead of sending
                // a request.
                if (TextUtils.isEmpty(UserAccountManager.getInstance().getUserInfo().videoCardUrl)){
                    new StartRecordDialog().show(getTopActivity().getSupportFragmentManager(), "");
                } else {
                    final ChatInfo chatInfo = selectedChatInfo;
                    // The card's flag is kept before it is set to 1, so the button at once shows
                    // the request-sent state and the HTTP-failure callback can put the old value
                    // back.
                    final int friendFlag = chatInfo.targetUserInfo.friendFlag;
                    selectedChatInfo.targetUserInfo.friendFlag = 1;
                    updateFriendButton(selectedChatInfo.targetUserInfo.friendFlag);

                    if (!selectedChatInfo.targetUserInfo.isFriend()) {
                        // The request goes out only if isFriend() is false after the flag has been
                        // set to 1.
                        FriendApplyHelper.sendFriendRequest(selectedChatInfo.targetUserInfo.userID, 2,
                                new ResponseListener<HttpApplyFriend.ResultData>() {
                                    @Override
                                    public void onSuccess(HttpApplyFriend.ResultData resultData) {

                                        // isFriend == 1 in the reply moves the button to the
                                        // friends state (3). Otherwise a toast tells the user the
                                        // request was sent.
                                        if (resultData.isFriend == 1){
                                            updateFriendButton(3);
                                        } else {
                                            ToastUtil.showToast(ResourceUtil.getString(R.string.friend_history_add_friend_tips));
                                        }

                                    }

                                    @Override
                                    public void onBizError(int errorCode, String errorStr) {

                                        // Only business error code 6 changes anything: the
                                        // selected card is marked with flag 3. Other business
                                        // errors leave the flag at 1.
                                        if (errorCode == 6) {

                                            selectedChatInfo.targetUserInfo.friendFlag = 3;
                                            updateFriendButton(3);
                                        }
                                    }

                                    @Override
                                    public void onHttpError(int errorCode, String errorStr) {
                                        // Not sent: the card's flag goes back, so its button
                                        // can be tapped again.
                                        chatInfo.targetUserInfo.friendFlag = friendFlag;
                                        // The button is redrawn from selectedChatInfo. If the user
                                        // scrolled to another card while the request was pending,
                                        // this shows that card's flag.
                                        updateFriendButton(selectedChatInfo.targetUserInfo.friendFlag);
                                    }
                                });

                        // Disables the button until the reply arrives, whatever the flag set above
                        // displays.
                        mAddFriendBtn.setEnabled(false);
                    }
                }
            }
        });

        mEmptyTipsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageChatHistory("StartMatch");
                // Asks the rest of the app, through EventBus, to switch to matching, then closes
                // this screen.
                EventBus.getDefault().post(new MatchSwitchEvent(true));
                finish();
            }
        });

        adapter.setCardListener(new CardBinder.CardActionListener() {
            @Override
            public void onCardClick(CardBinder.CardViewHolder viewHolder) {
                AnalyticsEvents.logPageDiscovery("PlayVideo");
                pauseVideo();
                // Playback in the full-screen player uses the tapped card's own URL, not the card
                // at currentIndex. The inline video is paused first.
                String url = viewHolder.userInfo.videoCardUrl;
                VideoPlayActivity.startWithPath(ChatHistoryActivity.this, url, VideoPlayActivity.PAGE_PROFILE_VIDEO);
            }

            @Override
            public void onReportClick(CardBinder.CardViewHolder viewHolder) {
                AnalyticsEvents.logPageChatHistory("Report");
                // One dialog is created lazily and reused. Each tap only changes its target user
                // before showing it.
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(ChatHistoryActivity.this);
                }

                reportDialog.setUserId(viewHolder.userInfo.userID);
                reportDialog.show();
            }
        });
    }

    private ReportDialog reportDialog;
    private void playCurrentVideo() {
        // Returns when no card is laid out, so early posts from onResume or the load callback are
        // dropped.
        if (mRecyclerView == null || mRecyclerView.getChildCount() <= 0) {
            return;
        }

        // Guards the index against the adapter's count before reading chatInfoList, so both must
        // hold the same items.
        if (currentIndex < 0 || currentIndex >= adapter.getItemCount() || chatInfoList.get(currentIndex) == null)
            return;

        RecyclerView.ViewHolder holder = null;
        View currentChild = null;
        // Finds the on-screen card by comparing its nickname, case-insensitively, with the
        // nickname of the entry at currentIndex. If no card matches, the loop ends holding the
        // last child's holder.
        for (int i=0; i<mRecyclerView.getChildCount(); i++) {
            currentChild = mRecyclerView.getChildAt(i);
            holder = mRecyclerView.getChildViewHolder(currentChild);
            Logger.logDebug("nickname" + i + "=" + ((CardBinder.CardViewHolder)holder).userInfo.nickname);

            if (((CardBinder.CardViewHolder) holder).userInfo.nickname.equalsIgnoreCase(((ChatInfo) adapter.getItem(currentIndex)).targetUserInfo.nickname)) {
                break;
            }
        }

        // Returns when the card's video is already playing, so a repeated post does not reset it.
        if (holder == null || ((CardBinder.CardViewHolder) holder).videoView.isPlaying()) {
            return;
        }

        String videoUrl = chatInfoList.get(currentIndex).targetUserInfo.videoCardUrl;
        if (TextUtils.isEmpty(videoUrl)){
            Logger.logDebug("videoCardUrl is empty");
            return;
        }

        ((CardBinder.CardViewHolder) holder).videoView.setVisibility(View.VISIBLE);
        // The URL is routed through VideoCache's proxy before being set on the video view. This
        // method sets the URI but makes no explicit start call.
        String proxyUrl = VideoCache.getProxyUrl(videoUrl);
        ((CardBinder.CardViewHolder) holder).videoView.setVideoURI(Uri.parse(proxyUrl));

        Logger.logDebug("playUrl=" + proxyUrl);
    }

    /**
     * Stops and releases the video of the card at currentIndex. It then restores the head image
     * and play button that the video covers. It does nothing when there are no children.
     */
    private void pauseVideo() {
        if (mRecyclerView.getChildCount() <= 0) {
            return;
        }

        CardBinder.CardViewHolder viewHolder;
        // Finds the card by adapter position, unlike playCurrentVideo's nickname match. A card
        // scrolled off screen gives null, and the method then returns.
        View currentChild = mRecyclerView.getLayoutManager().findViewByPosition(currentIndex);
        if (currentChild == null) {
            Logger.logDebug("child at index is null, index=" + currentIndex);
            return;
        }

        viewHolder = (CardBinder.CardViewHolder) mRecyclerView.getChildViewHolder(currentChild);

        Logger.logDebug("pauseVideo");

        if (viewHolder.videoView.getVisibility() == View.VISIBLE) {
            if (viewHolder.videoView.isPlaying()) {
                viewHolder.videoView.stopPlayback();
                viewHolder.videoView.release(true);
                Logger.logDebug("stopPlayback");
            }

            viewHolder.videoView.setVisibility(View.GONE);
            viewHolder.headView.setVisibility(View.VISIBLE);
            viewHolder.playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flags 3 and 1 both disable the button, with the friends text and the request-added text. Any
     * other value, such as 0 or 2, enables it with the add-friend text.
     */
    private void updateFriendButton(int friendFlag) {
        Logger.logDebug("friendFlag=" + friendFlag);
        if (friendFlag == 3) {
            mAddFriendBtn.setEnabled(false);
            mAddFriendBtn.setBackgroundResource(R.drawable.com_bg_round_st);
            mAddFriendBtn.setText(ResourceUtil.getString(R.string.friends));
        } else if (friendFlag == 1) {
            mAddFriendBtn.setEnabled(false);
            mAddFriendBtn.setBackgroundResource(R.drawable.com_bg_round_st);
            mAddFriendBtn.setText(R.string.friend_request_added);
        } else {
            mAddFriendBtn.setEnabled(true);
            mAddFriendBtn.setBackgroundResource(R.drawable.com_bg_round_th);
            mAddFriendBtn.setText(ResourceUtil.getString(R.string.friend_history_add_friend));
        }
    }
}
