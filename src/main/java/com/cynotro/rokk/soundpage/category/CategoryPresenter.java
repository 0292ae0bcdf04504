/*
 * Sends one category list request and passes the result to the view. On success it passes the
 * categories and whether the list has ended. A business error and an HTTP error each end the
 * refresh and then show different failure views.
 */
package com.cynotro.rokk.soundpage.category;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.rokk.frame.mvp.BasePresenter;
import com.cynotro.rokk.frame.mvp.view.MvpView;
import com.cynotro.rokk.protocol.HttpGetMusicCategoryList;

/**
 * Loads the music categories for the category page.
 */
public class CategoryPresenter extends BasePresenter {

    private final MvpView view;

    public CategoryPresenter(MvpView view) {
        this.view = view;
    }

    public void loadData() {
        new HttpGetMusicCategoryList().execute(new HttpGetMusicCategoryList.MusicCategoryListRequest(),
                new ResponseListener<HttpGetMusicCategoryList.ResultData>() {
                    @Override
                    public void onSuccess(HttpGetMusicCategoryList.ResultData data) {
                        view.showData(data.musicCategoryList);
                        // An isEnd of 1 marks the last page; any other value leaves more to load.
                        view.onRefreshComplete(data.isEnd == 1);
                    }

                    @Override
                    public void onBizError(int error, String message) {
                        // The refresh is reported complete with nothing more to load, so the
                        // refresh state ends before the failure view appears.
                        view.onRefreshComplete(true);
                        view.showRequestFailed();
                    }

                    @Override
                    public void onHttpError(int status, String message) {
                        view.onRefreshComplete(true);
                        view.showError();
                    }
                });
    }
}
