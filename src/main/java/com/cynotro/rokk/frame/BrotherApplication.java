/*
 * Process-wide setup and teardown for the app. onCreate records the context, configures logging,
 * app config and crash reporting. Only in the main process, whose name equals the package, does it
 * post initComponents to the main looper 10 ms later. Push registration and the downloader are set
 * up in every process. Memory callbacks pass pressure on to the image loader. restartApp schedules
 * LoadingActivity through AlarmManager 500 ms ahead, then exitProcess releases the image loader
 * and kills the process 10 ms later.
 */
package com.cynotro.rokk.frame;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.cynotro.common.config.AppConfig;
import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.CrashHandler;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.ProcessUtil;
import com.cynotro.rokk.LoadingActivity;
import com.cynotro.rokk.tool.CrashHelper;
import com.cynotro.rokk.tool.LeakCanaryHelper;
import com.cynotro.rokk.tool.PushRegistrar;
import com.cynotro.rokk.tool.analytics.EventLogger;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.util.ShortcutHelper;
import com.liulishuo.filedownloader.FileDownloader;

public class BrotherApplication extends Application {

    public static final String PACKAGE_NAME = "com.cynotro.rokk";

    private static final String TAG = BrotherApplication.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContextHolder.onAttachBaseContext();
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // resolve on runtimes without native multidex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // Set before anything else so that later readers of AppContextHolder.getContext(), such as
        // initComponents, find a context.
        AppContextHolder.setContext(context);
        Logger.setTag("RokkApp");
        Logger.logWithTag(TAG, "BrotherApplication onCreate : " + ProcessUtil.getCurrentProcessName(context));

        com.cynotro.push.util.Logger.enabled = false;
        AppConfig.initialize(this, false);
        // Only debug builds on the develop channel take the test-server switch (read by ApiUrls)
        // from the stored test-host preference.
        if (DebugFlags.debugEnabled
            && "develop".equalsIgnoreCase(AppInfo.channel)) {
            DebugFlags.testServer = ConfigPreference.getTestHost();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 关闭 StrictMode VM 检查
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        // The local crash handler is installed only in debug builds, while the CrashHelper report
        // setup below runs in every build.
        if (DebugFlags.debugEnabled) {
            CrashHandler.getInstance().init(context);
        }
        CrashHelper.initCrashReport(context);

        // The process name is compared with the package name (the same string as PACKAGE_NAME), so
        // initComponents runs only in the main process and in no other process of the app.
        if ("com.cynotro.rokk".equals(ProcessUtil.getCurrentProcessName(context))) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The 10 ms delay runs initComponents on the main thread after onCreate returns,
            // instead of inline.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initComponents();
                }
            }, 10);
        }

        // Unlike initComponents, push registration and FileDownloader setup run in every process
        // that creates this Application.
        PushRegistrar.registerPush(this);
        FileDownloader.setup(context);
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.logErrorWithTag(TAG, "level=" + level);
        // The image loader receives the system trim level before the framework's own handling.
        ImageLoader2.getInstance().trimMemory(level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        Logger.logErrorWithTag(TAG, "onTrimMemory onLowMemory");
        ImageLoader2.getInstance().clearMemoryCache();
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logDebug("newConfig=" + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        Logger.logDebug("App is about to exit!");
        super.onTerminate();
    }

    /**
     * 以下内容用于应用程序启动或者退出时的一系列动作
     */
    private void initTools() {
        LeakCanaryHelper.installIfNeeded(this);
    }

    // 严格模式: 检测到违规即记录日志并终止
    private static void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyDeath().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
    }

    /**
     * 所有要在主线程执行的初始化过程
     */
    public void initComponents() {

        Context context = AppContextHolder.getContext();

        ShortcutHelper.createShortcut(context);

        EventLogger.init(context);
        // Called only to create the loader instance early; its return value is unused.
        ImageLoader2.getInstance();

    }

    public void exitProcess() {

        ImageLoader2.getInstance().release();

        // 延迟10ms在杀进程
        Runnable restartRunnable = new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        // new Handler() binds to the calling thread's looper, so exitProcess must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(restartRunnable, 10);
    }

    /**
     * 重启程序: 退出，然后启动主程序
     */
    public void restartApp() {

        // 启动主程序
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent mRestartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 1);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // RTC wall-clock time 500 ms ahead means the alarm fires after the 10 ms kill in
            // exitProcess. Without an AlarmManager the app exits without restarting.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mRestartIntent); // 500毫秒后重启应用
        }

        // 然后退出当前进程
        exitProcess();
    }
}
