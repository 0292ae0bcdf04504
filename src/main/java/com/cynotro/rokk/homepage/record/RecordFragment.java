/*
 * Drives a camera recording screen: the fragment binds its controls, passes user actions to a
 * RecordPresenter that owns the camera, effects and music, and reacts to recorder and face-tracker
 * callbacks. A quick double tap on the preview or a press shorter than 500 ms takes a photo. A
 * longer press starts video or GIF recording after a 200 ms delay, and releasing the button or
 * reaching a count of 1000 finishes it and opens a preview or player screen. The flags
 * mIsVideoRecording and mIsGifRecording are shared by the touch handlers, the lifecycle callbacks
 * and the finish and cancel paths. Effects are restored in onStart and released in onStop; the
 * mask and filter panels are inflated lazily from view stubs. EventBus events can open the mask
 * panel or close the activity.
 */
package com.cynotro.rokk.homepage.record;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.WeakHandler;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.view.JDImageView;
import com.cynotro.common.view.JDStrokeTextView;
import com.cynotro.common.view.SnackbarHelper;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.facear.filter.BeautyCombineFilter;
import com.cynotro.facear.filter.BeautyFaceShapeFilter;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.tracker.FaceTrackStateListener;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MaskCategoryInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.datatype.event.MaskInfoEvent;
import com.cynotro.rokk.datatype.event.RecordPublishEvent;
import com.cynotro.rokk.datatype.event.VideoCardUpdateEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.rokk.homepage.PhotoPreviewActivity;
import com.cynotro.rokk.homepage.view.MaskEnsembleView;
import com.cynotro.rokk.homepage.view.RecordBtnView;
import com.cynotro.rokk.homepage.view.filters.FiltersChooserLayout;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;
import com.cynotro.rokk.tool.encode.GifRecorder.OnGifSavedListener;
import com.cynotro.rokk.tool.encoder.util.SaveCallback;
import com.cynotro.rokk.videoplayer.VideoPlayActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the face-tracker listener to swap the face hint image, and the record-state listener
 * to receive progress and view-state changes from the presenter it passes itself to.
 */
public class RecordFragment extends BaseFragment implements FaceTrackStateListener, RecordStateListener {

    /**
     * Compared against the intent's record_type extra. The two limited values both turn on limited
     * mode, which hides the video/GIF labels and blocks photo capture. They also pick the player
     * page once a video is finished.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_LIMITED_A = 20;
    public static final int MODE_LIMITED_B = 21;

    /**
     * Request codes exposed for callers; this class starts its follow-up screens through static
     * helpers and does not pass these values itself.
     */
    public static final int REQUEST_CODE_VIDEO_PLAY = 12;
    public static final int REQUEST_CODE_PHOTO_PREVIEW = 11;
    public static final int REQUEST_CODE_PHOTO_EDIT = 10;
    /**
     * Sent with a 200 ms delay when the record button is pressed, so a short tap can remove it in
     * cancelRecording before any recording starts.
     */
    private static final int MSG_START_RECORD = 0;

    enum ViewState {
        IDLE,
        PREVIEW,
        RECORDING
    }

    /**
     * Time of the previous root-view tap, compared against the next one to detect a double tap
     * within 200 ms.
     */
    private long mLastClickTime = 0;
    /**
     * Set only after a recording has begun and cleared by finish or cancel before the recorder
     * reports back. Every handler that must ignore input while recording reads these flags.
     */
    private boolean mIsVideoRecording = false;
    private boolean mIsGifRecording = false;
    private int mRecordType; // 录制类型
    private boolean mIsLimitedMode = false; // 是否为限时录模式
    private List<MaskCategoryInfo> mMaskCategories; // 贴纸类型
    /**
     * Created in onCreateView; onStart, onStop and onFocusChanged check it for null before use.
     */
    private RecordPresenter mEffectController;
    /**
     * Assigned in bindListeners and set to null in onDestroy; handed to every takePhoto call.
     */
    private SaveCallback mCaptureCallback;
    @BindView(R.id.btn_record)
    RecordBtnView mRecordBtn;
    @BindView(R.id.btn_back)
    ImageView mBackBtn;
    @BindView(R.id.btn_switch)
    ImageView mSwitchBtn;
    @BindView(R.id.face_model)
    ImageView mFaceModel;
    @BindView(R.id.btn_music)
    ImageView mMusicBtn;
    @BindView(R.id.btn_mask)
    JDImageView mMaskCateBtn;
    @BindView(R.id.btn_filters)
    ImageView mFiltersBtn;
    @BindView(R.id.record_video_btn)
    TextView mSwitchVideoBtn;
    @BindView(R.id.record_gif_btn)
    TextView mSwitchdGifBtn;
    @BindView(R.id.anim_condition_tips)
    JDStrokeTextView mAnimConditionTipsView;
    @BindView(R.id.shade_top)
    View mShadeTopView;
    @BindView(R.id.shade_bottom)
    View mShadeBottomView;

