package com.cynotro.rokk.tool.share;

/**
 * What one share carries, filled by the page that shares and read by JDShareAPIUtil and
 * FaceBookShareHelper.
 */
public class JDShareInfo {

    public enum InfoType {
        VIDEO_TEXT,
        IMAGE_TEXT,
        LINK_URL
    }

    public InfoType infoType;

    public String title;
    /** Text sent with the share. */
    public String content;
    /** Link of a shared web page. */
    public String url;
    /** Image of a shared web page. */
    public String imageUrl;
    public boolean enabled;

    /** Web address of the shared video. */
    public String webUrl;
    /** Local video file. */
    public String videoPath;
    /** Local image file. */
    public String imagePath;
    /** Hashtag or tag text. */
    public String tag;
}
