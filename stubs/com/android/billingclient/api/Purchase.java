// Stand-in for the Play Billing Library 1.x Purchase: a bought sku, and the result of a purchases query.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String skuType;

    Purchase(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public String getSku() {
        return sku;
    }

    String getSkuType() {
        return skuType;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
