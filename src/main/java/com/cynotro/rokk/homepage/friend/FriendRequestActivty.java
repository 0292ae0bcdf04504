/*
 * Shows pending friend requests, message type 2, as a horizontal card list in which one card at a
 * time is current, with accept and reject buttons that act on that card. loadRequests fetches
 * pages of 20 and keeps the cursor, the end flag and the read range. Once scrolling stops, the
 * scroll listener moves currentIndex to the position the CardScaleHelper reports, pulls the next
 * page near the end and schedules video auto-play. Accepting or rejecting sends the answer,
 * removes the card locally and posts events; a successful accept also posts the FriendActionEvent
 * that FriendActivity adds to its list. Video is stopped in onPause and auto-play is scheduled
 * again in onResume.
 */
package com.cynotro.rokk.homepage.friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.DeviceIdUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.common.view.recyclerview.cardhelper.CardScaleHelper;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.ReportDialog;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.UserMsgInfo;
import com.cynotro.rokk.datatype.event.FriendActionEvent;
import com.cynotro.rokk.datatype.event.RequestMsgHandleEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.discovery.CardBinder;
import com.cynotro.rokk.protocol.friend.HttpHandleApplyFriend;
import com.cynotro.rokk.protocol.message.HttpGetUserMessage;
import com.cynotro.rokk.protocol.message.HttpReadUserMessage;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.VideoCache;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class FriendRequestActivty extends BaseActivity {

    @BindView(R.id.data_ly)
    View mDataLy;
    @BindView(R.id.empty_ly)
    View mEmptyLy;
    @BindView(R.id.friend_history_add_friend_btn)
    Button mAddFriendBtn;
    @BindView(R.id.friend_history_reject_btn)
    Button mRejectBtn;
    @BindView(R.id.friend_request_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.friend_request_title_bar)
    TitleBarCommon mTitleBar;
    @BindView(R.id.friend_request_empty_view)
    TextView mEmptyView;

    private UserMessageAdapter adapter;

    /**
     * Bounds of the messages loaded so far, passed to readUserMessage when the list is cleared.
     * loadRequests sets both.
     */
    private int readStartValue;
    private int readEndValue;

    /**
     * Snaps the list to cards and reports the current card position, which is where currentIndex
     * comes from.
     */
    private CardScaleHelper cardHelper = null;

    private boolean hasReachedEnd = false;
    /**
     * True while a page request is outstanding, so load-mores from scrolling and from the buttons
     * do not overlap. A refresh ignores it.
     */
    private boolean isLoading = false;
    private long sortCursor = 0;
    /**
     * Adapter position of the card that the buttons act on and whose video plays.
     */
    private int currentIndex = 0;
    /**
     * Network type read in onStart. Scroll-triggered auto-play runs only when it equals 1.
     */
    private int networkType = 0;

    private ReportDialog reportDialog;

    private void initListeners() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageFriendRequest("Back");
                finish();
            }
        });

        mTitleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageFriendRequest("Clear");
                showClearDialog();
            }
        });

        mAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageFriendRequest("AddFriend");
                if (currentIndex < 0 || currentIndex >= adapter.getItemCount()) {
                    Logger.logDebug("index is not valid");
                    return;
                }
                // Posted before the server call, whatever its outcome.
                EventBus.getDefault().post(new RequestMsgHandleEvent(1));
                handleRequest((UserMsgInfo)adapter.getItem(currentIndex), true);
                // The card leaves the list at once, whatever the server answers; handleRequest
                // ignores errors. When the last card on the right goes, the one before it is
                // current. Removing the last card loads the next page, or shows the empty state
                // at the end.
                adapter.removeItem(adapter.getItem(currentIndex));
                if (currentIndex > 0 && currentIndex == adapter.getItemCount()) {
                    currentIndex--;
                }
                if(adapter.getItemCount() <= 0){
                    if (hasReachedEnd) {
                        showEmptyState(true);
                    } else {
                        loadRequests(false);
                    }
                }
            }
        });
        // Same steps as the accept button with isAccept false, except that the index check wraps
        // the work instead of returning early. A successful reject posts no friend event.
        mRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageFriendRequest("Reject");
                if (currentIndex >= 0 && currentIndex < adapter.getItemCount()) {
                    EventBus.getDefault().post(new RequestMsgHandleEvent(1));
                    handleRequest((UserMsgInfo)adapter.getItem(currentIndex), false);
                    adapter.removeItem(adapter.getItem(currentIndex));
                    if (currentIndex > 0 && currentIndex == adapter.getItemCount()) {
                        currentIndex--;
                    }
                    if(adapter.getItemCount() <= 0){
                        if (hasReachedEnd) {
                            showEmptyState(true);
                        } else {
                            loadRequests(false);
                        }
                    }
                } else {
                    Logger.logDebug("index is not valid");
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 判定当前是否切换了卡片
                    Logger.logDebug("mCardScaleHelper.getCurrentItemPos()=" + cardHelper.getCurrentItemPos());
                    // Compares against the position reported after the snap. A scroll that settles
                    // on the same card changes nothing.
                    if (currentIndex != cardHelper.getCurrentItemPos()) {
                        // The test uses the card being left, before currentIndex is updated.
                        // Example: with 20 cards, leaving card 15 or lower does nothing, while
                        // leaving 16 or higher asks for the next page, which isLoading and
                        // hasReachedEnd can still skip.
                        if (currentIndex > adapter.getItemCount() - 5) { // 接近末尾时加载下一页
                            loadRequests(false);
                        }
                        currentIndex = cardHelper.getCurrentItemPos();

                        // Auto-play is scheduled 100 ms later only when cards are laid out and
                        // networkType is 1. Otherwise any pending auto-play is cancelled.
                        if (mRecyclerView.getChildCount() > 0 && networkType == 1) {
                            getUIHandler().postDelayed(autoPlayRunnable, 100);
                        } else {
                            getUIHandler().removeCallbacks(autoPlayRunnable);
                        }
                    }
                }
            }
        });

        // Card taps come through the adapter's binder listener rather than view listeners set
        // here.
        adapter.setCardListener(new CardBinder.CardActionListener() {
            @Override
            public void onCardClick(CardBinder.CardViewHolder holder) {
                AnalyticsEvents.logPageDiscovery("PlayVideo");
                // Stops the current card's inline video before opening the full player with the
                // same URL.
                pauseVideo();
                String videoCardUrl = holder.userInfo.videoCardUrl;
                VideoPlayActivity.startWithPath(FriendRequestActivty.this, videoCardUrl, VideoPlayActivity.PAGE_PROFILE_VIDEO);
            }

            @Override
            public void onReportClick(CardBinder.CardViewHolder holder) {
                AnalyticsEvents.logPageChatHistory("Report");
                // One ReportDialog is created on first use and reused; only the user id changes
                // between reports.
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(FriendRequestActivty.this);
                }
                reportDialog.setUserId(holder.userInfo.userID);
                reportDialog.show();
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FriendRequestActivty.class);
        activity.startActivity(intent);
    }

    /**
     * Sends accept (1) or reject (0) for the message id, and a null message sends nothing. Only a
     * successful accept has a visible effect afterwards: it logs the addition and posts
     * FriendActionEvent action 0, which FriendActivity turns into addUserToTop. Failures are
     * dropped, and the caller has already removed the card.
     */
    private void handleRequest(final UserMsgInfo msg, final boolean isAccept) {
        if (msg != null) {
            HttpHandleApplyFriend.HandleApplyFriendRequest request = new HttpHandleApplyFriend.HandleApplyFriendRequest();
            request.isAccept = isAccept ? 1 : 0;
            request.friendMsgID = msg.msgID;
            HttpHandleApplyFriend httpHandleApplyFriend = new HttpHandleApplyFriend();
            httpHandleApplyFriend.execute(request, new ResponseListener<BaseType>() {
                @Override
                public void onSuccess(BaseType data) {
                    if(isAccept) {
                        AnalyticsEvents.logFriendAdd("FriendRequestPage");
                        EventBus.getDefault().post(new FriendActionEvent(msg.userInfo, 0));
                    }
                }

                @Override
                public void onBizError(int errorCode, String errorMsg) {

                }

                @Override
                public void onHttpError(int errorCode, String errorMsg) {

                }
            });
        }

    }

    /**
     * Posted by the scroll listener and removed there when auto-play should not run.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            autoPlayCurrentVideo();
        }
    };

    /**
     * Walks backwards, so removing an entry does not shift the entries still to be checked.
     * Entries that are null or have no userInfo are dropped, so every kept item has a userInfo for
     * the card and nickname lookups. A null or empty list is left as it is.
     */
    private void removeInvalidItems(List<UserMsgInfo> resultList) {
        if (resultList != null && !resultList.isEmpty()) {
            for (int i = resultList.size() - 1; i >= 0; i--) {
                if (resultList.get(i) == null || resultList.get(i).userInfo == null) {
                    resultList.remove(i);
                }
            }
        }
    }

    /**
     * Switches between the data layout and the empty layout. true also hides the title bar's clear
     * button, and false shows both answer buttons again.
     */
    private void showEmptyState(boolean show){
        if(show){
            mDataLy.setVisibility(View.GONE);
            mEmptyLy.setVisibility(View.VISIBLE);
            mTitleBar.setRightVisible(View.INVISIBLE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView, -1, R.mipmap.friend_request_empty, -1, -1);
        }else{
            mDataLy.setVisibility(View.VISIBLE);
            mEmptyLy.setVisibility(View.GONE);
            mAddFriendBtn.setVisibility(View.VISIBLE);
            mRejectBtn.setVisibility(View.VISIBLE);
            mTitleBar.setRightVisible(View.VISIBLE);
        }
    }

    /**
     * The card helper gets currentIndex, 0 at this point, before it attaches, so its reported
     * position starts in step with the field.
     */
    private void initViews() {
        mTitleBar.setTitle(ResourceUtil.getString(R.string.friend_request_title));
        mTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        mTitleBar.setRightImageResource(R.mipmap.ic_delete);
        mTitleBar.setTitleTextColor(ResourceUtil.getColor(R.color.com_si1));
        showEmptyState(false);

        adapter = new UserMessageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        cardHelper = new CardScaleHelper();
        cardHelper.setCurrentItemPos(currentIndex);
        cardHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Uses the same empty layout as showEmptyState but with the error image. Unlike
     * showEmptyState, false leaves the answer buttons as they are.
     */
    private void showErrorState(boolean show){
        if(show){
            mDataLy.setVisibility(View.GONE);
            mEmptyLy.setVisibility(View.VISIBLE);
            mTitleBar.setRightVisible(View.INVISIBLE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView, -1, R.mipmap.error_404, -1, -1);
        }else{
            mDataLy.setVisibility(View.VISIBLE);
            mEmptyLy.setVisibility(View.GONE);
            mTitleBar.setRightVisible(View.VISIBLE);
        }
    }

    private void autoPlayCurrentVideo() {
        if (mRecyclerView == null || mRecyclerView.getChildCount() <= 0 || currentIndex >= adapter.getItemCount()) { // 列表是空或列表中不存在当前页
            Logger.logDebug("mCurrIndex=" + currentIndex);
            return;
        }

        View view = null;
        CardBinder.CardViewHolder holder = null;
        // Looks for the laid-out card whose nickname matches, ignoring case, the nickname of the
        // current item. The loop stops at the first match; if none matches, holder keeps the last
        // child's holder.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            view = mRecyclerView.getChildAt(i);
            holder = (CardBinder.CardViewHolder) mRecyclerView.getChildViewHolder(view);
            if (holder != null) {
                Logger.logDebug("nickname" + i + "=" + holder.userInfo.nickname);
                if (holder.userInfo.nickname.equalsIgnoreCase(((UserMsgInfo)adapter.getItem(currentIndex)).userInfo.nickname)){
                    break;
                }
            }
        }

        if (holder == null || holder.videoView.isPlaying()) { // 视频已在播放时不再处理
            return;
        }

        if (adapter.getItem(currentIndex) == null || ((UserMsgInfo)adapter.getItem(currentIndex)).userInfo == null) {
            Logger.logWarning("userinfo is null");
            return;
        }

        String videoCardUrl = ((UserMsgInfo)adapter.getItem(currentIndex)).userInfo.videoCardUrl;
        if (TextUtils.isEmpty(videoCardUrl)) {
            Logger.logDebug("videoCardUrl is empty");
            return;
        }

        // Shows the video view and gives it a URI from VideoCache's proxy for the card URL.
        holder.videoView.setVisibility(View.VISIBLE);
        String playUrl = VideoCache.getProxyUrl(videoCardUrl);
        holder.videoView.setVideoURI(Uri.parse(playUrl));
        Logger.logDebug("playUrl=" + playUrl);
    }

    private void loadRequests(final boolean refresh) {
        // A refresh always runs; a load-more runs only before the end and while no other request
        // is outstanding. Example: a refresh sends baseSortValue 0 for 20 items, and if it returns
        // sortValue 900 and isEnd 0, the next load-more sends 900.
        if (refresh || (!hasReachedEnd && !isLoading)) {
            isLoading = true;
            showEmptyState(false);
            showErrorState(false);

            HttpGetUserMessage.UserMessageRequest request = new HttpGetUserMessage.UserMessageRequest();
            request.msgType = 2;
            request.baseSortValue = refresh ? 0 : sortCursor;
            request.requestCnt = 20;
            HttpGetUserMessage httpGetUserMessage = new HttpGetUserMessage();
            httpGetUserMessage.execute(request, new ResponseListener<HttpGetUserMessage.ResultData>() {
                @Override
                public void onSuccess(HttpGetUserMessage.ResultData data) {
                    isLoading = false;
                    sortCursor = data.sortValue;
                    // The read range grows with each page: page 1's newest to the last page's oldest.
                    if (refresh) {
                        readEndValue = data.setReadEndValue;
                    }
                    readStartValue = data.setReadStartValue;
                    hasReachedEnd = data.isEnd == 1 ? true : false;

                    // Cleaning happens before the empty check, so on refresh a page holding only
                    // invalid entries shows the empty state.
                    removeInvalidItems(data.msgInfoList);

                    if (refresh) {
                        if (data.msgInfoList == null || data.msgInfoList.isEmpty()) {
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);
                            adapter.setItems(data.msgInfoList);
                            // Auto-plays the first card 100 ms after a refresh, only when the
                            // network is connected; autoPlayCurrentVideo skips if no card is laid out.
                            if(DeviceIdUtil.isNetworkConnected(getBaseContext())) {
                                getUIHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        autoPlayCurrentVideo();
                                    }
                                }, 100);
                            }
                        }
                    } else {
                        // A load-more page is appended after cleaning, even when it is empty.
                        adapter.addItems(data.msgInfoList);
                    }
                }

                @Override
                public void onBizError(int errorCode, String errorMsg) {
                    isLoading = false;
                    // The error view appears only while sortCursor is 0, as it is before any page
                    // has loaded. After that, failed requests, refreshes included, leave the list
                    // in place.
                    if (sortCursor == 0) {
                        showErrorState(true);
                    }
                }

                @Override
                public void onHttpError(int errorCode, String errorMsg) {
                    // Same handling as onBizError.
                    isLoading = false;
                    if (sortCursor == 0) {
                        showErrorState(true);
                    }
                }
            });
        }
    }

    /**
     * Looks up the current card by adapter position. Nothing happens when no card is laid out or
     * the current card has no view.
     */
    private void pauseVideo() {
        if (mRecyclerView.getChildCount() <= 0) {
            return;
        }

        View child = mRecyclerView.getLayoutManager().findViewByPosition(currentIndex);
        if (child == null) {
            Logger.logDebug("child at index is null, index=" + currentIndex);
            return;
        }

        CardBinder.CardViewHolder holder = (CardBinder.CardViewHolder) mRecyclerView.getChildViewHolder(child);
        Logger.logDebug("pauseVideo");
        // If the inline video is showing, playback is stopped and released when it is playing, and
        // the card goes back to its head image and play button.
        if (holder.videoView.getVisibility() == View.VISIBLE) {
            if (holder.videoView.isPlaying()) {
                holder.videoView.stopPlayback();
                holder.videoView.release(true);
                Logger.logDebug("stopPlayback");
            }
            holder.videoView.setVisibility(View.GONE);
            holder.headView.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation before clearing; cancel only dismisses the dialog.
     */
    private void showClearDialog() {
        AlertFragment.create(getFragmentManager())
                .setTitleRes(R.string.friend_request_clear_title)
                .setMessageRes(R.string.friend_request_clear_content)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Marks every loaded page read on the server, then clears the list
                        // locally without waiting for the result.
                        HttpReadUserMessage.readUserMessage(2, readStartValue, readEndValue);
                        EventBus.getDefault().post(new RequestMsgHandleEvent(Integer.MAX_VALUE));
                        adapter.clearItems();
                        showEmptyState(true);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .showSafely();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        ButterKnife.bind(this);
        initViews();
        initListeners();

        loadRequests(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops the current card's video.
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return, auto-play is scheduled 100 ms later when cards exist and any network is
        // connected. This is a different check from the scroll listener, which needs networkType
        // 1.
        if (mRecyclerView.getChildCount() > 0 && DeviceIdUtil.isNetworkConnected(getBaseContext())) {
            getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoPlayCurrentVideo();
                }
            }, 100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("FriendRequest");
        // Read on every start, so a network change made while away takes effect on return.
        networkType = DeviceIdUtil.getNetworkType(getBaseContext());
    }
}
