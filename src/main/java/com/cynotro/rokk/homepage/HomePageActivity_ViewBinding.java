/*
 * Attaches the debug_info TextView from the source view to the HomePageActivity's debugInfoView
 * field on the UI thread, and unbind clears that field and drops the held target.
 */
package com.cynotro.rokk.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;

public class HomePageActivity_ViewBinding<T extends HomePageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomePageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.debugInfoView = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'debugInfoView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null from the first call and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.debugInfoView = null;

    this.target = null;
  }
}
