package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' PendingResult (see GoogleApiClient): a result handed to its callback.
 */
public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
