package com.cynotro.common.config;

/**
 * Both flags start false. AppConfig.initialize sets debugEnabled, and setLogEnabled sets
 * logEnabled.
 */
public class DebugFlags  {
    public static boolean debugEnabled = false;
    public static boolean logEnabled = false;
}
