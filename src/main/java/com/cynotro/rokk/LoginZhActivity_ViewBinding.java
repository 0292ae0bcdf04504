/*
 * Assigns LoginZhActivity's nine view fields by looking up each id in the source view, and clears
 * them on unbind. Each lookup requires a view of the stated type, and the string names the field
 * for the error message. unbind nulls all nine fields and then the target, so the null check at
 * its start makes a second call throw IllegalStateException. The @CallSuper annotation requires
 * any override of unbind to call this version.
 */
package com.cynotro.rokk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginZhActivity_ViewBinding<T extends LoginZhActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginZhActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fields are assigned in order, so if one lookup throws, the constructor stops and the fields
    // after it remain unset.
    target.mPhoneSignInImage = Utils.findRequiredViewAsType(source, R.id.login_image_phone, "field 'mPhoneSignInImage'", ImageView.class);
    target.mWechatSignInImage = Utils.findRequiredViewAsType(source, R.id.login_image_wechat, "field 'mWechatSignInImage'", ImageView.class);
    target.mQQSignInImage = Utils.findRequiredViewAsType(source, R.id.login_image_qq, "field 'mQQSignInImage'", ImageView.class);
    target.mWeiboSignInImage = Utils.findRequiredViewAsType(source, R.id.login_image_weibo, "field 'mWeiboSignInImage'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    target.mTermsText = Utils.findRequiredViewAsType(source, R.id.account_sign_terms_text, "field 'mTermsText'", TextView.class);
    target.mProcyText = Utils.findRequiredViewAsType(source, R.id.account_sign_privacy_text, "field 'mProcyText'", TextView.class);
    target.mHostSwitcher = Utils.findRequiredViewAsType(source, R.id.host_switcher, "field 'mHostSwitcher'", CheckBox.class);
    target.mSkipView = Utils.findRequiredViewAsType(source, R.id.skip, "field 'mSkipView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, and repeating it is reported rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPhoneSignInImage = null;
    target.mWechatSignInImage = null;
    target.mQQSignInImage = null;
    target.mWeiboSignInImage = null;
    target.mVideoView = null;
    target.mTermsText = null;
    target.mProcyText = null;
    target.mHostSwitcher = null;
    target.mSkipView = null;

    this.target = null;
  }
}
