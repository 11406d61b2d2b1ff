package com.google.android.gms.ads;

/**
 * Stand-in for the Play services AdListener (see InterstitialAd): the events of an ad, each a no-op
 * unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
