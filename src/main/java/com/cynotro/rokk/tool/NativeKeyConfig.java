package com.cynotro.rokk.tool;

/**
 * Holder of the keys the app ships hidden (S3, billing, MQTT login). No key is restored here:
 * every accessor returns null, so callers use the values the server hands out (S3 keys from
 * /resource/getS3Sign, stored by ConfigManager) or go without.
 */
public class NativeKeyConfig {

    public static String getAccessKey() {
        return null;
    }

    public static String getSecretKey() {
        return null;
    }

    public static String getBillingKey() {
        return null;
    }

    /**
     * MQTT user name.
     */
    public static String d() {
        return null;
    }

    /**
     * MQTT password.
     */
    public static String e() {
        return null;
    }
}
