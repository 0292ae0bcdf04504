/*
 * Binds VideoChatActivity's annotated view fields: the constructor looks up each required view by
 * id in the source view and casts it to the field's type, and unbind clears those fields again.
 * unbind works once per instance; a second call throws IllegalStateException because target has
 * already been nulled.
 */
package com.cynotro.rokk.facetime;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.JDGestureDetectorView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;

public class VideoChatActivity_ViewBinding<T extends VideoChatActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws, naming the field, if its id is missing or the view has another type, so
   * the activity holds no null or mis-typed binding once this returns.
   */
  @UiThread
  public VideoChatActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRemoteViewContainer = Utils.findRequiredViewAsType(source, R.id.videoview_remote_container, "field 'mRemoteViewContainer'", FrameLayout.class);
    target.mLocalViewContainer = Utils.findRequiredViewAsType(source, R.id.videoview_local_container, "field 'mLocalViewContainer'", FrameLayout.class);
    target.mRoundRectProgress = Utils.findRequiredViewAsType(source, R.id.chat_round_rect_progress, "field 'mRoundRectProgress'", RoundRectProgressView.class);
    target.mUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'mUserIcon'", JDCommonHeadView.class);
    target.mUserNameText = Utils.findRequiredViewAsType(source, R.id.chat_user_name_text, "field 'mUserNameText'", TextView.class);
    target.mUserFromText = Utils.findRequiredViewAsType(source, R.id.chat_user_from_text, "field 'mUserFromText'", TextView.class);
    target.mReportBtn = Utils.findRequiredViewAsType(source, R.id.chat_report_btn, "field 'mReportBtn'", TextView.class);
    target.mChangeCameraBtn = Utils.findRequiredViewAsType(source, R.id.chat_change_camera_btn, "field 'mChangeCameraBtn'", TextView.class);
    target.mLikeBtn = Utils.findRequiredViewAsType(source, R.id.chat_like_btn, "field 'mLikeBtn'", TextView.class);
    target.mAddFriendBtn = Utils.findRequiredViewAsType(source, R.id.chat_addfriend_btn, "field 'mAddFriendBtn'", TextView.class);
    target.mExitBtn = Utils.findRequiredViewAsType(source, R.id.chat_exit_btn, "field 'mExitBtn'", TextView.class);
    target.mLikeImage = Utils.findRequiredViewAsType(source, R.id.chat_like_image, "field 'mLikeImage'", ImageView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_frame_layout, "field 'mContentLayout'", JDGestureDetectorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRemoteViewContainer = null;
    target.mLocalViewContainer = null;
    target.mRoundRectProgress = null;
    target.mUserIcon = null;
    target.mUserNameText = null;
    target.mUserFromText = null;
    target.mReportBtn = null;
    target.mChangeCameraBtn = null;
    target.mLikeBtn = null;
    target.mAddFriendBtn = null;
    target.mExitBtn = null;
    target.mLikeImage = null;
    target.mContentLayout = null;

    this.target = null;
  }
}
