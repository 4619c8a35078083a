// Stand-in for Google Play services availability, which this machine lacks: the services are the
// stand-ins in stubs/, so it reports them present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return INSTANCE; }

    /**
     * Always SUCCESS here; the real check inspects the device.
     */
    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    public boolean isUserResolvableError(int errorCode) { return false; }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) { return null; }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, android.content.DialogInterface.OnCancelListener listener) { return null; }
}
