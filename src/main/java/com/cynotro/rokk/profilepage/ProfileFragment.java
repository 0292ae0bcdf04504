/*
 * Shows a user's profile page: a title bar, a header with the user's details, and a list of the
 * user's posted items that supports pull-to-refresh and load-more. onCreate registers with
 * EventBus. onCreateView inflates the layout and builds the header, and onActivityCreated posts
 * initData, which reads the UserInfo argument, decides whether the profile is the signed-in
 * user's, builds the ProfilePresenter and list, wires listeners and schedules a reload. The
 * presenter answers through the ProfilePageView callbacks, which update the adapter, the refresh
 * layout and a notify text whose tap action depends on mNotifyState. EventBus subscribers keep the
 * header, the list and the item count in step with friend, item and video-card events.
 */
package com.cynotro.rokk.profilepage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ClipboardUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.common.util.ViewPositionUtil;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.common.view.recyclerview.FastScrollLinearLayoutManager;
import com.cynotro.common.view.recyclerview.HeaderFooterAdapter;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.JDRefreshClassicsFooter;
import com.cynotro.rokk.commonview.ReportDialog;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.datatype.event.FriendActionEvent;
import com.cynotro.rokk.datatype.event.RokkInfoEvent;
import com.cynotro.rokk.datatype.event.SwitchPageEvent;
import com.cynotro.rokk.datatype.event.VideoCardUpdateEvent;
import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.profilepage.presenter.ProfilePresenter;
import com.cynotro.rokk.profilepage.view.ProfilePageView;
import com.cynotro.rokk.profilepage.view.ProfileTitleBar;
import com.cynotro.rokk.profilepage.view.UserInfoLayout;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.webview.SimpleWebviewUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：个人主页
 */
public class ProfileFragment extends BaseFragment implements ProfilePageView {
    /**
     * Argument key written by newInstance and read by initData; ProfileOtherActivity uses the same
     * string for its intent extra.
     */
    private static final String KEY_USER_INFO = "user_info";

    /**
     * Profile shown on the page: set from the argument, then replaced by showUserInfo and matching
     * FriendActionEvents; stays null if no argument was passed.
     */
    private UserInfo mUserInfo;

    @BindView(R.id.profile_titlebar)
    ProfileTitleBar mTitleBar;
    @BindView(R.id.profile_video_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.profile_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.suspension_bar)
    TextView mSuspensionBar;

    /**
     * Set in onCreateView; initData posts the first reload through it.
     */
    private View mRootView;
    /**
     * Header view created in code and added as the adapter's first header; mNotifyText and
     * mMomentText are looked up inside it.
     */
    private UserInfoLayout mUserInfoLayout;
    private TextView mNotifyText;
    private TextView mMomentText;
    /**
     * "Create" header for the user's own profile; null means it is not in the adapter, which is
     * what lets showRokkList add it again.
     */
    private View mCreateRokkView;
    /**
     * No-more footer inflated once and reused; setTabVisibility adds it and showLoading removes
     * it.
     */
    private View mNoMoreView;

    private ProfilePresenter mPresenter;
    private LinearLayoutManager mLayoutManager;
    private HeaderFooterAdapter mRecyclerAdapter;
    private RokkListAdapter mVideoAdapter;


    /**
     * Stays true when there is no argument or no user in it; only a userID that
     * isUserAccountManager does not match as current turns it false.
     */
    private boolean mIsMyself = true;
    private int mPageIndex = 0;
    /**
     * Values for mNotifyState that pick what a tap on mNotifyText does.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_EMPTY = -2;
    private static final int STATE_LOADING = -3;
    /**
     * Starts at 0, which matches none of the states, so until showLoading or hideLoading sets it a
     * tap acts only when mUserInfo is null.
     */
    private int mNotifyState;
    private ReportDialog mReportDialog;
    /**
     * Replaced on every showMoreOptionsPopup call; the popup's click handlers dismiss whichever
     * instance is stored here.
     */
    private PopupHelper mBottomPopup;

