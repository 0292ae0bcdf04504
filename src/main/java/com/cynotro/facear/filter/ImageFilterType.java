/*
 * Names the image filter types and converts each to and from a fixed int index. getIndex and
 * valueOf(int) are two hand-written switches that invert each other. Their indexes equal
 * declaration order, so adding, removing or reordering a constant means editing both switches
 * together.
 */
package com.cynotro.facear.filter;

/**
 * 图片滤镜定义
 */
public enum ImageFilterType {
    /**
     * NONE has index 0, which getIndex also returns for any constant without a case.
     */
    NONE,
    AMARO,
    EVERGREEN,
    TENDER,
    INKWELL,
    ROMANCE,
    EARLYBIRD,
    HEFE,
    WARM,
    SUNSET,
    VINTAGE,

    /**
     * These lower-case constants continue the numbering at 11 to 18 with no gap after VINTAGE at
     * 10.
     */
    clean, sweety, nature, rosy, pink, sunset, lolita, fresh,

    /**
     * Indexes 19 to 30 follow in this order; blur, the last constant, has the highest index.
     */
    crisp, beach, build, skyward1, skyward2, fire1, fire2, forest, coast, summer, autumn, blur;

    /**
     * Returns the type's fixed index, equal to its declaration position; a null argument makes the
     * switch throw NullPointerException.
     */
    public static int getIndex(ImageFilterType imageFilterType) {
        // The initial 0 only survives if no case matches, which the cases below rule out for every
        // declared constant.
        int index = 0;
        switch (imageFilterType) {
            case NONE:
                index = 0;
                break;
            case AMARO:
                index = 1;
                break;
            case EVERGREEN:
                index = 2;
                break;
            case TENDER:
                index = 3;
                break;
            case INKWELL:
                index = 4;
                break;
            case ROMANCE:
                index = 5;
                break;
            case EARLYBIRD:
                index = 6;
                break;
            case HEFE:
                index = 7;
                break;
            case WARM:
                index = 8;
                break;
            // SUNSET is 9 while the lower-case sunset below is 16; they are distinct constants, so
            // keep the two cases apart when editing.
            case SUNSET:
                index = 9;
                break;
            case VINTAGE:
                index = 10;
                break;
            case clean:
                index = 11;
                break;
            case sweety:
                index = 12;
                break;
            case nature:
                index = 13;
                break;
            case rosy:
                index = 14;
                break;
            case pink:
                index = 15;
                break;
            case sunset:
                index = 16;
                break;
            case lolita:
                index = 17;
                break;
            case fresh:
                index = 18;
                break;
            case crisp:
                index = 19;
                break;
            case beach:
                index = 20;
                break;
            case build:
                index = 21;
                break;
            case skyward1:
                index = 22;
                break;
            case skyward2:
                index = 23;
                break;
            case fire1:
                index = 24;
                break;
            case fire2:
                index = 25;
                break;
            case forest:
                index = 26;
                break;
            case coast:
                index = 27;
                break;
            case summer:
                index = 28;
                break;
            case autumn:
                index = 29;
                break;
            // The last case: a new constant needs a case here and a matching one in valueOf(int),
            // or getIndex returns 0 for it and valueOf(0) gives NONE.
            case blur:
                index = 30;
                break;
        }
        return index;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by index, the inverse of
     * getIndex for indexes 0 to 30.
     */
    public static ImageFilterType valueOf(int index) {
        ImageFilterType imageFilterType;
        // Each case returns the constant declared at that position, so this switch must change
        // whenever getIndex does.
        switch (index) {
            case 0:
                imageFilterType = NONE;
                break;
            case 1:
                imageFilterType = AMARO;
                break;
            case 2:
                imageFilterType = EVERGREEN;
                break;
            case 3:
                imageFilterType = TENDER;
                break;
            case 4:
                imageFilterType = INKWELL;
                break;
            case 5:
                imageFilterType = ROMANCE;
                break;
            case 6:
                imageFilterType = EARLYBIRD;
                break;
            case 7:
                imageFilterType = HEFE;
                break;
            case 8:
                imageFilterType = WARM;
                break;
            case 9:
                imageFilterType = SUNSET;
                break;
            case 10:
                imageFilterType = VINTAGE;
                break;
            case 11:
                imageFilterType = clean;
                break;
            case 12:
                imageFilterType = sweety;
                break;
            case 13:
                imageFilterType = nature;
                break;
            case 14:
                imageFilterType = rosy;
                break;
            case 15:
                imageFilterType = pink;
                break;
            case 16:
                imageFilterType = sunset;
                break;
            case 17:
                imageFilterType = lolita;
                break;
            case 18:
                imageFilterType = fresh;
                break;
            case 19:
                imageFilterType = crisp;
                break;
            case 20:
                imageFilterType = beach;
                break;
            case 21:
                imageFilterType = build;
                break;
            case 22:
                imageFilterType = skyward1;
                break;
            case 23:
                imageFilterType = skyward2;
                break;
            case 24:
                imageFilterType = fire1;
                break;
            case 25:
                imageFilterType = fire2;
                break;
            case 26:
                imageFilterType = forest;
                break;
            case 27:
                imageFilterType = coast;
                break;
            case 28:
                imageFilterType = summer;
                break;
            case 29:
                imageFilterType = autumn;
                break;
            case 30:
                imageFilterType = blur;
                break;
            // Any index outside 0 to 30, including negatives, yields beach (index 20) instead of
            // an exception, so valueOf(getIndex(t)) always returns t but getIndex(valueOf(i))
            // gives back i only within range.
            default:
                imageFilterType = beach;
        }
        return imageFilterType;
    }
}
