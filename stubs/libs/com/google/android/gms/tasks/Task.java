package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for the Play services Task: the stand-ins' work is done at once, so every Task is
 * already complete, with an exception when it failed, and a listener is called as it is added.
 */
public class Task<TResult> {

    private final Exception exception;

    Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Called here at once; Play services always posts it to the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
