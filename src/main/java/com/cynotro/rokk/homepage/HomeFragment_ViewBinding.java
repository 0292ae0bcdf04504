/*
 * Binds the views of a HomeFragment layout into the fragment's fields. The constructor sets
 * fourteen fields from source, each call naming the view id, a field description and the expected
 * view class; mHandlerLy alone uses findRequiredView and stays a plain View. unbind nulls every
 * one of those fields and drops the target, so it must follow the constructor and may run only
 * once.
 */
package com.cynotro.rokk.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.JDImageView;
import com.cynotro.common.view.JDStrokeTextView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.CircleHeadImageView;
import com.cynotro.rokk.homepage.view.MaskEnsembleView;
import com.cynotro.rokk.homepage.view.RecordBtnView;
import com.cynotro.rokk.homepage.view.filters.FiltersChooserLayout;
import com.cynotro.rokk.homepage.view.musicLrc.MusicLrcListView;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HomeFragment_ViewBinding(T target, View source) {
    // The target is stored so that unbind can later clear the same fields.
    this.target = target;

    target.mPreviewContainer = Utils.b(source, R.id.preview_container, "field 'mPreviewContainer'", FrameLayout.class);
    target.mProfileBtn = Utils.b(source, R.id.btn_profile, "field 'mProfileBtn'", ImageView.class);
    target.mSwitchBtn = Utils.b(source, R.id.btn_switch, "field 'mSwitchBtn'", ImageView.class);
    target.mRecordBtn = Utils.b(source, R.id.btn_record, "field 'mRecordBtn'", RecordBtnView.class);
    target.mMaskCateBtn = Utils.b(source, R.id.btn_mask, "field 'mMaskCateBtn'", JDImageView.class);
    target.mMusicBtn = Utils.b(source, R.id.btn_music, "field 'mMusicBtn'", CircleHeadImageView.class);
    // The handler layout is kept as an untyped View, so no class is passed.
    target.mHandlerLy = Utils.findRequiredView(source, R.id.ly_handler, "field 'mHandlerLy'");
    target.mFiltersBtn = Utils.b(source, R.id.btn_filters, "field 'mFiltersBtn'", ImageView.class);
    target.mLrcList = Utils.b(source, R.id.lrc_list, "field 'mLrcList'", MusicLrcListView.class);
    target.mMaskEnsembleView = Utils.b(source, R.id.mask_ensemble, "field 'mMaskEnsembleView'", MaskEnsembleView.class);
    target.mFiltersChooserView = Utils.b(source, R.id.filter_choose_view, "field 'mFiltersChooserView'", FiltersChooserLayout.class);
    target.mAnimConditionTipsView = Utils.b(source, R.id.anim_condition_tips, "field 'mAnimConditionTipsView'", JDStrokeTextView.class);
    target.mFaceModel = Utils.b(source, R.id.face_model, "field 'mFaceModel'", ImageView.class);
    target.mDebugInfoView = Utils.b(source, R.id.debug_info, "field 'mDebugInfoView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPreviewContainer = null;
    target.mProfileBtn = null;
    target.mSwitchBtn = null;
    target.mRecordBtn = null;
    target.mMaskCateBtn = null;
    target.mMusicBtn = null;
    target.mHandlerLy = null;
    target.mFiltersBtn = null;
    target.mLrcList = null;
    target.mMaskEnsembleView = null;
    target.mFiltersChooserView = null;
    target.mAnimConditionTipsView = null;
    target.mFaceModel = null;
    target.mDebugInfoView = null;

    // Dropping the target is what makes any later unbind hit the check above.
    this.target = null;
  }
}
