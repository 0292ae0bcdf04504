/*
 * Shows the music category list with a pull-to-refresh header, a title bar and an error layout,
 * with CategoryPresenter doing the loading. onCreateView binds the views, sets up the title bar
 * and list, attaches listeners and asks the presenter to load. The presenter reports back through
 * showData, onRefreshComplete, showError or showRequestFailed. Tapping a category or the right
 * title button opens SoundListActivity for a result, and a returned track is broadcast on EventBus
 * before the host is asked, through CategoryCallback, to switch pages.
 */
package com.cynotro.rokk.soundpage.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.refreshview.JDPullToRefreshListView;
import com.cynotro.common.view.refreshview.PullToRefreshView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.callback.CategoryCallback;
import com.cynotro.rokk.commonview.JDExceptionLayout;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.MusicCategoryInfo;
import com.cynotro.rokk.datatype.MusicInfo;
import com.cynotro.rokk.datatype.event.MusicInfoEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.mvp.BasePresenter;
import com.cynotro.rokk.frame.mvp.MvpFragment;
import com.cynotro.rokk.frame.mvp.view.MvpView;
import com.cynotro.rokk.soundpage.music.SoundListActivity;
import com.cynotro.rokk.tool.EventTracker;
import com.cynotro.rokk.tool.stat.PageTracker;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * @note 类目列表
 */

public class CategoryFragment extends MvpFragment implements MvpView {

    /**
     * Filled by the ButterKnife bind call in onCreateView, so these views are null before that and
     * must not be touched earlier.
     */
    @BindView(R.id.list_view)
    JDPullToRefreshListView mListView;

    @BindView(R.id.music_list_rokk_data_exception)
    JDExceptionLayout mExceptionLayout;

    @BindView(R.id.title_bar)
    TitleBarCommon mTitleBar;

    /**
     * onCreateView calls loadData on this directly, so createPresenter must have run before the
     * view is created.
     */
    private CategoryPresenter presenter;
    private CategoryAdapter adapter;

    /**
     * Optional: both uses check it for null, so without it the page-switch actions do nothing.
     */
    private CategoryCallback callback;

    private View rootView;

    @Override
    public BasePresenter createPresenter() {
        presenter = new CategoryPresenter(this);
        return presenter;
    }

    public void setCallback(CategoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadComplete(boolean isFirst, boolean isSuccess) {

    }

    /**
     * Creates the adapter once and reuses it. The adapter is reattached to the list on every call,
     * then given the new data, and the error layout is reset to Normal.
     */
    @Override
    public void showData(List list) {
        if (adapter == null) {
            adapter = new CategoryAdapter();
        }
        mListView.setAdapter(adapter);
        adapter.setData(list);
        mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Normal);
    }

    @Override
    public void onRefreshComplete(boolean b) {
        mListView.finishHeaderRefresh();
        mListView.setIsEnd(b);
    }

    /**
     * The error state appears only when nothing is listed yet, so a failed refresh keeps
     * previously loaded rows visible.
     */
    @Override
    public void showError() {
        if (adapter == null || adapter.getCount() <= 0) {
            mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Error);
        }
    }

    /**
     * Same rule as showError: with rows already on screen, the failure leaves the list as it is.
     */
    @Override
    public void showRequestFailed() {
        if (adapter == null || adapter.getCount() <= 0) {
            mExceptionLayout.setExceptionState(JDExceptionLayout.ExceptionState.Error);
        }
    }


    /**
     * Sets header-only refresh mode before starting a header refresh, so the list opens with its
     * refresh indicator running.
     */
    private void initViews() {
        mTitleBar.setTitleResource(R.string.sound_category_list_title);
        mTitleBar.setLeftImageResource(R.mipmap.ic_camera);
        mTitleBar.setRightImageResource(R.mipmap.music_collect_hover);


        mListView.setMode(PullToRefreshView.Mode.HEADER);
        mListView.startHeaderRefresh();
    }

    /**
     * Wires the title bar buttons, list styling, pull refresh, item taps and the error layout's
     * retry button. Refresh and retry both just ask the presenter to reload.
     */
    private void bindListeners() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.switchPage(1);
                }
            }
        });

        mTitleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onFavoriteMusicClick();
                SoundListActivity.start(CategoryFragment.this, getActivity(),
                        1, "collected_music", ResourceUtil.getString(R.string.favo_music));
            }
        });

        mListView.getListView().setSelector(ResourceUtil.getDrawable(R.drawable.com_item_trans_bg_selector));
        mListView.getListView().setDivider(ResourceUtil.getDrawable(R.color.transparent));
        // A zero-height divider together with the transparent divider drawable removes item
        // separators.
        mListView.getListView().setDividerHeight(DensityUtil.dip2px(AppContextHolder.getContext(), 0.0F));

        mListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                presenter.loadData();
            }
        });

        mListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null category from the adapter leaves the tap without effect.
                MusicCategoryInfo categoryInfo = adapter.getCategory(position);
                if (categoryInfo != null) {
                    EventTracker.onCategoryClick(categoryInfo.name);
                    SoundListActivity.start(CategoryFragment.this, getActivity(), 1,
                            categoryInfo.categoryID, categoryInfo.name);
                }
            }
        });

        mExceptionLayout.setBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadData();
            }
        });
    }

    /**
     * Handles results from SoundListActivity. Only resultCode 2 with data is acted on: the picked
     * MusicInfo is read from the music_info extra and published as a MusicInfoEvent for other
     * subscribers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2 && data != null) {
            MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("music_info");
            EventBus.getDefault().post(new MusicInfoEvent(musicInfo));

            if (callback != null) {
                callback.switchPage(1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the application context rather than the supplied inflater, then binds
        // views before initViews and bindListeners use them. loadData runs last, so the
        // presenter's callbacks find the list and listeners in place.
        LayoutInflater mInflater = LayoutInflater.from(AppContextHolder.getContext());
        rootView = mInflater.inflate(R.layout.fragment_music_list_layout, container, false);

        ButterKnife.bind(this, rootView);

        initViews();

        bindListeners();

        presenter.loadData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is a BaseActivity and reapplies its current full-screen setting on each
        // resume.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setFullScreenEnable(baseActivity.isFullScreen());
    }


    /**
     * Acts only once attached. Becoming visible starts page tracking and turns off full screen and
     * keep-screen-on, and becoming hidden ends tracking. Before attachment getActivity is null and
     * nothing is recorded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (isVisibleToUser) {
                PageTracker.onPageStart(getContext(), this.getClass().getSimpleName());
                ((BaseActivity) activity).setFullScreenEnable(false);
                ((BaseActivity) activity).setKeepScreenOn(false);
            } else {
                PageTracker.onPageEnd(getContext(), this.getClass().getSimpleName());
            }
        }
    }
}
