/*
 * Connects ChatHistoryActivity's seven bound view fields to views in the inflated layout and
 * disconnects them again. The constructor looks up each ID with the required-view helpers, casting
 * to the field's type where one is given. unbind nulls the same fields and can run only once.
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

public class ChatHistoryActivity_ViewBinding<T extends ChatHistoryActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required and typed, so a missing ID or a view of the wrong type makes
   * ButterKnife throw here, naming the field.
   */
  @UiThread
  public ChatHistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.friend_chat_history_title_bar, "field 'mTitleBar'", TitleBarCommon.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.friend_chat_history_picker, "field 'mRecyclerView'", RecyclerView.class);
    target.mAddFriendBtn = Utils.findRequiredViewAsType(source, R.id.friend_history_add_friend_btn, "field 'mAddFriendBtn'", Button.class);
    target.mCountTips = Utils.findRequiredViewAsType(source, R.id.friend_history_count_tips, "field 'mCountTips'", TextView.class);
    target.mEmptyLy = Utils.findRequiredView(source, R.id.history_empty_ly, "field 'mEmptyLy'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.history_empty_view, "field 'mEmptyView'", TextView.class);
    target.mEmptyTipsBtn = Utils.findRequiredViewAsType(source, R.id.friend_history_empty_btn, "field 'mEmptyTipsBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mRecyclerView = null;
    target.mAddFriendBtn = null;
    target.mCountTips = null;
    target.mEmptyLy = null;
    target.mEmptyView = null;
    target.mEmptyTipsBtn = null;

    this.target = null;
  }
}
