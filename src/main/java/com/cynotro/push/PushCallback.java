/*
 * Callback handed to the chosen PushService on register, receiving message bundles and action
 * results.
 */
package com.cynotro.push;

import android.os.Bundle;

public interface PushCallback {

    void onMessage(Bundle msg);
    void onResult(int action, String clientId);
}
