// Stand-in for Play Billing, which this machine lacks (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> items;

    private BillingFlowParams(List<ProductDetailsParams> items) { this.items = items; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<ProductDetailsParams> items;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> items) { this.items = items; return this; }
        /**
         * Accepts a missing list, where the real builder throws.
         */
        public BillingFlowParams build() { return new BillingFlowParams(items); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }
            /**
             * Accepts null details; the real builder throws.
             */
            public ProductDetailsParams build() { return new ProductDetailsParams(productDetails); }
        }
    }
}
