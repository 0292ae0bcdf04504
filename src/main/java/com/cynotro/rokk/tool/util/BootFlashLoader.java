/*
 * Requests boot splash info for the current screen size, stores the server's answer in
 * BootFlashPreference, and then preloads the stored image if its end time has not passed. Each of
 * the three response callbacks ends in onBootFlashDone. A failed request therefore still preloads
 * whatever entry an earlier run stored. The preference store is the only state shared between the
 * network step and the preload step.
 */
package com.cynotro.rokk.tool.util;

import android.view.View;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.imageloader.ImageDownloadListener;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.rokk.datatype.BootFlashInfo;
import com.cynotro.rokk.protocol.HttpGetBootFlash;
import com.cynotro.rokk.tool.cache.preference.BootFlashPreference;

public class BootFlashLoader {

	public static void fetchBootFlash() {
		HttpGetBootFlash.BootFlashRequest req = new HttpGetBootFlash.BootFlashRequest();
		// The request carries the screen width and height reported by ScreenUtils for the
		// application context.
		req.screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.getContext());
		req.screenHeight = ScreenUtils.getScreenHeight(AppContextHolder.getContext());

		new HttpGetBootFlash().execute(req, new ResponseListener<HttpGetBootFlash.ResultData>() {
			@Override
			public void onSuccess(HttpGetBootFlash.ResultData resultData) {
				// A null result still passes null to saveBootFlashInfo, so how that store treats
				// null decides whether an older entry survives.
				BootFlashInfo bootFlashInfo = null;
				if (resultData != null) {
					bootFlashInfo = resultData.bootFlashInfo;
				}
				BootFlashPreference.saveBootFlashInfo(AppContextHolder.getContext(), bootFlashInfo);
				// Saving happens before onBootFlashDone, so the preload step reads the value just
				// received.
				onBootFlashDone();
			}

			@Override
			public void onHttpError(int statusCode, String statusMessage) {
				// HTTP and business errors skip the save and go straight to the preload of any
				// previously stored entry.
				onBootFlashDone();
			}

			@Override
			public void onBizError(int bizErrorCode, String bizErrorMsg) {
				onBootFlashDone();
			}
		});
	}

	static void onBootFlashDone() {
		showCachedBootFlash();
	}

	// 预加载仍在有效期内的启动图
	private static void showCachedBootFlash() {
		BootFlashInfo bootFlashInfo = BootFlashPreference.getBootFlashInfo(AppContextHolder.getContext());
		// endTime is compared with System.currentTimeMillis, so an entry whose endTime equals or
		// precedes now is not loaded.
		if (bootFlashInfo != null && bootFlashInfo.endTime > System.currentTimeMillis()) {
			// ImageLoader2 fetches the image URL, but neither callback acts on the result.
			ImageLoader2.getInstance().load(bootFlashInfo.imageUrl, new ImageDownloadListener() {
				@Override
				public void onFileReady(String filePath) {

				}

				@Override
				public void onProgressUpdate(String url, View view, int current, int total) {

				}
			});
		}
	}
}
