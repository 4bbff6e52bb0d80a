/*
 * Stand-in for play-services-tasks' Task (served by no registry): the result of an operation that
 * the stand-ins complete at once (they do not fail), so listeners hear of it when they are added.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** The stand-ins' operations do not fail. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
