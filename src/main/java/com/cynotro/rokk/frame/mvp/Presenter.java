package com.cynotro.rokk.frame.mvp;

/**
 * A presenter held by MVPBaseActivity; released once when the activity is destroyed.
 */
public interface Presenter {

    void release();
}
