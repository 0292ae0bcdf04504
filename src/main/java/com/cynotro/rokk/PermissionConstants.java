/*
 * Collects permission name strings that are built from the application id, grouped under nested
 * classes.
 */
package com.cynotro.rokk;

/**
 * 内部使用的权限在这里进行说明
 */
public final class PermissionConstants {

    /**
     * 推送相关的权限
     */
    public static final class PushPermissions {

        /**
         * Built from the application id, e.g. "com.cynotro.rokk.permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.C2D_MESSAGE";

        /**
         * Here the application id is appended after a fixed prefix rather than placed in front.
         */
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService." + BuildConfig.APPLICATION_ID;

    }

}
