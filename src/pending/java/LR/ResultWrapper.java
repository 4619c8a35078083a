/*
 * Binds an owner to a request code so a zzr result can later go to owner.handleResult with that
 * code; resolve returns whatever the owner produces.
 */
package LR;

import com.google.android.gms.internal.play_billing.zzr;

public final class ResultWrapper {
    public final BillingOwner owner;
    public final int requestCode;

    public ResultWrapper(BillingOwner owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    public final Object resolve(zzr result) {
        return owner.handleResult(requestCode, result);
    }
}
