// Stand-in for the Play Billing Library 1.x BillingClient: connects at once (reported on the main
// looper), buys nothing, and holds only the purchases a test adds through completePurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<BillingFlowParams> launchedFlows = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(
                () -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> ofType = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSkuType().equals(skuType)) {
                ofType.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(ofType);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedFlows.add(params);
        return BillingResponse.OK;
    }

    // Test hook: the billing flows launched so far, oldest first.
    public List<BillingFlowParams> getLaunchedFlows() {
        return new ArrayList<>(launchedFlows);
    }

    // Test hook: the user pays for sku; the listener then gets OK and every purchase held.
    public void completePurchase(String sku, String skuType) {
        purchases.add(new Purchase(sku, skuType));
        listener.onPurchasesUpdated(BillingResponse.OK, new ArrayList<>(purchases));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
