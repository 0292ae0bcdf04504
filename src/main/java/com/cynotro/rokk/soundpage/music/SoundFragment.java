/*
 * Shows one music category, or the user's collected songs, as a pull-to-refresh list from which a
 * song can be played, collected and picked. The presenter loads pages and answers through the
 * MusicView methods, which fill the adapter and switch the exception layout between its normal,
 * empty and error states. Views must be bound in onCreateView before setupListView and
 * bindListeners run, since both use the bound fields and the adapter created there. A tapped row
 * goes to OnMusicSelectListener only when its audio is cached. A collect tap changes the local and
 * cached state at once, then rolls them back if the server request fails.
 */
package com.cynotro.rokk.soundpage.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestCallback;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.FileUtils;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.refreshview.JDPullToRefreshListView;
import com.cynotro.common.view.refreshview.PullToRefreshView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDExceptionLayout;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.MusicInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.mvp.BasePresenter;
import com.cynotro.rokk.frame.mvp.MvpFragment;
import com.cynotro.rokk.frame.mvp.view.MvpView;
import com.cynotro.rokk.profilepage.ContactUsActivity;
import com.cynotro.rokk.protocol.CollectMusicProtocol;
import com.cynotro.rokk.tool.EventTracker;
import com.cynotro.rokk.tool.cache.music.CollectedMusicCache;

import java.util.List;

