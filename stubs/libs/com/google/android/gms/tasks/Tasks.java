package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services Tasks: makes the complete Tasks the other stand-ins return.
 */
public final class Tasks {

    private Tasks() {
    }

    /** No caller reads a Task's result, so only its success is kept. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(exception);
    }
}
