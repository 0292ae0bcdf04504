/*
 * Wires the close button, mask grid, select-all and delete views into a MaskEditActivity from the
 * given source view, and unbind clears those four fields and the target. After unbind the binding
 * cannot be reused: a second call throws IllegalStateException.
 */
package com.cynotro.rokk.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;

public class MaskEditActivity_ViewBinding<T extends MaskEditActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MaskEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mCloseView = Utils.b(source, R.id.btn_close, "field 'mCloseView'", ImageView.class);
    target.mMaskListView = Utils.b(source, R.id.mask_list, "field 'mMaskListView'", RecyclerView.class);
    target.mSelectAllView = Utils.b(source, R.id.select_all, "field 'mSelectAllView'", TextView.class);
    target.mDeleteView = Utils.b(source, R.id.btn_delete, "field 'mDeleteView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCloseView = null;
    target.mMaskListView = null;
    target.mSelectAllView = null;
    target.mDeleteView = null;

    // Clearing the target is what makes the check above fire on any later call.
    this.target = null;
  }
}
