/*
 * Binds SoundListActivity's container field to the FrameLayout with that id, throwing if it is
 * missing, and clears it on unbind; a second unbind throws.
 */
package com.cynotro.rokk.soundpage.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;

public class SoundListActivity_ViewBinding<T extends SoundListActivity> implements Unbinder {
    protected T target;

    @UiThread
    public SoundListActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mContainer = null;

        this.target = null;
    }
}
