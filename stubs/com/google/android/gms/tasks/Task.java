// Stand-in for Google Play services tasks, which this machine lacks: a task that is already done.
package com.google.android.gms.tasks;

public class Task<T> {
    public interface OnSuccessListener<R> { void onSuccess(R result); }
    public interface OnFailureListener { void onFailure(Exception e); }

    private final T result;
    private final Exception error;

    private Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Task<T> forResult(T result) { return new Task<>(result, null); }
    public static <T> Task<T> forException(Exception error) { return new Task<>(null, error); }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (error == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }
}
