/*
 * Fills ProfileFragment's four @BindView fields by looking up each view by id under the source
 * view, and unbind sets them back to null. findRequiredViewAsType fails when a view is missing or
 * has another type, with the field name in its message.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.rokk.R;
import com.cynotro.rokk.profilepage.view.ProfileTitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ProfileFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.profile_titlebar, "field 'mTitleBar'", ProfileTitleBar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.profile_video_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.profile_refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mSuspensionBar = Utils.findRequiredViewAsType(source, R.id.suspension_bar, "field 'mSuspensionBar'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end, so a second unbind call throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleBar = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mSuspensionBar = null;

        this.target = null;
    }
}
