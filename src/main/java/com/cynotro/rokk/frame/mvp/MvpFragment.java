package com.cynotro.rokk.frame.mvp;

import android.os.Bundle;

import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.rokk.frame.mvp.view.MvpView;

import java.util.List;

/**
 * A fragment page with a presenter, made in onCreate (before the view; the arguments are set by
 * then). The MvpView calls do nothing unless the page overrides them.
 */
public abstract class MvpFragment extends BaseFragment implements MvpView {

    public abstract BasePresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
    }

    @Override
    public void onLoadComplete(boolean isFirst, boolean isSuccess) {
    }

    @Override
    public void showData(List list) {
    }

    @Override
    public void onRefreshComplete(boolean isEnd) {
    }

    @Override
    public void showError() {
    }

    @Override
    public void showRequestFailed() {
    }
}
