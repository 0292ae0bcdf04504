/*
 * Records when a call was entered and left, and its outcome: STATE_OK or STATE_MISSED.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class CallInfo extends BaseType
{
    public final static int STATE_OK = 1;
    public final static int STATE_MISSED = 2;
    
    public long    enterTime;
    public long    leaveTime;
    
    public int     state;
}
