// Stand-in for Play Billing, which this machine lacks. It is a store with no products and no
// payments: it sells only what a test offers (offerProduct), and a purchase is paid only when a
// test pays for it (payNextPurchase); otherwise the buyer cancels. Its purchases are kept per
// application, and consuming one keeps it in the history.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** What the store of one application knows. */
    private static final class Store {
        final Map<String, String> prices = new LinkedHashMap<>();
        final List<Purchase> owned = new ArrayList<>();
        final List<PurchaseHistoryRecord> history = new ArrayList<>();
        boolean payNext;
    }

    private static final Map<Context, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    private static Store store(Context context) {
        return STORES.computeIfAbsent(context.getApplicationContext(), c -> new Store());
    }

    /** A test's call: the store sells this product at this price. */
    public static void offerProduct(Context context, String productId, String formattedPrice) {
        store(context).prices.put(productId, formattedPrice);
    }

    /** A test's call: the buyer pays for the next purchase. */
    public static void payNextPurchase(Context context) {
        store(context).payNext = true;
    }

    private final Store store;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = store(context);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the real builder turns on pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports setup OK at once, before returning, with no service behind it; the real client
        // binds to Play and answers later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = store.prices.get(product.productId);
            if (price != null) details.add(new ProductDetails(product.productId, price));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * The buyer's answer reaches the listener before this returns and is also the return value;
     * the real client returns only whether the flow started, the purchase arriving later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!store.payNext) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid");
            listener.onPurchasesUpdated(canceled, null);
            return canceled;
        }
        store.payNext = false;
        List<Purchase> purchases = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.items) {
            String token = "token-" + item.productDetails.getProductId() + "-" + (store.history.size() + 1);
            Purchase purchase = new Purchase(item.productDetails.getProductId(), token);
            store.owned.add(purchase);
            store.history.add(new PurchaseHistoryRecord(item.productDetails.getProductId(), token));
            purchases.add(purchase);
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        listener.onPurchasesUpdated(ok, purchases);
        return ok;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = store.owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        responseListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        // Answers at once and ignores the product type, which the real query filters by.
        responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(store.history));
    }
}
