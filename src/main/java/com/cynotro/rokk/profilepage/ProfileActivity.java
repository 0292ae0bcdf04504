/*
 * Hosts a ProfileFragment for a user passed in through start. start puts the UserInfo into the
 * Intent under USER_INFO_KEY. onCreate sets the layout, binds views, then creates the fragment
 * with the home-page flag off, gives it that UserInfo and places it in the profile container.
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

public class ProfileActivity extends BaseActivity {
    public static final String USER_INFO_KEY = "user_info";

    @BindView(R.id.profile_container)
    FrameLayout mContainer;

    private ProfileFragment profileFragment;

    private void initFragment() {
        showProfileFragment();
    }

    public static void start(Activity fromActvity, UserInfo userInfo) {
        Intent intent = new Intent(fromActvity, ProfileActivity.class);
        intent.putExtra(USER_INFO_KEY, userInfo);
        fromActvity.startActivity(intent);
    }

    private void onPostInit() {

    }

    private void showProfileFragment() {
        profileFragment = new ProfileFragment();
        profileFragment.setFromHomePage(false);

        // The UserInfo comes from the Intent of the activity that BaseActivity.getTopActivity()
        // returns, read under the same key start used.
        UserInfo userInfo = (UserInfo) getTopActivity().getIntent().getSerializableExtra(USER_INFO_KEY);
        profileFragment.setUserInfo(userInfo);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is already in profile_container before adding this
        // one.
        transaction.replace(R.id.profile_container, profileFragment);
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved, but then this change is not part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        // Runs after setContentView and ButterKnife.bind, so the profile_container view already
        // exists when the fragment is placed.
        initFragment();

        onPostInit();
    }

}
