/*
 * Shows one user's ProfileFragment in its own screen. start puts the UserInfo into the intent, and
 * onCreate sets the layout and places a fragment built from that extra into the container.
 * ProfileFragment checks for this host to show a back button and to finish the activity.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;

public class ProfileOtherActivity extends BaseActivity {

    private static final String KEY_USER_INFO = "user_info";

    @BindView(R.id.profile_container)
    FrameLayout mContainer;

    private void loadProfileFragment() {
        // The extra is read from the intent of the activity that getTopActivity returns, under the
        // same key ProfileFragment uses for its argument.
        UserInfo userInfo = (UserInfo) getTopActivity().getIntent().getSerializableExtra(KEY_USER_INFO);
        ProfileFragment fragment = ProfileFragment.newInstance(userInfo);
        FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
        transation.replace(R.id.profile_container, fragment);
        // Without a state-loss check this commit cannot throw after state is saved. Running on
        // every onCreate, it also replaces any restored fragment with a new one.
        transation.commitAllowingStateLoss();

    }

    /**
     * UserInfo is passed as a Serializable extra and read back in loadProfileFragment.
     */
    public static void start(Activity context, UserInfo userInfo) {

        Intent intent = new Intent(context, ProfileOtherActivity.class);
        intent.putExtra(KEY_USER_INFO, userInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other);
        ButterKnife.bind(this);
        loadProfileFragment();
    }

    @Override
    protected void onStart() {
        AnalyticsEvents.logPageView("ProfileOther");
        super.onStart();
    }
}
