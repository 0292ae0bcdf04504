/*
 * Binds ChatCallingActivity's eight annotated view fields to the views with matching ids inside a
 * given root view, and clears them again on unbind.
 */
package com.cynotro.rokk.homepage.facetime;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.profilepage.view.ConstellationView;

public class ChatCallingActivity_ViewBinding<T extends ChatCallingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChatCallingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has another type, so a layout mismatch shows up at bind time.
    target.mWaittingTips = Utils.findRequiredViewAsType(source, R.id.chat_call_waitting_tips, "field 'mWaittingTips'", TextView.class);
    target.mCircleImage = Utils.findRequiredViewAsType(source, R.id.chat_call_circle, "field 'mCircleImage'", ImageView.class);
    target.mConstellView = Utils.findRequiredViewAsType(source, R.id.chat_call_constenll, "field 'mConstellView'", ConstellationView.class);
    target.mHeadviewImage = Utils.findRequiredViewAsType(source, R.id.chat_call_headview_image, "field 'mHeadviewImage'", JDCommonHeadView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.chat_call_nickname, "field 'mNickname'", TextView.class);
    target.mSexView = Utils.findRequiredViewAsType(source, R.id.chat_call_sex_text, "field 'mSexView'", ImageView.class);
    target.mAddressText = Utils.findRequiredViewAsType(source, R.id.chat_call_address_text, "field 'mAddressText'", TextView.class);
    target.mHangupBtn = Utils.findRequiredViewAsType(source, R.id.chat_call_hangup_btn, "field 'mHangupBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWaittingTips = null;
    target.mCircleImage = null;
    target.mConstellView = null;
    target.mHeadviewImage = null;
    target.mNickname = null;
    target.mSexView = null;
    target.mAddressText = null;
    target.mHangupBtn = null;

    // Dropping the activity reference lets it be collected and marks the binding as cleared.
    this.target = null;
  }
}
