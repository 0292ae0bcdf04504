/*
 * Reads strings, colors, drawables, bitmaps, dimensions and arrays from the app's resources
 * through the context held by AppContextHolder, so callers pass only ids or names. The URI
 * prefixes are built once, when the class is first loaded.
 */
package com.cynotro.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.cynotro.common.tool.AppContextHolder;

public class ResourceUtil {

	/**
	 * assets、应用资源和 raw 资源的 URI 前缀。
	 */
	public static final String ASSET_PREFIX = "file:///android_asset/";
	public static final String RESOURCE_PREFIX = "android.resource://" + AppContextHolder.getContext().getPackageName() + "/";
	public static final String RAW_PREFIX = "android.resource://" + AppContextHolder.getContext().getPackageName() + "/raw/";

	public static int getDrawableId(String resourceId) {
		// getIdentifier returns 0 when no drawable has that name.
		int resId = AppContextHolder.getContext().getResources().getIdentifier(resourceId, "drawable", AppContextHolder.getContext().getPackageName());
		return resId;
	}

	public static String getString(@StringRes int resourceId) {
		return AppContextHolder.getContext().getString(resourceId);
	}

	public static String getFormattedString(int resourceId, Object... formatArgs) {
		return AppContextHolder.getContext().getString(resourceId, formatArgs);
	}

	@SuppressWarnings("deprecation")
	@ColorInt
	public static int getColor(@ColorRes int id) {
		return AppContextHolder.getContext().getResources().getColor(id);
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(@DrawableRes int id) {
		return AppContextHolder.getContext().getResources().getDrawable(id);
	}

	public static Bitmap getBitmap(int id) {
		// decodeResource returns null when the resource cannot be decoded as a bitmap.
		return BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), id);
	}

	/**
	 * 返回的是具体的像素值
	 * @param id  dimen 资源 id。
	 */
	public static int getDimensionPixelSize(int id) {
		// getDimension gives a float in pixels and the cast truncates it; for example, 10.7
		// becomes 10.
		return (int) AppContextHolder.getContext().getResources().getDimension(id);
	}

	public static String[] getStringArray(int id) {
		return AppContextHolder.getContext().getResources().getStringArray(id);
	}

	public static int getInteger(int id) {
		return AppContextHolder.getContext().getResources().getInteger(id);
	}
}
