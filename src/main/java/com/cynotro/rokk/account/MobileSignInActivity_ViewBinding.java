/*
 * Connects each view field of MobileSignInActivity to the view with the same id inside source;
 * unbind later sets those fields back to null. unbind may be called once only, and a second call
 * throws IllegalStateException because target is already null.
 */
package com.cynotro.rokk.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class MobileSignInActivity_ViewBinding<T extends MobileSignInActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MobileSignInActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when source lacks the id or the view
        // has another type, so a layout without one of these ids fails as soon as binding runs.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mobile_login_titlebar, "field 'mTitleBar'", TitleBarCommon.class);
        target.mMobileEdt = Utils.findRequiredViewAsType(source, R.id.mobile_edt, "field 'mMobileEdt'", EditText.class);
        target.mVerifyEdt = Utils.findRequiredViewAsType(source, R.id.verify_code_edt, "field 'mVerifyEdt'", EditText.class);
        target.mGetVerifyBtn = Utils.findRequiredViewAsType(source, R.id.login_verfiy_btn, "field 'mGetVerifyBtn'", TextView.class);
        target.mTermsText = Utils.findRequiredViewAsType(source, R.id.account_terms_text, "field 'mTermsText'", TextView.class);
        target.mPrivacyText = Utils.findRequiredViewAsType(source, R.id.account_privacy_text, "field 'mPrivacyText'", TextView.class);
        target.mAreaCodeText = Utils.findRequiredViewAsType(source, R.id.account_phone_area_code_text, "field 'mAreaCodeText'", TextView.class);
        target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.login_phone_verify_btn, "field 'mLoginBtn'", TextView.class);
        target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.account_phone_layout, "field 'mPhoneLayout'", RelativeLayout.class);
        target.mPhonePsdLayout = Utils.findRequiredViewAsType(source, R.id.account_phone_psd_layout, "field 'mPhonePsdLayout'", FrameLayout.class);
        target.mPolicyLayout = Utils.findRequiredViewAsType(source, R.id.account_policy_layout, "field 'mPolicyLayout'", LinearLayout.class);
        // A plain lookup is enough here, because the field is declared as View and needs no type
        // check.
        target.mAreaCodeLy = Utils.findRequiredView(source, R.id.mobile_areacode_ly, "field 'mAreaCodeLy'");
        target.mPrivacyCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_privacy, "field 'mPrivacyCheckBox'", CheckBox.class);
        target.mAreaCodeListView = Utils.findRequiredViewAsType(source, R.id.mobile_areacode_list, "field 'mAreaCodeListView'", DiscreteScrollView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Read into a local so that the null check and the clearing use the same reference.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fields stops the activity from keeping views alive after unbind.
        target.mTitleBar = null;
        target.mMobileEdt = null;
        target.mVerifyEdt = null;
        target.mGetVerifyBtn = null;
        target.mTermsText = null;
        target.mPrivacyText = null;
        target.mAreaCodeText = null;
        target.mLoginBtn = null;
        target.mPhoneLayout = null;
        target.mPhonePsdLayout = null;
        target.mPolicyLayout = null;
        target.mAreaCodeLy = null;
        target.mPrivacyCheckBox = null;
        target.mAreaCodeListView = null;

        // Marks this binding as spent, which is what the check at the top of unbind detects.
        this.target = null;
    }
}
