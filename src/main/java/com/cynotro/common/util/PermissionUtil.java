/*
 * Runs Android runtime permission requests for an Activity, a support Fragment or a platform
 * Fragment and reports the outcome through PermissionCallback. requestPermissionsWithRationale
 * checks the caller and records the request in a static map keyed by request code. It then either
 * sends the request through performRequest or passes it to showRationale first. The host must
 * forward its own onRequestPermissionsResult here, where the results are split into granted and
 * denied, the matching callbacks fire and the entry is removed. While an entry is pending, a new
 * request with the same code is dropped.
 */
package com.cynotro.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for Android Runtime Permissions.
 */
public class PermissionUtil {

	private static final String TAG = "PermissionUtil";

	/**
	 * Entries are removed only in onRequestPermissionsResult, so a code whose result never arrives
	 * keeps blocking later requests with that code.
	 */
	private static SparseArray<PermissionRequest> pendingRequests = new SparseArray<>();

	/**
	 * Permission request callback routine interface
	 */
	public interface PermissionCallback {
		/**
		 * 	执行 permission 申请之前 会调用
		 * @param request
		 */
		void showRationale(PermissionRequest request);

		/**
		 * 	如果有 permission 被拒绝，会调用
		 * @param request
		 */
		void onDenied(PermissionRequest request);

		/**
		 * 	部分 permission 被拒绝了
		 * @param request
		 */

		void onPartiallyGranted(PermissionRequest request);

		/**
		 *	申请的 permission 全部被允许了。
		 * @param userData 即 requestCode。
		 */
		void onAllGranted(int userData);
	}

	/**
	 * Holds one request's inputs; grantResults stays null until it is filled from the system
	 * result just before the callbacks run.
	 */
	public static class PermissionRequest {
		public Object target;
		public int requestCode;
		public String rationaleMessage;
		public String[] permissions;
		public PermissionCallback callback;
		int[] grantResults;
	}

	/**
	 * @see Fragment#getActivity()
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Activity getActivity(Object object) {
		// Any target other than the three supported types yields null.
		if (object instanceof Activity) {
			return ((Activity) object);
		} else if (object instanceof Fragment) {
			return ((Fragment) object).getActivity();
		} else if (object instanceof android.app.Fragment){
			return ((android.app.Fragment) object).getActivity();
		} else {
			return null;
		}
	}

	/**
	 * Handle permission grants or denials.
	 * This should be called within the onRequestPermissionsResult() routine callback method of Activities and Fragments.
	 */
	public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
		List<String> accepted = new ArrayList<>();
		List<String> rejected = new ArrayList<>();

