/*
 * Runs the video-match tab: the camera preview with face masks, the mask carousel, the gender
 * filter, and buttons for recording, history, wallet and starting a match. onCreate registers with
 * EventBus and fetches the face tracker, which onCreateView needs when it attaches the tracker to
 * the host activity's camera SurfaceView and wires the listeners. onActivityCreated loads the mask
 * list and the record tip, but only when the network is up. onStart restores the saved gender
 * filter and the carousel index kept in MaskStore, then re-applies that mask after 200ms. The
 * shared fields gender, currentMask and visibleToUser carry the user's choices into the match
 * start and into tracker pause and resume.
 */
package com.cynotro.rokk.homepage.facetime;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.RandomUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.facear.tracker.FaceTrackerManager;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.GoldChargeDialog;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.account.UserAccountState;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.datatype.event.MatchSwitchEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.rokk.homepage.friend.ChatHistoryActivity;
import com.cynotro.rokk.homepage.record.MaskManager;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.cache.preference.FaceTimePreference;
import com.cynotro.rokk.tool.cache.preference.GuidePreference;
import com.cynotro.rokk.webview.SimpleWebviewUtil;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoMatchFragment extends BaseFragment {
    @BindView(R.id.home_camera)
    ImageView mCameraBtn;
    @BindView(R.id.home_history)
    ImageView mHistoryBtn;
    @BindView(R.id.home_wallet)
    ImageView mWalletBtn;
    @BindView(R.id.chat_gender_choose)
    TextView mGenderChoose;
    @BindView(R.id.chat_gender_choose_array)
    ImageView mGenderChooseArray;
    @BindView(R.id.chat_mask_list_ly)
    View mMaskListLy;
    @BindView(R.id.chat_mask_list)
    DiscreteScrollView mMaskListView;
    @BindView(R.id.chat_masklist_btn)
    ImageView mMaskBtn;
    @BindView(R.id.match_btn)
    TextView mMatchBtn;

    /**
     * Root of the inflated layout. It also receives touches and serves as the tooltip's parent.
     */
    private ViewGroup container;
    /**
     * Belongs to the host activity's layout, not to this fragment's layout.
     */
    private SurfaceView cameraPreview;

    private FaceTrackerManager tracker;
    private MaskAdapter maskAdapter;
    /**
     * Last mask chosen in the carousel. The load callback compares it by identity to drop results
     * for masks the user has already moved past.
     */
    private MaskInfo currentMask;
    /**
     * Updated by both setUserVisibleHint and onHiddenChanged. onStart only resumes the camera
     * while it is true.
     */
    private boolean visibleToUser=true;
    /**
     * Compared with MaskStore's index in onStart to tell whether another screen changed the
     * selection.
     */
    private int currentMaskIndex=0;
    /**
     * Non-null only while the record tip is on screen. Clicking the camera button nulls it.
     */
    private ToolTipsManager guideTooltip;

    private int genderState =-1;//-1表示尚未测量，0表示使用完整文字，1表示使用缩短文字
    /**
     * Filter code passed to MatchActivity: 0 is random, 1 is male and 2 is female, as the
     * analytics labels in setGender show.
     */
    private int gender=0;

    /**
     * A value outside 0..2 becomes 0. Male or female needs 5 gold or a free match; otherwise the
     * charge dialog opens and 0 is set (shown and saved) instead.
     */
    private void setGender(int gender) {
        if (gender<0 || gender>2) {
            gender=0;
        }

        if (gender==0) {
            AnalyticsEvents.logChooseGender("random");

            if (genderState==1) {
                mGenderChoose.setText(R.string.chat_gender_short);
            } else {
                mGenderChoose.setText(R.string.chat_gender);
            }

            // The first time the text is set, its fit is checked after layout, because positions
            // on screen are not known before then.
            if (genderState==-1) {
                //首次打开时，判断性别选择是否被钱包按钮遮挡，遮挡则使用缩短文字
                mWalletBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so it measures only once.
                        mWalletBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int[] lyLocation = new int[2];
                        mGenderChooseArray.getLocationOnScreen(lyLocation);

                        int leftPosLy = lyLocation[0] +
                                mGenderChooseArray.getWidth();

                        mWalletBtn.getLocationOnScreen(lyLocation);

                        int leftPosMask = lyLocation[0];

                        // If the arrow's right edge passes the wallet button's left edge, the
                        // short text is used. For example, an arrow ending at x=620 with the
                        // wallet starting at x=600 switches to short text.
                        if (leftPosLy > leftPosMask) {
                            mGenderChoose.setText(R.string.chat_gender_short);
                            genderState = 1;
                        } else {
                            genderState = 0;
                        }
                    }
                });
            }
        } else if (gender==1) {
            AnalyticsEvents.logChooseGender("male");

            // Either condition is enough: at least 5 gold or a free match left.
            if (!UserAccountState.getInstance().hasEnoughGold(5) && !UserAccountState.getInstance().hasFreeMatch()) {
                GoldChargeDialog.showGoldDialog(getHostActivity().getFragmentManager(), 1, new GoldChargeDialog.GoldDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        // Closing the charge dialog switches the host activity back to full
                        // screen.
                        baseActivity.setFullScreenEnable(true);
                    }
                });

                // Falls back to random, which also logs "random" and saves 0. The return skips the
                // save below, so the refused gender is never stored.
                setGender(0);
                return;
            } else {
                mGenderChoose.setText(R.string.sex_male1);
            }
        } else if (gender==2) {
            AnalyticsEvents.logChooseGender("female");

            if (!UserAccountState.getInstance().hasEnoughGold(5) && !UserAccountState.getInstance().hasFreeMatch()) {
                GoldChargeDialog.showGoldDialog(getHostActivity().getFragmentManager(), 2, new GoldChargeDialog.GoldDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        baseActivity.setFullScreenEnable(true);
                    }
                });

                setGender(0);
                return;
            } else {
                mGenderChoose.setText(R.string.sex_female1);
            }
        }

        // Reached only for a choice that was accepted. Because it is saved, onStart can restore it
        // for a logged-in user.
        this.gender=gender;
        ConfigPreference.saveGenderFilter(gender);
    }

        /**
         * The adapter and listeners are built on the first call only, from the list passed then.
         * Later calls just show the list again.
         */
        private void showMaskList(final List<MaskInfo> masks) {
        if (maskAdapter == null) {
            maskAdapter = new MaskAdapter();
            maskAdapter.setMasks(masks);

            mMaskListView.setAdapter(maskAdapter);
            mMaskListView.setOrientation(Orientation.HORIZONTAL);
            mMaskListView.setSlideOnFling(true);
            mMaskListView.setSlideOnFlingThreshold(500);
            mMaskListView.setItemTransformer(
                    new ScaleTransformer.Builder()
                            .setMaxScale(1.2f)
                            .setMinScale(1.0f)
                            .build());

            maskAdapter.setOnMaskClickListener(new MaskAdapter.OnMaskClickListener() {
                @Override
                public void onMaskClick(final int position) {
                    // Clicking an item only scrolls to it. The item-changed listener below then
                    // does the actual selection.
                    mMaskListView.smoothScrollToPosition(position);
                }
            });

            mMaskListView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {

                @Override
                public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder holder, final int position) {
                    // The position is stored in MaskStore so that onStart can restore it later.
                    // Position 0 is the "none" entry that loadMasks inserts.
                    MaskStore.getInstance().setCurrentIndex(position);

                    currentMaskIndex=position;
                    final MaskInfo maskInfo = masks.get(position);
                    Logger.logDebug("maskInfo="+maskInfo);
                    currentMask = maskInfo;

                    // A maskID of "0" marks the "none" entry, which turns face tracking off and
                    // clears the mask.
                    boolean isNoneMask = currentMask.maskID.equals("0");
                    boolean hasMask = currentMask!=null && !isNoneMask;
                    tracker.setFaceTracking(hasMask);

                    if (hasMask) {
                        if (holder != null) {
                            MaskAdapter.MaskViewHolder itemHolder = (MaskAdapter.MaskViewHolder) holder;
                            itemHolder.loadingIcon.setVisibility(View.VISIBLE);
                        }
                        // A spinner shows on the item until loading reports 100. Lower progress
                        // values are ignored.
                        MaskManager.getInstance().loadMask(maskInfo, true, new MaskManager.ProgressCallback() {
                            @Override
                            public void onProgress(int progress) {
                                if (progress == 100) {
                                    if (holder != null) {
                                        MaskAdapter.MaskViewHolder itemHolder = (MaskAdapter.MaskViewHolder) holder;
                                        itemHolder.loadingIcon.setVisibility(View.GONE);
                                    }

                                    // Drops results that arrive late. If the user picks A and then
                                    // B before A finishes, A's callback sees currentMask is B and
                                    // applies nothing.
                                    if(currentMask==maskInfo) {
                                        AnalyticsEvents.logMatchMask(maskInfo.name);
                                        tracker.setMask(maskInfo);
                                        tracker.setFaceTracking(true);
                                    }
                                }
                            }
                        });
                    } else {
                        tracker.clearMask();
                    }
                }
            });
        }

        // The list and the mask button take turns on screen. A touch on the container or hiding
        // the tab swaps them back.
        mMaskBtn.setVisibility(View.INVISIBLE);
        mMaskListLy.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting on ACTION_DOWN lets the first tap close an open mask list. Only when the
                // list is closed does a tap set the camera focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mMaskListLy.getVisibility() == View.VISIBLE) {
                        mMaskBtn.setVisibility(View.VISIBLE);
                        mMaskListLy.setVisibility(View.INVISIBLE);
                    } else {
                        // The focus point is given as fractions of the preview size. A tap at
                        // (540, 960) on a 1080x1920 preview gives (0.5, 0.5).
                        tracker.setFocusPoint(event.getX() / cameraPreview.getWidth(), event.getY() / cameraPreview.getHeight());
                    }
                } else if (event.getAction()==MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                // Returning false leaves the touch unconsumed, so it still reaches other handlers.
                return false;
            }
        });

        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoMatch("record");

                // Clicking the camera dismisses the tip and records that it was shown, so
                // onActivityCreated will not schedule it again.
                if (guideTooltip!=null) {
                    guideTooltip.findAndDismiss(mCameraBtn);
                    guideTooltip=null;
                    GuidePreference.setHasNotifyRecordTips402();
                }

                RecordActivity.start(getActivity());
            }
        });

        mHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageVideoMatch("history");

                // History needs a login. Without one, the login screen opens tagged "ChatHistory".
                if (UserAccountManager.getInstance().isLogined()) {
                    ChatHistoryActivity.start(getActivity());
                } else {
                    LoginActivity.startLogin(getActivity(), "ChatHistory");
                }
            }
        });

        mWalletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageVideoMatch("wallet");
                AnalyticsEvents.logWallet("match");

                SimpleWebviewUtil.startActivityWallet();
            }
        });

        mGenderChoose.setSelected(false);
        mGenderChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageVideoMatch("gender");
                showGenderPopup();
                // The arrow points up while the popup is open, and the popup's dismiss listener
                // turns it back down.
                mGenderChooseArray.setImageResource(R.mipmap.chat_gender_triangle_up);
            }
        });

        mMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserAccountManager.getInstance().isLoginValid()) {
                    LoginActivity.startLogin(getActivity(), "MatchPage");
                } else {
                    // Until the gender popup has been dismissed once, the match button opens the
                    // popup instead of starting a match. Dismissing it saves the flag, and later
                    // taps go straight to MatchActivity with the current gender.
                    if (FaceTimePreference.getShowGenderFilter()) {
                        MatchActivity.start(getActivity(),gender);
                    } else {
                        showGenderPopup();
                    }

                    AnalyticsEvents.logPageVideoMatch("match");
                }
            }
        });
    }

    private void loadMasks() {
        // The mask button stays hidden until this callback runs, so without a loaded list the
        // carousel cannot be opened.
        MaskManager.getInstance().fetchMaskList("30000", false, new MaskManager.MaskListCallback() {
            @Override
            public void onMasksLoaded(List<MaskInfo> masks) {
                MaskStore.getInstance().setMasks(masks);

                final MaskInfo noneMaskInfo = MaskInfo.getNoneMaskInfo();
                noneMaskInfo.thumbnialUrl = "";
                // Inserting at index 0 shifts every real mask up by one. That is why onStart
                // treats index 0 as "no mask".
                masks.add(0, noneMaskInfo);

                //show mask btn
                mMaskBtn.setVisibility(View.VISIBLE);
                mMaskBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsEvents.logPageVideoMatch("mask");
                        showMaskList(masks);
                    }
                });
            }
        });
    }

    /**
     * Uses one shared popup, and its listeners are set again on every open. The free-match count
     * is refreshed each time before showing.
     */
    private void showGenderPopup() {
        int freeCount= UserAccountManager.getInstance().getFreeMatchCount();
        GenderChoosePopup.getInstance().setFreeCount(freeCount);
        GenderChoosePopup.getInstance().setOnGenderSelectedListener(new GenderChoosePopup.GenderSelectedListener() {
            @Override
            public void onGenderSelected(int gender) {
                setGender(gender);
                // Full screen is restored 100ms after a choice is made.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        baseActivity.setFullScreenEnable(true);
                    }
                }, 100);
            }
        });
        GenderChoosePopup.getInstance().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mGenderChooseArray.setImageResource(R.mipmap.chat_gender_triangle_down);
                // Marks the popup as seen, which lets the match button start matching directly
                // from then on.
                FaceTimePreference.saveShowGenderFilter();

            }
        });
        GenderChoosePopup.getInstance().show(getActivity().getWindow().getDecorView());
        // Called after show so that the popup opens with the current filter already selected.
        GenderChoosePopup.getInstance().selectGender(gender);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Masks and the record tip are loaded only if the network is up at this moment. No retry
        // happens here.
        if (AppInfo.isNetworkAvailable(getContext())) {
            loadMasks();

            if (!GuidePreference.getHasNotifyRecordTips402()) {
                //show record tips
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String recordTips = ResourceUtil.getString(R.string.home_guide_tips_record);

                            ToolTip.Builder builder = new ToolTip.Builder(
                                    mCameraBtn.getContext(),//context
                                    mCameraBtn,//anchor
                                    container,//parent
                                    recordTips,// message to display
                                    1//position relative to the view you want it to anchor
                            );
                            builder.setTextSize(13);
                            builder.setAlign(1);
                            builder.setOffsetX(DensityUtil.dpToPx(5.0F));
                            builder.setOffsetY(-DensityUtil.dpToPx(10.0F));

                            guideTooltip=new ToolTipsManager();
                            guideTooltip.show(builder.build());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                },2000);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. The fragment receives MatchSwitchEvent between
        // the two.
        EventBus.getDefault().register(this);

        // Must be set before onCreateView, which attaches the tracker's surface callback.
        tracker = FaceTrackerManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The container parameter is reused to hold the result, which
        // is then kept in the field.
        container = (ViewGroup) inflater.inflate(R.layout.fragment_home_preview, null);
        ButterKnife.bind(this, container);
        this.container=container;

        //SurfaceView
        cameraPreview = (SurfaceView) getActivity().findViewById(R.id.camera_preview);
        cameraPreview.getHolder().addCallback(tracker.getSurfaceCallback());

        bindListeners();
        return container;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden and visible are two views of one flag, so this keeps visibleToUser in step with
        // setUserVisibleHint.
        this.visibleToUser=!hidden;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MatchSwitchEvent event) {
        Logger.logDebug("event="+event);

        // A request to match again starts MatchActivity after 50ms. The launch itself is delayed
        // by a random value from nextIntInRange(2000, 6000) and uses the current gender filter.
        if (event!=null && event.needMatch) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MatchActivity.startWithDelay(getHostActivity(), gender, RandomUtil.nextIntInRange(2000,6000));
                }
            },50);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getUserVisibleHint()) {
            AnalyticsEvents.logPageView("VideoMatchTab");

            tracker.resumeTracking();
        }
        // For a logged-in user, a saved male or female filter goes back through the gold check, so
        // the charge dialog can open here. Logged-out users get random, which is saved as 0.
        if (UserAccountManager.getInstance().isLogined()) {
            setGender(ConfigPreference.getGenderFilter());
        } else {
            setGender(0);
        }

        // Keeps the carousel in sync when another screen changed the selected mask.
        if (maskAdapter!=null && currentMaskIndex!=MaskStore.getInstance().getCurrentIndex()) {
            mMaskListView.scrollToPosition(MaskStore.getInstance().getCurrentIndex());
        }

        if (visibleToUser) {
            tracker.resumeOrRequestPermission();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int index = MaskStore.getInstance().getCurrentIndex();
                    // Index 0 is the "none" entry, so it applies nothing. The same is true before
                    // the adapter exists.
                    if (index>0 && maskAdapter!=null) {
                        MaskInfo maskInfo=maskAdapter.getMask(index);
                        if (maskInfo!=null) {
                            tracker.setFaceTracking(true);
                            tracker.setMask(maskInfo);
                        } else {
                            Logger.logDebug("maskInfo=null");
                        }
                    } else {
                        Logger.logDebug("index="+index);
                    }
                }
            },200);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getActivity()!=null) {
            ((BaseActivity) getActivity()).setFullScreenEnable(isVisibleToUser);
            ((BaseActivity) getActivity()).setKeepScreenOn(isVisibleToUser);

            this.visibleToUser = isVisibleToUser;

            //切换hidden时的处理
            if (!this.visibleToUser) {
                if (AppInfo.isNetworkAvailable(getContext())) {
                    mMaskBtn.setVisibility(View.VISIBLE);
                    mMaskListLy.setVisibility(View.INVISIBLE);
                }
            }

            // Becoming visible resumes tracking and the camera. Hiding only pauses tracking.
            if (this.visibleToUser) {
                AnalyticsEvents.logPageView("VideoMatchTab");

                tracker.resumeTracking();
                tracker.resumeOrRequestPermission();
            } else {
                tracker.pauseTracking();
            }
        }
    }
}
