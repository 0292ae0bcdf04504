/*
 * Connects the five view fields of a FriendChatHistoryActivity to the values Utils.b returns for
 * their layout ids in the constructor. unbind sets each of those fields back to null and drops the
 * target, so the activity no longer holds the views.
 */
package com.cynotro.rokk.homepage.friend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class FriendChatHistoryActivity_ViewBinding<T extends FriendChatHistoryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FriendChatHistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.b(source, R.id.friend_chat_history_title_bar, "field 'mTitleBar'", TitleBarCommon.class);
    target.mRecyclerPicker = Utils.b(source, R.id.friend_chat_history_picker, "field 'mRecyclerPicker'", DiscreteScrollView.class);
    target.mAddFriendBtn = Utils.b(source, R.id.friend_history_add_friend_btn, "field 'mAddFriendBtn'", Button.class);
    target.mCountTips = Utils.b(source, R.id.friend_history_count_tips, "field 'mCountTips'", TextView.class);
    target.mEmptyTipsBtn = Utils.b(source, R.id.friend_history_empty_btn, "field 'mEmptyTipsBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end of the first unbind, any repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mRecyclerPicker = null;
    target.mAddFriendBtn = null;
    target.mCountTips = null;
    target.mEmptyTipsBtn = null;

    // Cleared last so the check above can detect a second unbind.
    this.target = null;
  }
}
