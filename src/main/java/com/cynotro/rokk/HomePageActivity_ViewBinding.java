/*
 * Assigns HomePageActivity's pager field from the view with id home_viewpager and clears it on
 * unbind; unbind works once, and a second call throws IllegalStateException.
 */
package com.cynotro.rokk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.JDViewPager;

public class HomePageActivity_ViewBinding<T extends HomePageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomePageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a JDViewPager; the string names the field in
    // that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.home_viewpager, "field 'mViewPager'", JDViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;

    this.target = null;
  }
}
