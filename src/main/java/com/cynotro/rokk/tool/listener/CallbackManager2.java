/*
 * Keeps a list of listeners and calls `onNotify` on each of them when `notifyCallbacks` runs. A
 * shared instance is created lazily by `getInstance`, but the constructor is public, so separate
 * managers can also exist.
 */
package com.cynotro.rokk.tool.listener;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager2 {

    //==== 单例模式========
    private final static String TAG = CallbackManager2.class.getSimpleName();

    private static CallbackManager2 instance = null;

    public static CallbackManager2 getInstance() {
        if (instance == null) {
            // Locks on the `TAG` string constant for the double-checked creation.
            synchronized (TAG) {
                if (instance == null) {
                    instance = new CallbackManager2();
                }
            }
        }
        return instance;
    }
    //=================

    private List<Callback> callbacks;

    public CallbackManager2() {
        callbacks = new ArrayList<Callback>();
    }

    /**
     * 注册回调
     */
    public void register(Callback callback) {
        if (callback == null) {
            return;
        }

        // Duplicates are detected by identity (`==`), so two distinct but equal callback objects
        // are both kept. Null is ignored.
        for (Callback itcb : callbacks) {
            if (itcb == callback) {
                //如果已经存在，就不在注册
                return;
            }
        }

        callbacks.add(callback);
    }

    /**
     * 发送消息
     */
    public void notifyCallbacks() {
        // The loop iterates the live list, so a callback must not register or unregister while
        // `onNotify` runs.
        for (Callback callback : callbacks) {
            callback.onNotify();
        }
    }

    /**
     * 反注册
     */
    public void unregister(Callback callback) {
        // `List.remove` drops the first element equal to the argument and does nothing if it is
        // absent.
        callbacks.remove(callback);
    }

    public interface Callback {

        public void onNotify();
    }
}
