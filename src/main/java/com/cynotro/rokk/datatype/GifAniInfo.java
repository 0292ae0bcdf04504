/*
 * Names an animated GIF resource by id, display name and resource URL.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class GifAniInfo extends BaseType
{
    public String   gifAniID;
    
    public String   name;
    public String   resUrl;
}
