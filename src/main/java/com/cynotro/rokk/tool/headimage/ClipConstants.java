/*
 * Output crop sizes in pixels: a 512 square by default and a 1080 square for large crops.
 */
package com.cynotro.rokk.tool.headimage;

public class ClipConstants {
    public static final int DEFAULT_CLIP_WIDTH = 512;
    public static final int DEFAULT_CLIP_HEIGHT = 512;

    public static final int LARGE_CLIP_WIDTH = 1080;
    public static final int LARGE_CLIP_HEIGHT = 1080;
}
