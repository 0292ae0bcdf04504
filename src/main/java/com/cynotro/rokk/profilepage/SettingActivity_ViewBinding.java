/*
 * Connects SettingActivity's @BindView fields to the views of its inflated layout, and clears them
 * again. The constructor looks up each field's id in the source view and stores the result on the
 * target. unbind sets the same fields back to null and then drops the target, so it can succeed
 * only once.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.SwitchButton;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder
{
    /**
     * The activity whose fields are filled; unbind sets it to null, which marks the binding as
     * cleared.
     */
    protected T target;

    /**
     * Each lookup is required: ButterKnife's Utils throws an IllegalStateException naming the
     * field when an id is missing or, for the AsType calls, when the view has the wrong class. A
     * layout change that drops or retypes one of these views therefore fails here at bind time,
     * not later in setupViews.
     */
    @UiThread
    public SettingActivity_ViewBinding(T target, View source)
    {
        this.target = target;

        target.mTitleBarCommon = Utils.findRequiredViewAsType(source, R.id.setting_title_bar, "field 'mTitleBarCommon'", TitleBarCommon.class);
        target.mWeiboText = Utils.findRequiredViewAsType(source, R.id.like_on_weibo_text, "field 'mWeiboText'", TextView.class);
        target.mFacebookText = Utils.findRequiredViewAsType(source, R.id.like_on_facebook_text, "field 'mFacebookText'", TextView.class);
        target.mTwitterText = Utils.findRequiredViewAsType(source, R.id.follow_on_twitter, "field 'mTwitterText'", TextView.class);
        target.mInstagramText = Utils.findRequiredViewAsType(source, R.id.follow_on_instagram, "field 'mInstagramText'", TextView.class);
        // The dividers and the host switch row are bound as plain View, so their class is not
        // checked.
        target.mFollowLineTop = Utils.findRequiredView(source, R.id.follow_line_top, "field 'mFollowLineTop'");
        target.mFollowLineBottom = Utils.findRequiredView(source, R.id.follow_line_bottom, "field 'mFollowLineBottom'");
        target.mAboutRokkText = Utils.findRequiredViewAsType(source, R.id.about_rokk_text, "field 'mAboutRokkText'", TextView.class);
        target.mScoreUsText = Utils.findRequiredViewAsType(source, R.id.score_us, "field 'mScoreUsText'", TextView.class);
        target.mTellFriendsText = Utils.findRequiredViewAsType(source, R.id.tell_your_friends, "field 'mTellFriendsText'", TextView.class);
        target.mPushMessageConfigText = Utils.findRequiredViewAsType(source, R.id.push_message_coinfig_text, "field 'mPushMessageConfigText'", TextView.class);
        target.mBlockListText = Utils.findRequiredViewAsType(source, R.id.block_user_list_text, "field 'mBlockListText'", TextView.class);
        target.mContactUsText = Utils.findRequiredViewAsType(source, R.id.contact_us_text, "field 'mContactUsText'", TextView.class);
        target.mLogoutText = Utils.findRequiredViewAsType(source, R.id.logout_text, "field 'mLogoutText'", TextView.class);
        target.mLogoutLineTop = Utils.findRequiredView(source, R.id.logout_line_top, "field 'mLogoutLineTop'");
        target.mLogoutLineBottom = Utils.findRequiredView(source, R.id.log_out_bottom, "field 'mLogoutLineBottom'");
        target.mVersionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'mVersionText'", TextView.class);
        target.mHostSwitchLy = Utils.findRequiredView(source, R.id.host_switcher_ly, "field 'mHostSwitchLy'");
        target.mHostSwitcher = Utils.findRequiredViewAsType(source, R.id.host_switcher, "field 'mHostSwitcher'", SwitchButton.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleBarCommon = null;
        target.mWeiboText = null;
        target.mFacebookText = null;
        target.mTwitterText = null;
        target.mInstagramText = null;
        target.mFollowLineTop = null;
        target.mFollowLineBottom = null;
        target.mAboutRokkText = null;
        target.mScoreUsText = null;
        target.mTellFriendsText = null;
        target.mPushMessageConfigText = null;
        target.mBlockListText = null;
        target.mContactUsText = null;
        target.mLogoutText = null;
        target.mLogoutLineTop = null;
        target.mLogoutLineBottom = null;
        target.mVersionText = null;
        target.mHostSwitchLy = null;
        target.mHostSwitcher = null;

        this.target = null;
    }
}
