/*
 * Shows a block list fetched page by page from HttpGetBlockList, one row per user with an avatar
 * and a nickname. onCreate binds the views, wires the title bar and the load-more listener, then
 * asks for the first page; each load-more gesture asks for the next one. The sortValue field is
 * the paging cursor shared by these requests: each successful reply replaces it, and the adapter
 * only appends, so pages stack in the order they arrive.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.user.HttpGetBlockList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class BlockListActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    TitleBarCommon mTitleBar;

    @BindView(R.id.block_refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.block_list_view)
    RecyclerView mRecyclerView;

    private BlockAdapter adapter;

    private boolean loading = false;

    /**
     * Cursor sent as baseSortValue: 0 for the first page, then whatever the server last returned.
     */
    private int sortValue = 0;

    /**
     * Needs ButterKnife.bind to have run first, since it reads the bound title bar, list and
     * refresh layout.
     */
    private void initViews() {
        this.mTitleBar.setTitleResource(R.string.block_list);
        this.mTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        this.mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockListActivity.this.finish();
            }
        });

        this.adapter = new BlockAdapter();
        this.mRecyclerView.setAdapter(this.adapter);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.mRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                BlockListActivity.this.loadBlockList();
            }
        });
    }

    /**
     * Opens this screen from any activity with an explicit intent and no extras.
     */
    public static void start (Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BlockListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Requests up to 30 users from the stored cursor. Every outcome ends the load-more spinner,
     * but only success moves the cursor and adds rows.
     */
    private void loadBlockList() {
        HttpGetBlockList.GetBlockListParam param = new HttpGetBlockList.GetBlockListParam();
        param.baseSortValue = this.sortValue;
        param.requestCnt = 30;

        HttpGetBlockList task = new HttpGetBlockList();
        task.execute(param, new ResponseListener<HttpGetBlockList.ResultData>() {
            @Override
            public void onSuccess(HttpGetBlockList.ResultData result) {
                BlockListActivity.this.mRefreshLayout.finishLoadMore();
                // An isEnd of 1 marks the last page, after which the layout stops offering
                // load-more.
                if (result.isEnd == 1) {
                    BlockListActivity.this.mRefreshLayout.setNoMoreData(true);
                }

                // The cursor advances even when the page is empty, so the next request starts
                // after it.
                BlockListActivity.this.sortValue = result.sortValue;

                // A null or empty list adds nothing and leaves the existing rows as they are.
                if (result.userInfoList != null && !result.userInfoList.isEmpty()) {
                    BlockListActivity.this.adapter.addItems(result.userInfoList);
                }
            }

            // Errors only end the load. sortValue stays unchanged, so the next load asks for the
            // same page again.
            @Override
            public void onBizError(int errorNo, String errorMsg) {
                BlockListActivity.this.mRefreshLayout.finishLoadMore(false);
            }

            @Override
            public void onHttpError(int errorNo, String errorMsg) {
                BlockListActivity.this.mRefreshLayout.finishLoadMore(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set and bound before initViews. initViews must run before the load so
        // that the adapter exists when the reply arrives.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_block_list);
        ButterKnife.bind(this);
        this.initViews();

        this.loadBlockList();
    }

    /**
     * Rows come in through the base adapter's addItems; each UserInfo in its dataList is bound to
     * an avatar view and a nickname.
     */
    private static class BlockAdapter extends BaseRecyclerAdapter<UserInfo, BlockHolder> {
        @Override
        public BlockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocklist, null);
            BlockHolder holder = new BlockHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(BlockHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            UserInfo info = dataList.get(position);
            holder.headIcon.setUserInfo(info);
            holder.nameText.setText(info.nickname);
        }
    }

    /**
     * Looks up the two child views once per inflated row, so binding does not search the view tree
     * again.
     */
    private static class BlockHolder extends RecyclerView.ViewHolder {
        public JDCommonHeadView headIcon;
        public TextView nameText;

        public BlockHolder(View itemView) {
            super(itemView);

            this.headIcon = (JDCommonHeadView) itemView.findViewById(R.id.block_head_icon);
            this.nameText = (TextView) itemView.findViewById(R.id.block_name_text);
        }
    }
}
