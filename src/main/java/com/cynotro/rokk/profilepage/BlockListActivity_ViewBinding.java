/*
 * Connects BlockListActivity's three bound fields to views under the given root, and clears them
 * again. The constructor fills each field by id with a required, typed lookup. unbind nulls the
 * fields and drops the target, so a second unbind throws.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BlockListActivity_ViewBinding<T extends BlockListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BlockListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBarCommon.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.block_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.block_list_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since the target reference is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;

    this.target = null;
  }
}
