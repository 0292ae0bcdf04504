/*
 * Assigns MaskEditActivity's four bound view fields from the views under source and clears them on
 * unbind. ButterKnife's findRequiredViewAsType throws when an id is missing or the view has the
 * wrong type.
 */
package com.cynotro.rokk.homepage.record;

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

    target.mCloseView = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mCloseView'", ImageView.class);
    target.mMaskListView = Utils.findRequiredViewAsType(source, R.id.mask_list, "field 'mMaskListView'", RecyclerView.class);
    target.mSelectAllView = Utils.findRequiredViewAsType(source, R.id.select_all, "field 'mSelectAllView'", TextView.class);
    target.mDeleteView = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mDeleteView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end of unbind, a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCloseView = null;
    target.mMaskListView = null;
    target.mSelectAllView = null;
    target.mDeleteView = null;

    this.target = null;
  }
}
