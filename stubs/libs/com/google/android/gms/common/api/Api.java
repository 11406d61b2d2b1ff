package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (see GoogleApiClient): the key of an API a client adds, with
 * options of type O.
 */
public final class Api<O> {
}
