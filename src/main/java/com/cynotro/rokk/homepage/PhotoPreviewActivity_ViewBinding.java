/*
 * Assigns each annotated view of a PhotoPreviewActivity by looking up its id in the source view
 * and writing it into the activity's package-visible fields. unbind later clears those fields and
 * the held target. The required-view lookups fail with an error naming the field when a view is
 * missing or, for the typed lookups, of the wrong class.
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

import com.cynotro.common.view.JDGifView;
import com.cynotro.rokk.R;

public class PhotoPreviewActivity_ViewBinding<T extends PhotoPreviewActivity> implements Unbinder {
    protected T target;

    @UiThread
    public PhotoPreviewActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name appears only in the error raised when the id is absent from source
        // or the view is not a FrameLayout.
        target.mRootLy = Utils.findRequiredViewAsType(source, R.id.root_ly, "field 'mRootLy'", FrameLayout.class);
        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhotoView'", ImageView.class);
        target.mGifView = Utils.findRequiredViewAsType(source, R.id.gif_photo, "field 'mGifView'", JDGifView.class);
        target.mCloseView = Utils.findRequiredViewAsType(source, R.id.close, "field 'mCloseView'", ImageView.class);
        target.mPublishView = Utils.findRequiredViewAsType(source, R.id.preview_publish_rokk, "field 'mPublishView'", TextView.class);
        // mHandleView is declared as plain View, so this lookup checks presence only, with no
        // class check.
        target.mHandleView = Utils.findRequiredView(source, R.id.preview_handle_ly, "field 'mHandleView'");
        target.mSaveView = Utils.findRequiredViewAsType(source, R.id.preview_save, "field 'mSaveView'", TextView.class);
        target.mShareView = Utils.findRequiredViewAsType(source, R.id.preview_share, "field 'mShareView'", TextView.class);
        target.mDeleteView = Utils.findRequiredViewAsType(source, R.id.preview_delete, "field 'mDeleteView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRootLy = null;
        target.mPhotoView = null;
        target.mGifView = null;
        target.mCloseView = null;
        target.mPublishView = null;
        target.mHandleView = null;
        target.mSaveView = null;
        target.mShareView = null;
        target.mDeleteView = null;

        // Dropping the reference releases the activity from this binding object.
        this.target = null;
    }
}
