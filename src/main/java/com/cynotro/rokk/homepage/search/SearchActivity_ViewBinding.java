/*
 * Connects SearchActivity's six annotated view fields to the views of an inflated layout and
 * releases them again. The constructor looks each view up by id under source and assigns it to the
 * target; unbind sets every field back to null and may be called only once.
 */
package com.cynotro.rokk.homepage.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType throws IllegalStateException if an id is missing or its view has
   * another type; the quoted field name appears in that message.
   */
  @UiThread
  public SearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.search_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mResultListView = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'mResultListView'", RecyclerView.class);
    target.mKeywordEt = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'mKeywordEt'", EditText.class);
    target.mClearBtn = Utils.findRequiredViewAsType(source, R.id.search_clear, "field 'mClearBtn'", ImageView.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.search_cancel, "field 'mCancelBtn'", TextView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.search_empty, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefreshLayout = null;
    target.mResultListView = null;
    target.mKeywordEt = null;
    target.mClearBtn = null;
    target.mCancelBtn = null;
    target.mEmptyView = null;

    // Dropping target makes a later unbind fail at once instead of clearing the fields again.
    this.target = null;
  }
}
