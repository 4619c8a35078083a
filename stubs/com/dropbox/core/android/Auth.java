// Stand-in for the Dropbox Android sign-in (OAuth), a sign-in service that is not rebuilt here:
// starting it links at once with a token naming the app key; the stub server accepts any token.
package com.dropbox.core.android;

import android.content.Context;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;

public final class Auth {
    private static DbxCredential credential;

    public static void startOAuth2PKCE(Context context, String appKey, DbxRequestConfig requestConfig) {
        credential = new DbxCredential("token-" + appKey, Long.MAX_VALUE, "refresh-" + appKey, appKey);
    }

    public static DbxCredential getDbxCredential() { return credential; }
}
