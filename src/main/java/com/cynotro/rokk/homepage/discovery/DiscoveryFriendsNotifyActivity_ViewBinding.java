/*
 * Looks up five views of the friends-notify layout by id and stores them in the activity's fields
 * when constructed. unbind nulls those fields so the activity no longer holds the views.
 */
package com.cynotro.rokk.homepage.discovery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;

/**
 * Binds the friends-notify screen's views into the activity's fields; unbind clears them.
 */
public class DiscoveryFriendsNotifyActivity_ViewBinding<T extends DiscoveryFriendsNotifyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DiscoveryFriendsNotifyActivity_ViewBinding(T target, View source) {
    this.target = target;
    // Each lookup throws an exception naming the field if the id is missing from the source view
    // or has another type, so a broken layout fails at construction rather than later.
    target.mCloseView = Utils.findRequiredViewAsType(source, R.id.discovery_close, "field 'mCloseView'", ImageView.class);
    target.mUserHeadView = Utils.findRequiredViewAsType(source, R.id.discovery_userhead, "field 'mUserHeadView'", JDCommonHeadView.class);
    target.mUserHeadMineView = Utils.findRequiredViewAsType(source, R.id.discovery_userhead_mine, "field 'mUserHeadMineView'", JDCommonHeadView.class);
    target.mKeepSwipBtn = Utils.findRequiredViewAsType(source, R.id.discovery_keep_swip, "field 'mKeepSwipBtn'", TextView.class);
    target.mStartChatBtn = Utils.findRequiredViewAsType(source, R.id.discovery_start_chat, "field 'mStartChatBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mCloseView = null;
    target.mUserHeadView = null;
    target.mUserHeadMineView = null;
    target.mKeepSwipBtn = null;
    target.mStartChatBtn = null;
    this.target = null;
  }
}
