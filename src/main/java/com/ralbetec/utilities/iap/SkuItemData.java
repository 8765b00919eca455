/*
 * Pairs a SkuDetails with its SKU type string: getPrice reads the price from the details, and
 * toString renders the type, a colon, then the details.
 */
package com.ralbetec.utilities.iap;

import com.android.billingclient.api.SkuDetails;

public class SkuItemData {

    private SkuDetails details;
    private String skuType;

    public SkuItemData(SkuDetails details, String skuType) {
        this.details = details;
        this.skuType = skuType;
    }

    public String getPrice() {
        return details.getPrice();
    }

    @Override
    public String toString() {
        return skuType + ": " + details;
    }
}
