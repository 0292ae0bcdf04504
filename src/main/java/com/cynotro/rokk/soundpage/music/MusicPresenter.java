/*
 * Pages through either a category's tracks or the user's collected tracks, chosen once by
 * isCollected, and hands the growing musicList to the view after each page. Paging follows the
 * server's sortValue: a refresh starts from "0" and clears the list, and a load-more continues
 * from the last value returned. For the collection, every page also replaces the
 * CollectedMusicCache contents with the whole list. A preview downloads its file to the download
 * path, records it in cachedUrls, and plays only if it is still the latest request.
 */
package com.cynotro.rokk.soundpage.music;

import com.cynotro.common.datacenter.network.BaseListType;
import com.cynotro.common.datacenter.network.FileDownloader;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.download.FileUtils;
import com.cynotro.common.tool.audio.MusicPlayer;
import com.cynotro.common.util.FileUtil;
import com.cynotro.rokk.datatype.MusicInfo;
import com.cynotro.rokk.frame.mvp.BasePresenter;
import com.cynotro.rokk.protocol.HttpGetFavMusicList;
import com.cynotro.rokk.protocol.HttpGetMusicList;
import com.cynotro.rokk.tool.cache.music.CollectedMusicCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads a category's tracks, or the user's collection, a page at a time, and keeps the collection
 * in CollectedMusicCache. A preview is played from the track's file, downloaded to its cache path
 * (MusicInfo.getMusicCachePath) first; a downloaded track is cached and can be picked.
 */
public class MusicPresenter extends BasePresenter {

    private static final int PAGE_SIZE = 10;

    private final SoundFragment fragment;
    private final MusicView view;
    private final boolean isCollected;
    private String categoryId;
    private String sortValue;
    private final List<MusicInfo> musicList = new ArrayList<>();
    /**
     * URLs whose download has finished; isCached answers from this set, which lasts only as long
     * as the presenter.
     */
    private final Set<String> cachedUrls = new HashSet<>();
    private final Set<String> downloadingUrls = new HashSet<>();
    /**
     * The most recently requested track; a finished download plays only when its URL still matches
     * this.
     */
    private String playingUrl;

    public MusicPresenter(SoundFragment fragment, MusicView view, boolean isCollected) {
        this.fragment = fragment;
        this.view = view;
        this.isCollected = isCollected;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void refresh() {
        load(true);
    }

    public void loadMore() {
        load(false);
    }

    private void load(final boolean refresh) {
        ResponseListener<BaseListType> listener = new ResponseListener<BaseListType>() {
            @Override
            public void onSuccess(BaseListType data) {
                // Responses that arrive after the fragment is detached are dropped, so no view
                // call reaches a detached page.
                if (fragment.isAdded()) {
                    showPage(refresh, data);
                }
            }

            @Override
            public void onBizError(int error, String message) {
                onHttpError(error, message);
            }

            @Override
            public void onHttpError(int status, String message) {
                if (!fragment.isAdded()) {
                    return;
                }
                if (refresh) {
                    view.onRefreshComplete(true);
                    view.showError();
                } else {
                    // A failed load-more keeps the shown list and reports not loaded and not at
                    // the end, so the user can try again.
                    view.onLoadMoreComplete(false, false);
                }
            }
        };
        // A refresh always restarts from "0"; a load-more sends the sortValue saved from the last
        // page, which is null before any page has loaded.
        String baseSortValue = refresh ? "0" : sortValue;
        if (isCollected) {
            HttpGetFavMusicList.FavMusicListRequest request = new HttpGetFavMusicList.FavMusicListRequest();
            request.baseSortValue = baseSortValue;
            request.requestCnt = PAGE_SIZE;
            new HttpGetFavMusicList().execute(request, listener);
        } else {
            HttpGetMusicList.MusicListRequest request = new HttpGetMusicList.MusicListRequest();
            request.baseSortValue = baseSortValue;
            request.categoryId = categoryId;
            request.requestCnt = PAGE_SIZE;
            new HttpGetMusicList().execute(request, listener);
        }
    }

    private void showPage(boolean refresh, BaseListType data) {
        // The cast follows isCollected, so the data must be the result type of the request that
        // load sent.
        List<MusicInfo> page = isCollected ? ((HttpGetFavMusicList.ResultData) data).musicInfoList
                : ((HttpGetMusicList.ResultData) data).musicInfoList;
        if (refresh) {
            musicList.clear();
        }
        if (page != null) {
            musicList.addAll(page);
        }
        sortValue = data.sortValue;
        if (isCollected) {
            // The whole list built up so far is handed to the cache, not just this page, so after
            // two pages of 10 it holds 20 tracks.
            CollectedMusicCache.getInstance().setCollectedList(musicList);
        }
        if (musicList.isEmpty()) {
            view.showEmpty();
        } else {
            view.showMusicList(musicList);
        }
        if (refresh) {
            view.onRefreshComplete(data.isEnd == 1);
        } else {
            view.onLoadMoreComplete(true, data.isEnd == 1);
        }
    }

    public boolean isCached(String url) {
        return cachedUrls.contains(url);
    }

    /**
     * Plays the track at url once its file is here; a tap on another track meanwhile wins.
     */
    public void playMusic(final String url) {
        playingUrl = url;
        // Set.add returns false while this URL is already downloading; playingUrl is updated
        // first, so that running download plays this track when done.
        if (!downloadingUrls.add(url)) {
            return;
        }
        final String path = FileUtils.getDownloadPath(url);
        FileDownloader.getInstance().download(url, path, new FileDownloader.DownloadProgressListener() {
            @Override
            public void onProgress(long all, long current, boolean finish) {
                // finish means the file is complete, and a negative total means failure; both
                // remove the URL from downloadingUrls, so a later tap can download it again.
                if (finish) {
                    downloadingUrls.remove(url);
                    cachedUrls.add(url);
                    // Example: tap A, then B before A finishes; A is cached but not played,
                    // because playingUrl is now B.
                    if (url.equals(playingUrl)) {
                        MusicPlayer.getInstance().play(path, false);
                    }
                } else if (all < 0) {
                    // A broken download is not kept as the track.
                    downloadingUrls.remove(url);
                    FileUtil.deleteFile(path);
                }
            }
        });
    }

    /**
     * The rows of this version have no "more" button (R.id.more_image is an id only), so there is
     * nothing to show.
     */
    public void showMore() {
    }

    public void pause() {
        MusicPlayer.getInstance().pause();
    }

    public void resume() {
        MusicPlayer.getInstance().resume();
    }

    @Override
    public void release() {
        // Clearing playingUrl stops a download that finishes after release from starting playback.
        playingUrl = null;
        MusicPlayer.getInstance().stop();
    }
}
