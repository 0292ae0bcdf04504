/*
 * Shared base for the request classes here: it fixes how a response's status codes count as
 * success, so subclasses only build requests and parse replies.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.ApiRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.rokk.account.SessionStatusChecker;

public abstract class BaseProtocol<TParam extends RequestParams, TResult extends BaseType> extends ApiRequest<TParam, TResult>
{
    @Override
    public boolean isSuccessCode(int rtn, int subStatus)
    {
        return SessionStatusChecker.checkSession(rtn, subStatus);
    }
}
