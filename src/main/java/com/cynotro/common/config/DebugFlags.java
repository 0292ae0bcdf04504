package com.cynotro.common.config;

/**
 * All flags start false. AppConfig.initialize sets debugEnabled, and setLogEnabled sets
 * logEnabled. testServer points ApiUrls at the test hosts.
 */
public class DebugFlags  {
    public static boolean debugEnabled = false;
    public static boolean logEnabled = false;
    public static boolean testServer = false;
}
