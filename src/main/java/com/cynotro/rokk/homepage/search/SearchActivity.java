/*
 * Lets the user search for other users by keyword and page through the results. A search starts at
 * once from the keyboard's search key, or 700 ms after the last edit that leaves at least two
 * characters, and each request asks for 20 users from the position the server returned last. The
 * fields keyword, offset and noMoreData carry that state between the text listeners, the load-more
 * listener and searchUsers; a search from position 0 clears the list, a later page is appended.
 * One shared view shows either the empty or the error state in place of the list.
 */
package com.cynotro.rokk.homepage.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.KeyboardUtil;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDRefreshClassicsFooter;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpUserSearch;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * 用户搜索
 */

public class SearchActivity extends BaseActivity {
    /**
     * Intent extra holding a keyword to search as soon as the screen opens.
     */
    private static final String EXTRA_KEYWORD = "keyword";

    @BindView(R.id.search_refreshLayout)
    SmartRefreshLayout            mRefreshLayout;
    @BindView(R.id.search_list)
    RecyclerView                  mResultListView;
    @BindView(R.id.search_input)
    EditText                      mKeywordEt;
    @BindView(R.id.search_clear)
    ImageView                     mClearBtn;
    @BindView(R.id.search_cancel)
    TextView                      mCancelBtn;
    @BindView(R.id.search_empty)
    TextView                      mEmptyView;
    private SearchUserAdapter     searchAdapter;
    private String                keyword;
    /**
     * Sort value the server returned with the last page, sent back to get the next one; 0 asks for
     * the first page.
     */
    private int                   offset = 0;
    /**
     * Set from the server's isEnd flag; load-more then stops asking.
     */
    private boolean noMoreData = false;

    private void initListeners() {
        mKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //进行搜索
                    String keyword = mKeywordEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        // A keyword equal, ignoring case, to the current one starts no search,
                        // e.g. typing "ab" and pressing search within 700 ms, because the text
                        // listener has already stored "ab" and its pending search will run.
                        if (SearchActivity.this.keyword == null || !keyword.equalsIgnoreCase(SearchActivity.this.keyword)) {
                            // A new keyword restarts paging from the first page.
                            offset = 0;
                            SearchActivity.this.keyword = keyword;
                            searchUsers(SearchActivity.this.keyword, offset);
                            if (KeyboardUtil.isSoftKeyboardShowing(getBaseContext())) {
                                KeyboardUtil.hideSoftKeyboard(getBaseContext(), mKeywordEt);
                            }
                        }
                    } else {
                        ToastUtil.showToast("keyword can't be empty");
                    }
                }
                // Every editor action is consumed, not only search.
                return true;
            }
        });

        mKeywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Each edit cancels the pending search first, so only the last edit within 700
                    // ms searches: typing "ab" and then "abc" 300 ms later gives one search for
                    // "abc". An edit that fails the test below, such as cutting the text to one
                    // character, also cancels it.
                    getUIHandler().removeCallbacks(searchRunnable);
                    String keywroddTemp = s.toString();
                    // Unlike the search-key path, this text isn't trimmed, and one-character text
                    // never searches.
                    if (!TextUtils.isEmpty(keywroddTemp) && keywroddTemp.length() >= 2
                            && (SearchActivity.this.keyword == null || !keywroddTemp.equalsIgnoreCase(SearchActivity.this.keyword))) {
                        Logger.logDebug("keyword=" + keywroddTemp);
                        // The keyword is stored now and read by searchRunnable when it runs.
                        SearchActivity.this.keyword = keywroddTemp;
                        getUIHandler().postDelayed(searchRunnable, 700);
                    }
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSearch("Cancel");
                finish();
            }
        });

        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSearch("Clear");
                // Clearing the field fires the text listener, which cancels any pending search and
                // starts none since the text is empty.
                mKeywordEt.setText("");
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once the server has said the list ended, the footer shows no more data and no
                // request is sent.
                if (noMoreData) {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMoreWithNoMoreData();
                } else {
                    searchUsers(SearchActivity.this.keyword, offset);
                }
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String keyword) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        activity.startActivity(intent);
    }

    /**
     * Debounced search: reads the keyword field at run time and always starts from the first page.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchUsers(SearchActivity.this.keyword, 0);
        }
    };

    /**
     * Requests one page of 20 users for keyword from offset. The adapter gets the keyword first,
     * and a search from 0 clears the list and resets the footer's no-more-data state.
     */
    private void searchUsers(String keyword, final int offset) {
        searchAdapter.setKeyword(keyword);
        if (offset == 0) {
            // A new search starts a new list, which may have more pages.
            searchAdapter.clearItems();
            mRefreshLayout.setNoMoreData(false);
        }
        showEmptyState(false);
        showErrorState(false);
        HttpUserSearch.UserSearchRequest request = new HttpUserSearch.UserSearchRequest();
        request.keyword = keyword;
        request.baseSortValue = offset;
        request.requestCnt = 20;
        HttpUserSearch httpUserSearch = new HttpUserSearch();
        httpUserSearch.execute(request, new ResponseListener<HttpUserSearch.Data>() {
            @Override
            public void onSuccess(HttpUserSearch.Data data) {
                mRefreshLayout.finishLoadMore();
                // The new sort value goes into the field; the offset tested below is this call's
                // parameter, which decides between appending and replacing.
                SearchActivity.this.offset = data.sortValue;

                noMoreData = data.isEnd == 1;

                // An empty page shows the empty view only when nothing is loaded yet, so an empty
                // last page keeps earlier results.
                if (data.searchUserInfoList == null || data.searchUserInfoList.isEmpty()) {
                    if (searchAdapter.getItemCount() <= 0) {
                        showEmptyState(true);
                    }
                } else {
                    showEmptyState(false);
                    if (offset > 0) {
                        searchAdapter.addItems(data.searchUserInfoList);
                    } else {
                        searchAdapter.setItems(data.searchUserInfoList);
                    }
                }
            }

            @Override
            public void onBizError(int rtn, String msg) {
                // The footer's loading ends as failed and the error view replaces the list.
                mRefreshLayout.finishLoadMore(false);
                showErrorState(true);
            }

            @Override
            public void onHttpError(int errorCode, String msg) {
                mRefreshLayout.finishLoadMore(false);
                showErrorState(true);
            }
        });
    }

    /**
     * Empty and error states share mEmptyView and differ only in the top icon; hiding either one
     * hides that view and shows the list, whichever state set it.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView,
                    -1, R.mipmap.search_empty, -1, -1);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorState(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            TextViewDrawables.setCompoundDrawableRes(mEmptyView,
                    -1, R.mipmap.error_404, -1, -1);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mResultListView.setLayoutManager(linearLayoutManager);
        searchAdapter = new SearchUserAdapter();
        mResultListView.setAdapter(searchAdapter);
        mRefreshLayout.setRefreshFooter(new JDRefreshClassicsFooter(this));

        // The keyword from the intent is set and searched before initListeners runs, so setting
        // the text doesn't also schedule the delayed search.
        String extraKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (!TextUtils.isEmpty(extraKeyword)) {
            mKeywordEt.setText(extraKeyword);
            searchUsers(extraKeyword, 0);
        }

        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a page view each time the screen starts, including on return from another screen.
        AnalyticsEvents.logPageView("Search");
    }
}
