/*
 * Binds LoginActivity's annotated views to its fields. ButterKnife.bind creates this class with
 * the activity and its root view. The constructor looks up each id in the source view, checking
 * the type where the field is an ImageView, TextView or JDVideoView, and writes the result
 * straight into the target's package-private field. unbind reverses this by nulling every field
 * and then forgetting the target.
 */
package com.cynotro.rokk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cynotro.common.view.JDVideoView;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView fails when the id is absent from source, and the quoted field name in the
    // message identifies which binding broke.
    target.mFacebookSignInBtn = butterknife.internal.Utils.findRequiredView(source, R.id.facebook_login_btn, "field 'mFacebookSignInBtn'");
    target.mTwitterSignInImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.twitter_login_image, "field 'mTwitterSignInImage'", ImageView.class);
    target.mEmailSignInImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.email_login_image, "field 'mEmailSignInImage'", ImageView.class);
    target.mWeiboLoginBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.weibo_login_image, "field 'mWeiboLoginBtn'", ImageView.class);
    target.mPhoneLoginBtn = butterknife.internal.Utils.findRequiredView(source, R.id.phone_login_btn, "field 'mPhoneLoginBtn'");
    target.mWechatLoginBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.wechat_login_image, "field 'mWechatLoginBtn'", ImageView.class);
    target.mQQLoginBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.qq_login_image, "field 'mQQLoginBtn'", ImageView.class);
    target.mVideoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", JDVideoView.class);
    target.mTermsText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.account_terms_text, "field 'mTermsText'", TextView.class);
    target.mProcyText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.account_privacy_text, "field 'mProcyText'", TextView.class);
    target.mSkipView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.skip, "field 'mSkipView'", TextView.class);
    target.mMoreOptionsBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_more_options_btn, "field 'mMoreOptionsBtn'", TextView.class);
    target.mMoreLoginLayout = butterknife.internal.Utils.findRequiredView(source, R.id.more_login_layout, "field 'mMoreLoginLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing it twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFacebookSignInBtn = null;
    target.mTwitterSignInImage = null;
    target.mEmailSignInImage = null;
    target.mWeiboLoginBtn = null;
    target.mPhoneLoginBtn = null;
    target.mWechatLoginBtn = null;
    target.mQQLoginBtn = null;
    target.mVideoView = null;
    target.mTermsText = null;
    target.mProcyText = null;
    target.mSkipView = null;
    target.mMoreOptionsBtn = null;
    target.mMoreLoginLayout = null;

    // Clearing target last is what makes any later unbind call throw.
    this.target = null;
  }
}
