/*
 * Base activity that asks the subclass for its presenters in onCreate, after super.onCreate, and
 * releases each one in onDestroy before super.onDestroy. releasePresenters clears and drops the
 * list, so a second call does nothing, and a null or empty list is skipped.
 */
package com.cynotro.rokk.frame.mvp;

import android.os.Bundle;

import com.cynotro.rokk.frame.BaseActivity;

import java.util.List;

public abstract class MVPBaseActivity<T extends BasePresenter> extends BaseActivity {

    private List<T> presenters;

    public abstract List<T> createPresenters();

    public void releasePresenters() {
        if (presenters != null && !presenters.isEmpty()) {
            for (T presenter : presenters) {
                presenter.release();
            }
            presenters.clear();
            presenters = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenters = createPresenters();
    }

    @Override
    protected void onDestroy() {
        releasePresenters();
        super.onDestroy();
    }

}
