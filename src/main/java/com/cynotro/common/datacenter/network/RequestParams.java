package com.cynotro.common.datacenter.network;

/**
 *  接口请求参数
 */
public abstract class RequestParams {
}
