/*
 * Holds in-memory billing data in two maps keyed by product id: product details and purchases.
 * Package-private add methods fill the maps and public getters and checks read them. The list
 * getters return fresh copies, so callers can change a list without touching the maps.
 */
package com.cynotro.rokk.payment;

import com.cynotro.common.tool.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inventory {
    /**
     * Keyed by SkuDetails.getProductId(); adding details with an id already present replaces the
     * earlier entry.
     */
    private Map<String, SkuDetails> skuDetails = new HashMap();
    private Map<String, Purchase> purchases = new HashMap();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return (SkuDetails)this.skuDetails.get(sku);
    }

    /**
     * Returns a new list, so later adds or removes here do not change it.
     */
    List<String> getPurchaseKeys() {
        return new ArrayList(this.purchases.keySet());
    }

    void addPurchase(Purchase p) {
        this.purchases.put(p.sku, p);
    }

    void addSkuDetails(SkuDetails d) {
        this.skuDetails.put(d.getProductId(), d);
    }

    public Purchase getPurchase(String sku) {
        return (Purchase)this.purchases.get(sku);
    }

    List<Purchase> getPurchases() {
        return new ArrayList(this.purchases.values());
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return this.skuDetails.containsKey(sku);
    }

    public void removePurchase(String sku) {
        if(this.purchases.containsKey(sku)) {
            this.purchases.remove(sku);
        }

    }

    /**
     * Collects the sku of every purchase whose itemType equals type, in HashMap iteration order,
     * which has no set order; no match gives an empty list.
     */
    List<String> getPurchaseIdsByType(String type) {
        List<String> pricesPerProduct = new ArrayList();
        Iterator iterator = this.purchases.values().iterator();
        while(iterator.hasNext()) {
            Purchase purchase = (Purchase)iterator.next();
            if(purchase.itemType.equals(type)) {
                pricesPerProduct.add(purchase.sku);
            }
        }

        return pricesPerProduct;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
