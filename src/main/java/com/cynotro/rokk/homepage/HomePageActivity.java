/*
 * Main activity that hosts HomeFragment and ties the signed-in session to its own lifetime.
 * onCreate either sends the user to login or starts the session at once. initSession registers
 * account-state handling, fetches config, reports the user online and starts a keep-alive ping
 * every 10 seconds. When config loads, the background service is started and bound, or MQTT is
 * reconnected if the service is already connected. Logout, kick or expiry stop the ping and return
 * to login, a successful login result starts the session again, onDestroy tears it all down, and
 * back presses go to the fragment first and then to a two-press exit.
 */
package com.cynotro.rokk.homepage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.UserTermDialog;
import com.cynotro.facear.tracker.FaceTrackerManager;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.BackstageService;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.backstage.MqttManager;
import com.cynotro.rokk.commonview.PushCardDialog;
import com.cynotro.rokk.datatype.event.MaskInfoEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.BrotherApplication;
import com.cynotro.rokk.homepage.friend.IncomingCallManager;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.profilepage.ProfileEditActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.ConfigManager;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.PushRegistrar;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;

public class HomePageActivity extends BaseActivity {
    /**
     * The most recently created instance. onDestroy clears it only while it still points to the
     * instance being destroyed, so a newer instance stays recorded.
     */
    public static HomePageActivity current;

    /**
     * Assigned and shown only by showDebugInfo.
     */
    TextView debugInfoView;

    /**
     * Created and added to ConfigManager only on the first initSession call, so later calls add no
     * second listener. onDestroy removes it and clears the field.
     */
    private ConfigManager.ConfigListener configListener = null;

    /**
     * Built once by registerSessionListener and removed in onDestroy.
     */
    private UserAccountManager.AccountStateListener sessionListener;

    private FaceTrackerManager faceTracker;

