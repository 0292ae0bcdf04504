/*
 * Runs the discovery tab: a swipeable stack of user cards, filled first from HomepageUserCache and
 * then paged from HttpDiscoveryList for the chosen gender filter. Swipes and report submissions
 * remove cards, and when fewer than MIN_CARD_COUNT remain after either, loadUserList fetches the
 * next page. That fetch is guarded by loadingUserList and tracked per filter by sortValues and the
 * three list-ended flags. genderFilter is the shared key into those arrays, the cache and the
 * request, so changing it in the filter view resets the adapter and reloads. Video cards autoplay
 * through autoPlayRunnable only when networkType is 1, and are paused when the tab is hidden or
 * stopped, or a card is opened, swiped or reported.
 */
package com.cynotro.rokk.homepage.discovery;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.DeviceIdUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.JDGifView;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.ReportDialog;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.rokk.homepage.HomepageUserCache;
import com.cynotro.rokk.homepage.discovery.cardlayout.CardLayoutManager;
import com.cynotro.rokk.homepage.discovery.cardlayout.CardSwipeCallback;
import com.cynotro.rokk.homepage.discovery.cardlayout.CardSwipeListener;
import com.cynotro.rokk.homepage.facetime.MatchActivity;
import com.cynotro.rokk.homepage.friend.FriendApplyHelper;
import com.cynotro.rokk.protocol.account.HttpDiscoveryList;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.VideoCache;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.cache.preference.GuidePreference;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoveryFragment extends BaseFragment{
    /**
     * Refill threshold: when a swipe, a report or the tab becoming visible leaves fewer than 5
     * cards, a background load starts; e.g. swiping one card off a stack of 5 leaves 4 and calls
     * loadUserList(false).
     */
    private static final int MIN_CARD_COUNT = 5;

    //*************************************************
    //region view

    ViewGroup rootView;

    @BindView(R.id.discovery_titlebar)
    TitleBarCommon mTitleBar;

    @BindView(R.id.discovery_cardlist)
    RecyclerView mCardListView;

    /**
     * Like and dislike badges over the stack; onSwiping fades, scales and slides them with the
     * drag, and onSwiped sets their alpha back to 0.
     */
    @BindView(R.id.discovery_like)
    ImageView mLikeImage;

    @BindView(R.id.discovery_dislike)
    ImageView mDisLikeImage;

    /**
     * Overlay holding both the loading and empty layouts; showLoadingView and showEmptyView toggle
     * it together with the child they need and set its background.
     */
    @BindView(R.id.discovery_exception_ly)
    View mExceptionLy;

    @BindView(R.id.discovery_loading_ly)
    View mLoadingLy;

    @BindView(R.id.discovery_empty_ly)
    View mEmptyLy;

    @BindView(R.id.discovery_loading_anim)
    JDGifView mLoadingView;

    @BindView(R.id.discovery_empty_startchat)
    TextView mEmptyStartChatBtn;

    //endregion


    //*************************************************
    //region field

    // 性别筛选条件: 0 全部, 1 男, 2 女
    private int genderFilter = 0;

    /**
     * Created in onCreateView; setUserVisibleHint checks it for null because it can run before the
     * view exists.
     */
    private CardAdapter cardAdapter;

    /**
     * Built on first use in showFilterView and reused; onBackPressed dismisses it.
     */
    private DiscoverySexFilterView sexFilterView;

    // 列表是否已经加载完毕，没有更多的List了
    private boolean allListEnded = false;
    /**
     * Same ended flag for filters 2 and 1; nothing in this class resets these flags, so a filter
     * whose list has ended loads no more pages.
     */
    private boolean femaleListEnded = false;
    private boolean maleListEnded = false;
    /** Where the next page of each gender filter (0 all, 1 male, 2 female) starts. */
    private final int[] sortValues = new int[3];
    /**
     * True while one HttpDiscoveryList request is in flight; loadUserList returns at once while it
     * is set.
     */
    private boolean loadingUserList = false;

    // 网络类型为1时自动播放视频
    private int networkType = 0;

    /**
     * Created once and reused; each report click gives it a new user ID and callback.
     */
    private ReportDialog reportDialog;

    /**
     * Shown instead of a friend request when the signed-in user has no video card URL.
     */
    private StartRecordDialog videoCardNotifyDialog;

    //endregion


    //*************************************************
    //region function

    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // One shared instance, so pauseTopCard can cancel every pending autoplay with a single
            // removeCallbacks.
            playTopCard();
        }
    };

    /**
     * Maps a filter-view selection to the genderFilter code used by requests, the cache and
     * sortValues, and logs the choice: 1 gives 2, 2 gives 1, anything else gives 0.
     * ConfigPreference stores the raw selection, not the result, so onCreateView runs the stored
     * value back through here, which logs again.
     */
    private int mapGenderFilter(int selected) {
        int filter = 2;

        if (selected == 1) {
            AnalyticsEvents.logPageDiscovery("FilterFemale");
            filter = 2;
        } else if (selected == 2) {
            AnalyticsEvents.logPageDiscovery("FilterMale");
            filter = 1;
        } else {
            AnalyticsEvents.logPageDiscovery("FilterAll");
            filter = 0;
        }

        return filter;
    }

    /**
     * Sends a friend request for a liked card; when the result reports isFriend 1 the match screen
     * opens with this user, otherwise a tip toast is shown.
     */
    private void applyFriend(final UserInfo userInfo) {
        //申请好友
        FriendApplyHelper.sendFriendRequest(userInfo.userID, 4,
                new ResponseListener<HttpApplyFriend.ResultData>() {
                    @Override
                    public void onSuccess(HttpApplyFriend.ResultData result) {
                        if (result.isFriend == 1) {
                            DiscoveryFriendsNotifyActivity.start(getActivity(), userInfo);
                        } else {
                            ToastUtil.showToast(ResourceUtil.getString(R.string.friend_history_add_friend_tips));
                        }
                    }

                    @Override
                    public void onHttpError(int statusCode, String message) {

                    }

                    @Override
                    public void onBizError(int errorCode, String message) {

                    }
                }
        );
    }

    /**
     * Does nothing for a missing holder or view, or one already playing. A card without a video
     * URL gets its view hidden; otherwise the view is shown and given the VideoCache proxy address
     * for that URL.
     */
    private void playVideoCard(CardBinder.CardViewHolder viewHolder) {
        if (viewHolder == null || viewHolder.videoView == null || viewHolder.videoView.isPlaying()) return;

        Logger.logDebug("nickname=" + viewHolder.userInfo.nickname);
        String videoCardUrl = viewHolder.userInfo.videoCardUrl;

        if (TextUtils.isEmpty(videoCardUrl)) {
            Logger.logDebug("videoCardUrl is empty");
            viewHolder.videoView.setVisibility(View.GONE);
            return;
        }

        viewHolder.videoView.setVisibility(View.VISIBLE);

        String playUrl = VideoCache.getProxyUrl(videoCardUrl);

        //开始播放
        viewHolder.videoView.setVideoURI(Uri.parse(playUrl));

        Logger.logDebug("playUrl=" + playUrl);
    }

    /**
     * Called once from onCreateView with the cached users. It loads them into the adapter, wires
     * the swipe callback, card layout manager and touch helper to the list, and sets the click and
     * report handlers. The callback gets the adapter's own item list from getItems.
     */
    private void setupCardStack(List<UserInfo> data) {
        Logger.logDebug(Arrays.toString(data.toArray()));

        cardAdapter.setItems(data);

        CardSwipeCallback cardSwipeCallback = new CardSwipeCallback<>(cardAdapter, cardAdapter.getItems());
        cardSwipeCallback.setListener(new CardSwipeListener<UserInfo>() {
            // How far a badge sits from its resting place at the start of a drag: 170dp converted
            // to pixels.
            private final int swipeDistance = DensityUtil.dpToPx(170.0F);

            @Override
            public void onAllCardsSwiped() {
                // When the last card goes, an ended list shows the empty view; otherwise a
                // background load starts.
                Logger.logDebug("clear");

                if (isListEnded()) {
                    showEmptyView(true);
                } else {
                    loadUserList(false);
                }
            }

            @Override
            public void onSwiping(RecyclerView.ViewHolder holder, float ratio, int direction) {
                // Direction comes from its own argument, so only the magnitude is used. Example: a
                // left drag at ratio 0.5 shows the dislike badge at alpha 0.5 and scale 0.6 + 0.4
                // × 0.5 = 0.8, shifted left by half of swipeDistance (85dp). At ratio 1 it is full
                // size at its layout position.
                ratio = Math.abs(ratio);

                if (direction == ItemTouchHelper.LEFT) {
                    mLikeImage.setVisibility(View.INVISIBLE);
                    mLikeImage.setAlpha(0);

                    mDisLikeImage.setVisibility(View.VISIBLE);
                    mDisLikeImage.setAlpha(ratio);
                    mDisLikeImage.setScaleX(0.6f + 0.4f * ratio);
                    mDisLikeImage.setScaleY(0.6f + 0.4f * ratio);
                    mDisLikeImage.setTranslationX(swipeDistance * (ratio - 1));
                } else if (direction == ItemTouchHelper.RIGHT) {
                    mDisLikeImage.setVisibility(View.INVISIBLE);
                    mDisLikeImage.setAlpha(0);

                    mLikeImage.setVisibility(View.VISIBLE);
                    mLikeImage.setAlpha(ratio);
                    mLikeImage.setScaleX(0.6f + 0.4f * ratio);
                    mLikeImage.setScaleY(0.6f + 0.4f * ratio);
                    mLikeImage.setTranslationX(swipeDistance * (1 - ratio));
                } else {
                    mLikeImage.setVisibility(View.INVISIBLE);
                    mDisLikeImage.setVisibility(View.INVISIBLE);
                    mLikeImage.setAlpha(0);
                    mDisLikeImage.setAlpha(0);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, final UserInfo card, int direction) {
                Logger.logDebug("direction1=" + direction);
                // direction: 1 滑向不喜欢一侧, 4 滑向喜欢一侧
                if (direction == 1) {
                    mDisLikeImage.setAlpha(0);
                } else if (direction == 4) {
                    mLikeImage.setAlpha(0);
                }

                // Removed before the count check, so the threshold sees the stack as it is after
                // this swipe.
                cardAdapter.removeItem(card);

                if (cardAdapter.getItemCount() < MIN_CARD_COUNT) {
                    loadUserList(false);
                }

                final CardBinder.CardViewHolder cardViewHolder = (CardBinder.CardViewHolder) viewHolder;
                // The swiped card's video is stopped whatever the direction.
                pauseVideoCard(cardViewHolder);

                if (direction == 4) {
                    // A like sends a friend request only when the signed-in user already has a
                    // video card; otherwise the record prompt opens and no request is sent.
                    if (TextUtils.isEmpty(UserAccountManager.getInstance().getUserInfo().videoCardUrl)) {
                        if (videoCardNotifyDialog == null) {
                            videoCardNotifyDialog = new StartRecordDialog();
                        }
                        videoCardNotifyDialog.show(getFragmentManager(), "");
                        AnalyticsEvents.logPageDiscovery("ShowVideoCardNotify");
                    } else {
                        AnalyticsEvents.logPageDiscovery("AddFriend");
                        applyFriend(card);
                    }
                } else {
                    AnalyticsEvents.logPageDiscovery("Dislike");
                }

                // 延迟删除缓存数据
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped from the shared cache 300ms after the swipe, so a cache read in
                        // that window still returns this user.
                        HomepageUserCache.getInstance().removeUser(card);
                    }
                }, 300);

                // Autoplay of the new top card runs 100ms later, and only while cards remain and
                // the network type is 1.
                if (mCardListView.getChildCount() > 0 && networkType == 1) {
                    // 延迟自动播放顶部卡片
                    getHandler().postDelayed(autoPlayRunnable, 100);
                }
            }
        });

        // Helper, layout manager and list are linked both ways: the layout manager receives the
        // helper here, and the helper is attached to the list below.
        ItemTouchHelper touchHelper = new ItemTouchHelper(cardSwipeCallback);
        CardLayoutManager cardLayoutManager = new CardLayoutManager(mCardListView, touchHelper);
        mCardListView.setLayoutManager(cardLayoutManager);

        //将ItemTouchHelper和RecyclerView建立联系，以实现Item的拖拽或侧滑。
        touchHelper.attachToRecyclerView(mCardListView);

        cardAdapter.setCardListener(new CardBinder.CardActionListener() {
            @Override
            public void onCardClick(CardBinder.CardViewHolder viewHolder) {
                AnalyticsEvents.logPageDiscovery("PlayVideo");

                // Stops the top card and any pending autoplay before the full-screen player opens
                // with this card's video URL.
                pauseTopCard();

                String playUrl = viewHolder.userInfo.videoCardUrl;
                VideoPlayActivity.startWithPath(getActivity(), playUrl, VideoPlayActivity.PAGE_PROFILE_VIDEO);
            }

            @Override
            public void onReportClick(final CardBinder.CardViewHolder viewHolder) {
                Logger.logDebug("viewHolder.userInfo=" + viewHolder.userInfo);

                AnalyticsEvents.logPageDiscovery("Report");

                pauseVideoCard(viewHolder);

                // The play button is made visible again because this card's video has just been
                // stopped.
                viewHolder.playButton.setVisibility(View.VISIBLE);

                if (reportDialog == null) {
                    reportDialog = new ReportDialog(getActivity());
                }

                reportDialog.setUserId(viewHolder.userInfo.userID);
                reportDialog.show();

                // Set again on every report click, so submitting removes the latest reported user
                // from both the adapter and the cache, then refills below the threshold.
                reportDialog.setCallback(new ReportDialog.ReportCallback() {
                    @Override
                    public void onReportSubmitted() {
                        cardAdapter.removeItem(viewHolder.userInfo);
                        HomepageUserCache.getInstance().removeUser(viewHolder.userInfo);
                        if (cardAdapter.getItemCount() < MIN_CARD_COUNT) {
                            loadUserList(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the empty layout inside the overlay, with a transparent background and the start-match
     * button, or hides both. Hiding leaves mLoadingLy as it is.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            mExceptionLy.setVisibility(View.VISIBLE);
            mEmptyLy.setVisibility(View.VISIBLE);
            mLoadingLy.setVisibility(View.GONE);

            // The listener is set again each time the empty view is shown; it opens the match
            // screen, passing 0.
            mEmptyStartChatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logPageDiscovery("StartMatch");
                    MatchActivity.start(getActivity(), 0);
                }
            });

            mExceptionLy.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mEmptyLy.setVisibility(View.GONE);
            mExceptionLy.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on a visible view that is playing, and then stops playback fully rather than only
     * pausing.
     */
    private void pauseVideoCard(CardBinder.CardViewHolder holder) {
        if (holder == null || holder.videoView == null) return;

        Logger.logDebug("pauseVideo");

        if (holder.videoView.getVisibility() == View.VISIBLE && holder.videoView.isPlaying()) {
            holder.videoView.pause();
            holder.videoView.stopPlayback();

            Logger.logDebug("stopPlayback");
        }
    }

    /**
     * Shows the loading layout with the gif running and the discovery background, or stops the gif
     * and hides the whole overlay. A caller that then needs the empty view must call
     * showEmptyView(true) after this, as loadUserList does.
     */
    private void showLoadingView(boolean show) {
        if (show) {
            mExceptionLy.setVisibility(View.VISIBLE);
            mEmptyLy.setVisibility(View.GONE);
            mLoadingLy.setVisibility(View.VISIBLE);

            mLoadingView.setGifResource(R.raw.discovery_loading);
            mLoadingView.resume(); // 开始播放

            mExceptionLy.setBackgroundResource(R.drawable.home_discovery_empty_bg);
        } else {
            mLoadingView.pause(); // 停止播放
            mLoadingLy.setVisibility(View.GONE);
            mExceptionLy.setVisibility(View.GONE);
        }
    }

    /**
     * Requests up to 20 users for the current filter. It skips while a load runs, and
     * once the filter's list has ended, showing the empty view if no cards are left. The loading
     * view appears only when the stack is empty, whatever showLoading says.
     */
    private void loadUserList(final boolean showLoading) {
        if (loadingUserList) {
            return;
        }

        if (isListEnded()) {
            if (cardAdapter.getItemCount() <= 0) {
                showEmptyView(true);
            }

            return;
        }

        if (cardAdapter.getItemCount() <= 0) {
            //加载数据
            showLoadingView(true);
        }

        // Every callback clears the flag again.
        loadingUserList = true;
        // Filter at send time; each callback compares it with genderFilter to detect a filter
        // switch while the request was running.
        final int requestFilter = genderFilter;
        HttpDiscoveryList.DiscoveryListRequest request = new HttpDiscoveryList.DiscoveryListRequest();
        request.requestCnt = 20; // 比较多的查询数量
        request.gender = genderFilter;
        // Paging cursor of this filter; 0 for the first page of each filter.
        request.baseSortValue = sortValues[genderFilter];

        HttpDiscoveryList getDiscVideoListHttpTask = new HttpDiscoveryList();
        getDiscVideoListHttpTask.execute(request, new ResponseListener<HttpDiscoveryList.Data>() {
            @Override
            public void onSuccess(HttpDiscoveryList.Data data) {
                // The filter changed mid-flight, so the reply is dropped without touching
                // sortValues or the cache. The flag is cleared first so the guard lets the retry
                // through, and a load for the new filter starts with loading shown.
                if (requestFilter != genderFilter) {
                    loadingUserList = false;
                    loadUserList(true);
                    return;
                }

                showLoadingView(false);

                // isEnd 1 marks the current filter ended before the page is applied, so later
                // calls return early.
                if (data.isEnd == 1) {
                    markListEnded();
                }
                // The reply's sortValue becomes where this filter's next page starts.
                sortValues[genderFilter] = data.sortValue;

                if (data.userInfoList == null || data.userInfoList.isEmpty()) {
                    //没有数据，显示空页面
                    if (cardAdapter.getItemCount() <= 0) {
                        showEmptyView(true);
                    }
                } else {
                    showEmptyView(false);

                    // Taken before addItems, so autoplay is scheduled only when this page fills an
                    // empty stack.
                    boolean shouldAutoPlay = cardAdapter.getItemCount() <= 0;
                    cardAdapter.addItems(data.userInfoList);

                    if (shouldAutoPlay && getUserVisibleHint() && networkType == 1) {
                        getHandler().postDelayed(autoPlayRunnable, 500);
                    }

                    //进行缓存
                    HomepageUserCache.getInstance().addUsers(genderFilter, data.userInfoList);
                }

                loadingUserList = false;
            }

            @Override
            public void onHttpError(int statusCode, String message) {
                if (requestFilter != genderFilter) {
                    loadingUserList = false;
                    loadUserList(true);
                    return;
                }

                showLoadingView(false);

                loadingUserList = false;

                // On failure the cursor and end flag stay unchanged, so the next load asks for the
                // same page again; an empty stack shows the empty view.
                if (cardAdapter.getItemCount() <= 0) {
                    showEmptyView(true);
                }
            }

            @Override
            public void onBizError(int errorCode, String message) {
                if (requestFilter != genderFilter) {
                    loadingUserList = false;
                    loadUserList(true);
                    return;
                }

                showLoadingView(false);

                loadingUserList = false;

                if (cardAdapter.getItemCount() <= 0) {
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * The left button's selected state doubles as the record of whether the filter view is open;
     * onBackPressed and onSexSelected read and clear it.
     */
    private void initTitleBar() {
        mTitleBar.setLeftImageResource(R.mipmap.discovery_filter_btn);
        mTitleBar.setTitleResource(R.string.discovery_title);
        mTitleBar.getLeftView().setSelected(false);

        mTitleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageDiscovery("GenderFilter");

                Logger.logDebug("mTitleBar.getLeftView().isSelected()=" + mTitleBar.getLeftView().isSelected());
                mTitleBar.getLeftView().setSelected(true);

                DiscoveryFragment.this.showFilterView();
            }
        });
    }

    // 性别筛选列表是否已经加载完毕
    private boolean isListEnded() {
        // Starts true, so a genderFilter outside 0 to 2 counts as ended and loadUserList requests
        // nothing.
        boolean ret = true;

        if (genderFilter == 0) {
            ret = allListEnded;
        } else if (genderFilter == 2) {
            ret = femaleListEnded;
        } else if (genderFilter == 1) {
            ret = maleListEnded;
        }

        return ret;
    }

    // 标记性别筛选列表已经加载完毕
    private void markListEnded() {
        // A genderFilter outside 0 to 2 sets no flag.
        if (genderFilter == 0) {
            allListEnded = true;
        } else if (genderFilter == 2) {
            femaleListEnded = true;
        } else if (genderFilter == 1) {
            maleListEnded = true;
        }
    }

    /**
     * Plays the last child of the list, taken here as the top of the stack; does nothing while the
     * list has no child views.
     */
    private void playTopCard() {
        if (cardAdapter != null && mCardListView.getChildCount() > 0) {
            View topView = mCardListView.getChildAt(mCardListView.getChildCount() - 1);
            playVideoCard((CardBinder.CardViewHolder) mCardListView.getChildViewHolder(topView));
        }
    }

    private void pauseTopCard() {
        // Cancels pending autoplay first, so a scheduled play cannot restart a video after this
        // pause.
        getHandler().removeCallbacks(autoPlayRunnable);

        if (mCardListView.getChildCount() > 0) {
            View topView = mCardListView.getChildAt(mCardListView.getChildCount() - 1);
            pauseVideoCard((CardBinder.CardViewHolder) mCardListView.getChildViewHolder(topView));
        }
    }

    private void showFilterView() {
        // Built once; its top margin takes the title bar height at first open.
        if (sexFilterView == null) {
            sexFilterView = new DiscoverySexFilterView(getContext());
            sexFilterView.setFilterViewMarginTop(mTitleBar.getHeight());

            sexFilterView.setOnSexSelectedListener(new DiscoverySexFilterView.OnSexSelectedListener() {
                @Override
                public void onSexSelected(int sex) {
                    mTitleBar.getLeftView().setSelected(false);

                    int newFilter = mapGenderFilter(sex);
                    // Picking the filter already in use only clears the button's selected state.
                    if (genderFilter != newFilter) {
                        genderFilter = newFilter;

                        // Saves the raw selection, which onCreateView maps again on the next
                        // creation.
                        ConfigPreference.saveGenderDiscoveryFilter(sex);

                        // The new filter's cached users show at once; the load then appends the
                        // next page from that filter's own cursor.
                        cardAdapter.clearItems();
                        showEmptyView(false);

                        ArrayList<UserInfo> cacheUsers = HomepageUserCache.getInstance().getUsers(genderFilter);
                        cardAdapter.setItems(cacheUsers);

                        if (cacheUsers.size() > 0 && getUserVisibleHint() && networkType == 1) {
                            getHandler().postDelayed(autoPlayRunnable, 500);
                        }

                        loadUserList(true);
                    }
                }
            });
        }

        // Shown over the activity's decor view.
        sexFilterView.show((ViewGroup) getActivity().getWindow().getDecorView());
    }

    @Override
    public boolean onBackPressed() {

        // 先判断筛选View是不是在显示，如果在，就只关闭View
        if (sexFilterView != null && mTitleBar.getLeftView().isSelected()) {
            sexFilterView.dismiss();
            mTitleBar.getLeftView().setSelected(false);

            return true;
        }

        return super.onBackPressed();
    }

    //endregion


    //*************************************************
    //region life callback

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_discovery, null); // 不依附于container
        // Must run before initTitleBar and the adapter setup, which use the bound fields.
        ButterKnife.bind(this, rootView);

        initTitleBar();

        cardAdapter = new CardAdapter();
        mCardListView.setAdapter(cardAdapter);

        // Restores the saved selection as a filter code.
        genderFilter = mapGenderFilter(ConfigPreference.getGenderDiscoveryFilter());

        // 从缓存中读取优先显示
        ArrayList<UserInfo> cacheUserList = HomepageUserCache.getInstance().getUsers(genderFilter);
        Logger.logDebug("cacheUserList.size()=" + cacheUserList.size());
        setupCardStack(cacheUserList);

        // Empty cache loads with the loading view; a short cache of 1 to 4 users stays on screen
        // while more load in the background; 5 or more loads nothing here.
        if (cacheUserList.isEmpty()) {
            // 在reuqest数据之前，对界面显示做出控制，显示Loading界面
            loadUserList(true);
        } else if (cacheUserList.size() < MIN_CARD_COUNT) {
            loadUserList(false);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on every start; each autoplay decision in this class checks it.
        networkType = DeviceIdUtil.getNetworkType(getContext());

        // Counts a page view and refills only when this tab is the visible one.
        if (getUserVisibleHint()) {
            AnalyticsEvents.logPageView("DiscoveryTab");

            if (cardAdapter.getItemCount() < MIN_CARD_COUNT) {
                loadUserList(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the top video and any pending autoplay while the fragment is not started.
        pauseTopCard();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can be called before onCreateView, when no adapter or views exist yet.
        if (cardAdapter == null) return;

        // Fragment隐藏的时候不播放视频
        if (!isVisibleToUser) {
            pauseTopCard();
        } else {
            AnalyticsEvents.logPageView("DiscoveryTab");

            if (networkType == 1) {
                // Uses the network type read by the most recent onStart; the top card plays 500ms
                // after the tab becomes visible.
                getHandler().postDelayed(autoPlayRunnable, 500);
            }

            if (cardAdapter.getItemCount() < MIN_CARD_COUNT) {
                loadUserList(false);
            }

            // The guide dialog shows once; the flag is set right after showing it.
            if (!GuidePreference.getHasNotifyDiscoveryTip()) {
                new DiscoveryGuideDialog().show(getFragmentManager(), "");
                GuidePreference.setHasNotifyDiscoveryTip();
            }
        }
    }

    //endregion
}
