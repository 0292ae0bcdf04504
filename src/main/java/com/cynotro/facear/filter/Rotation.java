package com.cynotro.facear.filter;

/**
 * Quarter turns of a texture, used to pick texture coordinates in FilterGeometry.
 */
public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270
}
