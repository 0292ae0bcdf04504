/*
 * Bound and started service that passes incoming MQTT message text to the in-app dispatcher. Each
 * start with a non-null intent installs a listener on the MqttManager singleton. That listener
 * parses the text into MqttMsgInfo, drops messages older than app start and hands the rest to
 * MessageDispatcher. Binding only hands out the service instance itself.
 */
package com.cynotro.rokk.backstage;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;

public class BackstageService extends Service {

    /**
     * Receives raw message text from MqttManager's callback, which holds only one such listener at
     * a time.
     */
    public static interface ContentListener {
        void onMessage(String content);
    }

    public class LocalBinder extends Binder {
        public BackstageService getService() {
            // Return this instance so clients can call public methods
            return BackstageService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug("intent=" + intent);
        // A new binder is made per bind; getService lets a client in the same process call this
        // service directly.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("intent=" + intent);
        // A null intent returns START_NOT_STICKY without touching the listener, so whatever
        // listener MqttManager already holds stays in place.
        if (null == intent) {
            return Service.START_NOT_STICKY;
        }

        // The first getInstance call builds MqttManager, which loads configs and starts the
        // connections; each later start replaces the previous listener.
        MqttManager.getInstance().setMessageListener(new ContentListener() {
            @Override
            public void onMessage(String content) {
                Logger.logDebug("content=" + content);
                MqttMsgInfo mqttMsgInfo = JsonUtil.fromJson(content, MqttMsgInfo.class);
                if (mqttMsgInfo == null) {
                    Logger.logWarning("mqttMsgInfo=null");
                    return;
                }

                // 只处理启动后才收到的数据
                if (mqttMsgInfo.msgTime < AppContextHolder.sAppStartTime) {
                    // Reached for a message stamped before start: with sAppStartTime 1000, msgTime
                    // 999 lands here, while 1000 passes on to dispatch.
                    Logger.logWarning("mqttMsgInfo.msgTime <= sAppStartTime : mqttMsgInfo.msgTime=" + mqttMsgInfo.msgTime + "; Env.sAppStartTime=" + AppContextHolder.sAppStartTime);
                    return;
                }

                // Duplicate filtering by msgTime and routing by type happen in the dispatcher.
                MessageDispatcher.getInstance().dispatch(mqttMsgInfo);
            }
        });

        return Service.START_STICKY;
    }

	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		Logger.logDebug("unbindService");
	}
}
