/*
 * Connects CategoryFragment's three view fields to views in the inflated layout and clears them
 * again. The constructor looks up each one by ID and type, failing if it is missing or of the
 * wrong type. unbind nulls the fields and forgets the target.
 */
package com.cynotro.rokk.soundpage.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.refreshview.JDPullToRefreshListView;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDExceptionLayout;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class CategoryFragment_ViewBinding<T extends CategoryFragment> implements Unbinder {

    protected T target;

    @UiThread
    public CategoryFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", JDPullToRefreshListView.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBarCommon.class);
        target.mExceptionLayout = Utils.findRequiredViewAsType(source, R.id.music_list_rokk_data_exception, "field 'mExceptionLayout'", JDExceptionLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mTitleBar = null;
        target.mExceptionLayout = null;

        this.target = null;
    }
}
