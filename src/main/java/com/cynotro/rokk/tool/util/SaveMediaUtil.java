/*
 * Copies a media file into the app media directory, or to a path the caller gives, and broadcasts
 * a media scan for the destination. The three-argument saveMediaToGallery picks the destination,
 * copies only when nothing is there yet, and scans in either case. The two-argument form passes a
 * null path, so it always derives the destination.
 */
package com.cynotro.rokk.tool.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynotro.common.config.CachePaths;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.FileUtil;

import java.io.File;

public class SaveMediaUtil {
	private static final String TAG = SaveMediaUtil.class.getSimpleName();

	public enum MediaType {
		IMAGE,
		VIDEO,
		GIF
	}


	/*
	 * return the save filepath.
	 * If mediaPath does not exist, return null.
	 */
	public static String saveMediaToGallery(String mediaPath, MediaType mediaType) {
		return saveMediaToGallery(mediaPath, null, mediaType);
	}

	public static String saveMediaToGallery(String mediaPath, String savePath, MediaType mediaType) {
		// A missing source returns null with no copy and no scan.
		if (!FileUtil.exists(mediaPath)) {
			Logger.logWithTag(TAG, "saveMediaToGallery skip, as mediaPath not exist!");
			savePath = null;
		} else {
			if (TextUtils.isEmpty(savePath)) {
				// "/tmp/abc" saved as IMAGE becomes getMediaDir() + "/abc.jpg". The suffix is
				// appended even when the name has one, so "abc.png" becomes "abc.png.jpg".
				String fileName = new File(mediaPath).getName();
				savePath = CachePaths.getMediaDir() + "/" + fileName;
				if (mediaType == MediaType.IMAGE) {
					savePath += ".jpg";
				} else if (mediaType == MediaType.VIDEO) {
					savePath += ".mp4";
				} else if (mediaType == MediaType.GIF) {
					savePath += ".gif";
				}
			}

			// An existing file at the destination is kept and returned unchanged, including an
			// unrelated file at a caller-supplied path.
			if (!FileUtil.exists(savePath)) {
				Logger.logDebug("mediaPath = " + mediaPath + " savePath = " + savePath);
				FileUtil.copyFile(mediaPath, savePath, false);
			} else {
				Logger.logDebug("mediaPath = " + mediaPath + " savePath = " + savePath);
			}

			notifyMediaScanner(savePath);
		}

		return savePath;
	}

	public static void notifyMediaScanner(String path) {
		Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
		AppContextHolder.getContext().sendBroadcast(mediaIntent);
	}
}
