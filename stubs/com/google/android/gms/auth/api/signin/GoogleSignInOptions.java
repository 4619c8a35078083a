// Stand-in for Google Play services sign-in, which this machine lacks: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {}

        public Builder requestIdToken(String serverClientId) { return this; }

        public Builder requestEmail() { return this; }

        /**
         * Requests are ignored here.
         */
        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
