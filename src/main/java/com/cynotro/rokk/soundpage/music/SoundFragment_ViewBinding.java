/*
 * Connects SoundFragment's four annotated view fields to the views in an inflated layout, and
 * clears them again. The constructor looks up each id in source and casts the view to the field's
 * type. It throws an exception naming the field when a view is missing or has another type.
 */
package com.cynotro.rokk.soundpage.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.refreshview.JDPullToRefreshListView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDExceptionLayout;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class SoundFragment_ViewBinding<T extends SoundFragment> implements Unbinder {
    protected T target;

    @UiThread
    public SoundFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", JDPullToRefreshListView.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBarCommon.class);
        target.mExceptionLayout = Utils.findRequiredViewAsType(source, R.id.music_list_rokk_data_exception, "field 'mExceptionLayout'", JDExceptionLayout.class);
        target.mResponseSong = Utils.findRequiredViewAsType(source, R.id.response_song, "field 'mResponseSong'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind may run only once: target is cleared at the end, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mTitleBar = null;
        target.mExceptionLayout = null;
        target.mResponseSong = null;

        this.target = null;
    }
}
