// Stand-in for Firebase Authentication, which this machine lacks: a Google credential with an id
// token signs in; sign-in and sign-out tell the listeners, on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAuth {
    public interface AuthStateListener { void onAuthStateChanged(FirebaseAuth auth); }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            return Task.forException(new IllegalArgumentException("No id token"));
        }
        notifyListeners();
        return Task.forResult(new AuthResult());
    }

    public void signOut() { notifyListeners(); }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        // The new listener is called at once on the caller's thread, unlike Firebase, which makes
        // this first call on the main thread.
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) { listeners.remove(listener); }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
        }
    }
}
