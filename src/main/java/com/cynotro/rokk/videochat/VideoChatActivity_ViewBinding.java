/*
 * Binds views of a VideoChatActivity from a given root view into the activity's fields in the
 * constructor, and clears them again in unbind. Each lookup is required, and the quoted field name
 * goes into the error raised when a view with that id is missing. A layout change that drops an id
 * therefore fails at binding time. The binding holds the target only until unbind, and a second
 * unbind throws.
 */
package com.cynotro.rokk.videochat;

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
import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Generic in the target type, so subclasses of VideoChatActivity bind with the same code.
 */
public class VideoChatActivity_ViewBinding<T extends VideoChatActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VideoChatActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSurfaceContainer = Utils.findRequiredViewAsType(source, R.id.surface_container, "field 'mSurfaceContainer'", FrameLayout.class);
    target.mRoundRectProgress = Utils.findRequiredViewAsType(source, R.id.chat_round_rect_progress, "field 'mRoundRectProgress'", RoundRectProgressView.class);
    target.mUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'mUserIcon'", JDCommonHeadView.class);
    target.mUserNameText = Utils.findRequiredViewAsType(source, R.id.chat_user_name_text, "field 'mUserNameText'", TextView.class);
    target.mUserFromText = Utils.findRequiredViewAsType(source, R.id.chat_user_from_text, "field 'mUserFromText'", TextView.class);
    target.mReportBtn = Utils.findRequiredViewAsType(source, R.id.chat_report_btn, "field 'mReportBtn'", ImageView.class);
    target.mChangeCameraBtn = Utils.findRequiredViewAsType(source, R.id.chat_change_camera_btn, "field 'mChangeCameraBtn'", ImageView.class);
    target.mMaskBtn = Utils.findRequiredViewAsType(source, R.id.chat_mask_btn, "field 'mMaskBtn'", ImageView.class);
    target.mLikeBtn = Utils.findRequiredViewAsType(source, R.id.chat_like_btn, "field 'mLikeBtn'", ImageView.class);
    target.mAddFriendBtn = Utils.findRequiredViewAsType(source, R.id.chat_addfriend_btn, "field 'mAddFriendBtn'", TextView.class);
    target.mExitBtn = Utils.findRequiredViewAsType(source, R.id.chat_exit_btn, "field 'mExitBtn'", ImageView.class);
    target.mLikeImage = Utils.findRequiredViewAsType(source, R.id.chat_like_image, "field 'mLikeImage'", ImageView.class);
    // mMaskListLy and mBlurLy use the untyped lookup and are stored as plain View.
    target.mMaskListLy = Utils.findRequiredView(source, R.id.chat_mask_list_ly, "field 'mMaskListLy'");
    target.mMaskListView = Utils.findRequiredViewAsType(source, R.id.chat_mask_list, "field 'mMaskListView'", DiscreteScrollView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_frame_layout, "field 'mContentLayout'", JDGestureDetectorView.class);
    target.mBlurLy = Utils.findRequiredView(source, R.id.chat_blur_ly, "field 'mBlurLy'");
    target.mChatTipsView = Utils.findRequiredViewAsType(source, R.id.chat_tips, "field 'mChatTipsView'", TextView.class);
    target.mBlurRemoveBtn = Utils.findRequiredViewAsType(source, R.id.chat_blur_remove, "field 'mBlurRemoveBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a second call, made after this.target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSurfaceContainer = null;
    target.mRoundRectProgress = null;
    target.mUserIcon = null;
    target.mUserNameText = null;
    target.mUserFromText = null;
    target.mReportBtn = null;
    target.mChangeCameraBtn = null;
    target.mMaskBtn = null;
    target.mLikeBtn = null;
    target.mAddFriendBtn = null;
    target.mExitBtn = null;
    target.mLikeImage = null;
    target.mMaskListLy = null;
    target.mMaskListView = null;
    target.mContentLayout = null;
    target.mBlurLy = null;
    target.mChatTipsView = null;
    target.mBlurRemoveBtn = null;

    // After this the binding no longer refers to the activity and cannot be unbound again.
    this.target = null;
  }
}
