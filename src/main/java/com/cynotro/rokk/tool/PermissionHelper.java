/*
 * Wraps Android runtime permission requests around PermissionUtil. Each requestX method picks a
 * rationale message and a request code, then calls requestPermissions. That method returns true at
 * once when the permission is already held or the platform is below Android 6.0; otherwise it
 * starts a request and returns false. The real outcome arrives later through a PermissionCallback,
 * after the system result passes through onRequestPermissionsResult into PermissionUtil. When the
 * caller gives no callback, DefaultPermissionCallback takes over: it shows a rationale dialog that
 * re-runs the request, and on denial either asks again or points the user to app settings.
 */
package com.cynotro.rokk.tool;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.PermissionUtil;
import com.cynotro.common.util.PermissionUtil.PermissionCallback;
import com.cynotro.common.util.PermissionUtil.PermissionRequest;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.rokk.R;

import java.util.Arrays;

public class PermissionHelper {

    /**
     * Request codes 0 to 7 tell results apart. Each request method passes its own code, and only
     * CAMERA_REQUEST_CODE is visible outside the class.
     */
    private static final int STORAGE_REQUEST_CODE = 0;

    private static final int LOCATION_REQUEST_CODE = 1;

    private static final int AUDIO_REQUEST_CODE = 2;

    public static final int CAMERA_REQUEST_CODE = 3;

    private static final int CAMERA_AUDIO_REQUEST_CODE = 4;

    private static final int PHONE_STATE_REQUEST_CODE = 5;

    private static final int RESERVED_REQUEST_CODE = 6;

    private static final int CONTACTS_REQUEST_CODE = 7;

    /**
     * The system's permission result is passed to PermissionUtil unchanged. The request code is
     * one of the codes above whenever the request started in this class.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The existing request is re-issued with its code and permissions unchanged. onDenied calls
     * this to ask again.
     */
    public static void dispatchPermissionRequest(PermissionRequest request) {
        PermissionUtil.performRequest(request);
    }

    public static boolean requestLocation(Activity activity, PermissionCallback callback) {
        // This method checks the version and the current grant before loading the message string,
        // so no string is fetched when nothing will be asked. Its true/false result has the same
        // meaning as requestPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            String message = ResourceUtil.getString(R.string.location_permissions_required);
            return requestPermissions(activity, callback, message, LOCATION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            return true;
        }
    }

