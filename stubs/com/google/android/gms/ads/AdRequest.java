// Stand-in for the Google Mobile Ads SDK, which this machine lacks: an ad request with its extras.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private final Bundle extras;

    private AdRequest(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle() { return extras; }

    public static final class Builder {
        private final Bundle extras = new Bundle();

        /**
         * The adapter is ignored and all bundles merge into one.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.putAll(bundle);
            return this;
        }

        public AdRequest build() { return new AdRequest(extras); }
    }
}
