// Replacement for SmartRefreshLayout 1.x's RefreshFooter (com.scwang.smartrefresh.layout.api), which
// is not served: the view shown below the content while it is pulled up or loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /** Shows the "all loaded" label while there is no more data. */
    void setNoMoreData(boolean noMoreData);
}
