// Stand-in for Google Play services, which this machine lacks: the outcome of a call (always done).
package com.google.android.gms.common.api;

public final class Status {
    /**
     * Always true here.
     */
    public boolean isSuccess() { return true; }
}
