/*
 * Forwards messages to a Callback held only through a weak reference, so the handler does not keep
 * the callback reachable; once the callback is collected, messages are dropped without effect.
 */
package com.cynotro.common.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    
    private WeakReference<Callback> callbackRef;
    
    public WeakHandler(Callback callback) {
        this.callbackRef = new WeakReference<Callback>(callback);
    }

    public WeakHandler(Callback callback, Looper looper) {
        super(looper);
        this.callbackRef = new WeakReference<Callback>(callback);
    }
    
    @Override
    public void handleMessage(Message msg) {
        if(callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().handleMessage(msg);
        }
    }

}
