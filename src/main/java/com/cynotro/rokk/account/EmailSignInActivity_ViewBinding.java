/*
 * Connects the activity's view fields to its layout. The constructor looks up each view by id in
 * the source view and casts it to the field's type, and unbind() sets the same fields back to
 * null. findRequiredViewAsType fails when an id is missing, naming the quoted field, so the layout
 * must contain every id listed.
 */
package com.cynotro.rokk.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class EmailSignInActivity_ViewBinding<T extends EmailSignInActivity> implements Unbinder
{
    /**
     * The activity being bound. It becomes null after unbind(), which is how a second unbind()
     * call is detected.
     */
    protected T target;

    /**
     * Reads views from source, so it must run on the UI thread after the activity's content view
     * is set.
     */
    @UiThread
    public EmailSignInActivity_ViewBinding(T target, View source)
    {
        this.target = target;

        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.email_login_titlebar, "field 'mTitleBar'", TitleBarCommon.class);
        target.mEmailEdt = Utils.findRequiredViewAsType(source, R.id.email_address_edt, "field 'mEmailEdt'", EditText.class);

        target.mNameEdt = Utils.findRequiredViewAsType(source, R.id.email_username_edt, "field 'mNameEdt'", EditText.class);
        target.mPasswordEdt = Utils.findRequiredViewAsType(source, R.id.email_password_edt, "field 'mPasswordEdt'", EditText.class);
        target.mSignInBtn = Utils.findRequiredViewAsType(source, R.id.account_email_sign_image, "field 'mSignInBtn'", TextView.class);
        target.mTermsText = Utils.findRequiredViewAsType(source, R.id.account_terms_text, "field 'mTermsText'", TextView.class);
        target.mPrivacyText = Utils.findRequiredViewAsType(source, R.id.account_privacy_text, "field 'mPrivacyText'", TextView.class);
        target.mSignUpTipsLayout = Utils.findRequiredViewAsType(source, R.id.account_policy_layout, "field 'mSignUpTipsLayout'", LinearLayout.class);
        target.mEmailStateView = Utils.findRequiredViewAsType(source, R.id.email_state, "field 'mEmailStateView'", ImageView.class);
        target.mPasswordStateView = Utils.findRequiredViewAsType(source, R.id.password_state, "field 'mPasswordStateView'", ImageView.class);
        target.mEmailInputLayout = Utils.findRequiredViewAsType(source, R.id.email_input_layout, "field 'mEmailInputLayout'", TextInputLayout.class);
    }

    @CallSuper
    @Override
    public void unbind()
    {
        T target = this.target;
        // Calling unbind() twice throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleBar = null;
        target.mEmailEdt = null;
        target.mNameEdt = null;
        target.mPasswordEdt = null;
        target.mSignInBtn = null;
        target.mTermsText = null;
        target.mPrivacyText = null;
        target.mSignUpTipsLayout = null;
        target.mEmailStateView = null;
        target.mPasswordStateView = null;
        target.mEmailInputLayout = null;

        // Clearing the target marks this binding as released and drops its reference to the
        // activity.
        this.target = null;
    }
}