    private void showTermsIfNeeded() {
        if (!ConfigPreference.getUserTerm()) {
            String url;
            if (!AppInfo.isChineseLocale()) {
                url = "http://www.app-site.example/term.html";
            } else {
                url = "file:///android_asset/protocol.html";
            }
            UserTermDialog.newInstance(getFragmentManager()).setUrl(url).setOnAgreeListener(new UserTermDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    ConfigPreference.acceptUserTerm();
                }
            }).show();
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(); intent.setClass(activity, HomePageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The bundle is copied into the intent's extras, so a push bundle stored under "extra_push"
     * reaches handlePushExtras when the new activity's onCreate runs.
     */
    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, HomePageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the press first and consumes it unless its match page is showing and
        // that page also declines.
        if (((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_home)).handleBackPressed())
            return;
        // A second press within 2 seconds of the first exits. With a first press at t=0 and a
        // second at t=1500 ms the gap is under 2000, so the pending hint is removed (it has not
        // shown yet if the gap is under 800 ms). The task then moves back, the activity finishes
        // and the process exit runs 10 ms later. Because lastBackPressTime starts at 0, the very
        // first press never exits.
        if (System.currentTimeMillis() - this.lastBackPressTime < 2000L) {
            getUIHandler().removeCallbacks(this.exitHintTask);
            this.exitRequested = true; moveTaskToBack(true);
            finish();
            postDelay(new Runnable() {
                @Override
                public void run() {
                    Context context = HomePageActivity.this.getApplicationContext();
                    if ((context != null) && ((context instanceof BrotherApplication)))
                        ((BrotherApplication) context).exitProcess();
                }
            }, 10L);
            return; }
        // A press outside the window, including the first one, opens a new window and schedules
        // the hint toast 800 ms later. Once exitRequested is set, further presses do nothing.
        if (!this.exitRequested) {
            this.lastBackPressTime = System.currentTimeMillis();
            getUIHandler().postDelayed(this.exitHintTask, 800L);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initStatusBar();
        getWindow().setBackgroundDrawable(null);
        setFullScreenEnable(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        current = this;
        UserAccountManager.getInstance().registerSyncListener();
        // Without a valid login the session is not started here. initSession then runs from the
        // REQUEST_LOGIN branch of onActivityResult once login returns RESULT_OK.
        if (!UserAccountManager.getInstance().isLoginValid()) {
            LoginActivity.startLoginForResult(this, "AppStart");
        } else {
            initSession();
        }
        this.faceTracker = FaceTrackerManager.getInstance();
        PushRegistrar.registerPush(this);
        // Extras of the launching intent, such as those passed by start(Activity, Bundle); any
        // push content inside them is dispatched once, at creation.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            handlePushExtras(bundle);
        AnalyticsEvents.logUserLanguage();
        // Posted 3 seconds after creation whether or not login has finished.
        getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HomePageActivity.this.showMaskSelector();
            }
        }, 3000L);
        IncomingCallManager.registerCallListeners();
        if (DebugFlags.debugEnabled) {
            showDebugInfo();
        }
    }

    /**
     * backstageService is non-null only between onServiceConnected and onServiceDisconnected. The
     * config listener tests it to know whether the service is connected.
     */
    private ServiceConnection backstageConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HomePageActivity.this.backstageService = ((BackstageService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HomePageActivity.this.backstageService = null;
        }
    };
    private BackstageService backstageService = null;
    /**
     * True only after bindService returned true in startBackstage, and reset when stopBackstage
     * unbinds.
     */
    private boolean backstageBound = false;

    /**
     * Reports the user alive, then posts itself again every 10 seconds. Because it keeps reposting
     * itself, removing it from the UI handler is the only way to stop it: logout, kick, expiry and
     * onDestroy do that, and initSession starts it after 500 ms.
     */
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            UserAccountManager.getInstance().notifyAlive();
            BaseActivity.getUIHandler().postDelayed(HomePageActivity.this.keepAliveTask, 10000L);
        }
    };
    /**
     * Hint toast scheduled 800 ms after a back press that does not exit. A second press inside the
     * window removes it if it has not run yet.
     */
    private Runnable exitHintTask = new Runnable() {
        @Override
        public void run() {
            ToastUtil.showToast(R.string.notify_exit);
        }
    };

    /**
     * Time in milliseconds of the press that opened the current exit window; 0 means no press yet.
     */
    private long lastBackPressTime = 0L;
    /**
     * Set once the two-press exit begins, after which a press outside the window no longer
     * schedules the hint.
     */
    private boolean exitRequested = false;

    /**
     * Looks only inside the nested "extra_push" bundle; without it nothing is logged or
     * dispatched. Each key and value is logged before the whole nested bundle goes to
     * MessageDispatcher.dispatchPush.
     */
    private void handlePushExtras(Bundle extras) {
        Bundle bundle = extras.getBundle("extra_push");
        if (bundle != null) {
            Iterator iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Logger.logWithTag("Bundle Content", new StringBuilder().append(key).append(" = ").append(bundle.get(key)).toString());
            }
            MessageDispatcher.dispatchPush(bundle);
        }
    }

    /**
     * The label is the test or production server name chosen by DebugFlags.testServer, followed by
     * " v" and the app's version name, shown in the debug_info view.
     */
    private void showDebugInfo() {
        String info = "";
        if (DebugFlags.testServer) {
            info = info + " 测试网";
        } else {
            info = info + " 正式网";
        }
        if (!TextUtils.isEmpty(info)) {
            debugInfoView = ((TextView) findViewById(R.id.debug_info));
            info = info + " v" + AppInfo.getVersionName(getBaseContext());
            debugInfoView.setText(info);
            debugInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from onCreate or after each successful login, so each step must tolerate repeats. The
     * config listener is added only the first time, while the config fetch, push token upload,
     * online notice and keep-alive post happen on every call.
     */
    private void initSession() {
        registerSessionListener();
        ConfigManager.getInstance().setCallback(null);
        if (configListener == null) {
            configListener = new ConfigManager.ConfigListener() {
                @Override
                public void onConfigLoaded() {
                    // Stays null until the binding connects, and while it is null a config load
                    // starts and binds the service.
                    if (HomePageActivity.this.backstageService != null) {
                        MqttManager.getInstance().reconnect();
                    } else {
                        HomePageActivity.this.startBackstage();
                    }
                }
            };
            ConfigManager.getInstance().addConfigListener(configListener);
        }
        ConfigManager.getInstance().fetchConfig();
        PushRegistrar.uploadPushToken();
        UserAccountManager.getInstance().notifyOnline();
        getUIHandler().postDelayed(keepAliveTask, 500L);
    }

    /**
     * The service is both started and bound: startService keeps it running apart from the binding,
     * and BIND_AUTO_CREATE delivers the service object to backstageConnection.
     */
    private void startBackstage() {
        Intent startIntent = new Intent(this , BackstageService.class);
        startService(startIntent);
        backstageBound = bindService(startIntent, backstageConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopBackstage() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, so unbinding
        // is attempted only after bindService succeeded.
        if (backstageBound) {
            unbindService(backstageConnection);
            backstageBound = false;
        }
        // stopService runs even when no bind happened. backstageService is cleared here directly
        // because unbindService does not call onServiceDisconnected.
        Intent startIntent = new Intent(this, BackstageService.class);
        stopService(startIntent);
        backstageService = null;
    }

    private void registerSessionListener() {
        // Created once. Logout, kick and expiry all stop the keep-alive task, send the user to login
        // and disconnect MQTT. Only logout and kick also tell the server the user went offline.
        if (sessionListener == null) {
            sessionListener = new UserAccountManager.AccountStateListener() {
                @Override
                public void onLogin() {
                }

                @Override
                public void onLogout() {
                    HomePageActivity.getUIHandler().removeCallbacks(HomePageActivity.this.keepAliveTask);
                    UserAccountManager.getInstance().notifyOffline(null);
                    LoginActivity.startLoginForResult(HomePageActivity.this, "UserLogout");
                    MqttManager.getInstance().disconnect();
                }

                @Override
                public void onKicked() {
                    HomePageActivity.getUIHandler().removeCallbacks(HomePageActivity.this.keepAliveTask);
                    UserAccountManager.getInstance().notifyOffline(null);
                    AnalyticsEvents.logUserKicked();
                    ToastUtil.showToast(R.string.account_kicked);
                    LoginActivity.startLoginForResult(HomePageActivity.this, "UserKicked");
                    MqttManager.getInstance().disconnect();
                }

                @Override
                public void onSessionExpired() {
                    HomePageActivity.getUIHandler().removeCallbacks(HomePageActivity.this.keepAliveTask);
                    AnalyticsEvents.logUserExpired();
                    LoginActivity.startLoginForResult(HomePageActivity.this, "SessionExpire");
                    MqttManager.getInstance().disconnect();
                }
            };
        }
        UserAccountManager.getInstance().addStateListener(sessionListener);
    }

    /**
     * On a mask pick, the callback opens RecordActivity and posts a MaskInfoEvent carrying the
     * chosen mask id.
     */
    private void showMaskSelector() {
        PushCardDialog.create(this).setCallback(new PushCardDialog.MaskCallback() {
            @Override
            public void onMaskSelected(final String maskId) {
                Logger.logDebug("maskId=" + maskId);

                RecordActivity.start(HomePageActivity.this);
                // Posted sticky because RecordActivity.start returns before that activity exists,
                // so a subscriber registering in the new activity can still receive it.
                EventBus.getDefault().postSticky(new MaskInfoEvent(maskId, 4));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logDebug("requestCode=" + requestCode + "; resultCode=" + resultCode);
        // REQUEST_LOGIN follows login. Success loads the user and starts the session. Any other
        // result sends the task back and finishes 50 ms later.
        if (requestCode == LoginActivity.REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                UserAccountManager.getInstance().notifyUserLoaded();
                initSession();
            } else {
                Logger.logWarning("login is not ok");
                moveTaskToBack(true);
                postDelay(new Runnable() {
                    @Override
                    public void run() {
                        HomePageActivity.this.finish();
                    }
                }, 50L);
            }
        } else if (requestCode == ProfileEditActivity.REQUEST_CODE_EDIT) {
            // REQUEST_CODE_EDIT comes from the profile edit screen opened by HomeFragment. The
            // refresh is notified whatever the result code.
            UserAccountManager.getInstance().notifyUserRefreshed();
        }
    }

    @Override
    protected void onDestroy() {
        // The keep-alive task is removed first, so it cannot run while the session state below is
        // torn down.
        getUIHandler().removeCallbacks(this.keepAliveTask);
        // The face tracker is released, the offline notice is sent and the service is stopped;
        // then both listeners are removed from their managers and cleared, so the managers no
        // longer call back into this destroyed activity.
        this.faceTracker.release();
        UserAccountManager.getInstance().notifyOffline(null);
        stopBackstage();
        ConfigManager.getInstance().removeConfigListener(configListener);
        configListener = null;
        UserAccountManager.getInstance().removeStateListener(sessionListener);
        sessionListener = null;
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denials are logged first, then the result goes to PermissionHelper, which receives every
        // request code that arrives here.
        AnalyticsEvents.logPermissionDeny(permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.faceTracker.onStop();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen mode is applied again each time the window regains focus, for example after
        // a dialog closes.
        if (hasFocus)
            setFullScreenEnable(isFullScreen());
    }
}
