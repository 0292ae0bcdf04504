package com.cynotro.common.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands media and text to other apps through the system share sheet.
 */
public class MediaScanUtil {

    public static void shareFile(Context context, File file) {
        shareStream(context, file, "image/*");
    }

    public static void shareVideo(Context context, File file) {
        shareStream(context, file, "video/*");
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardUtil.copyText(context, text);
    }

    private static void shareStream(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        // A file:// uri may not leave the app; the app's FileProvider hands out a content:// one.
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // callers may pass the application context
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
