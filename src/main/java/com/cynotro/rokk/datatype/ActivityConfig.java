/*
 * Holds an activity page address and a thumbnail address, and toString renders the object as JSON
 * through JsonUtil.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.tool.JsonUtil;

public class ActivityConfig extends BaseType
{
    public String activityUrl;
    public String thumbUrl;
    
    @Override
    public String toString ()
    {
        return JsonUtil.toJson(this);
    }
}
