package com.cynotro.rokk.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a main-thread handler, the host activity, the paused state and the
 * back-press hook the host forwards to the fragment.
 */
public class BaseFragment extends Fragment {

    protected boolean isPaused = false;

    public Handler getHandler() {
        return BaseActivity.getUIHandler();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    /**
     * Called by the host on back; returns true when the fragment consumed the press.
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        return false;
    }
}
