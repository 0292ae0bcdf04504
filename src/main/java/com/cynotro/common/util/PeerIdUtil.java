/*
 * Returns a 20-character id: a hex dump of the device's MAC address, or of a device id when there
 * is no MAC, followed by "003V". The value is resolved once per process. It comes from the static
 * field, then from the "PeerIDUtil" preferences, and is computed and stored only when both are
 * empty, so later launches reuse it.
 */
package com.cynotro.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynotro.common.tool.AppContextHolder;

public class PeerIdUtil {

    private static String peerId = null;

    /**
     * 由设备标识生成十六进制的 peerId，并缓存到 SharedPreferences。
     */
    public static String getPeerId(Context context) {
        if (peerId == null) {
            // An empty stored string counts as absent, so generation runs.
            String temp = AppContextHolder.getContext().getSharedPreferences("PeerIDUtil", Context.MODE_PRIVATE).getString("peerID", "");
            if (!TextUtils.isEmpty(temp)) {
                peerId = temp;
            }
        }

        if (peerId == null) {
            String macAddress = DeviceIdUtil.getMacAddress(context);
            if (macAddress == null) {
                macAddress = ScreenUtils.getDeviceId(context);
            }
            char[] szOut = new char[16];
            // a source shorter than 8 chars leaves the rest as '0', not NUL
            java.util.Arrays.fill(szOut, '0');
            int nB;
            // Each source char gives two hex digits, and the iLoop*2 < 15 test stops after 8
            // chars. For example, "00:1A" gives "30303A3141" followed by "000000".
            for (int iLoop = 0; iLoop < macAddress.length() && ((iLoop * 2) < (szOut.length - 1)); iLoop++) {
                nB = (char) (macAddress.charAt(iLoop) >> 4);
                if (nB < 10) {
                    nB += '0';
                } else {
                    nB -= 10;
                    nB += 'A';
                }
                szOut[iLoop * 2] = (char) nB;

                nB = (byte) macAddress.charAt(iLoop);
                nB &= (byte) 15;
                if (nB < 10) {
                    nB += '0';
                } else {
                    nB -= 10;
                    nB += 'A';
                }
                szOut[(iLoop * 2) + 1] = (char) nB;
            }

            peerId =  (new String(szOut) + "003V");
            SharedPreferences.Editor mEditor = AppContextHolder.getContext().getSharedPreferences("PeerIDUtil", Context.MODE_PRIVATE).edit();
            mEditor.putString("peerID", peerId);
            // apply() writes asynchronously, so the static field is what makes the new value
            // visible at once.
            mEditor.apply();
        }
        return peerId;
    }
}
