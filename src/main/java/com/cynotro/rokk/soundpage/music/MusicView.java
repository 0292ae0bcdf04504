package com.cynotro.rokk.soundpage.music;

import com.cynotro.rokk.frame.mvp.view.MvpView;

import java.util.List;

/**
 * The track list page as MusicPresenter sees it.
 */
public interface MusicView extends MvpView {

    void updateItem(String musicId, int isFav);

    void showMusicList(List musicInfoList);

    void onLoadMoreComplete(boolean isLoadSuccess, boolean isNoMore);

    void showEmpty();
}
