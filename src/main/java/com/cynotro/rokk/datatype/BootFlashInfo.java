/*
 * Describes a boot flash image by id and image URL, with start and end times stored as longs.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class BootFlashInfo extends BaseType
{

    public String   flashID;

    public String   imageUrl;

    public long     startTime;

    public long     endTime;

}