    /**
     * Group of main controls hidden while a panel is open and shown again when it closes;
     * initPreviewState looks it up again from the root view.
     */
    @BindView(R.id.ly_handler)
    View mHandlerLy;

    /**
     * Both panels stay null until their ViewStubs are inflated; callers either check for null or
     * inflate first.
     */
    MaskEnsembleView mMaskEnsembleView;
    FiltersChooserLayout mFiltersChooserLayout;

    private View mRootView;
    /**
     * On the delayed start message, asks for camera and audio permission. When the call returns
     * true, capture starts at once. Otherwise it starts from onAllGranted, which re-applies the
     * mask state first.
     */
    private Handler.Callback mMessageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_START_RECORD:
                    if (PermissionHelper.requestCameraAndAudio(BaseActivity.getTopActivity(), new PermissionHelper.DefaultPermissionCallback() {

                        @Override
                        public void onAllGranted(int request) {
                            mEffectController.applyMaskState();
                            takeCaptureAction();
                        }
                    })) {
                        takeCaptureAction();
                    }

                    break;
            }

            // Returning true marks every message as handled, including unknown ones.
            return true;
        }
    };
    /**
     * Carries the delayed start message; cancelRecording removes any pending one.
     */
    private Handler mHandler = new WeakHandler(mMessageCallback);

    /**
     * Updated by onFocusChanged; a button release that arrives while this is false is ignored.
     */
    private boolean mHasFocus = false;

    /**
     * Hands loaded categories to the mask panel and mirrors the panel's red-dot state on the mask
     * button. Called only once the panel exists.
     */
    private void applyMaskCategories(List<MaskCategoryInfo> categories) {
        mMaskEnsembleView.setCategories(categories, new MaskEnsembleView.OnEnsembleStateListener() {

            @Override
            public void onStateChanged(boolean hasRedDot) {
                mMaskCateBtn.setRedDotVisible(hasRedDot);
            }
        });
    }

    // Init

    private void initViews() {
        // Runs from onActivityCreated after mRecordType is read, because initPreviewState derives
        // limited mode from it. The presenter must already exist for loadMaskCategories.
        initPreviewState();
        bindListeners();
        loadMaskCategories();
    }

    /**
     * Sizes the top shade to a third of the window below the status bar and the bottom shade to
     * twice that. It then slides them in for GIF mode or out for video mode over 200 ms and swaps
     * which mode label looks highlighted. Example: a 1920 px screen with a 60 px status bar gives
     * 620 px on top and 1240 px at the bottom.
     */
    private void animateShadeBars(boolean showShade) {
        int windowHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext());

        ViewGroup.LayoutParams layoutParams =  mShadeTopView.getLayoutParams();
        layoutParams.height = windowHeight / 3;
        mShadeTopView.setLayoutParams(layoutParams);

        int topShadeHeight = layoutParams.height;

        layoutParams =  mShadeBottomView.getLayoutParams();
        layoutParams.height = topShadeHeight * 2;
        mShadeBottomView.setLayoutParams(layoutParams);

        int bottomShadeHeight = layoutParams.height;
        if(showShade) {
            mShadeTopView.setVisibility(View.VISIBLE);
            mShadeBottomView.setVisibility(View.VISIBLE);

            mSwitchVideoBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mSwitchVideoBtn.setTextColor(ResourceUtil.getColor(R.color.com_text_white_trans));
            // radius 0 removes the shadow
            mSwitchVideoBtn.setShadowLayer(0, 0, 0, 0);

            mSwitchdGifBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mSwitchdGifBtn.setTextColor(Color.WHITE);
            mSwitchdGifBtn.setShadowLayer(0, 0, 0, 0);

            // Starts one shade height above its place and slides down to rest.
            TranslateAnimation topTranslateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, -topShadeHeight,
                    Animation.ABSOLUTE, 0f);
            topTranslateAnim.setDuration(200);
            mShadeTopView.startAnimation(topTranslateAnim);

            // Starts shifted down by its own height and rises into place.
            TranslateAnimation bottomTranslateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, bottomShadeHeight,
                    Animation.ABSOLUTE, 0);
            bottomTranslateAnim.setDuration(200);
            mShadeBottomView.startAnimation(bottomTranslateAnim);

        } else {
            mSwitchVideoBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mSwitchVideoBtn.setTextColor(Color.WHITE);
            mSwitchVideoBtn.setShadowLayer(6f, 0, 0, ResourceUtil.getColor(R.color.com_text_black_trans));

            mSwitchdGifBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mSwitchdGifBtn.setShadowLayer(6f, 0, 0, ResourceUtil.getColor(R.color.com_text_black_trans));
            mSwitchdGifBtn.setTextColor(ResourceUtil.getColor(R.color.com_text_white_trans));

            // Reverse slides; each bar becomes GONE only when its animation ends, so it stays
            // visible while moving out.
            TranslateAnimation topTranslateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, -topShadeHeight);
            topTranslateAnim.setDuration(200);
            topTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mShadeTopView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mShadeTopView.startAnimation(topTranslateAnim);

            TranslateAnimation bottomTranslateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, bottomShadeHeight);
            bottomTranslateAnim.setDuration(200);
            bottomTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mShadeBottomView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mShadeBottomView.startAnimation(bottomTranslateAnim);
        }

    }

    /**
     * Sets the first preview look: it computes limited mode, hides or styles the mode labels,
     * shows the music button from the saved music state, deselects both panel buttons and
     * schedules the mask panel.
     */
    private void initPreviewState() {
        mHandlerLy = mRootView.findViewById(R.id.ly_handler);
        mMaskCateBtn.setRedDotResource(R.mipmap.ic_mask_new);
        // Both limited values count; any other value, including MODE_DEFAULT, keeps the full mode
        // switch.
        mIsLimitedMode = mRecordType == MODE_LIMITED_A || mRecordType == MODE_LIMITED_B;
        if(mIsLimitedMode){
            mSwitchdGifBtn.setVisibility(View.INVISIBLE);
            mSwitchVideoBtn.setVisibility(View.INVISIBLE);
        } else {
            mSwitchVideoBtn.setShadowLayer(6f, 0, 0, ResourceUtil.getColor(R.color.com_text_black_trans));
            mSwitchdGifBtn.setShadowLayer(6f, 0, 0, ResourceUtil.getColor(R.color.com_text_black_trans));
            mSwitchdGifBtn.setSelected(false);
            mSwitchVideoBtn.setSelected(true);
        }

        // music
        if (ConfigPreference.getMusicState()) {
            mMusicBtn.setImageResource(R.mipmap.record_music);
            mMusicBtn.setSelected(true);
        } else {
            mMusicBtn.setImageResource(R.mipmap.record_music_disable);
            mMusicBtn.setSelected(false);
        }
        mMaskCateBtn.setSelected(false);
        mFiltersBtn.setSelected(false);

        // Forces the preview layout so the controls start visible and the record button is
        // touchable.
        onViewStateChanged(ViewState.PREVIEW);

        mAnimConditionTipsView.setStrokeColor(ResourceUtil.getColor(R.color.thirty_percent_transparency_black));
        mAnimConditionTipsView.setStrokeWidth(DensityUtil.dip2px(0.5f));

        // 延迟加载贴纸面板
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inflateMaskPanel();
            }
        }, 2000);
    }

    /**
     * Opening inflates the panel on first use, shows it and hides the main controls. Closing hides
     * the panel only if it exists, restores the controls and re-enables full screen on the
     * activity.
     */
    private void toggleFilterPanel(boolean openPanel) {
        if(openPanel) {
            if(mFiltersChooserLayout == null) {
                inflateFilterPanel();
            }
            mFiltersChooserLayout.show();
            mHandlerLy.setVisibility(View.INVISIBLE);
            mFiltersBtn.setSelected(true);
        } else {
            if(mFiltersChooserLayout != null) {
                mFiltersChooserLayout.hide();
            }
            mHandlerLy.setVisibility(View.VISIBLE);
            mFiltersBtn.setSelected(false);
            ((BaseActivity)getActivity()).setFullScreenEnable(true);
        }
    }

    /**
     * Called from onStart: re-applies the current mask and resumes music only when the music
     * toggle is on.
     */
    private void restoreEffects() {
        mEffectController.applyMaskState();
        if (mMusicBtn.isSelected()) {
            mEffectController.resumeMusic();
        }
    }

    /**
     * Same open/close pattern as the filter panel, but with animated show and hide; opening
     * inflates the panel if the delayed inflation has not run yet.
     */
    private void toggleMaskPanel(boolean openPanel) {
        if (openPanel) {
            if(mMaskEnsembleView == null) {
                inflateMaskPanel();
            }

            mMaskEnsembleView.showWithAnimation();
            mHandlerLy.setVisibility(View.INVISIBLE);
            mMaskCateBtn.setSelected(true);
        } else {
            if(mMaskEnsembleView != null) {
                mMaskEnsembleView.hideWithAnimation();
            }

            mHandlerLy.setVisibility(View.VISIBLE);
            mMaskCateBtn.setSelected(false);
            ((BaseActivity)getActivity()).setFullScreenEnable(true);
        }
    }

    /**
     * Called from onStop: an active recording is finished, not cancelled, before music pauses and
     * the presenter is released.
     */
    private void releaseEffects() {
        if(mIsVideoRecording || mIsGifRecording) {
            finishRecording();
        }

        mEffectController.pauseMusic();
        mEffectController.release();
    }

    private void bindListeners() {
        // Taps are ignored while recording. A tap more than 200 ms after the previous one closes
        // any open panel. A second tap within 200 ms takes a photo in video mode or shows the GIF
        // tip in GIF mode, and does nothing in limited mode. Example: taps at 1000 ms and 1150 ms
        // are 150 ms apart, so the second one captures.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsVideoRecording || mIsGifRecording) {
                    return;
                }
                // 两次点击间隔不超过200ms时拍照 (not in the video-only limited modes)
                long clickInterval = System.currentTimeMillis() - mLastClickTime;
                if (clickInterval > 200) {
                    if(mMaskCateBtn.isSelected()) {
                        toggleMaskPanel(false);
                    }

                    if(mFiltersBtn.isSelected()) {
                        toggleFilterPanel(false);
                    }
                } else if (!mIsLimitedMode) {
                    if (!mSwitchdGifBtn.isSelected()) {
                        mEffectController.takePhoto(mCaptureCallback);
                    } else {
                        ToastUtil.showToast(R.string.tips_record_gif);
                    }
                }

                // Updated after every handled tap, so a third quick tap is measured against the
                // second.
                mLastClickTime = System.currentTimeMillis();
            }
        });

        mMaskCateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageRecord("MaskCate");
                toggleMaskPanel(!mMaskCateBtn.isSelected());
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageRecord("Back");
                getActivity().onBackPressed();
            }
        });

        mSwitchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageRecord("SwitchCamera");
                mEffectController.switchCamera();
            }
        });

        // Queues the start message only when the camera instance named "record" reports open; the
        // 200 ms delay lets a quick release cancel it before recording begins.
        mRecordBtn.setOnTouchListener(new RecordBtnView.OnRecordTouchListener() {

            @Override
            public void onPressed() {
                if(CameraManager.getInstance("record").isCameraOpened()) {
                    mHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 200);
                } else {
                    Logger.logDebug("camera is not opened");
                }
            }

            @Override
            public void onReleased(long pressTime) {
                // A release while paused or unfocused is dropped before the button is made
                // untouchable, so its touch state is left as it was.
                if (isPaused || !mHasFocus) {
                    Logger.logDebug("isPaused=" + isPaused + "; mHasFocus=" + mHasFocus);
                    return ;
                }

                Logger.logDebug("pressTime=" + pressTime);
                // Stays untouchable until the photo callback, the recording finish or one of the
                // branches below re-enables it.
                mRecordBtn.setTouchable(false);

                // Under 500 ms counts as a tap: any queued start or recording already begun is
                // cancelled, then a photo is taken unless GIF or limited mode is active. Example:
                // a 300 ms press has passed the 200 ms start delay, so cancelRecording also stops
                // the recording that began.
                if (pressTime < 500) {
                    cancelRecording();
                    if (!mSwitchdGifBtn.isSelected() && !mIsLimitedMode) {
                        AnalyticsEvents.logPageRecord("TakePhoto");
                        mEffectController.takePhoto(mCaptureCallback);

                        if (mMaskEnsembleView != null) {
                            AnalyticsEvents.logMaskUsePhoto(mMaskEnsembleView.getCurrentMaskName());
                        }
                    } else {
                        mRecordBtn.setTouchable(true);
                        ToastUtil.showToast(R.string.tips_record_gif);
                    }
                } else {
                    // A long press that never reached recording, for example while the permission
                    // request is pending or after a failed video start, only re-enables the
                    // button.
                    if (!mIsVideoRecording && !mIsGifRecording) {
                        mRecordBtn.setTouchable(true);
                    } else {
                        if (mIsVideoRecording) {
                            AnalyticsEvents.logPageRecord("RecordVideo");
                        } else {
                            AnalyticsEvents.logPageRecord("RecordGif");
                        }

                        finishRecording();
                    }
                }
            }
        });

        mMusicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageRecord("Music");

                // The selected state of the music button is the music on/off flag; each toggle
                // changes the icon, playback and the saved preference together.
                if (!mMusicBtn.isSelected()) {
                    mMusicBtn.setImageResource(R.mipmap.record_music);
                    mMusicBtn.setSelected(true);
                    mEffectController.resumeMusic();
                    ConfigPreference.setMusicState(true);
                } else {
                    mMusicBtn.setImageResource(R.mipmap.record_music_disable);
                    mMusicBtn.setSelected(false);
                    mEffectController.pauseMusic();
                    ConfigPreference.setMusicState(false);
                }
            }
        });

        mMusicBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AnalyticsEvents.logPageRecord("MusicPress");
                mEffectController.playDefaultMusic(mMusicBtn.isSelected());

                return true;
            }
        });

        mFiltersBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageRecord("Filters");
                toggleFilterPanel(!mFiltersBtn.isSelected());
            }
        });

        // Both outcomes re-enable the record button that the release handler disabled; success
        // opens the photo preview on the top activity.
        mCaptureCallback = new SaveCallback() {
            @Override
            public void onSaveFailed() {
                SnackbarHelper.showError(mRootView, R.string.camera_picture_save_failed);
                mRecordBtn.setTouchable(true);
            }

            @Override
            public void onSaveSucceeded(String filePath) {
                Activity activity = BaseActivity.getTopActivity();
                PhotoPreviewActivity.startFromPath(activity, filePath, PhotoPreviewActivity.FROM_EDITOR);
                mRecordBtn.setTouchable(true);
            }
        };

        mSwitchVideoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageRecord("VideoMode");

                // The selected states of the two labels act as the mode flag read elsewhere: a
                // selected GIF label means GIF mode. Clicking the already selected label does
                // nothing.
                if(!mSwitchVideoBtn.isSelected()) {
                    mSwitchVideoBtn.setSelected(true);
                    mSwitchdGifBtn.setSelected(false);
                    animateShadeBars(false);
                }
            }
        });

        mSwitchdGifBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageRecord("GifMode");

                if(!mSwitchdGifBtn.isSelected()) {
                    mSwitchVideoBtn.setSelected(false);
                    mSwitchdGifBtn.setSelected(true);
                    animateShadeBars(true);
                }
            }
        });
    }

    // Record
    private void cancelRecording() {
        // Removes a queued start first, so a delayed message cannot begin recording after the
        // cancel. GIF recording is finished with no listener, so no preview opens.
        mHandler.removeMessages(MSG_START_RECORD);
        mRecordBtn.setProgress(0);
        if (mIsVideoRecording) {
            mEffectController.cancelRecording();
            mIsVideoRecording = false;
        }

        if(mIsGifRecording) {
            mEffectController.finishGifRecording((OnGifSavedListener) null);
            mIsGifRecording = false;
        }

        onViewStateChanged(ViewState.PREVIEW);
    }

    /**
     * Categories are kept in mMaskCategories. If the panel does not exist yet, inflateMaskPanel
     * applies them later, so loading may finish before or after inflation.
     */
    private void loadMaskCategories() {
        mEffectController.loadCategories(new MaskCategoryManager.CategoriesCallback() {

            @Override
            public void onCategoriesLoaded(List<MaskCategoryInfo> categories) {
                mMaskCategories = categories;

                if(mMaskEnsembleView != null) {
                    applyMaskCategories(categories);
                }
            }
        });
    }

    private void takeCaptureAction() {
        // The mode is read from the GIF label's selection. The GIF flag is set right after
        // startGifRecording returns, with no result to check.
        if(mSwitchdGifBtn.isSelected()) {
            if (mMaskEnsembleView != null) {
                AnalyticsEvents.logMaskUseGif(mMaskEnsembleView.getCurrentMaskName());
            }

            mEffectController.startGifRecording(RecordFragment.this);
            mIsGifRecording = true;
        } else {
            if (mMaskEnsembleView != null) {
                AnalyticsEvents.logMaskUseVideo(mMaskEnsembleView.getCurrentMaskName());
            }

            // A video counts as recording only when startRecording reports success. Otherwise
            // both flags stay cleared and a later release re-enables the button.
            if (mEffectController.startRecording(RecordFragment.this, mMusicBtn.isSelected())) {
                mIsVideoRecording = true;
            }
        }
    }

    private void finishRecording() {
        // With nothing recording, just returns to preview. This is also where a second call ends
        // up, because the flags are cleared below before the asynchronous finish completes, for
        // example when a count of 1000 and a release both arrive.
        if (!mIsVideoRecording && !mIsGifRecording) {
            onViewStateChanged(ViewState.PREVIEW);
            Logger.logDebug("Not recording");
            return;
        }

        // A non-cancelable waiting dialog covers the save; each finish callback dismisses it.
        WaitingDialog.showUncancelable(BaseActivity.getTopActivity());
        if(mIsGifRecording) {
            mIsGifRecording = false;
            mEffectController.finishGifRecording(new OnGifSavedListener() {

                @Override
                public void onGifSaved(final String path) {
                    // The UI work from the GIF-saved callback is posted through mHandler instead
                    // of running inside the callback.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            WaitingDialog.dismissWaiting();
                            mRecordBtn.setTouchable(true);
                            onViewStateChanged(ViewState.PREVIEW);
                            PhotoPreviewActivity.startFromPath(BaseActivity.getTopActivity(), path, PhotoPreviewActivity.FROM_EDITOR);
                        }
                    });
                }
            });
        } else if(mIsVideoRecording) {
            mIsVideoRecording = false;
            mEffectController.finishRecording(mMusicBtn.isSelected(), new VideoRecorder.RecordFinishCallback() {
                @Override
                public void onFinished(String filePath, long length) {
                    mRecordBtn.setTouchable(true);
                    // If the file is missing, music resumes and a toast is shown. In both cases
                    // the view returns to preview and the dialog closes.
                    if (FileUtil.isFileExists(filePath)) {
                        // The page-from value tells the modes apart: limited A uploads, limited B
                        // sends a friend card, and every other mode previews locally.
                        if (mRecordType == MODE_LIMITED_A) {
                            VideoPlayActivity.startWithPathAndLength(BaseActivity.getTopActivity(), filePath, length, VideoPlayActivity.PAGE_RECORD_UPLOAD);
                        } else if (mRecordType == MODE_LIMITED_B) {
                            VideoPlayActivity.startWithPathAndLength(BaseActivity.getTopActivity(), filePath, length, VideoPlayActivity.PAGE_FRIEND_CARD);
                        } else {
                            VideoPlayActivity.startWithPathAndLength(BaseActivity.getTopActivity(), filePath, length, VideoPlayActivity.PAGE_LOCAL_PREVIEW);
                        }
                    } else {
                        mEffectController.resumeMusic();
                        ToastUtil.showToast(ResourceUtil.getString(R.string.video_file_not_exist));
                    }

                    onViewStateChanged(ViewState.PREVIEW);
                    WaitingDialog.dismissWaiting();
                }
            });
        }
    }

    // Inflate panels
    private void inflateMaskPanel() {
        // The null check lets both the delayed call and toggleMaskPanel reach this method, since a
        // ViewStub can be inflated only once. Cached categories are applied at once if they have
        // already loaded.
        if(mMaskEnsembleView == null) {
            ViewStub stub = (ViewStub) mRootView.findViewById(R.id.record_masks_stub);
            stub.inflate();

            mMaskEnsembleView = (MaskEnsembleView) mRootView.findViewById(R.id.mask_ensemble);
            mMaskEnsembleView.setOnMaskSelectedListener(new MaskEnsembleView.OnMaskSelectedListener() {

                @Override
                public void onMaskSelected(MaskInfo mask) {
                    applyMask(mask);
                }
            });

            if(mMaskCategories  != null) {
                applyMaskCategories(mMaskCategories);
            }
        }
    }

    /**
     * No guard here: only toggleFilterPanel calls it, and only while the panel is still null.
     * Changes from the panel go straight to the presenter.
     */
    private void inflateFilterPanel() {
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.record_filters_stub);
        stub.inflate();

        mFiltersChooserLayout = (FiltersChooserLayout) mRootView.findViewById(R.id.filter_choose_view);
        mFiltersChooserLayout.setListener(new FiltersChooserLayout.OnFilterChangeListener() {

            @Override
            public void onSkinLevelChanged(BeautyCombineFilter.SkinLevel level) {
                mEffectController.setSkinLevel(level);
            }

            @Override
            public void onFaceShapeLevelChanged(BeautyFaceShapeFilter.FaceShapeLevel level) {
                mEffectController.setFaceShapeLevel(level);
            }

            @Override
            public void onFilterChanged(ImageFilterType filterType) {
                mEffectController.setFilterType(filterType);
            }
        });
    }

    /**
     * Clears the mask and sets filter, face shape and skin back to their zero levels; the mask
     * panel, if inflated, is given id "0". Runs 100 ms after a back press that leaves the screen.
     */
    private void resetEffects() {
        mEffectController.setMask(null);
        if(mMaskEnsembleView != null) {
            mMaskEnsembleView.setCurrSelectedMaskId("0");
        }
        mEffectController.setFilterType(ImageFilterType.NONE);
        mEffectController.setFaceShapeLevel(BeautyFaceShapeFilter.FaceShapeLevel.FACE_LEVEL0);
        mEffectController.setSkinLevel(BeautyCombineFilter.SkinLevel.SKIN_LEVEL0);
    }

    // Record state interface
    @Override
    public void onCountChanged(int count) {
        // Progress is passed to the button. At a count of 1000 or more the recording is finished
        // automatically, so counts 999 then 1000 finish on the second.
        mRecordBtn.setProgress(count);
        if (count >= 1000) {
            finishRecording();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        mAnimConditionTipsView.setVisibility(width);
    }

    // UI event controller
    public void applyMask(MaskInfo mask) {
        mEffectController.setMask(mask);

        if (mask == null) {
            mEffectController.pauseMusic();
            mEffectController.setMusic(null, false);
        } else {
            AnalyticsEvents.logMaskSwitch(mask.name);
            String musicPath = mask.getDefaultMusicPath();

            if (!TextUtils.isEmpty(musicPath)) {
                mEffectController.setMusic(musicPath, mMusicBtn.isSelected());
            } else {
                mEffectController.setMusic(null, false);
            }

            if (TextUtils.isEmpty(mask.tips)) {
                mAnimConditionTipsView.setVisibility(View.INVISIBLE);
            } else {
                mAnimConditionTipsView.setVisibility(View.VISIBLE);
                mAnimConditionTipsView.setText(mask.tips);
            }
        }
    }

    @Override
    public void onViewStateChanged(ViewState state) {
        // PREVIEW pauses music, shows all controls (the mode labels only outside limited mode) and
        // resets the button to zero progress and touchable. RECORDING hides the controls and the
        // tip, and turns the button's click and enabled state off for 500 ms. IDLE changes
        // nothing.
        switch (state) {
            case PREVIEW:
                mEffectController.pauseMusic();

                mFiltersBtn.setVisibility(View.VISIBLE);
                mMusicBtn.setVisibility(View.VISIBLE);
                mMaskCateBtn.setVisibility(View.VISIBLE);
                mSwitchBtn.setVisibility(View.VISIBLE);
                mBackBtn.setVisibility(View.VISIBLE);
                if(mRecordType != MODE_LIMITED_A && mRecordType != MODE_LIMITED_B) {
                    mSwitchdGifBtn.setVisibility(View.VISIBLE);
                    mSwitchVideoBtn.setVisibility(View.VISIBLE);
                }

                mRecordBtn.setProgress(0);
                mRecordBtn.setTouchable(true);
                break;
            case RECORDING:
                mFiltersBtn.setVisibility(View.GONE);
                mMusicBtn.setVisibility(View.GONE);
                mMaskCateBtn.setVisibility(View.GONE);
                mSwitchBtn.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.GONE);
                mSwitchdGifBtn.setVisibility(View.INVISIBLE);
                mSwitchVideoBtn.setVisibility(View.INVISIBLE);
                mAnimConditionTipsView.setVisibility(View.GONE);
                mRecordBtn.setClickable(false);
                mRecordBtn.setEnabled(false);
                mRecordBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordBtn.setClickable(true);
                        mRecordBtn.setEnabled(true);
                    }
                }, 500);
                break;
        }
    }

    @Override
    public void onTrackingChanged(boolean isTracking) {
        // Shows the face outline hint while no face is tracked and the alternate hint image once
        // tracking starts.
        if (!isTracking) {
            mFaceModel.setImageResource(R.mipmap.record_face_model);
        } else {
            mFaceModel.setImageResource(R.mipmap.record_anim_tips_clone);
        }
    }

    @Override
    public void onDetectingChanged(final boolean detectStart) {
        // Posting with zero delay makes the change run later on the UI thread; the face model is
        // hidden while detection is active.
        mFaceModel.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFaceModel.setVisibility(detectStart ? View.INVISIBLE : View.VISIBLE);
            }
        }, 0);
    }

    /**
     * Losing focus while recording cancels rather than finishes the recording, so nothing is
     * saved. The presenter null check covers calls before onCreateView.
     */
    public void onFocusChanged(boolean hasFocus) {
        Logger.logDebug("hasFocus=" + hasFocus);
        mHasFocus = hasFocus;
        if (!mHasFocus && mEffectController != null && (mIsVideoRecording || mIsGifRecording)) {
            cancelRecording();
        }
    }

    /**
     * Returns true to consume back during video recording or to close an open panel, checking
     * filters before masks. Otherwise it lets the activity handle back and resets effects 100 ms
     * later.
     */
    @Override
    public boolean handleBackPressed() {
        if(mIsVideoRecording) {
            return true;
        }

        if(mFiltersBtn.isSelected()) {
            toggleFilterPanel(false);
            return true;
        }

        if(mMaskCateBtn.isSelected()) {
            toggleMaskPanel(false);
            return true;
        }

        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                resetEffects();
            }
        }, 100);
        return false;
    }

    // Override lifecycle callbacks
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read before initViews, which needs it for limited mode.
        mRecordType = getActivity().getIntent().getIntExtra("record_type", MODE_DEFAULT);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy. A sticky MaskInfoEvent is delivered on
        // registration, before views exist, which is why its handler waits 300 ms.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; ButterKnife then binds the annotated fields against this
        // root.
        mRootView = inflater.inflate(R.layout.fragment_record, null);
        ButterKnife.bind(this, mRootView);

        MaskManager.getInstance();

        mEffectController = new RecordPresenter();
        mEffectController.setTrackerCallback(this);

        // Clearing the mask sets the renderer back to no filter, so the kept filter comes after it.
        mEffectController.setMask(null);
        int defaultFilterType = RendererPreference.getDefaultFilter();
        // The stored default is an int, converted through ImageFilterType.valueOf(int).
        mEffectController.setFilterType(ImageFilterType.valueOf(defaultFilterType));

        SurfaceView preview = (SurfaceView) mRootView.findViewById(R.id.camera_preview);
        // Surface lifecycle callbacks of the preview go straight to the presenter.
        preview.getHolder().addCallback(mEffectController.getPreviewCallback());

        // While a panel is open, returns false so the touch is not consumed. Otherwise a down
        // event sends the touch point scaled to the preview size, for example x 540 on a 1080-wide
        // preview gives 0.5. An up event calls performClick, which reaches the root click
        // listener.
        mRootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mFiltersBtn.isSelected() || mMaskCateBtn.isSelected()) {
                    return false;
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.logDebug("X=" + motionEvent.getX() + "; Y=" + motionEvent.getY());
                    mEffectController.setFilterParams(motionEvent.getX() / preview.getWidth(), motionEvent.getY() / preview.getHeight());
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }

                return true;
            }
        });

        // 设备不支持时隐藏滤镜和贴纸按钮
        if(!AppInfo.isDeviceSupported(getContext())){
            mFiltersBtn.setVisibility(View.INVISIBLE);
            mMaskCateBtn.setVisibility(View.INVISIBLE);
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The capture callback is cleared and the filter panel released only when the presenter
        // was created.
        if(mEffectController != null) {
            mCaptureCallback = null;
            if(mFiltersChooserLayout != null) {
                mFiltersChooserLayout.release();
            }
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sticky; only action 4 is handled. The 300 ms delay lets the views exist before
     * toggleMaskPanel inflates and opens the panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final MaskInfoEvent event) {
        Logger.logDebug("event=" + event);
        if(event.action == 4) {
            // Posted sticky together with the start of this screen, so it is taken only once.
            EventBus.getDefault().removeStickyEvent(event);
            // open the mask panel and select the mask
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    toggleMaskPanel(true);
                    mMaskEnsembleView.setCurrSelectedMaskId(event.maskId);
                }
            }, 300);
        }
    }

    /**
     * A publish event finishes the hosting activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final RecordPublishEvent event) {
        Logger.logDebug("event=" + event);
        getActivity().finish();
    }

    /**
     * A video card update also finishes the hosting activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final VideoCardUpdateEvent event) {
        Logger.logDebug("event=" + event);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        // Paired with onStop: effects are rebuilt each time the fragment becomes visible again.
        super.onStart();
        if(mEffectController != null) {
            restoreEffects();
        }
    }

    @Override
    public void onStop() {
        // Releases the presenter before the superclass stop; onStart restores it on return.
        if(mEffectController != null) {
            releaseEffects();
        }

        super.onStop();
    }
}