public class SoundFragment extends MvpFragment
        implements
        MvpView,
        MusicView{

    /**
     * Argument keys read in createPresenter; SoundListActivity puts the category id and display
     * name under them.
     */
    public static final String ID_KEY = "ID";
    public static final String NAME_KEY = "name";

    /**
     * A category id equal to this marks the collected-songs list, which setupListView first fills
     * from CollectedMusicCache.
     */
    public static final String COLLECTED_MUSIC_ID = "collected_music";

    String categoryId;
    String categoryName;
    boolean isCollectedMusic = false;

    @BindView(R.id.list_view)
    JDPullToRefreshListView mListView;

    @BindView(R.id.title_bar)
    TitleBarCommon mTitleBar;

    @BindView(R.id.music_list_rokk_data_exception)
    JDExceptionLayout mExceptionLayout;

    @BindView(R.id.response_song)
    ImageView mResponseSong;

    private View rootView;
    private MusicPresenter presenter;
    private SoundListAdapter adapter;
    /**
     * Receives the picked song; it must be set before a cached row is tapped, since onItemClick
     * calls it without a null check.
     */
    private OnMusicSelectListener listener;

    /**
     * Reads the arguments, so they must hold a non-null ID before the presenter is created, or
     * equals throws. The collected flag is reset and then set only on an exact match with
     * COLLECTED_MUSIC_ID, and it is passed to the presenter.
     */
    @Override
    public BasePresenter createPresenter() {

        Bundle bundle = getArguments();
        categoryId = bundle.getString(ID_KEY);
        categoryName = bundle.getString(NAME_KEY);
        isCollectedMusic = false;
        if (categoryId.equals(COLLECTED_MUSIC_ID) ) {
            isCollectedMusic = true;
        }

        presenter = new MusicPresenter(this, this, isCollectedMusic);

        return presenter;
    }

    private void setupListView() {
        // BOTH enables header refresh and footer load-more. The header listener is not attached
        // yet at this point; presenter.refresh in onResume does the first fetch.
        mListView.setMode(PullToRefreshView.Mode.BOTH);
        mListView.startHeaderRefresh();

        mListView.getListView().setSelector(ResourceUtil.getDrawable(R.drawable.com_item_trans_bg_selector));
        mListView.getListView().setDivider(ResourceUtil.getDrawable(R.color.com_bg_gray_2));
        mListView.getListView().setDividerHeight(0);

        mResponseSong.setVisibility(View.VISIBLE);

        adapter = new SoundListAdapter();
        mListView.setAdapter(adapter);

        // The collected list is shown straight from the local cache in the normal state, before
        // the presenter answers.
        if (isCollectedMusic) {
            adapter.setData(CollectedMusicCache.getInstance().getCollectedList());
            mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Normal);
        }
    }

    private void bindListeners() {
        adapter.setOnItemViewClickListener(itemClickListener);

        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow closes the activity with the same bottom-out exit animation that
                // SoundListActivity.dismiss uses.
                getActivity().finish();
                getActivity().overridePendingTransition(-1,R.anim.translate_between_interface_bottom_out);
            }
        });

        // 下拉刷新与上拉加载
        mListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                presenter.refresh();
            }
        });
        mListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                presenter.loadMore();
            }
        });

        // 选择歌曲
        mListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions with no song behind them are ignored.
                MusicInfo musicInfo = adapter.getMusic(position);
                if (musicInfo == null) {
                    return;
                }

                String localPath = musicInfo.resUrl;
                boolean isValid = presenter.isCached(localPath);

                // Only songs whose audio is cached can be picked: either the presenter reports
                // resUrl as cached or a file exists at the cache path. Other taps do nothing.
                if (isValid || FileUtils.isFileExists(musicInfo.getMusicCachePath())) {
                    listener.onMusicSelected(musicInfo);
                }
            }
        });

        // 点击回报歌曲
        mResponseSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EventTracker.onResponseSongClick();

                // Opens the contact screen on top of whatever activity is current, so the song can
                // be reported.
                ContactUsActivity.start(BaseActivity.getTopActivity());
            }
        });

        // 错误处理
        mExceptionLayout.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 刷新音乐列表
                presenter.refresh();
            }
        });
    }

    // 列表内简单按钮点击事件
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter keeps the row position as an Integer tag on each button; views without a
            // tag are ignored.
            if (adapter != null && v.getTag() != null) {
                MusicInfo musicInfo = adapter.getMusic((Integer) v.getTag());
                switch (v.getId()) {
                    case R.id.play_image:
                        String localPath = musicInfo.resUrl;
                        presenter.playMusic(localPath);
                        EventTracker.onPlayClick();
                        break;
                    case R.id.collect_image: {
                        // isCollect is the state after the toggle, so a song with isFav 0 becomes
                        // collected. The tap is tracked only when collecting.
                        boolean isCollect = musicInfo.isFav == 0;
                        v.setSelected(isCollect);
                        toggleCollect(musicInfo, v);

                        if (isCollect) {
                            EventTracker.onCollectClick();
                        }
                        break;
                    }
                    case R.id.more_image:
                        presenter.showMore();
                        break;
                }
            }
        }
    };

    /**
     * Flips isFav between 1 and 0, updates CollectedMusicCache and the view at once, then sends
     * the change to the server. The view's selection is set here only when add or remove reports a
     * change.
     */
    public void toggleCollect(MusicInfo musicInfo, View v) {

        if (musicInfo.isFav == 1) {
            musicInfo.isFav = 0;
            // 从收藏列表删除
            if (CollectedMusicCache.getInstance().remove(musicInfo)) {
                v.setSelected(false);
            }
        } else {
            musicInfo.isFav = 1;
            //添加到收藏
            if (CollectedMusicCache.getInstance().add(musicInfo)) {
                v.setSelected(true);
            }
        }

        // 接口请求收藏
        CollectMusicProtocol.Request reqInfo = new CollectMusicProtocol.Request();
        reqInfo.musicId = musicInfo.musicID;
        final MusicInfo requestedInfo = musicInfo;
        final View requestedView = v;
        // wasCollected is the state before the toggle: after collecting, isFav is 1, so
        // wasCollected is false. The request type is 0 for a song just collected and 1 for one
        // just removed.
        final boolean wasCollected = musicInfo.isFav != 1;
        reqInfo.type = musicInfo.isFav == 1 ? 0 : 1;
        // On an error the local and cached state go back to what they were before the toggle.
        new CollectMusicProtocol().execute(reqInfo, new RequestCallback<BaseType>() {
            @Override
            public void onBizError(int returnCode, String detailCode) {
                restoreCollect(requestedInfo, requestedView, wasCollected);
            }

            @Override
            public void onHttpError(int errorCode, String errorMessage) {
                restoreCollect(requestedInfo, requestedView, wasCollected);
            }

            @Override
            public void onSuccess(BaseType response) {

            }
        });
    }

    /**
     * Puts isFav, the cache entry and the view's selection back to wasCollected. For example, a
     * failed collect of an isFav 0 song restores isFav 0 and removes the song from the cache
     * again.
     */
    private void restoreCollect(MusicInfo musicInfo, View v, boolean wasCollected) {
        musicInfo.isFav = wasCollected ? 1 : 0;
        if (wasCollected) {
            CollectedMusicCache.getInstance().add(musicInfo);
        } else {
            CollectedMusicCache.getInstance().remove(musicInfo);
        }
        v.setSelected(wasCollected);
    }

    public void setMusicSelectListener(OnMusicSelectListener listener) {
        this.listener = listener;
    }

    //--------------------begin implements MusicView------------------------------------------------
    @Override
    public void updateItem(String musicId, int isFav) {
        // Calls that arrive before onCreateView has made the adapter are dropped.
        if (adapter != null) {
            adapter.updateItem(mListView.getListView(), musicId, isFav);
        }
    }

    @Override
    public void showMusicList(List musicInfoList) {
        adapter.setData(musicInfoList);
        mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Normal);
    }

    @Override
    public void onRefreshComplete(boolean isRefreshSuccess) {
        mListView.finishHeaderRefresh();
        mListView.setIsEnd(isRefreshSuccess);
    }

    @Override
    public void onLoadMoreComplete(boolean isLoadSuccess, boolean isNoMore) {
        mListView.finishLoad(isLoadSuccess);
        mListView.setIsEnd(isNoMore);
    }

    @Override
    public void showEmpty() {
        // Empty is shown only when no rows are listed, so an empty result does not hide rows
        // already on screen. The collected list gets its own empty image.
        if (adapter == null || adapter.getCount() <= 0) {
            mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Empty);

            if (isCollectedMusic) {
                mExceptionLayout.setExceptionImage(R.mipmap.collected_music_empty);
            }
        }
    }

    @Override
    public void showError() {
        // If rows are already listed, or this is the collected list, a failed fetch shows the
        // Empty state with the collected-music image. Otherwise it shows Error, whose button
        // retries through presenter.refresh.
        if (adapter != null && (adapter.getCount() > 0 || isCollectedMusic)) {
            mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Empty);
            mExceptionLayout.setExceptionImage(R.mipmap.collected_music_empty);
        } else {
            mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Error);
        }
    }
    //---------------------end implements MusicView-------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.fragment_music_list_layout, container, false);
        // Binding must come first, because setupListView and bindListeners use the bound views.
        ButterKnife.bind(this, rootView);
        setupListView();
        bindListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the fragment itself is torn down.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The category id is handed to the presenter before refresh so the fetch targets it. The
        // list is reloaded on every resume, including a return from another screen.
        mTitleBar.setTitle(categoryName);
        presenter.setCategoryId(categoryId);

        presenter.refresh();
        presenter.resume();
    }

    public interface OnMusicSelectListener {
        void onMusicSelected(MusicInfo musicInfo);
    }
}
