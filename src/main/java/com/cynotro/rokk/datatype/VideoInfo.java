/*
 * Holds a video's id, resource URL, name, length, share URL and author, and derives related URLs
 * from a resource path: a cover image URL by swapping the extension for .jpg, and a share link
 * from the file name plus the signed-in user's nickname.
 */
package com.cynotro.rokk.datatype;

import android.text.TextUtils;

import com.cynotro.common.datacenter.network.ApiUrls;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.rokk.account.UserAccountManager;

import java.net.URLEncoder;

public class VideoInfo extends BaseType {
    public String videoID; // 视频ID
    public String resUrl;  // 资源地址
    public String name;    // 视频名称
    public int length;     // 视频长度
    public String shareUrl;
    public String author;

    public static String getPostUrl(String resUrl) {
        if (TextUtils.isEmpty(resUrl)) {
            return null;
        }

        // replace() swaps every occurrence, so "a.mp4/b.mp4" becomes "a.jpg/b.jpg".
        if (resUrl.contains(".mp4")) {
            return resUrl.replace(".mp4", ".jpg");
        } else if (resUrl.contains(".mov")) {
            return resUrl.replace(".mov", ".jpg");
        } else {
            // Drops the last four characters whatever they are, so "clip.avi" gives "clip.jpg";
            // input shorter than four characters throws.
            return resUrl.substring(0, resUrl.length() - ".mp4".length()) + ".jpg";
        }
    }

    public static String getShareUrl(String resUrl) {
        if (TextUtils.isEmpty(resUrl)) {
            return "";
        }

        // Takes the text after the last '/' minus its last four characters, so "v/abc.mp4" yields
        // fn "abc".
        String fn = resUrl.substring(resUrl.lastIndexOf("/") + 1, resUrl.length() - ".mp4".length());
        String shareUrl = ApiUrls.getApiUrl() + "/share?fn=" + fn + "&username=" + URLEncoder.encode(UserAccountManager.getInstance().getNickname());
        return shareUrl;
    }
}
