/*
 * ButterKnife binding for ProfileModifyActivity. The constructor finds four required views in the
 * source view, the title bar, the head view and the nickname and location edit texts, and writes
 * them into the target's package-visible fields. unbind sets those fields and the target to null,
 * and throws IllegalStateException if it is called again.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class ProfileModifyActivity_ViewBinding<T extends ProfileModifyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileModifyActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, naming the
    // quoted field in the message.
    target.mTitleBarCommon = Utils.findRequiredViewAsType(source, R.id.modify_titlebar, "field 'mTitleBarCommon'", TitleBarCommon.class);
    target.mCommonHeadView = Utils.findRequiredViewAsType(source, R.id.modify_user_icon, "field 'mCommonHeadView'", JDCommonHeadView.class);
    target.mNicknameEdt = Utils.findRequiredViewAsType(source, R.id.modify_nickname_edt, "field 'mNicknameEdt'", EditText.class);
    target.mLocationEdt = Utils.findRequiredViewAsType(source, R.id.modify_location_edt, "field 'mLocationEdt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared in the same order they were bound; the target reference is dropped last.
    target.mTitleBarCommon = null;
    target.mCommonHeadView = null;
    target.mNicknameEdt = null;
    target.mLocationEdt = null;

    this.target = null;
  }
}