    /**
     * Returns true when the caller may proceed now, and false when a request has been started.
     * After false, the answer comes only through the callback, not through any return value.
     */
    public static boolean requestPermissions(Activity activity, PermissionCallback callback,
                                             String permissionMessage, int requestCode, String... permissions) {
        Logger.logDebug("permissions=" + Arrays.toString(permissions));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0以下版本, 自动授权
            Logger.logDebug("低于VERSION_CODES.M，自动授权");
            return true;
        } else {
            // 6.0或以上版本, 请求授权
            if (PermissionUtil.hasPermissions(activity, permissions)) {
                // 已经获取授权
                return true;
            } else {
                // A null callback is replaced so that the rationale and denial dialogs still
                // appear. A fresh default instance is created for each such request.
                if (callback == null) {
                    callback = new DefaultPermissionCallback();
                }
                PermissionUtil.requestPermissionsWithRationale(activity, callback, permissionMessage, requestCode, permissions);
                return false;
            }
        }
    }

    public static boolean requestCamera(Activity activity, PermissionCallback callback) {
        String message = ResourceUtil.getString(R.string.camera_permissions_required);
        return requestPermissions(activity, callback, message, CAMERA_REQUEST_CODE, Manifest.permission.CAMERA);
    }

    public static boolean requestAudio(Activity activity, PermissionCallback callback) {
        // 提示用户需要打开录音权限
        String message = ResourceUtil.getString(R.string.audio_permissions_required);

        return requestPermissions(activity, callback, message, AUDIO_REQUEST_CODE, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean requestPhoneState(Activity activity, PermissionCallback callback) {
        String message = ResourceUtil.getString(R.string.need_to_read_IEMI);
        return requestPermissions(activity, callback, message, PHONE_STATE_REQUEST_CODE, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean requestContacts(Activity activity, PermissionCallback callback) {
        String message = ResourceUtil.getString(R.string.need_to_read_IEMI);
        return requestPermissions(activity, callback, message, CONTACTS_REQUEST_CODE, Manifest.permission.READ_CONTACTS);
    }

    public static boolean requestStorage(Activity activity, PermissionCallback callback) {
        String message = ResourceUtil.getString(R.string.file_access_required);
        return requestPermissions(activity, callback, message, STORAGE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestCameraAndAudio(Activity activity, PermissionCallback callback) {
        String message = ResourceUtil.getString(R.string.camera_audio_permissions_required);
        boolean hasCamera = PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.CAMERA});
        boolean hasAudio = PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO});
        // With camera already granted, only audio is asked, using AUDIO_REQUEST_CODE and its
        // message. With only audio granted, only camera is asked under CAMERA_REQUEST_CODE. The
        // combined message and code 4 are used only when neither is held. When both are held, the
        // first branch runs and requestAudio returns true.
        if (hasCamera) {
            return requestAudio(activity, callback);
        } else if (hasAudio) {
            return requestCamera(activity, callback);
        } else {
            return requestPermissions(activity, callback, message, CAMERA_AUDIO_REQUEST_CODE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Always returns true and ignores both arguments. It matches the signature of the other
     * request methods.
     */
    public static boolean requestNone(Activity activity, PermissionCallback callback) {
        return true;
    }

    /**
     * Default reactions used when a caller passes no callback. A grant and a partial grant both
     * leave the UI untouched.
     */
    public static class DefaultPermissionCallback implements PermissionCallback {

        @Override
        public void onAllGranted(int requestCode) {

        }

        @Override
        public void showRationale(final PermissionRequest request) {
            // Nothing is shown when the request target yields no activity.
            final Activity activity = PermissionUtil.getActivity(request.target);
            if (activity != null) {
                AlertFragment.create(activity.getFragmentManager())
                        .setPositiveButton(activity.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setMessage(request.rationaleMessage)
                        .setTitle(ResourceUtil.getString(R.string.authority_reminder))
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            // Re-running the request on dismiss covers the OK button and any other
                            // way of closing the dialog. The OK handler therefore only needs to
                            // dismiss.
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PermissionUtil.performRequest(request);
                            }
                        })
                        .showSafely();
            }
        }

        @Override
        public void onDenied(final PermissionRequest request) {
            final Activity activity = PermissionUtil.getActivity(request.target);
            if (activity != null) {
                // only the last permission in the request decides whether to ask again
                boolean canAskAgain = true;
                // If the last permission is neither camera nor audio, canAskAgain is false
                // whatever the rationale state, so the settings dialog is shown. With an empty
                // permission list it stays true, and the request is dispatched again.
                for (String permission : request.permissions) {
                    boolean isSpecialPermission = Manifest.permission.CAMERA.equalsIgnoreCase(permission)
                            || Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission);
                    canAskAgain = isSpecialPermission
                            && PermissionUtil.shouldShowRationale(request.target, permission);
                }
                // The dialog cannot be cancelled, so OK is the way out. OK opens app settings only
                // if the permissions are still missing when it is tapped.
                if (!canAskAgain) {
                    AlertFragment.create(activity.getFragmentManager())
                            .setPositiveButton(activity.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!PermissionUtil.hasPermissions(activity, request.permissions)) {
                                        PermissionUtil.openAppSettings(request.target, request.requestCode);
                                    }
                                    dialog.cancel();
                                }
                            })
                            .setMessage(request.rationaleMessage
                                    + ResourceUtil.getString(R.string.jump_settings_page_authorization))
                            .setTitle(ResourceUtil.getString(R.string.authority_reminder))
                            .setCancelable2(false)
                            .showSafely();
                } else {
                    // The system is asked again with the same request code and permissions.
                    PermissionHelper.dispatchPermissionRequest(request);
                }
            }
        }

        /**
         * A partial grant triggers no dialog and no retry, so a caller relying on the default
         * callback gets no notice of it.
         */
        @Override
        public void onPartiallyGranted(PermissionRequest request) {
            // do nothing
        }
    }

}
