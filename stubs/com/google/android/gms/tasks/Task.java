/*
 * Stand-in for play-services-tasks' Task (served by no registry): the result of an operation that
 * the stand-ins complete at once, so listeners hear of it when they are added.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception failure;

    private Task(TResult result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forFailure(Exception failure) {
        return new Task<T>(null, failure);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (failure == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    /** addOnSuccessListener */
    public Task<TResult> a(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    /** addOnFailureListener */
    public Task<TResult> a(OnFailureListener listener) {
        if (failure != null) {
            listener.a(failure);
        }
        return this;
    }
}
