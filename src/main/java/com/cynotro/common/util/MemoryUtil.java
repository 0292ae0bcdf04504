/*
 * Reads the per-app heap limits, in megabytes, from ActivityManager: the standard memory class and
 * the larger class used by apps that request largeHeap.
 */
package com.cynotro.common.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {
	public static int getMemoryClass2(Context context) {
		return ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	public static int getLargeMemoryClass2(Context context) {
		return ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getLargeMemoryClass();
	}
}
