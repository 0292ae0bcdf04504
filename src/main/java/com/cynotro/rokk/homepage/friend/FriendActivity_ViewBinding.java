/*
 * Binds the six view fields of FriendActivity by resource id and clears them again on unbind. The
 * constructor fills each field with a required view of the declared type. unbind nulls every field
 * and drops the target, so a second unbind throws.
 */
package com.cynotro.rokk.homepage.friend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FriendActivity_ViewBinding<T extends FriendActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FriendActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'mBackBtn'", ImageView.class);
    target.mSearchBtn = Utils.findRequiredViewAsType(source, R.id.friend_search, "field 'mSearchBtn'", ImageView.class);
    target.mContactsBtn = Utils.findRequiredViewAsType(source, R.id.friend_contacts, "field 'mContactsBtn'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.friend_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.friend_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.friends_empty, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackBtn = null;
    target.mSearchBtn = null;
    target.mContactsBtn = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;

    this.target = null;
  }
}
