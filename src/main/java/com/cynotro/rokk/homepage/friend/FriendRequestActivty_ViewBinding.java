/*
 * ButterKnife view binding for FriendRequestActivty. The constructor finds each required view in
 * source by ID and assigns it to the matching field on the target. unbind nulls those fields and
 * drops the target, so it may run only once.
 */
package com.cynotro.rokk.homepage.friend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class FriendRequestActivty_ViewBinding<T extends FriendRequestActivty> implements Unbinder {
  protected T target;

  @UiThread
  public FriendRequestActivty_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent or the view has another type. The quoted
    // field name appears in that error.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.friend_request_title_bar, "field 'mTitleBar'", TitleBarCommon.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.friend_request_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.friend_request_empty_view, "field 'mEmptyView'", TextView.class);
    // These two layouts are bound as plain Views, with no type check.
    target.mDataLy = Utils.findRequiredView(source, R.id.data_ly, "field 'mDataLy'");
    target.mEmptyLy = Utils.findRequiredView(source, R.id.empty_ly, "field 'mEmptyLy'");
    target.mAddFriendBtn = Utils.findRequiredViewAsType(source, R.id.friend_history_add_friend_btn, "field 'mAddFriendBtn'", Button.class);
    target.mRejectBtn = Utils.findRequiredViewAsType(source, R.id.friend_history_reject_btn, "field 'mRejectBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, after target was cleared, fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mDataLy = null;
    target.mEmptyLy = null;
    target.mAddFriendBtn = null;
    target.mRejectBtn = null;

    this.target = null;
  }
}
