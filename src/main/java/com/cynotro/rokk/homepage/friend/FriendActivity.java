/*
 * Shows a two-column grid of friends loaded page by page from HttpListFriend, with pull-to-refresh
 * to reload from the start and pull-up to fetch the next page. loadFriends is the only path to the
 * server: a refresh sends sort value 0 and replaces the adapter's list, while a load-more sends
 * the cursor from the last response and appends. The cursor and end flag are shared between the
 * listeners and the response callback. Friend events from the event bus change the adapter in
 * place. A self-rescheduling runnable calls refreshItems on the adapter every 60 seconds while the
 * screen lives.
 */
package com.cynotro.rokk.homepage.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.common.view.SpaceItemDecoration;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDRefreshClassicsFooter;
import com.cynotro.rokk.commonview.JDRefreshClassicsHeader;
import com.cynotro.rokk.datatype.event.FriendActionEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.contacts.ContactsActivity;
import com.cynotro.rokk.homepage.search.SearchActivity;
import com.cynotro.rokk.protocol.friend.HttpListFriend;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendActivity extends BaseActivity {

    /**
     * Set from isEnd in each successful response. While it is true, load-more requests are skipped
     * and only a refresh reaches the server.
     */
    private boolean hasReachedEnd = false;
    /**
     * Sort value from the last successful page, sent as baseSortValue on the next load-more. A
     * refresh ignores it and sends 0.
     */
    private long sortCursor = 0;

    @BindView(R.id.back_btn)
    ImageView mBackBtn;
    @BindView(R.id.friend_search)
    ImageView mSearchBtn;
    @BindView(R.id.friend_contacts)
    ImageView mContactsBtn;
    @BindView(R.id.friend_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.friend_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.friends_empty)
    TextView mEmptyView;

    private static final int SPAN_COUNT = 2;

    private FriendListAdapter adapter;

    /**
     * Calls refreshItems on the adapter and posts itself again 60000 ms later, so once a
     * successful load starts it, it repeats every minute. onDestroy removes it from the UI
     * handler, and the null check stops the chain if the adapter does not exist.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.refreshItems();
                getUIHandler().postDelayed(refreshRunnable, 60000L);
            }
        }
    };

    private void initListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageFriendList("Back");
                finish();
            }
        });

        mContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageFriendList("ContactList");
                ContactsActivity.start(getTopActivity());
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageFriendList("Search");
                SearchActivity.start(getTopActivity());
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // When the last page is already loaded, loadFriends(false) sends nothing, so the
                // footer is put into its no-more-data state here instead of being left loading.
                if (hasReachedEnd) {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }

                loadFriends(false);
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadFriends(true);
            }
        });
    }

    /**
     * Opens this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FriendActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        ButterKnife.bind(this);
        // Pairs with the unregister in onDestroy. Between the two, every FriendActionEvent reaches
        // onMessageEvent.
        EventBus.getDefault().register(this);
        initViews();
        initListeners();

        loadFriends(true);
    }

    @Override
    public void onDestroy() {
        // Drops any pending refresh tick before teardown, so the runnable does not keep
        // rescheduling itself against a destroyed screen.
        getUIHandler().removeCallbacks(refreshRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("FriendList");
    }

    /**
     * Runs on the main thread, so adapter changes happen where views may be touched. Action 0 puts
     * the user first, 1 removes the user and 2 updates the user; FriendRequestActivty posts action
     * 0 after a request is accepted. Any other action value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriendActionEvent event) {
        Logger.logDebug("event=" + event);
        if (event != null) {
            if (event.action == 0) {
                adapter.addUserToTop(event.userInfo);
            } else if (event.action == 1) {
                adapter.removeUser(event.userInfo);
            } else if (event.action == 2) {
                adapter.updateUser(event.userInfo);
            }
        }
    }

    private void showEmptyState(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView, -1, R.mipmap.friend_empty, -1, -1);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorState(boolean show){
        if(show){
            // The refresh layout stays visible under the error view, so pull-to-refresh can retry.
            mEmptyView.setVisibility(View.VISIBLE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView, -1, R.mipmap.error_404, -1, -1);
        }else{
            mEmptyView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a two-span grid with 15 dp spacing converted to pixels. It then enables both the
     * pull-down header and the pull-up footer, which drive onRefresh and onLoadMore.
     */
    private void initViews() {
        adapter = new FriendListAdapter(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(adapter);
        int itemSpace = DensityUtil.dp2px(15.0F);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(itemSpace, itemSpace));

        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setRefreshFooter(new JDRefreshClassicsFooter(this));
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setRefreshHeader(new JDRefreshClassicsHeader(this));
    }

    /**
     * With refresh false and the end reached, nothing happens. Otherwise both overlays are cleared
     * first, so the list shows while the request is in flight, and a page of 20 is requested.
     * Example: a first page that returns sortValue 500 and isEnd 0 makes the next load-more send
     * baseSortValue 500, and a later refresh sends 0 again.
     */
    private void loadFriends(final boolean refresh) {
        if (refresh || !hasReachedEnd) {
            showEmptyState(false);
            showErrorState(false);

            HttpListFriend.ListFriendRequest request = new HttpListFriend.ListFriendRequest();
            request.baseSortValue = refresh ? 0 : sortCursor;
            request.requestCnt = 20;
            HttpListFriend httpListFriend = new HttpListFriend();
            httpListFriend.execute(request, new ResponseListener<HttpListFriend.ResultData>() {
                @Override
                public void onSuccess(HttpListFriend.ResultData data) {
                    // Cursor and end flag are taken from every successful response, refresh or
                    // not, so the next load-more continues after this page.
                    sortCursor = data.sortValue;
                    hasReachedEnd = data.isEnd == 1 ? true : false;

                    if (refresh) {
                        // Only a refresh can show the empty state. An empty load-more page is
                        // passed to addUsers as it is.
                        if (data.userInfoList == null || data.userInfoList.isEmpty()) {
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);
                            adapter.setUsers(data.userInfoList);
                        }
                        mRefreshLayout.finishRefresh(true);
                    } else {
                        adapter.addUsers(data.userInfoList);
                        mRefreshLayout.finishLoadMore(true);
                    }

                    // After any successful page, the items refresh once now and the minute timer
                    // restarts. Removing the runnable first keeps only one pending even after many
                    // loads.
                    adapter.refreshItems();
                    getUIHandler().removeCallbacks(refreshRunnable);
                    getUIHandler().postDelayed(refreshRunnable, 60000L);
                }

                @Override
                public void onBizError(int errorCode, String errorMsg) {
                    // Either error shows the error view in place of the list, but only for a
                    // refresh; a failed load-more keeps the loaded list.
                    mRefreshLayout.finishRefresh(false);
                    mRefreshLayout.finishLoadMore(false);
                    if (refresh) {
                        showErrorState(true);
                    }
                }

                @Override
                public void onHttpError(int errorCode, String errorMsg) {
                    // Handled the same way as onBizError above.
                    mRefreshLayout.finishRefresh(false);
                    mRefreshLayout.finishLoadMore(false);
                    if (refresh) {
                        showErrorState(true);
                    }
                }
            });
        }
    }
}
