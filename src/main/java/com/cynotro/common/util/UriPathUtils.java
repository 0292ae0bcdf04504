/*
 * Resolves a URI to a local file path where the platform exposes one, and splits a URI string's
 * query into a map. getPath handles file: URIs directly, maps document URIs from the external
 * storage, downloads and media providers to a content query, and sends other content: URIs to the
 * same query. queryData reads the DATA column of the first row, and every failure ends in null.
 */
package com.cynotro.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * File paths behind content/file URIs, and URI query parameters.
 */
public class UriPathUtils {

    /**
     * Local file path of a file:, MediaStore or documents URI, or null if it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: URI already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            // Document ids have the form "type:rest", e.g. "image:42"; split[0] is the volume or
            // media type and split[1] the rest.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped to a path; ids on any other volume give null.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // The downloads provider's document id is taken as a row id of the public
                    // downloads table; an id that is not a plain number gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // split[1] is the row id within the chosen media table.
                return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Any other content: URI is asked for its DATA column directly.
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider that does not expose the DATA column gives null instead of failing on
                // a bad index.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // Query failures, such as a missing read permission, are logged and end in null.
            Logger.logException(e);
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Decoded query parameters of a URI string ("scheme://host?id=3&x=y" gives id→3, x→y); an
     * empty map if there are none.
     */
    public static Map<String, String> parseQueryParams(String uri) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(uri)) {
            return params;
        }
        Uri parsed = Uri.parse(uri);
        // Opaque URIs such as "mailto:…" have no hierarchical query, and getQueryParameterNames
        // would throw on them.
        if (parsed.isOpaque()) {
            return params;
        }
        for (String name : parsed.getQueryParameterNames()) {
            // getQueryParameter decodes the value and, for a repeated name, returns its first
            // value.
            params.put(name, parsed.getQueryParameter(name));
        }
        return params;
    }
}
