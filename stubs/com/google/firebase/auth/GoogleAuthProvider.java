// Stand-in for Firebase Authentication, which this machine lacks: makes a credential of a Google id token.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is ignored.
        return new AuthCredential(idToken);
    }
}
