package com.cynotro.common.datacenter.network;

import java.io.Serializable;

/**
 *  服务器接口返回的根据接口功能不同，作不同拓展
 */
public class BaseType implements Serializable {
}
