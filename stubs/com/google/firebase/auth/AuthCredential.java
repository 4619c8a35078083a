// Stand-in for Firebase Authentication, which this machine lacks: a Google id token to sign in with.
package com.google.firebase.auth;

public final class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) { this.idToken = idToken; }
}
