package com.cynotro.rokk.frame.mvp.view;

import java.util.List;

/**
 * The view side of an MVP page: what its presenter hands it after a load.
 */
public interface MvpView {

    void onLoadComplete(boolean isFirst, boolean isSuccess);

    void showData(List list);

    /**
     * isEnd: no page follows the one just loaded.
     */
    void onRefreshComplete(boolean isEnd);

    /** The request did not reach the server or got no answer. */
    void showError();

    /** The server refused the request. */
    void showRequestFailed();
}
