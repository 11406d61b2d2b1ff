package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ResultCallback (see PendingResult).
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
