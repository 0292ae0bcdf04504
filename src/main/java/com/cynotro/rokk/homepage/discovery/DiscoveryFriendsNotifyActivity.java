/*
 * Shown by the discovery page when a friend request reports isFriend 1. It shows the other user's
 * head view next to the signed-in user's, with close, keep-swiping and start-chat actions. start
 * puts the UserInfo into the intent under one key, and onCreate reads it back from that key before
 * filling the views, so the activity must be launched through start or with that extra. Close and
 * keep-swiping both finish the activity; start chat opens the chat screen for that user.
 */
package com.cynotro.rokk.homepage.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.message.MessageChatActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;

public class DiscoveryFriendsNotifyActivity extends BaseActivity {

    /**
     * Key shared by start, which writes the user, and onCreate, which reads it back.
     */
    private static final String EXTRA_USER_INFO = "userinfo";

    private UserInfo userInfo;

    //*************************************************
    //region view widget

    @BindView(R.id.discovery_close)
    ImageView mCloseView;

    @BindView(R.id.discovery_userhead)
    JDCommonHeadView mUserHeadView;

    @BindView(R.id.discovery_userhead_mine)
    JDCommonHeadView mUserHeadMineView;

    @BindView(R.id.discovery_keep_swip)
    TextView mKeepSwipBtn;

    @BindView(R.id.discovery_start_chat)
    TextView mStartChatBtn;

    //endregion


    //*************************************************
    //region others

    private void initListeners() {
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mKeepSwipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStartChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets friendFlag to 3 on the user read from the intent before passing it to the
                // chat screen; this activity is not finished here.
                userInfo.friendFlag = 3;
                MessageChatActivity.start(DiscoveryFriendsNotifyActivity.this, userInfo);
            }
        });
    }

    //endregion


    //*************************************************
    //region life callback

    public static void start(Activity activity,UserInfo userInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, DiscoveryFriendsNotifyActivity.class);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initStatusBar();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discovery_friend_result);

        ButterKnife.bind(this);

        // Null if the activity was launched without this extra.
        userInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);

        mUserHeadView.setUserInfo(userInfo);
        mUserHeadMineView.setUserInfo(UserAccountManager.getInstance().getUserInfo());

        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsEvents.logPageView("DiscoveryFriends");
    }

    //endregion
}
