/*
 * Settings screen with two switches for receiving private messages and friend requests. onCreate
 * sets each switch from ConfigManager's PushConfig, where 1 means on, and changes are only logged
 * while the screen is shown. In onStop the switch states are compared with the config, and if
 * either differs both fields are written into the same PushConfig object and sent through
 * HttpSetPushConfig.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.SwitchButton;
import com.cynotro.rokk.HttpSetPushConfig;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.PushConfig;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.ConfigManager;

public class PushMessageConfigActivity extends BaseActivity {

    @BindView(R.id.push_message_titlebar)
    TitleBarCommon mTitleBar;
    @BindView(R.id.push_switcher_message)
    SwitchButton mMessageSwitcher;
    @BindView(R.id.push_switcher_request)
    SwitchButton mRequestSwitcher;

    /**
     * The object from ConfigManager, which onStop changes in place when sending new values.
     */
    private PushConfig mPushConfig;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PushMessageConfigActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message_config);
        ButterKnife.bind(this);

        mTitleBar.setBackgroundColor(Color.WHITE);
        mTitleBar.setTitleResource(R.string.push_messages_title);
        mTitleBar.setTitleTextColor(ResourceUtil.getColor(R.color.com_si2));
        mTitleBar.setLeftImageResource(R.mipmap.ic_back_gray);

        //设置事件
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMessageSwitcher.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton sb, boolean state) {
                Logger.logDebug("isChecked=" + state);
            }
        });

        mRequestSwitcher.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton sb, boolean state) {
                Logger.logDebug("isChecked=" + state);
            }
        });

        mPushConfig = ConfigManager.getInstance().getPushConfig();
        Logger.logDebug("mPushConfig=" + mPushConfig);
        // Only a value of 1 turns a switch on; any other value leaves it off.
        mMessageSwitcher.setChecked(mPushConfig.isRcvPrivateMsg == 1);
        mRequestSwitcher.setChecked(mPushConfig.isRcvFriendMsg == 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("SettingPushMessage");
    }

    @Override
    protected void onStop() {
        //退出页面时上报设置
        super.onStop();

        int isRcvFriendMsg = mRequestSwitcher.isChecked() ? 1 : 0;
        int isRcvPrivateMsg = mMessageSwitcher.isChecked() ? 1 : 0;

        if (isRcvFriendMsg != mPushConfig.isRcvFriendMsg || isRcvPrivateMsg != mPushConfig.isRcvPrivateMsg) {
            mPushConfig.isRcvFriendMsg = isRcvFriendMsg;
            mPushConfig.isRcvPrivateMsg = isRcvPrivateMsg;

            HttpSetPushConfig.sendPushConfig(mPushConfig);
        }
    }
}
