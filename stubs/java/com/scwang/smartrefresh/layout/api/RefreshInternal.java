// Replacement for SmartRefreshLayout 1.x's RefreshInternal (com.scwang.smartrefresh.layout.api), which
// is not served: what the layout asks of its header and footer views.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {

    View getView();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /** Shows the result; returns how long (ms) it stays before the view is closed. */
    int onFinish(RefreshLayout layout, boolean success);
}
