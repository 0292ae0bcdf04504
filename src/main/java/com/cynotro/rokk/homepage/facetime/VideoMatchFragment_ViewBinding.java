/*
 * Connects the nine view fields of a VideoMatchFragment to their ids under a source view, and
 * clears them again. findRequiredView and findRequiredViewAsType throw if an id is missing, and
 * the second one also casts the view to the given class. unbind is meant to be called once: it
 * nulls every field and then drops the target.
 */
package com.cynotro.rokk.homepage.facetime;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cynotro.rokk.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class VideoMatchFragment_ViewBinding<T extends VideoMatchFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled. Null after unbind.
   */
  protected T target;

  @UiThread
  public VideoMatchFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mCameraBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_camera, "field 'mCameraBtn'", ImageView.class);
    target.mHistoryBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_history, "field 'mHistoryBtn'", ImageView.class);
    target.mWalletBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_wallet, "field 'mWalletBtn'", ImageView.class);
    target.mGenderChoose = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.chat_gender_choose, "field 'mGenderChoose'", TextView.class);
    target.mGenderChooseArray = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.chat_gender_choose_array, "field 'mGenderChooseArray'", ImageView.class);
    // mMaskListLy is bound as a plain View, so the layout may use any view type for it.
    target.mMaskListLy = butterknife.internal.Utils.findRequiredView(source, R.id.chat_mask_list_ly, "field 'mMaskListLy'");
    target.mMaskListView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.chat_mask_list, "field 'mMaskListView'", DiscreteScrollView.class);
    target.mMaskBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.chat_masklist_btn, "field 'mMaskBtn'", ImageView.class);
    target.mMatchBtn = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.match_btn, "field 'mMatchBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCameraBtn = null;
    target.mHistoryBtn = null;
    target.mWalletBtn = null;
    target.mGenderChoose = null;
    target.mGenderChooseArray = null;
    target.mMaskListLy = null;
    target.mMaskListView = null;
    target.mMaskBtn = null;
    target.mMatchBtn = null;

    // Dropping the fragment reference makes later unbind calls fail and stops this object from
    // keeping the fragment alive.
    this.target = null;
  }
}
