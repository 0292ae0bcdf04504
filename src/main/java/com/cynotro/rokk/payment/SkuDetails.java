/*
 * Parses one product-details JSON string into read-only fields and keeps the raw text for
 * toString. Both constructors end in the two-argument one, which reads every field once; after
 * that the getters only return stored values.
 */
package com.cynotro.rokk.payment;

import com.cynotro.common.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String type;
    private final String title;
    private final String description;
    private final String json;
    private final String productId;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String billingType;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Defaults the billing type to "inapp".
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String billingType, String jsonSkuDetails) throws JSONException {
        this.billingType = billingType;
        this.json = jsonSkuDetails;
        // Throws JSONException when the text is not a JSON object; missing keys then give "" from
        // optString and 0 from optLong rather than failing.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.priceCurrencyCode = o.optString("price_currency_code");
        this.description = o.optString("description");
        String temp = o.optString("title");
        // Cuts the title at the first "(" and trims it, so "Gold Pack (My Game)" becomes "Gold
        // Pack"; a title starting with "(" becomes empty.
        int index = temp.indexOf("(");
        if (index >= 0) {
            this.title = temp.substring(0, index).trim();
        } else {
            this.title = temp;
        }
        Logger.logDebug("mTitle=" + this.title);
    }

    public String getProductId() {
        return this.productId;
    }

    public String getType() {
        return this.type;
    }

    public String getPrice() {
        return this.price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
