package com.cynotro.rokk.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.cynotro.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: keeps the stack of live activities (the top one is the last created or
 * resumed), counts started activities for isAppActive(), and holds the window settings (full
 * screen, translucent status bar, keep screen on) that subclasses may set before super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    private static final List<BaseActivity> sActivities = new ArrayList<>();

    private static Handler sUIHandler;

    private static int sStartedCount = 0;

    private boolean mFullScreen = false;

    private boolean mStatusBarTranslate = false;

    public static BaseActivity getTopActivity() {
        synchronized (sActivities) {
            return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
        }
    }

    public static synchronized Handler getUIHandler() {
        if (sUIHandler == null || sUIHandler.getLooper() != Looper.getMainLooper()) {
            sUIHandler = new Handler(Looper.getMainLooper());
        }
        return sUIHandler;
    }

    /**
     * True while at least one activity of the app is started (visible).
     */
    public static boolean isAppActive() {
        return sStartedCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pushed before super.onCreate, so the new activity is the top one inside its own onCreate.
        moveToTop();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStartedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        moveToTop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sStartedCount > 0) {
            sStartedCount--;
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (sActivities) {
            sActivities.remove(this);
        }
        super.onDestroy();
    }

    private void moveToTop() {
        synchronized (sActivities) {
            sActivities.remove(this);
            sActivities.add(this);
        }
    }

    public void post(Runnable runnable) {
        getUIHandler().post(runnable);
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        getUIHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Shows or hides the status bar; may be called before super.onCreate.
     */
    public void setFullScreenEnable(boolean enable) {
        mFullScreen = enable;
        ViewUtil.setFullScreen(this, enable);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Lets the content lay out under a translucent status bar.
     */
    public void initStatusBar() {
        mStatusBarTranslate = ViewUtil.setTranslucentStatusBar(this);
    }

    public boolean isStatusBarTranslate() {
        return mStatusBarTranslate;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        ViewUtil.setKeepScreenOn(this, keepScreenOn);
    }
}
