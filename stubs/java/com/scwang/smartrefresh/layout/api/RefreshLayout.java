// Replacement for SmartRefreshLayout 1.x's RefreshLayout interface (com.scwang.smartrefresh.layout.api),
// which is not served: the calls the app makes on the layout handed to its listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishRefresh(int delayed, boolean success);

    RefreshLayout finishLoadMore(boolean success);

    RefreshLayout finishLoadMore(int delayed, boolean success);

    /** Ends the load and stops further loads until setNoMoreData(false) or a new refresh. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout setNoMoreData(boolean noMoreData);
}
