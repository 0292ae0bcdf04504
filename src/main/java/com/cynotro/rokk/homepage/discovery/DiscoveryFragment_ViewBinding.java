/*
 * Connects DiscoveryFragment's view fields to views in its inflated layout by ID, and clears them
 * again. The constructor looks up each ID under source and fails when a required view is missing.
 * unbind nulls each field and then its own target, so a second unbind throws.
 */
package com.cynotro.rokk.homepage.discovery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.JDGifView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class DiscoveryFragment_ViewBinding<T extends DiscoveryFragment> implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public DiscoveryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.discovery_titlebar, "field 'mTitleBar'", TitleBarCommon.class);
    target.mCardListView = Utils.findRequiredViewAsType(source, R.id.discovery_cardlist, "field 'mCardListView'", RecyclerView.class);
    target.mLikeImage = Utils.findRequiredViewAsType(source, R.id.discovery_like, "field 'mLikeImage'", ImageView.class);
    target.mDisLikeImage = Utils.findRequiredViewAsType(source, R.id.discovery_dislike, "field 'mDisLikeImage'", ImageView.class);
    // The three layout containers are looked up as plain View, so no type cast is checked for
    // them.
    target.mExceptionLy = Utils.findRequiredView(source, R.id.discovery_exception_ly, "field 'mExceptionLy'");
    target.mLoadingLy = Utils.findRequiredView(source, R.id.discovery_loading_ly, "field 'mLoadingLy'");
    target.mEmptyLy = Utils.findRequiredView(source, R.id.discovery_empty_ly, "field 'mEmptyLy'");
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.discovery_loading_anim, "field 'mLoadingView'", JDGifView.class);
    target.mEmptyStartChatBtn = Utils.findRequiredViewAsType(source, R.id.discovery_empty_startchat, "field 'mEmptyStartChatBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleBar = null;
    target.mCardListView = null;
    target.mLikeImage = null;
    target.mDisLikeImage = null;
    target.mExceptionLy = null;
    target.mLoadingLy = null;
    target.mEmptyLy = null;
    target.mLoadingView = null;
    target.mEmptyStartChatBtn = null;

    this.target = null;
  }
}
