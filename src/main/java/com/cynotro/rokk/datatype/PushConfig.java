/*
 * Push notification preferences; both flags default to 1 until data overwrites them. toString adds
 * JSON to the base text.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.tool.JsonUtil;

public class PushConfig extends BaseType {

    public int isRcvPrivateMsg = 1;
    public int isRcvFriendMsg = 1;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(super.toString())
                .append(JsonUtil.toJson(this));

        return builder.toString();
    }
}
