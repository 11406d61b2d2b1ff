package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (see GoogleApiClient): a failed connection, which
 * the stand-in never has, so none is made.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
