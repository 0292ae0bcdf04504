/*
 * Connects each view field of a MatchActivity to the view with the matching id under a source
 * view, and later clears those fields. The constructor does every lookup in one pass through
 * ButterKnife's Utils. findRequiredView returns a plain View, and findRequiredViewAsType also
 * casts the view to the given class. Both throw if the id is missing, so a layout without one of
 * these ids fails while binding, not at first use. unbind is meant to be called once after
 * construction: it nulls every field and then drops the target.
 */
package com.cynotro.rokk.homepage.facetime;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cynotro.common.view.WaveView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.profilepage.view.ConstellationView;
import com.wang.avi.AVLoadingIndicatorView;

public class MatchActivity_ViewBinding<T extends MatchActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. It stays set until unbind, and null marks the bindings
   * as cleared.
   */
  protected T target;

  @UiThread
  public MatchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // mUserInfoView, mMatchView and mHandleLy are bound as plain View with no cast, so any view
    // type with those ids is accepted.
    target.mUserInfoView = butterknife.internal.Utils.findRequiredView(source, R.id.match_userinfo, "field 'mUserInfoView'");
    target.mHeadView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_user_head, "field 'mHeadView'", JDCommonHeadView.class);
    target.mUserNameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_user_name, "field 'mUserNameView'", TextView.class);
    target.mLocTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_user_location, "field 'mLocTextView'", TextView.class);
    target.mUserSexView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_user_sex, "field 'mUserSexView'", ImageView.class);
    target.mConstellationView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_user_constenll, "field 'mConstellationView'", ConstellationView.class);
    target.mUserHeadWaveView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_userhead_waveview, "field 'mUserHeadWaveView'", WaveView.class);
    target.mMatchView = butterknife.internal.Utils.findRequiredView(source, R.id.match_view, "field 'mMatchView'");
    target.mMatchViewIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_icon, "field 'mMatchViewIcon'", ImageView.class);
    // UFOAnimView sits in this same package, which is why it has no import.
    target.mUfoAnimView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_ufo_anim, "field 'mUfoAnimView'", UFOAnimView.class);
    target.mMatchWaveView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_waveview, "field 'mMatchWaveView'", WaveView.class);
    target.mMacthBackBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_back_btn, "field 'mMacthBackBtn'", ImageView.class);
    target.mHandleLy = butterknife.internal.Utils.findRequiredView(source, R.id.match_handle_ly, "field 'mHandleLy'");
    target.mAcceptBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_accept, "field 'mAcceptBtn'", TextView.class);
    target.mRejectBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_reject, "field 'mRejectBtn'", TextView.class);
    target.mWaittingAnim = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.waiting_anim, "field 'mWaittingAnim'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast here instead of silently nulling fields of a target that no
    // longer exists.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUserInfoView = null;
    target.mHeadView = null;
    target.mUserNameView = null;
    target.mLocTextView = null;
    target.mUserSexView = null;
    target.mConstellationView = null;
    target.mUserHeadWaveView = null;
    target.mMatchView = null;
    target.mMatchViewIcon = null;
    target.mUfoAnimView = null;
    target.mMatchWaveView = null;
    target.mMacthBackBtn = null;
    target.mHandleLy = null;
    target.mAcceptBtn = null;
    target.mRejectBtn = null;
    target.mWaittingAnim = null;

    // Dropping the reference is what makes a repeated unbind throw, and it stops this object from
    // keeping the activity alive.
    this.target = null;
  }
}
