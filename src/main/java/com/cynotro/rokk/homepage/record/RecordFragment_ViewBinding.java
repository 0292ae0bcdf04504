/*
 * Constructing this binding fills RecordFragment's view fields, and unbind sets them back to null
 * in the same order. Calling unbind a second time throws. The string passed with each lookup names
 * the field in ButterKnife's error when a view is missing or has the wrong type.
 */
package com.cynotro.rokk.homepage.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.JDImageView;
import com.cynotro.common.view.JDStrokeTextView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.view.RecordBtnView;

/**
 * Assigns the thirteen view fields of RecordFragment from the views under source. mHandlerLy,
 * mShadeTopView and mShadeBottomView are bound through findRequiredView without a class argument.
 */
public class RecordFragment_ViewBinding<T extends RecordFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RecordFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType casts the found view to the given class, so the layout must use that
    // type for each id.
    target.mMusicBtn = Utils.findRequiredViewAsType(source, R.id.btn_music, "field 'mMusicBtn'", ImageView.class);
    target.mSwitchBtn = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'mSwitchBtn'", ImageView.class);
    target.mHandlerLy = Utils.findRequiredView(source, R.id.ly_handler, "field 'mHandlerLy'");
    target.mRecordBtn = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'mRecordBtn'", RecordBtnView.class);
    // mMaskCateBtn needs a JDImageView, and mAnimConditionTipsView below needs a JDStrokeTextView,
    // not the plain widget types.
    target.mMaskCateBtn = Utils.findRequiredViewAsType(source, R.id.btn_mask, "field 'mMaskCateBtn'", JDImageView.class);
    target.mFiltersBtn = Utils.findRequiredViewAsType(source, R.id.btn_filters, "field 'mFiltersBtn'", ImageView.class);
    target.mSwitchVideoBtn = Utils.findRequiredViewAsType(source, R.id.record_video_btn, "field 'mSwitchVideoBtn'", TextView.class);
    target.mSwitchdGifBtn = Utils.findRequiredViewAsType(source, R.id.record_gif_btn, "field 'mSwitchdGifBtn'", TextView.class);
    target.mAnimConditionTipsView = Utils.findRequiredViewAsType(source, R.id.anim_condition_tips, "field 'mAnimConditionTipsView'", JDStrokeTextView.class);
    target.mFaceModel = Utils.findRequiredViewAsType(source, R.id.face_model, "field 'mFaceModel'", ImageView.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBackBtn'", ImageView.class);
    target.mShadeTopView = Utils.findRequiredView(source, R.id.shade_top, "field 'mShadeTopView'");
    target.mShadeBottomView = Utils.findRequiredView(source, R.id.shade_bottom, "field 'mShadeBottomView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails on a second unbind, because target is cleared at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMusicBtn = null;
    target.mSwitchBtn = null;
    target.mHandlerLy = null;
    target.mRecordBtn = null;
    target.mMaskCateBtn = null;
    target.mFiltersBtn = null;
    target.mSwitchVideoBtn = null;
    target.mSwitchdGifBtn = null;
    target.mAnimConditionTipsView = null;
    target.mFaceModel = null;
    target.mBackBtn = null;
    target.mShadeTopView = null;
    target.mShadeBottomView = null;

    this.target = null;
  }
}
