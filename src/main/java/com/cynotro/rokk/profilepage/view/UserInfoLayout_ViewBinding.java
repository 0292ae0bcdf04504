/*
 * Binds UserInfoLayout's annotated view fields for ButterKnife. The constructor finds each view id
 * under the source view and assigns it to the matching field of the target, and unbind nulls those
 * fields again. UserInfoLayout's constructor reaches it through ButterKnife.bind(this) after
 * inflating, so each id must exist in the inflated layout.
 */
package com.cynotro.rokk.profilepage.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;

public class UserInfoLayout_ViewBinding<T extends UserInfoLayout> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is missing or the view has another type; the quoted field name
   * only appears in that error message. The two container fields are plain View, so their lookups
   * need no type cast.
   */
  @UiThread
  public UserInfoLayout_ViewBinding(T target, View source) {
    this.target = target;

    target.mNicknameText = Utils.findRequiredViewAsType(source, R.id.profile_nickname_text, "field 'mNicknameText'", TextView.class);
    target.mSexView = Utils.findRequiredViewAsType(source, R.id.profile_sex_text, "field 'mSexView'", ImageView.class);
    target.mConsetelView = Utils.findRequiredViewAsType(source, R.id.profile_user_constellation, "field 'mConsetelView'", ConstellationView.class);
    target.mAddressText = Utils.findRequiredViewAsType(source, R.id.profile_address_text, "field 'mAddressText'", TextView.class);
    target.mHeadView = Utils.findRequiredViewAsType(source, R.id.profile_head_view_image, "field 'mHeadView'", JDCommonHeadView.class);
    target.mVideoCardState = Utils.findRequiredViewAsType(source, R.id.videocard_state, "field 'mVideoCardState'", TextView.class);
    target.mVideoCardPlayBtn = Utils.findRequiredViewAsType(source, R.id.profile_videocard_play, "field 'mVideoCardPlayBtn'", ImageView.class);
    target.mEditBtn = Utils.findRequiredViewAsType(source, R.id.profile_nickname_edit, "field 'mEditBtn'", ImageView.class);
    target.mLikeCntText = Utils.findRequiredViewAsType(source, R.id.profile_like_text, "field 'mLikeCntText'", TextView.class);
    target.mSendMessageBtn = Utils.findRequiredViewAsType(source, R.id.profile_send_message_btn, "field 'mSendMessageBtn'", ImageView.class);
    target.mOtherVideoBtn = Utils.findRequiredViewAsType(source, R.id.profile_other_video_chat_btn, "field 'mOtherVideoBtn'", ImageView.class);
    target.mOtherAddFriendBtn = Utils.findRequiredViewAsType(source, R.id.profile_add_friend, "field 'mOtherAddFriendBtn'", TextView.class);
    target.mOtherChatLy = Utils.findRequiredView(source, R.id.profile_other_chat_ly, "field 'mOtherChatLy'");
    target.mOtherActionLy = Utils.findRequiredView(source, R.id.profile_ohter_action_ly, "field 'mOtherActionLy'");
  }

  /**
   * Clears every bound field so the views are no longer referenced. target is nulled last, which
   * makes a second unbind throw IllegalStateException instead of passing silently.
   */
  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mNicknameText = null;
    target.mSexView = null;
    target.mConsetelView = null;
    target.mAddressText = null;
    target.mHeadView = null;
    target.mVideoCardState = null;
    target.mVideoCardPlayBtn = null;
    target.mEditBtn = null;
    target.mLikeCntText = null;
    target.mSendMessageBtn = null;
    target.mOtherVideoBtn = null;
    target.mOtherAddFriendBtn = null;
    target.mOtherChatLy = null;
    target.mOtherActionLy = null;

    this.target = null;
  }
}
