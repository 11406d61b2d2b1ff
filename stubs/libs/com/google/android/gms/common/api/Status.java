package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status (see PendingResult): the stand-in's calls always succeed, so
 * a Status always tells success.
 */
public final class Status {
}
