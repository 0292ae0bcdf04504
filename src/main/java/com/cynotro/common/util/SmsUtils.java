/*
 * Opens the device's messaging app with the recipient and body already filled in, using an
 * ACTION_SENDTO intent on an smsto: URI.
 */
package com.cynotro.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SmsUtils {

    public static void sendSms(Activity activity, String phoneNumber, String content) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", content);
        activity.startActivity(it);
    }
}
