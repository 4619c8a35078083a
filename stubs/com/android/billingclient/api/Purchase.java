// Stand-in for Play Billing, which this machine lacks (see BillingClient).
package com.android.billingclient.api;

public final class Purchase {
    private final String productId;
    private final String purchaseToken;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() { return purchaseToken; }

    @Override
    public String toString() { return "Purchase " + productId + " " + purchaseToken; }
}
