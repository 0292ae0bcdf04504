/*
 * ButterKnife view binding for ProfileActivity. The constructor finds profile_container in the
 * source view and assigns it to mContainer. unbind clears that field and the target, so a second
 * unbind throws IllegalStateException.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;

public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name in its message if the view is
    // missing or of another type.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.profile_container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainer = null;

    this.target = null;
  }
}
