// Stand-in for Google Play services, which this machine lacks: a result that is already there.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    public interface ResultCallback<R> { void onResult(R result); }

    private final R result;

    public PendingResult(R result) { this.result = result; }

    /**
     * Calls back synchronously here.
     */
    public void setResultCallback(ResultCallback<? super R> callback) { callback.onResult(result); }
}
