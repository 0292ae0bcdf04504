/*
 * Gathers device network identity. getMacAddress asks the Wi-Fi service first and falls back to
 * reading the wlan0 interface, getIpAddress scans all interfaces for an IPv4 address, and the
 * network-state methods delegate to NetworkUtil. Failures are logged and turn into null or an
 * empty string.
 */
package com.cynotro.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cynotro.common.debug.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device addresses and network state.
 */
public class DeviceIdUtil {

    /** What Android 6+ reports instead of the real Wi-Fi MAC. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * Wi-Fi MAC address, or null when the system hides or lacks it.
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            mac = info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The fallback runs both when the Wi-Fi service gave nothing and when it gave the hidden
        // placeholder, and it can still yield null.
        if (mac == null || HIDDEN_MAC.equals(mac)) {
            mac = getInterfaceMac("wlan0");
        }
        return mac;
    }

    private static String getInterfaceMac(String name) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(name);
            byte[] bytes = nif == null ? null : nif.getHardwareAddress();
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02X prints each byte as two upper-case hex digits and treats a negative byte as
                // unsigned, so bytes {0x0A, (byte) 0xF3} become "0A:F3".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * First IPv4 address of an interface that is up and not loopback, or "" if there is none.
     */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are taken in the order the system lists them, so with
            // several active networks the result depends on that order. IPv6 addresses are
            // skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public static int getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        // Gives the same result as isNetworkAvailable: both report whether the active network is
        // connected.
        return NetworkUtil.isNetworkAvailable(context);
    }
}
