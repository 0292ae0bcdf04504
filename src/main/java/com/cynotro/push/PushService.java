/*
 * Contract each push back end implements; PushHelper holds one and forwards its calls after
 * register picks it.
 */
package com.cynotro.push;

import android.content.Context;

public interface PushService {
    void initialize(Context context);
    void register(Context context, PushCallback callback);
    void setTags(Context context, String[] tags);
    String getClientId(Context context);
    void turnOnPush(Context context);
    void turnOffPush(Context context);
}
