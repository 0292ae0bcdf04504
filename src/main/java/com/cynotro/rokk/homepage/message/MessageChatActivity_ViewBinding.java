/*
 * Butter Knife binding for MessageChatActivity. The constructor fills each @BindView field by
 * looking up its id under the given root view. unbind sets those fields and its own target
 * reference to null, so it can run only once per binding.
 */
package com.cynotro.rokk.homepage.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.DrawableCenterTextView;
import com.cynotro.common.view.LinearGradientImageView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class MessageChatActivity_ViewBinding<T extends MessageChatActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; cleared by unbind to mark the binding finished.
   */
  protected T target;

  @UiThread
  public MessageChatActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup fails when the id is absent from source; the quoted field name goes into
    // that error. Plain View fields use findRequiredView, and typed fields use the AsType variant,
    // which casts to the given class.
    target.mRootLy = Utils.findRequiredView(source, R.id.root_ly, "field 'mRootLy'");
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.chat_titlebar, "field 'mTitleBar'", TitleBarCommon.class);
    target.mChatAvatarBg = Utils.findRequiredViewAsType(source, R.id.msg_chat_avatar_bg, "field 'mChatAvatarBg'", LinearGradientImageView.class);
    target.mChatLargeHeadView = Utils.findRequiredViewAsType(source, R.id.chat_headview, "field 'mChatLargeHeadView'", JDCommonHeadView.class);
    target.mChatRecyclerView = Utils.findRequiredViewAsType(source, R.id.msg_chat_recycler, "field 'mChatRecyclerView'", RecyclerView.class);
    target.mChatSendLy = Utils.findRequiredViewAsType(source, R.id.msg_chat_send_layout, "field 'mChatSendLy'", LinearLayout.class);
    target.mChatEdit = Utils.findRequiredViewAsType(source, R.id.msg_chat_edit, "field 'mChatEdit'", EditText.class);
    target.mVideoBtn = Utils.findRequiredViewAsType(source, R.id.msg_video_btn, "field 'mVideoBtn'", ImageView.class);
    target.mChatSendBtn = Utils.findRequiredViewAsType(source, R.id.msg_chat_send_btn, "field 'mChatSendBtn'", ImageView.class);
    target.mChatVideoLy = Utils.findRequiredView(source, R.id.msg_chat_video_chat_ly, "field 'mChatVideoLy'");
    target.mChatVideoChatBtn = Utils.findRequiredViewAsType(source, R.id.msg_chat_video_chat_btn, "field 'mChatVideoChatBtn'", DrawableCenterTextView.class);
    target.mChatVideoCloseBtn = Utils.findRequiredViewAsType(source, R.id.msg_chat_video_close_btn, "field 'mChatVideoCloseBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first call, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is cleared here, so a view added to one list must also be
    // added to the other.
    target.mRootLy = null;
    target.mTitleBar = null;
    target.mChatAvatarBg = null;
    target.mChatLargeHeadView = null;
    target.mChatRecyclerView = null;
    target.mChatSendLy = null;
    target.mChatEdit = null;
    target.mVideoBtn = null;
    target.mChatSendBtn = null;
    target.mChatVideoLy = null;
    target.mChatVideoChatBtn = null;
    target.mChatVideoCloseBtn = null;

    this.target = null;
  }
}
