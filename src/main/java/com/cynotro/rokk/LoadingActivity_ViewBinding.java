/*
 * Binds and unbinds the splash ImageView of a LoadingActivity: the constructor looks up
 * R.id.splash_image in the given view and assigns it to mBootFlash, and unbind clears it.
 */
package com.cynotro.rokk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoadingActivity_ViewBinding<T extends LoadingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoadingActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mBootFlash = Utils.findRequiredViewAsType(source, R.id.splash_image, "field 'mBootFlash'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBootFlash = null;

    this.target = null;
  }
}
