package com.cynotro.rokk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cynotro.common.datacenter.network.ApiRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.LoginSession;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.jni.MD5Sign;
import com.cynotro.common.tool.audio.MusicPlayer;
import com.cynotro.facear.tracker.FaceTrackerManager;
import com.cynotro.common.util.CachePathUtil;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.BackstageService;
import com.cynotro.rokk.tool.MsgCounter;
import org.json.JSONObject;
import com.cynotro.rokk.protocol.message.HttpSendUserMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.igexin.sdk.GTIntentService;
import com.cynotro.rokk.backstage.MessageDispatcher;
import com.cynotro.rokk.backstage.MqttManager;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.HomepageUserCache;
import com.cynotro.rokk.homepage.facetime.GenderChoosePopup;
import com.cynotro.rokk.homepage.friend.IncomingCallManager;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.account.HttpGetMobileLoginAcount;
import com.cynotro.rokk.protocol.account.HttpGetMobileVerifyCode;
import com.cynotro.rokk.protocol.account.HttpModifyAccount;
import com.cynotro.rokk.tool.ConfigManager;
import com.cynotro.rokk.tool.headimage.PictureClipActivity;
import com.cynotro.rokk.tool.cache.music.CollectedMusicCache;
import com.cynotro.rokk.homepage.record.MaskCategoryManager;
import com.cynotro.rokk.homepage.record.MaskManager;
import com.cynotro.rokk.homepage.record.PublishManager;
import com.cynotro.rokk.tool.FileUploader;
import com.cynotro.rokk.tool.CameraManager;
import com.cynotro.rokk.tool.cache.table.DatabaseHelper;
import com.cynotro.rokk.tool.encode.GifRecorder;
import com.cynotro.server.StandInServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The app's host for tests and the launcher run: the stand-in server in this process (rokk.server
 * points the app at it), and the part of Android that Robolectric leaves to the caller: activities
 * that the app starts are created on top, a finished one hands its result to the one that started
 * it, and the BackstageService the home page starts and binds is run, as is FileDownloader's
 * download service (in this process, as the bound service of its own process). The top window has
 * the focus, and each step the shown windows are drawn (which runs the views' animations). The
 * phone has a front and a back camera: the window gives each shown SurfaceView its surface, and a
 * previewing camera gives a (blank) frame each step. The app's singletons outlive a Robolectric
 * test, so they are reset before and after.
 */
public class AppHost implements AutoCloseable {

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
        boolean stopped;
    }

    public final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final List<Activity> reached = new ArrayList<>();
    private ServiceController<BackstageService> backstage;
    private ServiceController<FileDownloadService.SeparateProcessService> downloads;
    /** The surfaces the window made for SurfaceViews, by view. */
    private final Map<SurfaceView, SurfaceHolder> surfaces = new HashMap<>();
    private Bitmap frame;
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String WECHAT = "com.tencent.mm";
    /** The certificate WeChat's app is signed with, which the WeChat SDK checks. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    /** This install's Facebook and WeChat users: the Facebook app's answer to a sign-in, a WeChat open id. */
    private final Bundle facebookAccount = new Bundle();
    private Bundle facebookAnswer = facebookAccount;
    private final String weixinOpenId = "o" + Long.toHexString(System.nanoTime());
    /** The intents of other apps that the app started (an SMS, a web page, a share), in order. */
    public final List<Intent> toOtherApps = new ArrayList<>();
    private Contacts contacts;
    /** The host of the running test, whose process restartProcess ends. */
    private static AppHost running;
    /** Told of each activity once it is up. */
    public Consumer<Activity> onReached;

    public AppHost() throws Exception {
        running = this;
        resetSingletons();
        Geocoding.place = null;
        // Android grants the manifest's normal permissions at install; the others are asked for.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK,
                "com.android.launcher.permission.INSTALL_SHORTCUT", "com.android.launcher.permission.UNINSTALL_SHORTCUT");
        server.start(freePort(), freePort());
        System.setProperty("rokk.server", server.baseUrl());
        String facebookUser = String.valueOf(100000000000L + System.nanoTime() % 900000000000L);
        facebookAccount.putString("access_token", "EAA" + Long.toHexString(System.nanoTime()) + facebookUser);
        facebookAccount.putString("expires_in", "5183999");
        facebookAccount.putString("signed_request", "sig." + Base64.encodeToString(
                ("{\"user_id\":\"" + facebookUser + "\"}").getBytes(), Base64.NO_WRAP));
        // Android binds the services the app asks for; Robolectric needs their binders up front.
        backstage = Robolectric.buildService(BackstageService.class).create();
        bindable(backstage.get());
        // Run here rather than in its own process, the download service prints that it can't set
        // that process's settings from this one.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create();
        System.setErr(err);
        bindable(downloads.get());
        // The service took the download messages of this process, as it does in its own; here
        // they are the app's, so they go back to the app's tasks.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowView.setUseRealViewAnimations(true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
    }

    private void bindable(android.app.Service service) {
        ComponentName name = new ComponentName(app, service.getClass());
        Intent intent = new Intent().setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts the MAIN/LAUNCHER activity, as the launcher does. */
    public Activity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity of the intent, as a tap on a notification does. */
    public Activity launch(Intent intent) {
        push(intent, null, -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Every activity started so far, in order. */
    public List<Activity> reached() {
        return reached;
    }

    /** Runs the main looper (and the clock) until the condition holds; false after maxMillis. */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long t = 0; t <= maxMillis; t += 50) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper and the clock for the given time. */
    public void run(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    /** Runs until the screen settles: the same activity on top, nothing new, for quietMillis. */
    public void settle(long quietMillis, long maxMillis) throws InterruptedException {
        Activity last = top();
        int lastCount = reached.size();
        long quiet = 0;
        for (long t = 0; t <= maxMillis && quiet < quietMillis; t += 50) {
            step();
            if (top() != last || reached.size() != lastCount) {
                last = top();
                lastCount = reached.size();
                quiet = 0;
            } else {
                quiet += 50;
            }
        }
    }

    private void step() throws InterruptedException {
        // Real time passes with the looper's clock: the app also reads System.currentTimeMillis(),
        // and the server's replies arrive on OkHttp's threads.
        Thread.sleep(50);
        // The clock moves on, then what is due runs; a task that posts itself again at once (a
        // player's progress bar) runs a while per step, as on a phone, where time passes meanwhile.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        if (looper.isIdle()) {
            looper.idle();
        }
        follow();
        for (Entry entry : stack) {
            showSurfaces(entry.controller.get(), !entry.stopped);
        }
        pushCameraFrame();
        drawFrame();
    }

    /**
     * The screen's frame: each shown window drawn at the clock's time, which is what runs the
     * views' animations, after the layout that comes before drawing (Robolectric's own runner,
     * switched off in the constructor, starts them ahead of that layout).
     */
    private void drawFrame() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(new Canvas(frame));
            }
        }
    }

    /**
     * The window's part: a SurfaceView gets its surface (created, then sized) once it is shown in
     * a started activity, and loses it (destroyed) when that activity stops.
     */
    private void showSurfaces(Activity activity, boolean started) {
        List<SurfaceView> views = new ArrayList<>();
        findSurfaceViews(activity.getWindow().getDecorView(), views);
        for (SurfaceView view : views) {
            SurfaceHolder holder = surfaces.get(view);
            boolean shown = started && view.isShown() && view.getWidth() > 0;
            if (shown && holder == null) {
                final Surface surface = new Surface(new SurfaceTexture(false));
                holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public Surface getSurface() {
                        return surface;
                    }
                };
                surfaces.put(view, holder);
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            } else if (!shown && holder != null) {
                surfaces.remove(view);
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceDestroyed(holder);
                }
                holder.getSurface().release();
            }
        }
    }

    private static void findSurfaceViews(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSurfaceViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** A previewing camera's next frame (blank NV21 of the preview size), on the camera's thread. */
    private void pushCameraFrame() {
        CameraManager cameras = ReflectionHelpers.getStaticField(CameraManager.class, "instance");
        final Camera camera = cameras == null ? null : ReflectionHelpers.<Camera>getField(cameras, "camera");
        if (camera != null && shadowOf(camera).isPreviewing()) {
            Camera.Size size = cameras.getPreviewSize();
            final byte[] frame = new byte[size.width * size.height * 3 / 2];
            cameras.getHandler().post(() -> shadowOf(camera).invokePreviewCallback(frame));
        }
    }

    /** Applies what the app asked of Android since the last call. */
    public void follow() {
        // Robolectric hands the started activities out last first.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult intent : started) {
            push(intent.intent, callerOf(intent.requestCode), intent.requestCode);
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null
                    && BackstageService.class.getName().equals(service.getComponent().getClassName())) {
                backstage.startCommand(0, 1);
            } else {
                startPushService(service);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(i);
            }
        }
    }

    /**
     * The activity that asked for a result, wherever it stands: Activity marks itself
     * (mStartedActivity) when it starts one for a result; the mark is taken here.
     */
    private Activity callerOf(int requestCode) {
        for (int i = stack.size() - 1; requestCode >= 0 && i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (ReflectionHelpers.<Boolean>getField(activity, "mStartedActivity")) {
                ReflectionHelpers.setField(activity, "mStartedActivity", false);
                return activity;
            }
        }
        return top();
    }

    private void push(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            String app = intent.getComponent() == null ? "" : intent.getComponent().getPackageName();
            if (Intent.ACTION_PICK.equals(intent.getAction()) && caller != null && requestCode >= 0) {
                // The gallery: the user picks a photo.
                deliverResult(caller, requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && caller != null && requestCode >= 0) {
                // The camera app: the user takes the photo, written where the app asked.
                try (OutputStream out = this.app.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    out.write(Files.readAllBytes(photo().toPath()));
                } catch (Exception failed) {
                    throw new IllegalStateException(failed);
                }
                deliverResult(caller, requestCode, Activity.RESULT_OK, null);
            } else if (FACEBOOK.equals(app) && caller != null) {
                // The Facebook app: its user allows the sign-in (or, when a run says so, cancels).
                deliverResult(caller, requestCode, facebookAnswer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        facebookAnswer == null ? null : new Intent().putExtras(facebookAnswer));
            } else if (WECHAT.equals(app)) {
                // The WeChat app: its user allows the sign-in, WeChat's server gives a code.
                answerWeixin(intent);
            } else {
                System.out.println("not an activity of the app: " + intent);
                toOtherApps.add(intent);
            }
            return;
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped) {
            below.controller.pause().windowFocusChanged(false);
        }
        Entry entry = new Entry();
        entry.controller = Robolectric.buildActivity(cls, intent);
        if (caller != null && requestCode >= 0) {
            shadowOf(entry.controller.get()).setCallingActivity(caller.getComponentName());
        }
        entry.caller = caller;
        entry.requestCode = requestCode;
        stack.add(entry);
        reached.add(entry.controller.get());
        entry.controller.setup().windowFocusChanged(true);
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
        if (onReached != null) {
            shadowOf(Looper.getMainLooper()).idle();
            onReached.accept(entry.controller.get());
        }
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (!entry.stopped) {
            entry.controller.pause();
        }
        if (wasTop && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (entry.requestCode >= 0 && entry.caller == below.controller.get()) {
                ShadowActivity finished = shadowOf(entry.controller.get());
                deliverResult(below.controller.get(), entry.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            if (!below.controller.get().isFinishing()) {
                below.controller.resume().windowFocusChanged(true);
            }
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        showSurfaces(entry.controller.get(), false);
        entry.controller.destroy();
    }

    /**
     * Installs the apps the login screen signs in through: QQ and WeChat (signed as WeChat), and
     * Facebook's app, whose sign-in the Facebook SDK takes on an emulator running a debug build
     * without checking its signature (this host is that emulator).
     */
    public void installSignInApps() {
        installApp("com.tencent.mobileqq");
        installApp(WECHAT, new Signature(WECHAT_SIGNATURE));
        installApp(FACEBOOK);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(FACEBOOK, "com.facebook.katana.ProxyAuth"));
        ShadowBuild.setBrand("generic");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** An app installed on the device, signed with the signatures given. */
    public void installApp(String name, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.signatures = signatures.length == 0 ? null : signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The device knows where it is: a network location provider on, at the place, which the
     * device's geocoder (tests with {@code @Config(shadows = AppHost.Geocoding.class)}) names.
     */
    public void enableLocation(double latitude, double longitude, String country, String province, String city) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Geocoding.place = new Address(Locale.ENGLISH);
        Geocoding.place.setLatitude(latitude);
        Geocoding.place.setLongitude(longitude);
        Geocoding.place.setCountryName(country);
        Geocoding.place.setAdminArea(province);
        Geocoding.place.setLocality(city);
    }

    /** The device's geocoder: the address of the place a run gave enableLocation, if any. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static Address place;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place == null ? new ArrayList<>() : Collections.singletonList(place);
        }
    }

    /**
     * On the profile screen the user takes a photo from the gallery or the camera as avatar
     * (allowing the permission it needs), crops it, and picks the birth year.
     */
    public void pickPhotoAndBirthYear(Activity profile, boolean camera, int year) throws InterruptedException {
        shadowOf(app).grantPermissions(camera ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(profile.findViewById(R.id.edit_user_icon));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(camera ? R.id.login_sign_in : R.id.login_sign_up));
        run(200);
        if (!runUntil(() -> top() instanceof PictureClipActivity, 5000)) {
            throw new AssertionError("no crop screen: " + top());
        }
        tap(top().findViewById(R.id.clip_pic_btn_confirm));
        if (!runUntil(() -> top() == profile, 5000)) {
            throw new AssertionError("not back from the crop: " + top());
        }
        tap(profile.findViewById(R.id.age_edit));
        ((NumberPicker) find(profile.getWindow().getDecorView(), NumberPicker.class, null)).setValue(year);
        tap(find(profile.getWindow().getDecorView(), TextView.class, profile.getString(R.string.finish)));
    }

    /** The user logs out on the home page: Me, Settings, Log out. */
    public void logOut() throws InterruptedException {
        Activity home = top();
        tap(home.findViewById(R.id.home_profile));
        run(300);
        tap(home.findViewById(R.id.left_text));
        follow();
        tap(top().findViewById(R.id.logout_text));
    }

    /** Whether the Facebook app's user allows a sign-in or cancels it. */
    public void facebookAllows(boolean allows) {
        facebookAnswer = allows ? facebookAccount : null;
    }

    /** WeChat answers the SDK's sign-in request at the app's WXEntryActivity, as WeChat's app sends it. */
    private void answerWeixin(Intent request) {
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = server.weixinAuthCode(weixinOpenId);
        resp.state = req.state;
        resp.transaction = req.transaction;
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
    }

    /**
     * Opens an email account on the server the way the app's sign-up would (the app's own sign-up
     * screen is unreachable); returns the login data without storing a session.
     */
    public HttpEmailLoginAccount.Data signUpByEmail(String email, String password) throws InterruptedException {
        return emailAccount(HttpEmailLoginAccount.EmailLoginRequest.TYPE_REGISTER, email, password);
    }

    /** Signs up (TYPE_REGISTER) or in (TYPE_LOGIN) through the app's email login protocol. */
    public HttpEmailLoginAccount.Data emailAccount(int type, String email, String password) throws InterruptedException {
        HttpEmailLoginAccount.EmailLoginRequest request = new HttpEmailLoginAccount.EmailLoginRequest();
        request.type = type;
        request.email = email;
        request.nickname = "Ann";
        request.password = MD5Sign.md5(password);
        return call(null, new HttpEmailLoginAccount(), request);
    }

    /** Another user signs up (or in) by phone with the code the server texts; returns the user id. */
    public String phoneAccount(String number) throws InterruptedException {
        HttpGetMobileVerifyCode.VerifyCodeRequest code = new HttpGetMobileVerifyCode.VerifyCodeRequest();
        code.mobileNum = URLEncoder.encode(number);
        call(null, new HttpGetMobileVerifyCode(), code);
        HttpGetMobileLoginAcount.MobileLoginRequest request = new HttpGetMobileLoginAcount.MobileLoginRequest();
        request.mobileNum = code.mobileNum;
        request.verifyCode = server.lastSmsCode(number);
        return this.<HttpGetMobileLoginAcount.Data>call(null, new HttpGetMobileLoginAcount(), request).userInfo.userID;
    }

    /**
     * Another user edits the profile on another device, through the app's protocol (sex < 0 leaves
     * it).
     */
    public void editProfile(HttpEmailLoginAccount.Data login, String nickname, String videoCardUrl, int sex) throws InterruptedException {
        HttpModifyAccount protocol = new HttpModifyAccount();
        HttpModifyAccount.ModifyAccountRequest request = new HttpModifyAccount.ModifyAccountRequest();
        request.nickname = nickname;
        request.videoCardUrl = videoCardUrl;
        request.sex = sex;
        protocol.sexModified = sex >= 0;
        call(login, protocol, request);
    }

    /**
     * A call from another device through the app's protocol, in the session of login (null: none);
     * returns the reply's data and fails on an error. The app's own session is left as it was.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T call(HttpEmailLoginAccount.Data login, ApiRequest protocol, RequestParams params) throws InterruptedException {
        String[] fields = {"signKey", "userId", "sessionId", "sessionToken"};
        String[] own = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            own[i] = ReflectionHelpers.getStaticField(LoginSession.class, fields[i]);
        }
        if (login != null) {
            LoginSession.setSession(login.salt, login.userInfo.userID, login.sessionID, login.sessionToken);
        }
        final Object[] result = new Object[1];
        protocol.execute(params, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType data) {
                result[0] = data;
            }

            @Override
            public void onBizError(int code, String msg) {
                throw new AssertionError(protocol.getClass().getSimpleName() + " failed: " + code + " " + msg);
            }

            @Override
            public void onHttpError(int code, String msg) {
                throw new AssertionError(protocol.getClass().getSimpleName() + " failed: HTTP " + code);
            }
        });
        LoginSession.setSession(own[0], own[1], own[2], own[3]);
        runUntil(() -> result[0] != null, 5000);
        return (T) result[0];
    }

    /** Another user, signed up by email, named, of the sex (0 male, 1 female), with a video card or none. */
    public HttpEmailLoginAccount.Data otherUser(String name, int sex, boolean videoCard) throws InterruptedException {
        HttpEmailLoginAccount.Data user = signUpByEmail(name.toLowerCase() + "@example.com", "secret");
        user.userInfo.nickname = name;
        user.userInfo.sex = sex;
        user.userInfo.videoCardUrl = videoCard ? server.baseUrl() + "/rokkdata/" + name + ".mp4" : null;
        editProfile(user, name, user.userInfo.videoCardUrl, sex);
        return user;
    }

    /** The app started by the launcher with the user's session stored by an earlier sign-in. */
    public HomePageActivity startSignedIn(HttpEmailLoginAccount.Data user) throws InterruptedException {
        UserAccountManager.getInstance().saveUserState(user.userInfo, user.sessionID, user.sessionToken, user.salt);
        restartProcess();
        launch();
        if (!runUntil(() -> top() instanceof HomePageActivity && server.isSubscribed(user.userInfo.userID), 10000)) {
            throw new AssertionError("no home page: " + top());
        }
        return (HomePageActivity) top();
    }

    /** The app started with no stored session, and the user signed in on the email screen. */
    public HomePageActivity signInByEmail(String email, String password) throws InterruptedException {
        launch();
        if (!runUntil(() -> top() instanceof LoginActivity, 10000)) {
            throw new AssertionError("no login screen: " + top());
        }
        tap(top().findViewById(R.id.login_more_options_btn));
        tap(top().findViewById(R.id.email_login_image));
        follow();
        type(top().findViewById(R.id.email_address_edt), email);
        type(top().findViewById(R.id.email_password_edt), password);
        run(1500);
        tap(top().findViewById(R.id.account_email_sign_image));
        UserAccountManager account = UserAccountManager.getInstance();
        if (!runUntil(() -> top() instanceof HomePageActivity && account.isLogined() && server.isSubscribed(account.getUserId()), 10000)) {
            throw new AssertionError("no home page: " + top());
        }
        return (HomePageActivity) top();
    }

    /**
     * Forgets what the app holds in memory, as when its process ends; stored data stays. The
     * windows' surfaces go with it, with no more callbacks.
     */
    public static void restartProcess() {
        running.surfaces.clear();
        resetSingletons();
    }

    /** A user's tap: only on a shown, enabled view. */
    public static void tap(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("can't tap " + view + ": shown=" + view.isShown() + " enabled=" + view.isEnabled());
        }
        view.performClick();
    }

    /** A user's finger dragged up (dy < 0) or down over the view, then lifted. */
    public void swipe(View view, int dy) throws InterruptedException {
        swipe(view, 0, dy);
    }

    /** A user's finger dragged over the view by dx, dy, then lifted. */
    public void swipe(View view, int dx, int dy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        run(200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A contact in the device's address book (its contacts provider). */
    public void addContact(String name, String number) {
        if (contacts == null) {
            contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }
        contacts.rows.add(new String[] {name, number});
    }

    /** The contacts provider of the device: the phone rows of the contacts a run added; no photos. */
    public static class Contacts extends ContentProvider {
        final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; uri.getPath().startsWith("/data/phones") && i < rows.size(); i++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? rows.get(i)[1]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? String.valueOf(i + 1)
                            : column.equals(ContactsContract.CommonDataKinds.Phone.PHOTO_ID) ? "0" : rows.get(i)[0]);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A user's typing: the field gets the focus and then the text. */
    public static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /** The first view of the type (with the text, if one is given) under the root. */
    public static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The classes of the activities, in order. */
    public static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity activity : activities) {
            classes.add(activity.getClass());
        }
        return classes;
    }

    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }

    /** A photo another user's device uploaded (the gallery photo); returns its URL. */
    public String uploadedPhoto(String name) throws Exception {
        return server.putObject(name, Files.readAllBytes(photo().toPath()), "image/png");
    }

    /** A photo in the gallery: one colour, 600 x 600. */
    private File photo() {
        File file = new File(app.getCacheDir(), "gallery-photo.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x3f, 0x51, 0xb5));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The visible texts of the activity, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The visible texts of the view and the views in it, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screenshots/name. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Override
    public void close() throws Exception {
        // The screens' own short delayed work runs first, as it would while the user looks.
        run(500);
        while (!stack.isEmpty()) {
            finish(stack.size() - 1);
        }
        backstage.destroy();
        FileDownloader.getImpl().unBindService();
        downloads.destroy();
        ShadowView.setUseRealViewAnimations(false);
        resetSingletons();
        server.stop();
        System.clearProperty("rokk.server");
    }

    private static void resetSingletons() {
        MqttManager mqtt = ReflectionHelpers.getStaticField(MqttManager.class, "instance");
        if (mqtt != null) {
            mqtt.disconnect();
        }
        ReflectionHelpers.setStaticField(MqttManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UserAccountManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HomepageUserCache.class, "instance", null);
        ReflectionHelpers.setStaticField(CollectedMusicCache.class, "instance", null);
        List<BaseActivity> activities = ReflectionHelpers.getStaticField(BaseActivity.class, "sActivities");
        activities.clear();
        ReflectionHelpers.setStaticField(BaseActivity.class, "sStartedCount", 0);
        HomePageActivity.current = null;
        LoginSession.setSession("", "", "", "");
        // The match and the calls: MQTT listeners, the pending incoming call, the gender popup.
        ReflectionHelpers.setStaticField(MessageDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(IncomingCallManager.class, "registered", false);
        ReflectionHelpers.setStaticField(IncomingCallManager.class, "pendingRoom", null);
        ReflectionHelpers.setStaticField(GenderChoosePopup.class, "instance", null);
        SharedState.sharedValue = null;
        ReflectionHelpers.setStaticField(MsgCounter.class, "sMsgCount", 0);
        FaceTrackerManager tracker = ReflectionHelpers.getStaticField(FaceTrackerManager.class, "instance");
        if (tracker != null) {
            tracker.release();
        }
        CameraManager cameras = ReflectionHelpers.getStaticField(CameraManager.class, "instance");
        if (cameras != null) {
            cameras.releaseCamera();
            cameras.getHandler().getLooper().quitSafely();
        }
        DatabaseHelper database = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
        if (database != null) {
            database.close();
        }
        for (Class<?> c : new Class<?>[] {CameraManager.class, DatabaseHelper.class, MaskManager.class, GifRecorder.class,
                MusicPlayer.class, PublishManager.class, FileUploader.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(MaskCategoryManager.class, "sInstance", null);
        // The app's data folders are the process's (and the test's).
        ReflectionHelpers.setStaticField(CachePathUtil.class, "cachePath", null);
        ReflectionHelpers.setStaticField(CachePathUtil.class, "filesPath", null);
        // So are the roots the FileProvider keeps from them.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs a push service the app's push SDK started with a message (Getui's intent service, the
     * FCM messaging service), as Android does: created, handed the start, stopped.
     */
    private static void startPushService(Intent intent) {
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            return;
        }
        if (GTIntentService.class.isAssignableFrom(cls) || FirebaseMessagingService.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1).destroy();
        }
    }

    /** The notifications the app shows, oldest first. */
    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user taps the notification: its intent is started. */
    public Activity tapNotification(Notification notification) {
        return launch(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** A user sends another a text from their own device. */
    public void sendMessage(HttpEmailLoginAccount.Data from, HttpEmailLoginAccount.Data to, String text) throws Exception {
        HttpSendUserMessage.SendUserMessageRequest request = new HttpSendUserMessage.SendUserMessageRequest();
        request.msgType = 3;
        request.toUserID = to.userInfo.userID;
        request.msgBody = new JSONObject().put("msgId", String.valueOf(System.currentTimeMillis()))
                .put("msgTime", System.currentTimeMillis()).put("type", 1).put("content", text);
        call(from, new HttpSendUserMessage(), request);
    }

    /**
     * The user leaves the app and Android ends its process, as it does with apps in the background:
     * its screens close and what it held in memory goes; the push SDK's service stays.
     */
    public void leaveApp() {
        for (Entry entry : stack) {
            entry.controller.get().finish();
        }
        follow();
        restartProcess();
    }
}
