/*
 * Immutable pair of flags built through Builder; build refuses to produce a config unless
 * enablePendingPurchases was called first.
 */
package LR;

public final class OneTimeProductConfig {

    public final boolean pendingPurchasesEnabled;
    public final boolean extraFlag;

    public OneTimeProductConfig(final boolean pendingPurchasesEnabled, boolean enablePendingPrepaidPlans) {
        this.pendingPurchasesEnabled = pendingPurchasesEnabled;
        this.extraFlag = enablePendingPrepaidPlans;
    }

    public boolean getPendingPurchasesEnabled() {
        return pendingPurchasesEnabled;
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored"})
    public static final class Builder {
        public boolean pendingPurchasesEnabled;
        public boolean extraFlag;

        public Builder() {
        }

        // Throws IllegalArgumentException when pending purchases were not enabled; otherwise
        // passes true, so every built config reports them enabled, while extraFlag stays false
        // unless its public field is assigned directly.
        public OneTimeProductConfig build() {
            if (!pendingPurchasesEnabled)
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new OneTimeProductConfig(true, extraFlag);
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }
    }
}