    /**
     * The user travels in the arguments Bundle, so UserInfo must be Serializable and is restored
     * along with the fragment.
     */
    public static ProfileFragment newInstance(@NonNull UserInfo userInfo) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_USER_INFO, userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters: setupTitleBar needs mIsMyself, and the presenter must exist before
     * initRecyclerView and bindListeners, whose code calls mPresenter.
     */
    private void initData() {
        Bundle args = getArguments();
        if (null != args) {
            mUserInfo = (UserInfo) args.getSerializable(KEY_USER_INFO);
            if (null != mUserInfo) {
                mIsMyself = UserAccountManager.getInstance().isCurrentUser(mUserInfo.userID);
            }
        }

        setupTitleBar();
        mPresenter = new ProfilePresenter(this, mIsMyself, mUserInfo);
        initRecyclerView();
        bindListeners();

        // A delay of 0 still defers the reload until the current main-thread message, which
        // includes list setup, has finished.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.reload();
            }
        }, 0);
    }

    /**
     * Three cases: own profile inside ProfileOtherActivity gets only a back icon; own profile
     * elsewhere gets settings on the left and wallet on the right; another user's profile gets
     * back and a "more" icon.
     */
    private void setupTitleBar() {

        if (mIsMyself) {
            if (getActivity() instanceof ProfileOtherActivity) {
                mTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
            } else {
                mTitleBar.setLeftImageResource(R.mipmap.setting_ic);
                mTitleBar.setRightImageResource(R.mipmap.wallet_ic);
            }

        } else {
            mTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);
            mTitleBar.setRightImageResource(R.mipmap.ic_more_gray);

        }
    }

    private void bindListeners() {
        // On the user's own profile the right button opens the wallet; on anyone else's it opens
        // the report/delete popup.
        mTitleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsMyself) { //我的 wallet
                    AnalyticsEvents.logPageProfile("Wallet");
                    AnalyticsEvents.logWallet("profile");
                    SimpleWebviewUtil.startActivityWallet();
                } else { //好友
                    AnalyticsEvents.logPageProfile("MoreOption");
                    showMoreOptionsPopup();
                }
            }
        });

        // The left button closes the hosting activity unless this is the user's own profile
        // outside ProfileOtherActivity, where it opens settings instead.
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsMyself) {
                    if (getActivity() instanceof ProfileOtherActivity) {
                        AnalyticsEvents.logPageProfile("Back");
                        getActivity().finish();
                    } else {
                        AnalyticsEvents.logPageProfile("Setting");
                        SettingActivity.start(getActivity());
                    }
                } else {
                    AnalyticsEvents.logPageProfile("Back");
                    getActivity().finish();
                }
            }
        });

        // Long-pressing the shown ID copies the uuID; returning true consumes the long press.
        mTitleBar.setUserIDLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AnalyticsEvents.logPageProfile("CopyUUID");
                Logger.logDebug("coyp Text to clipboard :" + mUserInfo.uuID);
                ClipboardUtil.copyText(v.getContext(), mUserInfo.uuID);
                return true;
            }
        });

        mTitleBar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("ScrollToTop");
                Logger.logDebug("scroll To top");
                mRecyclerView.smoothScrollToPosition(0);
            }
        });


        // A null user sends the user to login; STATE_ERROR reruns the first-page refresh;
        // STATE_EMPTY on the user's own profile posts a page-switch event. STATE_EMPTY on another
        // user's profile does nothing.
        mNotifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("mUserInfo=" + mUserInfo + "; mNotifyState=" + mNotifyState);

                if (mUserInfo == null) {
                    showEmpty();
                } else if (mNotifyState == STATE_LOADING) {
                    mPresenter.reload();
                } else if (mNotifyState == STATE_ERROR) {
                    mPresenter.refresh(true);
                } else if (mNotifyState == STATE_EMPTY && mIsMyself) {
                    EventBus.getDefault().post(new SwitchPageEvent(201)); //拍照
                }
            }
        });



        // Load-more asks for the next page with refresh(false) and pull-down asks for the first
        // page with refresh(true); showRokkList's isRefresh flag then appends or replaces.
        mRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) { //加载更多
                mPresenter.refresh(false);
            }
        });

        mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) { //刷新
                mPresenter.refresh(true);
            }
        });


    }

    private void initRecyclerView() {
        mPresenter.refresh(true);

        mLayoutManager = new FastScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mVideoAdapter = new RokkListAdapter();

        //设置头和脚
        mRecyclerAdapter = new HeaderFooterAdapter(mVideoAdapter);
        mRecyclerAdapter.addHeaderView(mUserInfoLayout);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Footer shown by SmartRefreshLayout while a load-more runs.
        mRefreshLayout.setRefreshFooter(new JDRefreshClassicsFooter(getContext()));

        addScrollListener();
    }

    /**
     * Called when showUserInfo receives null: empties the list, allows load-more again and blanks
     * the title texts.
     */
    private void resetProfile() {
        mRecyclerAdapter.clear();
        mRefreshLayout.setNoMoreData(false);

        mTitleBar.setUserName("");
        mTitleBar.setUserID("");
    }

    /**
     * Confirming calls toggleFriend and then closes the page only when it is hosted in
     * ProfileOtherActivity; inside a tab the page stays open.
     */
    private void showDeleteFriendDialog() {
        AlertFragment.create(getActivity().getFragmentManager()).setTitleRes(R.string.profile_friend_delete_title)
                .setMessageRes(R.string.profile_friend_delete_content)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.toggleFriend(mUserInfo);
                        //删除后, 关闭页面
                        if (getActivity() instanceof ProfileOtherActivity) {
                            getActivity().finish();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .showSafely();
    }

    /**
     * Reuses login_choose_layout: the sign-up slot becomes Report and the sign-in slot becomes
     * Delete. A new popup object is created for each freshly inflated view.
     */
    private void showMoreOptionsPopup() {
        // 弹出好友更多操作选项
        View view = LayoutInflater.from(getContext()).inflate(R.layout.login_choose_layout, null);
        mBottomPopup = new PopupHelper(getActivity(), view);

        TextView reportView = (TextView) view.findViewById(R.id.login_sign_up);
        TextView deleteView = (TextView) view.findViewById(R.id.login_sign_in);
        TextView cancelView = (TextView) view.findViewById(R.id.bottom_view_cancel);

        reportView.setText(ResourceUtil.getString(R.string.chat_report));
        deleteView.setText(ResourceUtil.getString(R.string.delete));

        // For a non-friend the popup offers only Report and Cancel.
        if (!mUserInfo.isFriend()) {
            deleteView.setVisibility(View.GONE);
        }

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("Report");
                // report
                mBottomPopup.dismiss();
                // The report dialog is created once and reused; its user ID is set again before
                // each show.
                if (null == mReportDialog) {
                    mReportDialog = new ReportDialog(getActivity());
                }
                mReportDialog.setUserId(mUserInfo.userID);
                mReportDialog.show();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("Delete");

                // delete
                mBottomPopup.dismiss();
                showDeleteFriendDialog();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfile("Cancel");

                // cancel
                mBottomPopup.dismiss();
            }
        });

        View rootView = getActivity().getWindow().getDecorView();
        mBottomPopup.setDimEnabled(true);
        mBottomPopup.showAtBottom(rootView);
    }

    /**
     * Compares on-screen tops: with the bar's top at 200 and the moment text's at 180, the text
     * has scrolled up to the bar, so the bar shows; at 260 it is hidden. INVISIBLE keeps the bar's
     * layout space.
     */
    private void addScrollListener() {
        //添加滚动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { //滚动事件
                super.onScrolled(recyclerView, dx, dy);

                int barHeight = ViewPositionUtil.getScreenTop(mSuspensionBar);
                int momentHeight = ViewPositionUtil.getScreenTop(mMomentText);
                if (momentHeight <= barHeight) { //顶部展现
                    mSuspensionBar.setVisibility(View.VISIBLE);
                } else {
                    mSuspensionBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    //------------------ 接口回调

    @Override
    public void showRokkList(List<RokkInfo> rokkList, boolean isRefresh) {
        // Any list from the presenter hides the notify text, even an empty one.
        mNotifyText.setVisibility(View.GONE);
        Logger.logDebug("isRefresh=" + isRefresh + "; mIsMyself=" + mIsMyself);




        // The create entry is inflated and added only on the first non-empty list for your own
        // profile. mCreateRokkView is cleared when the header is removed, so this block runs again then.
        if (null == mCreateRokkView &&  mIsMyself && rokkList.size() > 0) { //第一次有数据
            mCreateRokkView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_rokk_create, null);
            mCreateRokkView.setMinimumWidth(ScreenUtils.getScreenWidth(getContext()));
            mRecyclerAdapter.addHeaderView(mCreateRokkView);
            // 点击事件
            mCreateRokkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logPageProfile("RecordMoment");
                    RecordActivity.start(getActivity());
                }
            });
        }

        // For load-more, finishLoadMore(0, true) ends the footer at once as a success and the
        // items are appended; a refresh replaces the whole list.
        if (!isRefresh) { // 加载更多
            mRefreshLayout.finishLoadMore(0, true);
            mRecyclerAdapter.addData(rokkList);
        } else {
            mRefreshLayout.finishRefresh();
            mRecyclerAdapter.setData(rokkList);
        }
    }

    @Override
    public void setTabVisibility(boolean isLoading, boolean isEnd, boolean isListEmpty) {
        Logger.logDebug("isLoading=" + isLoading + "; isEnd=" + isEnd + "; isListEmpty=" + isListEmpty);
        // Only when the last page is reached and the list has items does the no-more footer appear
        // and load-more get disabled; otherwise nothing changes.
        if (isEnd && !isListEmpty) {
            if (null == mNoMoreView) {
                mNoMoreView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_rokk_nomore, null);
                mNoMoreView.setMinimumWidth(ScreenUtils.getScreenWidth(getContext()));
            }
            mRecyclerAdapter.addFooterView(mNoMoreView);
            mRefreshLayout.setNoMoreData(true);
        }

    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        Logger.logDebug("userInfo="  + userInfo);
        mUserInfoLayout.setUserInfo(userInfo);
        if (null == userInfo) {
            resetProfile();
        } else {
            mUserInfo = userInfo;

            mTitleBar.setUserName(userInfo.nickname);
            mTitleBar.setUserID(userInfo.uuID);
        }
    }


    @Override
    public void showLoading() {
        Logger.logDebug("mAdapter=" + mVideoAdapter);
        mNotifyText.setVisibility(View.VISIBLE);

        mNotifyState = STATE_EMPTY;
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setNoMoreData(true);

        mRecyclerAdapter.removeHeaderView(mCreateRokkView);
        mCreateRokkView = null;
        mRecyclerAdapter.removeFooterView(mNoMoreView);

        // Only the user's own profile gets the take-photo prompt with a second drawable, which
        // matches the STATE_EMPTY tap that opens the camera page.
        if (mIsMyself) {
            mNotifyText.setText(R.string.profile_take_photo_tips);
            TextViewDrawables.setCompoundDrawableRes(mNotifyText, -1, R.mipmap.profile_moment_shoot_pic, -1, R.mipmap.profile_shoot_btn);
        } else { //好友
            mNotifyText.setText(R.string.profile_friend_empty_tips);
            TextViewDrawables.setCompoundDrawableRes(mNotifyText, -1, R.mipmap.profile_moment_shoot_pic, -1, -1);
        }
    }

    @Override
    public void hideLoading() { //失败隐藏
        mRefreshLayout.finishRefresh(false);
        if (mVideoAdapter.getItemCount() <= 0) {
            mNotifyState = STATE_ERROR;
            mNotifyText.setVisibility(View.VISIBLE);
            mNotifyText.setText(R.string.exception_error_text);
            mNotifyText.setCompoundDrawables(null, null, null, null);
        } else {
            mRefreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showEmpty() {
        //跳入登录界面
        LoginActivity.startLoginForResult(getActivity(), "ProfilePage");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int delay = 100;
        if (getActivity() instanceof ProfileOtherActivity) {
            delay = 0;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    initData();
                }
            }
        }, delay);



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the root of the layout are not
        // applied.
        mRootView = inflater.inflate(R.layout.fragment_profile, null);
        ButterKnife.bind(this, mRootView);
        mUserInfoLayout = new UserInfoLayout(getContext());
        mNotifyText = (TextView) mUserInfoLayout.findViewById(R.id.notify_text);
        mMomentText = (TextView) mUserInfoLayout.findViewById(R.id.moment_text);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if (null != mPresenter) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //EventBus 订阅方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriendActionEvent event) {
        Logger.logDebug("event=" + event);
        if (event.action == 2) {
            if (null == mUserInfo) {
                Logger.logDebug("mUserInfo=null");
                return;
            }
            if (mUserInfo.userID.equals(event.userInfo.userID)) {
                mUserInfo = event.userInfo;
                mUserInfoLayout.setUserInfo(mUserInfo);
            }
        }
    }


    //EventBus 订阅方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RokkInfoEvent rokkInfoEvent) {
        Logger.logDebug("rokkInfoEvent=" + rokkInfoEvent);

        if (null == rokkInfoEvent || null == rokkInfoEvent.rokkInfo) {
            Logger.logWarning("rokkInfoEvent = null");
            return;
        }

        // The subscription exists from onCreate, but the adapter is only built in initData, so
        // early events are dropped here.
        if (null == mUserInfo || null == mRecyclerAdapter) {
            return;
        }
        int rokkCnt = mUserInfo.rokkCnt;
        if (rokkInfoEvent.eventState == 0) { //删除

            if (--rokkCnt < 0) {
                rokkCnt = 0;
            }
            mRecyclerAdapter.removeItem(rokkInfoEvent.rokkInfo);
            if (mRecyclerAdapter.getDataCount() <= 0) {
                showLoading();
            }
            
        } else if (rokkInfoEvent.eventState == 1) { //新增
            rokkCnt ++;
            mRecyclerAdapter.addItem(rokkInfoEvent.rokkInfo);
        }
        // For any other eventState the count is written back unchanged.
        mUserInfo.rokkCnt = rokkCnt;

    }

    //更新名片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoCardUpdateEvent videoCardUpdateEvent) {
        Logger.logDebug("videoCardUpdateEvent=" + videoCardUpdateEvent.videoCardUri);
        mUserInfoLayout.setVideoCardUrl(videoCardUpdateEvent.videoCardUri);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getUserVisibleHint()) {
            AnalyticsEvents.logPageView("ProfileTab");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (null != getActivity()) { // activity 调用
            if (isVisibleToUser) {
                // start
                EventLogger.recordEvent(getContext(), getClass().getSimpleName());
                AnalyticsEvents.logPageView("ProfileTab");

                if (null != mPresenter) {
                    mPresenter.startLocationReport(mUserInfo);
                }
            } else {
                EventLogger.trackPage(getContext(), getClass().getSimpleName());
            }
        }
    }



}
