// Stand-in for Firebase Authentication, which this machine lacks: the outcome of a sign-in.
package com.google.firebase.auth;

public final class AuthResult {}