		// Indexes grantResult by position in permissions, relying on both arrays having the same
		// length.
		for (int i = 0; i < permissions.length; i ++) {
			String permission = permissions[i];
			if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
				accepted.add(permission);
			} else {
				rejected.add(permission);
			}
		}
		// A result for an unknown code, or for a request without a callback, fires nothing, but
		// the entry is still removed below.
		PermissionRequest request = pendingRequests.get(requestCode);
		if (request != null && request.callback != null) {
			request.grantResults = grantResult;
			// Mixed results call onPartiallyGranted then onDenied, all denied calls only onDenied,
			// all granted calls only onAllGranted, and empty arrays call none. For example, 2
			// granted and 1 denied gives onPartiallyGranted followed by onDenied.
			if (!accepted.isEmpty() && !rejected.isEmpty()) {
				// Some permissions granted and some denied
				request.callback.onPartiallyGranted(request);
			}
			if (!rejected.isEmpty()) {
				request.callback.onDenied(request);
			}
			if (!accepted.isEmpty() && rejected.isEmpty()) {
				request.callback.onAllGranted(requestCode);
			}
		}

		pendingRequests.remove(requestCode);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void performRequest(PermissionRequest request) {


		// Throws IllegalArgumentException for an unsupported target before anything is registered
		// or sent.
		checkCallerType(request.target);

		// Putting the same code again is harmless when the request is already registered, and it
		// registers the request when performRequest is called directly.
		pendingRequests.put(request.requestCode, request);

		if (request.target instanceof Activity) {
			ActivityCompat.requestPermissions((Activity)request.target, request.permissions, request.requestCode);
		} else if (request.target instanceof Fragment) {
			((Fragment)request.target).requestPermissions(request.permissions, request.requestCode);
		} else if (request.target instanceof android.app.Fragment) {
			((android.app.Fragment)request.target).requestPermissions(request.permissions, request.requestCode);
		}
	}

	public static void openAppSettings(Object object, int requestCode) {
		// Opens the system details screen for this app; the return comes back through the caller's
		// onActivityResult with requestCode, and any other target type does nothing.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		if (object instanceof Activity) {
			Activity inActivity = (Activity) object;
			intent.setData(Uri.fromParts("package", inActivity.getPackageName(), null));
			inActivity.startActivityForResult(intent, requestCode);
		} else if (object instanceof Fragment) {
			Fragment inFragment = (Fragment) object;
			intent.setData(Uri.fromParts("package", inFragment.getContext().getPackageName(), null));
			inFragment.startActivityForResult(intent, requestCode);
		} else if (object instanceof android.app.Fragment) {
			android.app.Fragment inFragment = (android.app.Fragment) object;
			// A platform Fragment takes the package name from its Activity.
			intent.setData(Uri.fromParts("package", inFragment.getActivity().getPackageName(), null));
			inFragment.startActivityForResult(intent, requestCode);
		}
	}


	/**
	 * Request Android Runtime permissions.
	 * The results should be passed to onRequestPermissionsResult().
	 * @param object Activity or Fragment
	 * @param callback
	 * @param requestCode
	 * @param permissions
	 */
	public static void requestPermissions(Object object, PermissionCallback callback, int requestCode, String... permissions) {
		// A null rationale message means the request is always sent at once.
		requestPermissionsWithRationale(object, callback, null, requestCode, permissions);
	}

	/**
	 * Requests permissions with rational message and checks permissions state.
	 * @param object Activity or Fragment
	 * @param callback
	 * @param rationaleMessage
	 * @param requestCode
	 * @param permissions
	 */
	public static void requestPermissionsWithRationale(Object object, PermissionCallback callback,
	                                                   String rationaleMessage,
	                                                   int requestCode, String... permissions) {
		checkCallerType(object);

		PermissionRequest request = new PermissionRequest();
		request.target = object;
		request.requestCode = requestCode;
		request.rationaleMessage = rationaleMessage;
		request.permissions = permissions;
		request.callback = callback;

		// A duplicate code returns silently, with no request sent and no callback.
		if (pendingRequests.get(requestCode) != null) {
			return;
		}
		pendingRequests.put(requestCode, request);

		boolean rationale = false;
		// A rationale is wanted if any one permission needs it.
		for (String permission : permissions) {
			rationale = rationale || shouldShowRationale(object, permission);
		}

		// 不需要或无法展示说明时，直接发起请求。
		if (callback == null || !rationale || TextUtils.isEmpty(rationaleMessage)) {
			performRequest(request);
			return;
		}
		// The request is not sent here; it stays pending until performRequest is called with it.
		callback.showRationale(request);
	}

	/**
	 * @see android.support.v4.content.ContextCompat#checkSelfPermission(Context, String)
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		// Below API 23 every permission is reported as held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				int result = ContextCompat.checkSelfPermission(context, permission);
				if (result != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		} else {
			Log.w(TAG, "hasPermissions: API version < M, returning true by default");
			return true;
		}
		return true;
	}

	/**
	 * @see Fragment#shouldShowRequestPermissionRationale(String)
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean shouldShowRationale(Object object, String permission) {
		// Unsupported targets report that no rationale is needed.
		if (object instanceof Activity) {
			return ActivityCompat.shouldShowRequestPermissionRationale((Activity)object, permission);
		} else if (object instanceof Fragment) {
			return ((Fragment)object).shouldShowRequestPermissionRationale(permission);
		} else if (object instanceof android.app.Fragment) {
			return ((android.app.Fragment)object).shouldShowRequestPermissionRationale(permission);
		} else {
			return false;
		}
	}

	private static void checkCallerType(Object object) {
		final boolean isActivity = object instanceof Activity;
		final boolean isSupportFragment = object instanceof Fragment;
		final boolean isFragment = object instanceof android.app.Fragment;
		final boolean isSdkTargetValid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

		// A platform Fragment passes only on API 23 or later; any other type fails with the second
		// message.
		if (isSupportFragment || isActivity || (isFragment && isSdkTargetValid)) {
			return;
		}
		if (isFragment) {
			throw new IllegalArgumentException(
					"Target SDK needs to be greater than 23 if caller is android.app.Fragment");
		}
		throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
	}
}
