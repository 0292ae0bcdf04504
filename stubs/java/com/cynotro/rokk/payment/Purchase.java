// Billing stand-in for the purchase record of Google Play in-app billing (the IabHelper sample
// code), which is not in this project. Only the fields the payment code reads; the stand-in
// IabHelper never creates one, since every purchase ends unpaid.
package com.cynotro.rokk.payment;

public class Purchase {
    public String itemType;
    public String sku;
    public String productId;
    public String orderId;
    public String packageName;
    public String developerPayload;
    public String purchaseToken;
    public long purchaseTime;
    public int purchaseState;
}
