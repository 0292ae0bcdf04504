/*
 * Fills PushMessageConfigActivity's three @BindView fields by id under the source view, failing
 * for a missing or mistyped view. unbind sets them to null and throws if called a second time.
 */
package com.cynotro.rokk.profilepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynotro.common.view.SwitchButton;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;

public class PushMessageConfigActivity_ViewBinding<T extends PushMessageConfigActivity> implements Unbinder {
    protected T target;

    @UiThread
    public PushMessageConfigActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.push_message_titlebar, "field 'mTitleBar'", TitleBarCommon.class);
        target.mMessageSwitcher = Utils.findRequiredViewAsType(source, R.id.push_switcher_message, "field 'mMessageSwitcher'", SwitchButton.class);
        target.mRequestSwitcher = Utils.findRequiredViewAsType(source, R.id.push_switcher_request, "field 'mRequestSwitcher'", SwitchButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleBar = null;
        target.mMessageSwitcher = null;
        target.mRequestSwitcher = null;

        this.target = null;
    }
}
