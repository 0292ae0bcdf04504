/*
 * Default pixel sizes for camera preview, full picture and thumbnail, each in a 9:16 portrait form
 * and a square form. CameraConfig reads only the portrait values.
 */
package com.cynotro.common.tool.camera;

public class CameraSizeConstants {
    public static final int PREVIEW_WIDTH = 540;
    public static final int PREVIEW_HEIGHT = 960;

    public static final int SQUARE_THUMB_WIDTH = 480;
    public static final int SQUARE_THUMB_HEIGHT = 480;

    public static final int PICTURE_WIDTH = 1080;
    public static final int PICTURE_HEIGHT = 1920;

    public static final int SQUARE_PICTURE_WIDTH = 1080;
    public static final int SQUARE_PICTURE_HEIGHT = 1080;

    /**
     * 480 by 864 keeps the same 9:16 ratio as the preview and picture sizes.
     */
    public static final int THUMB_WIDTH = 480;
    public static final int THUMB_HEIGHT = 864;
}
