/*
 * Creates face-shape filters by type and holds one shared cache that clearCache empties.
 */
package com.cynotro.facear.filter;

import android.support.v4.util.ArrayMap;

public class FaceShapeFactory {

    public enum FaceShapeFilterType {
        /**
         * 没有美型效果
         */
        NONE,

        /**
         * 美型
         */
        BEAUTY,

        /**
         * 其他
         */
        OTHRT
    }

    private static FaceShapeFilterType currentType = FaceShapeFilterType.NONE;

    private static ArrayMap<FaceShapeFilterType, FaceShapeFilter> filterCache = new ArrayMap<>();

    /**
     * BEAUTY ignores vs and fs and uses its own shader, OTHRT builds from the given sources, and
     * NONE falls to the default no-argument filter; each call returns a new instance.
     */
    public static FaceShapeFilter create(String vs, String fs, FaceShapeFilterType type) {
        FaceShapeFilter faceShapeFilter;
        switch (type) {
            case BEAUTY:
                faceShapeFilter = new BeautyFaceShapeFilter();
                break;
            case OTHRT:
                faceShapeFilter = new FaceShapeFilter(vs, fs);
                break;
            default:
                faceShapeFilter = new FaceShapeFilter();
                break;
        }
        return faceShapeFilter;
    }

    public FaceShapeFilterType getCurrentType() {
        return currentType;
    }

    /**
     * Clears the static map for every user of the class.
     */
    public static void clearCache() {
        filterCache.clear();
    }
}
