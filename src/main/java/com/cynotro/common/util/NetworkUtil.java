/*
 * Reports on the network the ConnectivityManager calls active. Both public methods go through
 * getActiveNetwork, which yields null when there is no connectivity service or no active network.
 */
package com.cynotro.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtil {

    /** No active network. */
    public static final int TYPE_NONE = -1;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager type of the connected network (TYPE_WIFI = 1, TYPE_MOBILE = 0), or
     * TYPE_NONE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is only connecting counts as no network, matching isNetworkAvailable, so
        // a caller that gets a type can rely on a connected link.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }
}
