// Stand-in for Google Play services tasks, which this machine lacks: a task that is already done.
package com.google.android.gms.tasks;

public class Task<T> {
    public interface OnSuccessListener<R> { void onSuccess(R result); }
    public interface OnFailureListener { void onFailure(Exception e); }
    public interface OnCompleteListener<R> { void onComplete(Task<R> task); }

    private final T result;
    private final Exception error;

    private Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Task<T> forResult(T result) { return new Task<>(result, null); }
    public static <T> Task<T> forException(Exception error) { return new Task<>(null, error); }

    /**
     * Runs the listener at once on the caller's thread.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (error == null) listener.onSuccess(result);
        return this;
    }

    public boolean isSuccessful() { return error == null; }

    /** Activity-scoped listeners hear of the outcome on the activity's main thread. */
    public Task<T> addOnCompleteListener(android.app.Activity activity, OnCompleteListener<T> listener) {
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }
}
