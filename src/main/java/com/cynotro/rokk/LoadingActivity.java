/*
 * Splash screen that waits for an update check and an optional boot-flash image before opening the
 * home page. onCreate records the start time, keeps any push payload from the launch intent,
 * fetches the flash data and runs UpdateChecker on a pool thread. onStart shows a cached flash
 * image if its time window covers now. Two handler messages control the exit: MSG_FLASH_TIMEOUT
 * ends the flash phase and triggers MSG_TASK_POLL, which opens the home page once taskFinished is
 * set and at least MIN_SPLASH_DURATION has passed. taskFinished and hasFlashImage are shared
 * between the pool thread and the handler.
 */
package com.cynotro.rokk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageDownloadListener;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.tool.WeakHandler;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.rokk.datatype.BootFlashInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.cache.preference.BootFlashPreference;
import com.cynotro.rokk.tool.cache.update.UpdateChecker;
import com.cynotro.rokk.tool.util.BootFlashLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class LoadingActivity extends BaseActivity {

    /**
     * Type values stored with the push bundle, under the key "custom" or "FCM" matching where the
     * payload came from.
     */
    private static final int PUSH_TYPE_CUSTOM = 1;
    private static final int PUSH_TYPE_FCM = 2;

    private static final long MIN_SPLASH_DURATION = 1000L;

    private static final int MSG_TASK_POLL = 1;
    private static final int MSG_HOME_ALIAS = 2;
    private static final int MSG_FLASH_TIMEOUT = 3;

    @BindView(R.id.splash_image)
    ImageView mBootFlash;

    private long startTimeMillis = System.currentTimeMillis();

    private boolean taskFinished = false;
    /**
     * True while a boot-flash image is showing; while set, the finished background task does not
     * post a poll, and the exit waits for MSG_FLASH_TIMEOUT.
     */
    private boolean hasFlashImage = false;
    /**
     * Push payload handed to the home page, or null when the launch intent carried none.
     */
    private Bundle pendingPushExtras;
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            Logger.logDebug("what=" + what);
            switch (what) {
                case MSG_TASK_POLL:
                    // Drops duplicate polls so only one navigation check is pending.
                    handler.removeMessages(MSG_TASK_POLL);
                    Logger.logDebug("mTaskFinished=" + taskFinished);
                    // If the task is not done, nothing is scheduled; the pool thread posts the
                    // next poll when it finishes.
                    if (taskFinished) {
                        // keep the splash visible for at least MIN_SPLASH_DURATION
                        long delay = System.currentTimeMillis() - startTimeMillis;
                        // Example: the task finishes 400 ms after start, giving delay 400, so the
                        // poll is re-sent in 600 ms and the home page opens at about 1000 ms.
                        if (delay < MIN_SPLASH_DURATION && handler != null) {
                            Logger.logDebug("delay=" + (MIN_SPLASH_DURATION - delay));
                            handler.sendEmptyMessageDelayed(MSG_TASK_POLL, MIN_SPLASH_DURATION - delay);
                            break;
                        } else {
                            navigateToHome();
                        }
                    }
                    break;
                case MSG_FLASH_TIMEOUT:
                    // Clearing the flag lets a task that finishes later post its own poll, and the
                    // immediate poll here covers a task that already finished.
                    hasFlashImage = false;
                    handler.removeMessages(MSG_TASK_POLL);
                    handler.sendEmptyMessageDelayed(MSG_TASK_POLL, 0);
                    break;
            }
            return true;
        }
    };
    private Handler handler = new WeakHandler(messageCallback);

    private void startBackgroundTasks() {
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; taskFinished is set only after the check returns.
                UpdateChecker.checkVersionAndUpdate();
                taskFinished = true;
                Logger.logDebug("mHasFlashImage=" + hasFlashImage);
                if (!hasFlashImage) {
                    // After onDestroy the handler is null, and navigateToHome is then called
                    // directly from this pool thread.
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_TASK_POLL);
                    } else {
                        navigateToHome();
                    }
                }
            }
        });
    }

    private void parsePushIntent(Intent intent) {
        // A non-empty extra_push string takes priority; otherwise any intent extras at all are
        // treated as an FCM payload.
        String extra = intent.getStringExtra("extra_push");
        Bundle fcmExtra = intent.getExtras();
        Logger.logDebug("extra=" + extra);
        Logger.logDebug("fcmExtra=" + fcmExtra);
        if (!TextUtils.isEmpty(extra)) {
            Bundle extras = new Bundle();
            extras.putBundle("extra_push", toBundle(extra));
            extras.putInt("custom", PUSH_TYPE_CUSTOM);
            pendingPushExtras = extras;
        } else if (fcmExtra != null) {
            Bundle extras = new Bundle();
            extras.putBundle("extra_push", fcmExtra);
            extras.putInt("FCM", PUSH_TYPE_FCM);
            pendingPushExtras = extras;
        } else {
            Logger.logDebug("Push消息为空");
        }
    }

    /**
     * The custom push data is a JSON object; the home page reads it as a bundle of strings, the
     * way FCM hands its data over.
     */
    private static Bundle toBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                // Each value is copied with optString, so numbers and nested objects become
                // strings; for example, {"id":5} yields id = "5". Malformed JSON is logged and
                // gives an empty bundle.
                String key = keys.next();
                bundle.putString(key, object.optString(key));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return bundle;
    }

    private void navigateToHome() {
        // The activity finishes after starting the home page, so the splash does not stay in the
        // back stack.
        if (pendingPushExtras != null) {
            HomePageActivity.start(this, pendingPushExtras);
        } else {
            HomePageActivity.start(this);
        }
        finish();
    }

    private boolean showBootFlashIfValid() {
        boolean ret = false;
        BootFlashInfo info = BootFlashPreference.getBootFlashInfo(AppContextHolder.getContext());
        // Returns true only for a non-empty image URL whose window includes now, with both ends
        // inclusive; outside the window, only the window is logged.
        if (info != null && !TextUtils.isEmpty(info.imageUrl)) {
            long currentTime = System.currentTimeMillis();
            boolean isOutsideValidTime = !(currentTime <= info.endTime && currentTime >= info.startTime);
            if (isOutsideValidTime) {
                Logger.logDebug(TimeUtils.formatTime(info.startTime) + " - " + TimeUtils.formatTime(info.endTime));
            } else {
                Logger.logDebug("info.imageUrl=" + info.imageUrl);
                mBootFlash.setVisibility(View.VISIBLE);
                // The download runs asynchronously, so this method returns true before the image
                // is shown.
                ImageLoader2.getInstance().download(info.imageUrl, new ImageDownloadListener() {
                    @Override
                    public void onFileReady(String imageUrl) {
                        ImageLoader2.getInstance().displayImage(mBootFlash, info.imageUrl);
                        AnalyticsEvents.logPageView("LaunchFlash");
                        if (handler != null) {
                            // Once the file is ready, the 3000 ms timeout restarts, so the image
                            // stays up for three seconds from that point.
                            handler.removeMessages(MSG_FLASH_TIMEOUT);
                            handler.sendEmptyMessageDelayed(MSG_FLASH_TIMEOUT, 3000L);
                        } else if (!isFinishing()) {
                            // An image that comes after the splash moved on opens nothing.
                            navigateToHome();
                        }
                    }

                    @Override
                    public void onProgressUpdate(String imageUrl, View view, int current, int total) {

                    }
                });
                ret = true;
            }
        } else {
            Logger.logDebug("info=" + info);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent while the activity is not the task root finishes this instance at
        // once, before any layout or task starts.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            Logger.logDebug("uri=" + uri);
        }
        setContentView(R.layout.activity_loading);
        ButterKnife.bind(this);
        // Reset here so the minimum splash time counts from when the layout is set.
        startTimeMillis = System.currentTimeMillis();
        parsePushIntent(getIntent());
        BootFlashLoader.fetchBootFlash();
        startBackgroundTasks();
    }

    @Override
    protected void onDestroy() {
        messageCallback = null;
        // Pending messages are removed before the handler is nulled, so no poll or timeout fires
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is ignored while the splash is showing
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denials are logged for analytics before PermissionHelper gets the result.
        AnalyticsEvents.logPermissionDeny(permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreenEnable(true);
    }

    @Override
    protected void onStart() {
        AnalyticsEvents.logPageView("StartUp");
        super.onStart();
        // Runs on every start, so returning to the activity re-checks the flash and restarts the
        // timeout; any queued poll is cleared first.
        handler.removeMessages(MSG_TASK_POLL);
        hasFlashImage = showBootFlashIfValid();
        if (hasFlashImage) {
            handler.sendEmptyMessageDelayed(MSG_FLASH_TIMEOUT, 3000L);
        } else {
            // With no flash, a zero-delay timeout starts polling at once.
            handler.sendEmptyMessageDelayed(MSG_FLASH_TIMEOUT, 0);
        }
    }
}
