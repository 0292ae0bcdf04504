/*
 * Dialog base class that wraps show and dismiss in guards. Calls are skipped when the owning
 * Activity is finishing, and any exception is logged instead of thrown. It also carries an
 * arbitrary userData object for callers.
 */
package com.cynotro.common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.cynotro.common.debug.Logger;

/**
 * 安全的dialog，show和dismiss都做了try
 *
 */
public class SafeDialog extends Dialog {

	private Context context;
	/**
	 * Opaque value for callers; this class never reads it.
	 */
	private Object userData;

	public SafeDialog(@NonNull Context context) {
        this(context, 0);
	}

    public SafeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }


    @Override
	public void dismiss() {

        try {
            // With an Activity context, dismissal is skipped while that Activity is finishing,
            // even if the dialog is showing. With any other context it is skipped only when the
            // dialog is not showing.
            if (context instanceof Activity) {
                if (((Activity)context).isFinishing()) {
                    return;
                }

                super.dismiss();
            } else {
                if (!isShowing()) {
                    return;
                }

                super.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
	}
	
	@Override
	public void show() {
        try {
            // An Activity context takes precedence over the owner activity set on the dialog.
            Activity ownerActivity = getOwnerActivity();
            if (context instanceof Activity) {
                ownerActivity = (Activity)context;
            }

            if (ownerActivity != null) {
                // A finishing Activity or one without a window gets no dialog.
                if (ownerActivity.isFinishing() || ownerActivity.getWindow() == null) {
                    return;
                }

                super.show();
            } else {
                // With no Activity known, show is attempted unchecked and any failure goes to the
                // log below.
                super.show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
	}
}
