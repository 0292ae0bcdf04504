/*
 * Connects ContactUsActivity's five bound fields to views under the given root, and clears them
 * again. The three widget fields are looked up and cast to their types, and the two layout fields
 * as plain views. unbind nulls all five and drops the target.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;

public class ContactUsActivity_ViewBinding<T extends ContactUsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ContactUsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.contactus_back, "field 'mBackBtn'", ImageView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.contact_us_content_edt, "field 'mEditText'", EditText.class);
    target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.contact_us_send_btn, "field 'mSendBtn'", TextView.class);
    target.mRootLy = Utils.findRequiredView(source, R.id.root_ly, "field 'mRootLy'");
    target.mRokkSloganLy = Utils.findRequiredView(source, R.id.rokk_slogan, "field 'mRokkSloganLy'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackBtn = null;
    target.mEditText = null;
    target.mSendBtn = null;
    target.mRootLy = null;
    target.mRokkSloganLy = null;

    this.target = null;
  }
}
