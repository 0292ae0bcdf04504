/*
 * Carries the Play purchase fields that IabPayActivity copies from a Purchase and sends to the
 * backend with order and pay-result requests.
 */
package com.cynotro.rokk.payment;

import com.cynotro.common.datacenter.network.BaseType;

public class GooglePayInfo extends BaseType {
    public String packageName;
    public String productId;
    public String purchaseToken;
    public String orderId;
    public long purchaseTime;
    public int purchaseState;

    /**
     packageName:String;
     productId:string;
     purchaseToken:string;
     orderId:string;
     purchaseTime:Number;
     purchaseState:Number;
     */
}
