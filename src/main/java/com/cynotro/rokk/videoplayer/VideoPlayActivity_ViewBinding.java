/*
 * Binds the views of a VideoPlayActivity layout to its fields and clears them again. The
 * constructor looks each view up by resource ID under the given source view and assigns it to the
 * matching field of the target. unbind() sets all the same fields back to null and drops the
 * target, so it can only run once per binding.
 */
package com.cynotro.rokk.videoplayer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.NumberCircleProgressBar;
import com.cynotro.videoplayer.IjkVideoView;

/**
 * Generic over the activity type so subclasses of VideoPlayActivity can reuse the same binding.
 */
public class VideoPlayActivity_ViewBinding<T extends VideoPlayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VideoPlayActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws IllegalStateException naming the quoted field
    // if the ID is missing under source or the view has a different type, so binding fails early
    // rather than leaving a null field.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.video_edit_layout, "field 'mRootView'", FrameLayout.class);
    target.mVideoPlayView = Utils.findRequiredViewAsType(source, R.id.video_play_view, "field 'mVideoPlayView'", IjkVideoView.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.close, "field 'mBackBtn'", ImageView.class);
    target.mNumbercircleprogressBar = Utils.findRequiredViewAsType(source, R.id.numbercircleprogress_bar, "field 'mNumbercircleprogressBar'", NumberCircleProgressBar.class);
    target.mBlurImage = Utils.findRequiredViewAsType(source, R.id.blur_image, "field 'mBlurImage'", ImageView.class);
    // Looked up without a type check because the field only needs a plain View.
    target.mPreviewHandleLy = Utils.findRequiredView(source, R.id.preview_handle_ly, "field 'mPreviewHandleLy'");
    target.mPublishRokkBtn = Utils.findRequiredViewAsType(source, R.id.preview_publish_rokk, "field 'mPublishRokkBtn'", TextView.class);
    target.mPublishVideoCardBtn = Utils.findRequiredViewAsType(source, R.id.preview_publish_videocard, "field 'mPublishVideoCardBtn'", TextView.class);
    target.mRetakeBtn = Utils.findRequiredViewAsType(source, R.id.preview_retake, "field 'mRetakeBtn'", TextView.class);
    target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.preview_send, "field 'mSendBtn'", ImageView.class);
    target.mDeleteView = Utils.findRequiredViewAsType(source, R.id.preview_delete, "field 'mDeleteView'", TextView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.preview_share, "field 'mShareView'", TextView.class);
    target.mSaveView = Utils.findRequiredViewAsType(source, R.id.preview_save, "field 'mSaveView'", TextView.class);
    target.mUpdateCardBtn = Utils.findRequiredViewAsType(source, R.id.preview_videocard_update, "field 'mUpdateCardBtn'", TextView.class);
    // VideoProgressBar is the custom view from this package, so the layout must declare that exact
    // class for the cast to succeed.
    target.mVideoProgressBar = Utils.findRequiredViewAsType(source, R.id.video_progressbar, "field 'mVideoProgressBar'", VideoProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() call, or one after the target was cleared, throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field releases the activity's references to the views, so they can be
    // collected after the view hierarchy is gone.
    target.mRootView = null;
    target.mVideoPlayView = null;
    target.mBackBtn = null;
    target.mNumbercircleprogressBar = null;
    target.mBlurImage = null;
    target.mPreviewHandleLy = null;
    target.mPublishRokkBtn = null;
    target.mPublishVideoCardBtn = null;
    target.mRetakeBtn = null;
    target.mSendBtn = null;
    target.mDeleteView = null;
    target.mShareView = null;
    target.mSaveView = null;
    target.mUpdateCardBtn = null;
    target.mVideoProgressBar = null;

    // Clearing target is what makes the guard above detect repeated unbinding.
    this.target = null;
  }
}
