/*
 * Caches the answer of the config request in a lazily created singleton and passes each successful
 * fetch first to the one optional callback and then to every registered listener. fetchConfig
 * starts the config request and then, without waiting for it, the upload-key request, so the two
 * answers can arrive in either order. The loaded flag links the success path with
 * addConfigListener, so a listener added late is called at once instead of waiting for the next
 * fetch. The error paths only log and forward to the callback; they leave the cached values and
 * loaded as they were.
 */
package com.cynotro.rokk.tool;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.datatype.ActivityConfig;
import com.cynotro.rokk.datatype.MqttConfigInfo;
import com.cynotro.rokk.datatype.PushConfig;
import com.cynotro.rokk.protocol.HttpGetConfig;
import com.cynotro.rokk.protocol.HttpGetS3Sign;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the client configuration from /client/getConfig (MQTT brokers, push switches, activity
 * entry) and tells its listeners, on the main thread, each time a fetch succeeds. A fetch, and
 * each stored login, also asks /resource/getS3Sign for the upload keys, which FileUploader reads
 * from ConfigPreference.
 */
public class ConfigManager {

    /**
     * Called after each successful fetch and never on an error, so the getters can be read from
     * inside it.
     */
    public interface ConfigListener {
        void onConfigLoaded();
    }

    /**
     * Created on the first getInstance call; that method is synchronized so that two threads
     * cannot each create one.
     */
    private static ConfigManager instance;

    /**
     * Guarded by its own monitor: add, remove and the snapshot taken in fetchConfig all lock it.
     */
    private final List<ConfigListener> listeners = new ArrayList<>();
    /**
     * Only one callback is held, so each setCallback call replaces the one before it.
     */
    private ResponseListener<HttpGetConfig.ResultData> callback;

    /**
     * Replaced as a whole by every successful response, and set to null when the response carries
     * no list.
     */
    private ArrayList<MqttConfigInfo> mqttConfigs;
    /** Defaults (both switches on) until the server sends its own. */
    private PushConfig pushConfig = new PushConfig();
    /**
     * Overwritten like mqttConfigs, so a response without an activity entry clears the entry held
     * before.
     */
    private ActivityConfig activityConfig;
    /**
     * Set on the first success and never cleared.
     */
    private boolean loaded;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Also gets the outcome of each fetch; null for none.
     */
    public void setCallback(ResponseListener<HttpGetConfig.ResultData> callback) {
        this.callback = callback;
    }

    /**
     * A listener already added is not added again; one added after a fetch has succeeded is told
     * at once.
     */
    public void addConfigListener(ConfigListener listener) {
        synchronized (listeners) {
            // Null is dropped, and so is any listener that contains() finds already present
            // through its equals method.
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
        // The call is made after the lock is released, so the listener's code does not run while
        // holding the listener list.
        if (loaded) {
            listener.onConfigLoaded();
        }
    }

    public void removeConfigListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void fetchConfig() {
        new HttpGetConfig().execute(new HttpGetConfig.ConfigRequest(), new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType result) {
                // A result of any other type still counts as a success: data is null, the fields
                // keep their values, loaded is set and everyone is told.
                HttpGetConfig.ResultData data = result instanceof HttpGetConfig.ResultData ? (HttpGetConfig.ResultData) result : null;
                Logger.logDebug("config=" + data);
                if (data != null) {
                    mqttConfigs = data.mqttConfig;
                    // A missing push config keeps the previous or default one, whereas the MQTT
                    // list and activity entry take whatever arrived, null included.
                    if (data.pushConfig != null) {
                        pushConfig = data.pushConfig;
                    }
                    activityConfig = data.activityConfig;
                }
                loaded = true;
                if (callback != null) {
                    // The callback runs before the listeners and gets data as it is, which may be
                    // null.
                    callback.onSuccess(data);
                }
                List<ConfigListener> copy;
                // The loop runs over a snapshot, so a listener may add or remove listeners while
                // it is being called.
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (ConfigListener listener : copy) {
                    listener.onConfigLoaded();
                }
            }

            @Override
            public void onHttpError(int status, String message) {
                Logger.logError("getConfig http error " + status);
                if (callback != null) {
                    callback.onHttpError(status, message);
                }
            }

            @Override
            public void onBizError(int error, String message) {
                Logger.logError("getConfig error " + error + " " + message);
                if (callback != null) {
                    callback.onBizError(error, message);
                }
            }
        });
        // Started right after the config request without waiting for its answer, so every fetch
        // also refreshes the upload keys.
        fetchUploadKeys();
    }

    public void fetchUploadKeys() {
        // The request object is null; only a result of the S3 sign type is used, and any other
        // result is ignored without logging.
        new HttpGetS3Sign().execute(null, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType result) {
                if (result instanceof HttpGetS3Sign.ResultData) {
                    HttpGetS3Sign.ResultData keys = (HttpGetS3Sign.ResultData) result;
                    ConfigPreference.setConfigValue(ConfigPreference.ConfigKey.ACCESS_KEY, keys.asscessKey);
                    ConfigPreference.setConfigValue(ConfigPreference.ConfigKey.SECRECT_KEY, keys.secretKey);
                    ConfigPreference.setConfigValue(ConfigPreference.ConfigKey.REGION, keys.region);
                }
            }

            // Failures are only logged and not retried, so keys stored by an earlier success stay
            // in ConfigPreference.
            @Override
            public void onHttpError(int status, String message) {
                Logger.logError("getS3Sign http error " + status);
            }

            @Override
            public void onBizError(int error, String message) {
                Logger.logError("getS3Sign error " + error + " " + message);
            }
        });
    }

    /**
     * Null until a fetch has succeeded.
     */
    public ArrayList<MqttConfigInfo> getMqttConfigs() {
        return mqttConfigs;
    }

    /**
     * Never null: the field starts as the default and is replaced only by a non-null server value.
     */
    public PushConfig getPushConfig() {
        return pushConfig;
    }

    /**
     * Null until a fetch succeeds, and again after a response that has no activity entry.
     */
    public ActivityConfig getActivityConfig() {
        return activityConfig;
    }
}
