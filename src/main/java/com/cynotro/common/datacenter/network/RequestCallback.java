package com.cynotro.common.datacenter.network;

/**
 *  Callback of an API request: the same three results as ResponseListener, under the name some
 *  callers use.
 */
public interface RequestCallback<TResult extends BaseType> extends ResponseListener<TResult> {
}
