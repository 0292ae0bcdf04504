/*
 * Looks up the profile container FrameLayout in a source view and assigns it to the activity's
 * mContainer field; unbind later clears both that field and the held target.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;

public class ProfileOtherActivity_ViewBinding<T extends ProfileOtherActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileOtherActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.profile_container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainer = null;

    this.target = null;
  }
}
