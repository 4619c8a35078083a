/*
 * Wraps one purchase query as a Callable. call() runs queryPurchases on the stored connection with
 * the stored query, passes the result's code and message to b.a, and hands that return value and
 * the purchase list to the stored callback. The work runs on whatever thread invokes call().
 */
package LR;

import java.util.List;
import java.util.concurrent.Callable;

public final class BillingQueryTask implements Callable {
    public final BillingConnection billingClient;
    public final PurchaseQuery purchaseParams;
    public final PurchasesCallback resultCallback;

    public BillingQueryTask(BillingConnection billingClient, PurchaseQuery purchaseParams, PurchasesCallback resultCallback) {
        this.billingClient = billingClient;
        this.purchaseParams = purchaseParams;
        this.resultCallback = resultCallback;
    }

    @Override
    public Object call() {
        PurchaseQueryResult purchasesResult = this.billingClient.queryPurchases(this.purchaseParams);
        com.android.billingclient.api.a result =
                com.android.billingclient.api.b.a(purchasesResult.getCode(), purchasesResult.getMessage());
        List purchasesList = purchasesResult.getPurchases();
        resultCallback.onResult(result, purchasesList);
        // The Callable result is always null, so a caller gets the query results only through the
        // callback.
        return null;
    }
}
