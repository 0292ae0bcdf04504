package com.cynotro.rokk.frame.mvp;

/**
 * A presenter of an MVP screen (MVPBaseActivity, MvpFragment); released once when its screen ends.
 */
public abstract class BasePresenter {

    public void release() {
    }
}
