/*
 * Lets the user complete or edit a profile (nickname, birthday, avatar and, in complete mode,
 * gender) and saves it through ProfileViewModel. start() launches the page with a serialized
 * UserInfo and a mode. onCreate reads both, then calls bindListeners and then fillUserInfo, so the
 * nickname watcher already sees the prefilled text. Each editor sets one of the changed flags, and
 * isSaveEnabled uses those flags in edit mode, or the required fields in complete mode, to decide
 * whether saving is allowed. A gallery or camera image goes through cropping in onActivityResult
 * into headImagePath. saveProfile copies the changed values into userInfo and the shared account
 * cache, uploads a new avatar first if there is one, and then updates the profile.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.pickerview.TimePickerView;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AvatarUtil;
import com.cynotro.common.util.BitmapUtil;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.util.PermissionUtil;
import com.cynotro.common.util.RandomUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.presenter.ProfileViewModel;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.headimage.PictureClipActivity;
import com.cynotro.rokk.tool.util.BitmapLoader;

import java.util.Calendar;
import java.util.Date;

public class ProfileEditActivity extends BaseActivity{

    /**
     * Intent extra keys shared by start() and onCreate(); if only one side changes, onCreate gets
     * a null UserInfo and closes the page at once.
     */
    private static final String KEY_USER_INFO = "userinfo";
    private static final String KEY_TYPE = "type";

    public static final int EDIT_TYPE_COMPLETE = 1;        // 类型，完善资料
    public static final int EDIT_TYPE_EDIT = 2;            // 类型，修改资料

    /**
     * Values for pictureSource; both the album and camera handlers set SOURCE_TYPE_COMPLETE, and
     * only under that value does onActivityResult show and keep the cropped image.
     */
    public static final int SOURCE_TYPE_COMPLETE = 1;
    public static final int SOURCE_TYPE_EDIT = 2;

    public static final int REQUEST_CODE_DEFAULT = 123;
    /**
     * Request code used by start(), so the caller's onActivityResult receives this page's result,
     * which is RESULT_OK once complete mode finishes a save.
     */
    public static final int REQUEST_CODE_EDIT = 124;

    @BindView(R.id.profile_edit_titlebar)
    TitleBarCommon mTitleBar;

    @BindView(R.id.edit_user_icon)
    JDCommonHeadView mCommonHeadView;
    @BindView(R.id.username_edt)
    EditText mNickNameEt;

    @BindView(R.id.edit_age_layout)
    View mAgeLy;
    @BindView(R.id.age_edit)
    TextInputEditText mAgeView;

    @BindView(R.id.edit_sex_ly)
    View mSexLy;
    @BindView(R.id.gender_choose_male)
    TextView mMaleView;
    @BindView(R.id.gender_choose_female)
    TextView mFemaleView;
    @BindView(R.id.save)
    TextView mSaveBtn;
    @BindView(R.id.profile_edit_sure)
    TextView mSureBtn;

    /*image path of the head image*/
    private String headImagePath;
    /*图片来源类型*/
    private int pictureSource;
    /*编辑头像弹框使用*/
    private PopupHelper bottomDialog;
    /*日期选择使用成员变量*/
    private TimePickerView pvTime;

    /**
     * 用户头像，昵称，性别和生日是否改变标志
     **/
    private boolean sexChanged = false;
    private boolean nicknameChanged = false;
    private boolean headChanged = false;
    private boolean birthdayChanged = false;
    /**
     * Birthday from the date picker, in milliseconds. It stays 0 until a day different from the
     * stored one is picked, and saveProfile divides it by 1000 because userInfo.birthday holds
     * seconds.
     */
    private long birthdayMillis = 0;

    /**
     * 传入的用户信息
     **/
    private UserInfo userInfo;
    /*现在选中的性别*/
    private int selectedSex;
    /**操作类型**/
    private int editType = EDIT_TYPE_EDIT;

    /**
     * Created in onCreate only after the UserInfo null check, and released in onDestroy.
     */
    private ProfileViewModel profilePresenter;

    /**
     * UI 布局初始化
     **/
    private void setupTitleForType() {
        // Complete mode hides the back arrow and shows the gender row and the save button; edit
        // mode hides gender and shows the confirm button, so which button the user can press
        // depends on the mode.
        if (editType == EDIT_TYPE_COMPLETE) {
            mTitleBar.setTitleResource(R.string.profile_complete_title);
            mSaveBtn.setText(R.string.sign_in);
            mTitleBar.setLeftVisible(View.GONE);
            mSexLy.setVisibility(View.VISIBLE);
            mSaveBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setTitleResource(R.string.profile_edit_title);
            mSexLy.setVisibility(View.GONE);//修改资料隐藏性别按钮
            mSureBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 selects male and 1 selects female; any other value leaves the selected state of both views
     * unchanged.
     */
    private void selectGender(int sex) {
        if (sex == 0) {
            mMaleView.setSelected(true);
            mFemaleView.setSelected(false);
        } else if (sex == 1) {
            mFemaleView.setSelected(true);
            mMaleView.setSelected(false);
        }
    }


    /**
     * 页面跳转
     */
    public static void start(Activity context, UserInfo userInfo, int type) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileEditActivity.class);
        intent.putExtra(KEY_USER_INFO, userInfo);
        intent.putExtra(KEY_TYPE, type);
        context.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    private void bindListeners() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Back");
                // When isSaveEnabled reports something to save, leaving first asks for
                // confirmation; otherwise the page closes directly.
                if (isSaveEnabled()) {
                    showExitConfirm();
                } else {
                    finish();
                }
            }
        });

        mCommonHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("EditPhoto");
                // The hint appears only when AvatarUtil allows editing, but the chooser opens
                // either way.
                if (AvatarUtil.canEditAvatar(ProfileEditActivity.this)) {
                    AvatarUtil.showAvatarHint(ProfileEditActivity.this, mCommonHeadView);
                }
                showAvatarChooser();
            }
        });

        mNickNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptiness is judged on the trimmed text, so a name of only spaces shows the hint
                // toast and disables saving.
                String nickName = mNickNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToast(R.string.tips_nickname);
                    nicknameChanged = false;
                    mSaveBtn.setEnabled(false);
                } else {
                    // Compared with the name passed in, so typing the original back clears the
                    // flag; e.g. original "abc" and typed "abc " trims to "abc" and gives false.
                    nicknameChanged = s.length() > 0 && !nickName.equals(userInfo.nickname);
                    mSaveBtn.setEnabled(isSaveEnabled());
                }
            }
        });

        mMaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Male");
                // Any tap marks gender as changed, even tapping the gender already selected;
                // fillUserInfo makes both views unclickable once isSetSex is 1.
                sexChanged = true;
                selectedSex = 0;
                selectGender(selectedSex);
                mSaveBtn.setEnabled(isSaveEnabled());
            }
        });

        mFemaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Female");
                sexChanged = true;
                selectedSex = 1;
                selectGender(selectedSex);
                mSaveBtn.setEnabled(isSaveEnabled());
            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Save");
                // Complete mode saves at once; edit mode asks for confirmation first.
                if (isSaveEnabled()) {
                    if (editType == EDIT_TYPE_COMPLETE) {
                        saveProfile();
                    } else {
                        showSaveConfirm();
                    }
                }
            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Login");
                // Same handling as the save button, for the confirm button that edit mode shows
                // instead.
                if (isSaveEnabled()) {
                    if (editType == EDIT_TYPE_COMPLETE) {
                        saveProfile();
                    } else {
                        showSaveConfirm();
                    }
                }
            }
        });

        // Not focusable, so tapping the field opens the date picker instead of a keyboard; the
        // surrounding layout opens the same picker.
        mAgeView.setFocusable(false);
        mAgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Age");
                mNickNameEt.clearFocus();
                showBirthdayPicker();
            }
        });

        mAgeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNickNameEt.clearFocus();
                showBirthdayPicker();
            }
        });
    }

    /**
     * 图片选择控件
     */
    private void showAvatarChooser() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.login_choose_layout, null);
        if (bottomDialog == null) {
            bottomDialog = new PopupHelper(this, contentView);
        }

        TextView signUp = (TextView) contentView.findViewById(R.id.login_sign_up);
        TextView takePhoto = (TextView) contentView.findViewById(R.id.login_sign_in);
        TextView cancel = (TextView) contentView.findViewById(R.id.bottom_view_cancel);

        signUp.setText(ResourceUtil.getString(R.string.album));
        takePhoto.setText(ResourceUtil.getString(R.string.camera));

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Album");
                // 请求读取存储的权限
                boolean granted = PermissionHelper.requestStorage(ProfileEditActivity.this, new PermissionHelper.DefaultPermissionCallback() {
                    @Override
                    public void onAllGranted(int requestCode) {
                        bottomDialog.dismiss();
                        pictureSource = SOURCE_TYPE_COMPLETE;
                        // Request code 2 sends the picked image to the gallery branch of
                        // onActivityResult.
                        BitmapLoader.startGallery(ProfileEditActivity.this, 2);
                    }
                });

                // When requestStorage returns true the gallery opens right away; otherwise the
                // callback above repeats the same steps once all permissions are granted.
                if (granted) {
                    bottomDialog.dismiss();
                    pictureSource = SOURCE_TYPE_COMPLETE;
                    BitmapLoader.startGallery(ProfileEditActivity.this, 2);
                }
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageProfileEdit("Camera");
                // 请求拍照的权限
                boolean granted = PermissionHelper.requestCamera(ProfileEditActivity.this, new PermissionHelper.DefaultPermissionCallback() {
                    @Override
                    public void onAllGranted(int requestCode) {
                        bottomDialog.dismiss();
                        pictureSource = SOURCE_TYPE_COMPLETE;
                        // The shared "record" camera is released first, and the camera app starts
                        // 100 ms later on that manager's handler, with request code 1 for the
                        // camera branch of onActivityResult.
                        CameraManager.getInstance("record").releaseCamera();
                        CameraManager.getInstance("record").getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BitmapLoader.startCamera(ProfileEditActivity.this, 1);
                            }
                        }, 100);
                    }
                });

                // Same split between the immediate path and the callback as the album choice.
                if (granted) {

                    bottomDialog.dismiss();
                    pictureSource = SOURCE_TYPE_COMPLETE;
                    CameraManager.getInstance("record").releaseCamera();
                    CameraManager.getInstance("record").getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BitmapLoader.startCamera(ProfileEditActivity.this, 1);
                        }
                    }, 100);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        View root = getWindow().getDecorView();
        bottomDialog.setDimEnabled(true);
        bottomDialog.showAtBottom(root);
    }

    //昵称、生日、头像和性别填入
    private void fillUserInfo() {

        //昵称填入框
        String nick = userInfo.nickname;
        // An empty nickname is replaced with the app name plus a random four-digit suffix.
        // Listeners are already bound, so the text watcher fires and marks the nickname as changed
        // against the empty original.
        if (TextUtils.isEmpty(nick)) {
            mNickNameEt.setText(ResourceUtil.getString(R.string.app_name) + "_" + RandomUtil.nextIntInRange(1000, 9999));
        } else {
            mNickNameEt.setText(nick);
        }
        // Puts the cursor at the end of the prefilled name.
        mNickNameEt.setSelection(mNickNameEt.getText().length());
        // userInfo.birthday holds seconds, so it is multiplied to milliseconds for formatting;
        // e.g. 86400 becomes 86400000.
        mAgeView.setText(TimeUtils.formatBirthday(userInfo.birthday * 1000L));
        mCommonHeadView.loadUserHead(userInfo, R.mipmap.login_head_upload);
        selectGender(userInfo.sex);
        //不能修改性别功能
        if (userInfo.isSetSex == 1) {
            mMaleView.setClickable(false);
            mFemaleView.setClickable(false);
        } else {
            mMaleView.setClickable(true);
            mFemaleView.setClickable(true);
        }

    }

    private void showBirthdayPicker() {
        // Built once on first use and reused afterwards, so the initial date comes from
        // userInfo.birthday only at that first build.
        if (pvTime == null) {
            //时间选择器
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(new Date(userInfo.birthday * 1000L));
            Calendar startDate = Calendar.getInstance();
            // Calendar months start at 0, so the earliest selectable day is 1 January 1920;
            // endDate is left at the current time.
            startDate.set(1920, 0, 1);
            Calendar endDate = Calendar.getInstance();
            pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The old and new days are compared as text from TimeUtils.formatDate and
                    // formatDateMillis, so picking the stored day again clears birthdayChanged
                    // while birthdayMillis keeps the last differing pick.
                    String newBirth = TimeUtils.formatDate(date);
                    mAgeView.setText(newBirth);

                    String oldBirth = TimeUtils.formatDateMillis(userInfo.birthday * 1000L);
                    birthdayChanged = !newBirth.equals(oldBirth);
                    if (birthdayChanged) {
                        birthdayMillis = date.getTime();
                    }
                    mSaveBtn.setEnabled(isSaveEnabled());
                }
            })
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .setLabel("", "", "", "", "", "")
                    .setCancelText(" ")
                    .setSubmitText(ResourceUtil.getString(R.string.finish))
                    .setSubmitColor(ResourceUtil.getColor(R.color.com_text_tx2))
                    .setTextColorCenter(Color.DKGRAY)
                    .setContentSize(21)
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .isCyclic(false)
                    .isCenterLabel(false)
                    .setOutSideCancelable(true)
                    .setDecorView((ViewGroup) null)
                    .build();


        }

        pvTime.show();
    }

    private void showExitConfirm() {
        // Confirming discards all edits and closes the page; cancel only dismisses the dialog.
        AlertFragment.create(getFragmentManager())
                .setTitleRes(R.string.profile_edit_cancel_title)
                .setMessageRes(R.string.profile_edit_cancel_content)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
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

    private void showSaveConfirm() {
        AlertFragment alertFragment = AlertFragment.create(getFragmentManager());
        // 没有设置性别成功的用户才会在保存的时候提示性别
        if (userInfo.isSetSex == 0 && sexChanged) {
            alertFragment.setMessageRes(R.string.profile_edit_save_sex_content);
        } else {
            alertFragment.setMessageRes(R.string.profile_edit_save_content);
        }

        alertFragment
                .setTitleRes(R.string.profile_edit_save_title)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // saveProfile only starts the request and finish() follows right away, so
                        // in edit mode the success or failure toast appears after the page has
                        // closed.
                        saveProfile();
                        dialog.dismiss();
                        finish();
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

    private void saveProfile() {
        AnalyticsEvents.logUserModify();

        // Only fields whose flags are set are written into userInfo; e.g. with only
        // birthdayChanged set, nickname and sex keep the values passed in.
        if (nicknameChanged) {
            userInfo.nickname = mNickNameEt.getText().toString().trim();
        }

        if (sexChanged) {
            userInfo.sex = selectedSex;
        }

        if (birthdayChanged) {
            // Milliseconds to seconds with an int cast; e.g. a birthdayMillis of 86400000 becomes
            // 86400.
            userInfo.birthday = (int) (birthdayMillis / 1000);
        }

        // Runs before any network call, so the shared account copy and its listeners already see
        // the edited values while the upload and update are in flight.
        updateCachedUserInfo();

        /**显示等待框,需要手动取消**/
        if (editType == EDIT_TYPE_COMPLETE) {
            WaitingDialog.showWaiting(this);
        }
        // Beyond the toast, only complete mode reacts. Success dismisses the waiting dialog, sets
        // RESULT_OK and closes the page; failure dismisses the dialog and sets RESULT_OK but
        // leaves the page open.
        final ProfileViewModel.ActionCallback callback = new ProfileViewModel.ActionCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast(R.string.modify_success);
                /**加取消等待框**/
                if (editType == EDIT_TYPE_COMPLETE) {
                    WaitingDialog.dismissWaiting();
                    setResult(RESULT_OK);
                    finish();
                }

            }

            @Override
            public void onFailure() {
                ToastUtil.showToast(R.string.modify_fail);

                /**加取消等待框**/
                if (editType == EDIT_TYPE_COMPLETE) {
                    WaitingDialog.dismissWaiting();
                    setResult(RESULT_OK);
                }
            }
        };
        // 有新头像时先上传头像，再更新资料
        if (!TextUtils.isEmpty(headImagePath) && FileUtil.fileExists(headImagePath)) {
            Logger.logDebug("imagePath = "+headImagePath);
            profilePresenter.downloadHeadImage(headImagePath, new ProfileViewModel.AvatarCallback() {
                @Override
                public void onAvatarChanged(String headUrl) {
                    // An empty headUrl keeps the old avatar URL, but the profile update below
                    // still runs.
                    if (!TextUtils.isEmpty(headUrl)) {
                        ToastUtil.showToast("上传成功", true);
                        userInfo.headUrl = headUrl;
                        Logger.logDebug(UserAccountManager.getInstance().getUserInfo().toString());
                        Logger.logDebug(userInfo.toString());
                        // The shared cached user also gets the new URL here, because
                        // updateCachedUserInfo ran before the upload finished.
                        UserAccountManager.getInstance().getUserInfo().headUrl = headUrl;
                    }
                    profilePresenter.updateProfile(userInfo, callback);
                }
            });
        }else{
            profilePresenter.updateProfile(userInfo, callback);
        }
    }

    private void updateCachedUserInfo() {
        UserInfo cached = UserAccountManager.getInstance().getUserInfo();
        // Copies five profile fields into the object held by UserAccountManager. headPath is set
        // only when a local avatar was picked, so an empty path never overwrites an existing one.
        cached.birthday = userInfo.birthday;
        cached.headUrl = userInfo.headUrl;
        cached.nickname = userInfo.nickname;
        cached.sex = userInfo.sex;
        cached.isSetSex = userInfo.isSetSex;
        if (!TextUtils.isEmpty(headImagePath)) {
            cached.headPath = headImagePath;
        }
        UserAccountManager.getInstance().notifyUserRefreshed();
    }

    /**
     * 是否能保存
     */
    private boolean isSaveEnabled() {
        // Complete mode needs an avatar (a stored URL or a newly picked file), a non-blank
        // nickname and a birthday (picked or stored); e.g. a stored URL and the name "abc" with
        // birthday 0 and nothing picked gives false.
        if (editType == EDIT_TYPE_COMPLETE) {
            // 完善资料的时候头像、昵称和生日都不能为空
            boolean notEmpty = (!TextUtils.isEmpty(userInfo.headUrl) || !TextUtils.isEmpty(headImagePath))
                    && !TextUtils.isEmpty(mNickNameEt.getText().toString().trim())
                    && (birthdayMillis != 0 || userInfo.birthday != 0);
            return notEmpty;
        } else {
            // In edit mode any single changed flag is enough to allow saving.
            return headChanged || nicknameChanged || sexChanged || birthdayChanged;
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        Logger.logDebug("requestCode=" + requestCode + "; resultCode=" + resultCode);
        // Request codes form a chain: 1 (camera) and 2 (gallery) both open PictureClipActivity
        // with code 3, whose result is handled last.
        switch (requestCode) {
            // 拍照的处理
            case 1:
                if (resultCode == RESULT_OK) {
                    PictureClipActivity.launchWithUriOptions(this, BitmapLoader.getCameraImageUri(),
                            3, 1080,
                            1080, false);
                } else {
                    Logger.logDebug("result not ok");
                }
                break;
            // 相册获取图片的处理
            case 2:
                // 取消选择图片的情况走 else
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    PictureClipActivity.launchWithUriOptions(this, data.getData(),
                            3, 512,
                            512, false);

                } else {
                    Logger.logDebug("取消浏览图片");
                }

                break;
            // 图片裁剪的处理
            case 3:
                if (resultCode == RESULT_OK) {
                    // 裁剪后的图片路径
                    String imagePath = BitmapLoader.getCropImagePath();
                    Logger.logDebug("headImagePath = " + imagePath);
                    String compressedPath = BitmapUtil.compressImage(imagePath);
                    if (pictureSource == SOURCE_TYPE_EDIT) {
                        Logger.logDebug("GALLERY_SCAN_TYPE_PHOTO");
                    } else if (pictureSource == SOURCE_TYPE_COMPLETE) {
                        mCommonHeadView.setHeadView(compressedPath);
                        headImagePath = compressedPath;

                        headChanged = true;
                        // Checked again because in complete mode a new avatar can be the last
                        // required field.
                        mSaveBtn.setEnabled(isSaveEnabled());

                        Logger.logDebug("mIsHeadViewChange" + String.valueOf(headChanged));
                    }
                } else {
                    Logger.logWarning("failed or canceled");
                    // A failed or cancelled crop keeps headChanged only while an earlier cropped
                    // avatar is pending. headImagePath stays as it was.
                    headChanged = !TextUtils.isEmpty(headImagePath);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //必须要完善资料，否则不能返回
        if (editType != EDIT_TYPE_COMPLETE) {
            if (isSaveEnabled()) {
                showExitConfirm();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        ButterKnife.bind(this);
        // Both extras come from start(); a missing type defaults to edit mode.
        userInfo = (UserInfo) getIntent().getSerializableExtra(KEY_USER_INFO);
        editType = getIntent().getIntExtra(KEY_TYPE, EDIT_TYPE_EDIT);

        // Without a UserInfo the page closes before the presenter and listeners exist.
        if (userInfo == null) {
            finish();
            return;
        }

        profilePresenter = new ProfileViewModel();
        // Starts from the stored gender so selectedSex and the gender views agree before any tap.
        selectedSex = userInfo.sex;

        // Listeners are bound before fillUserInfo sets the nickname, so the watcher sees the
        // prefilled text and sets nicknameChanged from it.
        setupTitleForType();
        bindListeners();
        fillUserInfo();
    }

    @Override
    public void onDestroy() {
        // Null when onCreate ended early for lack of a UserInfo.
        if (profilePresenter != null) {
            profilePresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AnalyticsEvents.logPermissionDeny(permissions, grantResults);
        // Results are forwarded to PermissionHelper, the helper that received the permission
        // callbacks in showAvatarChooser.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart(){
        // Logged on every start, including returns from the gallery, camera and crop screens.
        AnalyticsEvents.logPageView("ProfileEdit");
        super.onStart();
    }
}
