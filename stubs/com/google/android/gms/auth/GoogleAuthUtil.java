// Stand-in for Google Play services auth, which this machine lacks: an account added to this
// device gets a token naming it; the mail server stand-in accepts such tokens.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) throw new GoogleAuthException("No account");
        // The token is made up here, not fetched from Google.
        return "token-" + accountName;
    }

    public static void clearToken(Context context, String token) {}
}
