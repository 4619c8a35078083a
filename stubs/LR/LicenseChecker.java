// Stand-in for the licence server behind activation codes, which is not here: it refuses every code.
package LR;

import android.content.Context;

public final class LicenseChecker {
    private LicenseChecker() {
    }

    public static Boolean checkLicense(Context context, String code, String deviceId) {
        return false;
    }
}
