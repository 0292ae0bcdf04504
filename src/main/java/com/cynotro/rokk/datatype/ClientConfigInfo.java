/*
 * Client configuration whose isChatMatch holds MATCH_STATE_DISABLE (0) or MATCH_STATE_ENABLE (1).
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class ClientConfigInfo extends BaseType
{
    public final static int MATCH_STATE_DISABLE    = 0;
    public final static int MATCH_STATE_ENABLE     = 1;
    
    public int      isChatMatch;

}
