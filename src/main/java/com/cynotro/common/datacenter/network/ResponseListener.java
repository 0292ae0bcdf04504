package com.cynotro.common.datacenter.network;

/**
 *  接口响应监听器
 */
public interface ResponseListener<TResult extends BaseType> {

    /**
     * 网络层错误
     * @param status
     * @param message
     */
    public void onHttpError(int status, String message);

    /**
     * 业务层错误
     * @param error
     * @param message
     */
    public void onBizError(int error, String message);

    /**
     * 成功
     * @param result
     */
    public void onSuccess(TResult result);

}
