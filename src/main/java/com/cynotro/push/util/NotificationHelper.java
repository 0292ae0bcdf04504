/*
 * Posts push notifications whose tap opens the activity named by launchActivity, carrying the push
 * data as the EXTRA_PUSH extra. showNotification and showCustomNotification both end in
 * showNotificationWithViews; showCustomNotification first fills a RemoteViews layout with the
 * icon, title and body. It also offers two environment checks, one for a VPN interface and one for
 * Google Play services.
 */
package com.cynotro.push.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cynotro.push.R;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class NotificationHelper {
    /**
     * Public and mutable, and read each time a notification is built, so the host can point taps
     * at another activity beforehand.
     */
    public static String launchActivity = "com.cynotro.rokk.LoadingActivity";
    public static final String EXTRA_PUSH = "extra_push";
    public static final String TYPE_FCM = "FCM";
    public static final String TYPE_CUSTOM = "custom";
    private static final String CHANNEL_ID = "push";

    public static void showNotification(Context context, String title, String body, String data) {
        showNotificationWithViews(context, title, body, data, null);
    }

    public static void showNotificationWithViews(Context context, String title, String body, String data, RemoteViews views) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // from API 26 a notification without a channel is dropped
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // With views, the title and body appear only through the layout and no large icon is set;
        // without views, the standard title, text and large icon are used.
        if (views != null) {
            builder.setSmallIcon(R.drawable.ic_push_small)
                    .setContent(views);
        } else {
            builder.setSmallIcon(R.drawable.ic_push_small)
                .setContentTitle(title)
                .setContentText(body)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_psuh_large));
        }

        builder.setAutoCancel(true);
        Intent push = new Intent();
        push.setClassName(context, launchActivity);
        push.setAction(Intent.ACTION_MAIN);
        push.addCategory(Intent.CATEGORY_LAUNCHER);
        // Empty or null data adds no extra, so the launched activity sees no EXTRA_PUSH at all.
        if (!TextUtils.isEmpty(data)) {
            push.putExtra(EXTRA_PUSH, data);
        }

        // Every notification uses request code 0 and the same explicit intent; with
        // FLAG_UPDATE_CURRENT, a matching pending intent that already exists is kept and only its
        // extras are replaced by this data.
        PendingIntent pi = PendingIntent.getActivity(context, 0, push, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        // The low 32 bits of the clock give a new id to each call made in a different millisecond,
        // so notifications stack; two calls in the same millisecond share an id, and the second
        // replaces the first.
        int id = (int) System.currentTimeMillis();
        Logger.log(String.valueOf(id));

        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }

    public static boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped; only an up
                    // interface named tun0 or ppp0 counts as a VPN.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }

        } catch (Throwable e) {
            // Any failure while listing interfaces is printed as a stack trace and treated as no
            // VPN.
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS returns false; the log line is written only when the error
        // is one the user can resolve.
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                Logger.log("Google Play Services is not availale");
            }
            return false;
        } else {
            Logger.log("Google Play Services is availale");
            return true;
        }
    }

    public static void showCustomNotification(Context context, String title, String body, String data) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.push_custom_notification);
        views.setImageViewResource(R.id.push_icon, R.drawable.ic_psuh_large);
        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.content, body);
        showNotificationWithViews(context, title, body, data, views);
    }
}
