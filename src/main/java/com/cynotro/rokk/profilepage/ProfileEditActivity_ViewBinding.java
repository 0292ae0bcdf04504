/*
 * Binds ten view fields of ProfileEditActivity to views found by id under a source view, and
 * clears them again on unbind. The constructor fails through Utils.findRequiredViewAsType or
 * findRequiredView when an id is missing or has the wrong type, naming the field in the message.
 * unbind may run only once per binding, because a second call finds target null and throws.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.TitleBarCommon;

/**
 * Generic over subclasses, so one binding serves ProfileEditActivity and anything extending it;
 * target is kept only so the fields can be nulled later.
 */
public class ProfileEditActivity_ViewBinding<T extends ProfileEditActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.profile_edit_titlebar, "field 'mTitleBar'", TitleBarCommon.class);
    target.mCommonHeadView = Utils.findRequiredViewAsType(source, R.id.edit_user_icon, "field 'mCommonHeadView'", JDCommonHeadView.class);
    target.mNickNameEt = Utils.findRequiredViewAsType(source, R.id.username_edt, "field 'mNickNameEt'", EditText.class);
    target.mAgeLy = Utils.findRequiredView(source, R.id.edit_age_layout, "field 'mAgeLy'");
    target.mAgeView = Utils.findRequiredViewAsType(source, R.id.age_edit, "field 'mAgeView'", TextInputEditText.class);
    target.mSexLy = Utils.findRequiredView(source, R.id.edit_sex_ly, "field 'mSexLy'");
    target.mMaleView = Utils.findRequiredViewAsType(source, R.id.gender_choose_male, "field 'mMaleView'", TextView.class);
    target.mFemaleView = Utils.findRequiredViewAsType(source, R.id.gender_choose_female, "field 'mFemaleView'", TextView.class);
    target.mSaveBtn = Utils.findRequiredViewAsType(source, R.id.save, "field 'mSaveBtn'", TextView.class);
    target.mSureBtn = Utils.findRequiredViewAsType(source, R.id.profile_edit_sure, "field 'mSureBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mCommonHeadView = null;
    target.mNickNameEt = null;
    target.mAgeLy = null;
    target.mAgeView = null;
    target.mSexLy = null;
    target.mMaleView = null;
    target.mFemaleView = null;
    target.mSaveBtn = null;
    target.mSureBtn = null;

    // Clearing target is what makes a repeated unbind throw.
    this.target = null;
  }
}
