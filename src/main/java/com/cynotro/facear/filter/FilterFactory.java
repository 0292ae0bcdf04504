package com.cynotro.facear.filter;

/**
 * Builds the colour filter for a filter type, ready to draw. Types with no filter of their own
 * pass the image through unchanged.
 */
public class FilterFactory {

    /**
     * Must run on the GL thread: the filters compile their programs and load their textures here.
     */
    public static GLImageFilter createFilter(ImageFilterType type) {
        GLImageFilter filter;
        switch (type) {
            case AMARO:
                filter = new AmaroFilter();
                break;
            case VINTAGE:
                filter = new VintageFilter();
                break;
            case blur:
                filter = new BilateralFilter();
                break;
            default:
                filter = new GLImageFilter();
                break;
        }
        if (!filter.isInitialized()) {
            filter.init();
        }
        return filter;
    }
}
