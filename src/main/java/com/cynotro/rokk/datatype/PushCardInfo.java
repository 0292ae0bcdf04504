/*
 * Content for a pop-up card: title, body, image, button text, Android button target and colour,
 * and a type from 1 to 4 (new mask, upgrade, rate us, opera).
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

/**
 *                  POP UP CARD INFO
 */

public class PushCardInfo extends BaseType
{
    /**
     * Stored in the type field.
     */
    public static final int TYPE_MASK_NEW = 1;
    public static final int TYPE_UPGRADE = 2;
    public static final int TYPE_RATE_US = 3;
    public static final int TYPE_OPERA = 4;

    public String   pushCardID;

    public String   title;
    public String   content;
    public String   imageUrl;

    public String   buttonTitle;
    public String   buttonAndroidTitle;
    public String   buttonAndroidUrl;
    public String   buttonColor;

    public int      type;
}
