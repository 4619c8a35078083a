// Stand-in for Google Play services sign-in, which this machine lacks: signing in picks one of the
// device's Google accounts with the platform account chooser; the account's id token names it in the
// same form as the auth stand-in's tokens ("token-<account>"), which the stub servers accept.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) return new GoogleSignInResult(null);
        String displayName = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
        return new GoogleSignInResult(new GoogleSignInAccount(name, displayName, "token-" + name));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }
}
