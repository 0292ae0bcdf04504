/*
 * Screen for editing the user's head image, nickname and location. The activity shows values and
 * passes events on, while ProfileModifyPresenter holds the editing logic. start puts the UserInfo
 * in the Intent and slides the screen in. onCreate binds views, then initPage reads the UserInfo,
 * styles the title bar and creates and initialises the presenter before any listener is set. The
 * title bar's left button and the Back key both call presenter.submit and close the screen only
 * when it returns true. Activity results, such as a picked image, go straight to the presenter.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.util.ResourceUtils;
import com.cynotro.common.util.SystemUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.presenter.ProfileModifyPresenter;
import com.cynotro.rokk.profilepage.view.ProfileModifyView;
import com.cynotro.rokk.tool.EventTracker;

public class ProfileModifyActivity extends BaseActivity implements ProfileModifyView {
    /**
     * Not the same value as ProfileActivity's key of the same name, so an extra put by one screen
     * is not read by the other.
     */
    private static final String USER_INFO_KEY = "userinfo";
    @BindView(R.id.modify_titlebar)
    TitleBarCommon mTitleBarCommon;
    @BindView(R.id.modify_user_icon)
    JDCommonHeadView mCommonHeadView;
    @BindView(R.id.modify_nickname_edt)
    EditText mNicknameEdt;
    @BindView(R.id.modify_location_edt)
    EditText mLocationEdt;

    private UserInfo userInfo;
    private ProfileModifyPresenter presenter;

    public static void start(Activity activity, UserInfo userInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, ProfileModifyActivity.class);
        intent.putExtra(USER_INFO_KEY, userInfo);
        activity.startActivity(intent);
        // The enter animation slides this screen in from the left; closeWithAnim plays the
        // matching slide-out.
        activity.overridePendingTransition(R.anim.translate_between_interface_left_in, -1);
    }

    private void initPage() {
        readUserInfo();
        setupTitleBar();

        // Created after readUserInfo so it receives the UserInfo taken from the Intent.
        presenter = new ProfileModifyPresenter(this, this, userInfo);
        presenter.init();

        // Listeners are bound last because both of them call into the presenter, which must
        // already exist.
        bindListeners();
    }

    private void readUserInfo() {
        userInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO_KEY);
    }

    private void bindListeners() {
        mCommonHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickHeadImage();
            }
        });

        mTitleBarCommon.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head URL comes from userInfo, not from a view, while nickname and location
                // are read from the text fields at click time. If submit returns false the screen
                // stays open.
                if (presenter.submit(userInfo.headUrl, mNicknameEdt.getText().toString(), mLocationEdt.getText().toString())) {
                    EventTracker.trackProfileSaved();
                    closeWithAnim();
                }
            }
        });
    }

    public void setupTitleBar() {
        mTitleBarCommon.setTitle(ResourceUtils.getString(R.string.edit_profile));

        // With immersive support the bar gets a white back icon, an image background and white
        // title text. Otherwise it gets a done icon on a white background and keeps its default
        // title color.
        if (SystemUtil.isImmersiveSupported()) {
            mTitleBarCommon.setLeftImageResource(R.mipmap.ic_back_white);
            mTitleBarCommon.setBackgroundResource(R.mipmap.profile_modify_titlebar_bg);
            mTitleBarCommon.setTitleTextColor(Color.WHITE);
        } else {
            mTitleBarCommon.setLeftImageResource(R.mipmap.ic_done);
            mTitleBarCommon.setBackgroundColor(ResourceUtils.getColor(R.color.com_bg_white));
        }
    }

    @Override
    public void showHead(String headUrl) {
        mCommonHeadView.setHeadView(headUrl);
    }

    public void closeWithAnim() {
        // overridePendingTransition comes after finish so the slide-out plays as this screen
        // leaves.
        finish();
        overridePendingTransition(-1, R.anim.translate_between_interface_left_out);
    }

    @Override
    public void showNickname(String nickname) {
        mNicknameEdt.setText(nickname);
    }

    @Override
    public void showLocation(String location) {
        mLocationEdt.setText(location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on without calling super; the presenter decides what each request code means.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        ButterKnife.bind(this);

        initPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true, even when submit fails, so a rejected submit
        // keeps the user on this screen instead of closing it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter.submit(userInfo.headUrl, mNicknameEdt.getText().toString(), mLocationEdt.getText().toString())) {
                EventTracker.trackProfileSaved();
                closeWithAnim();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
