package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Play services interstitial ad, an ad service that can't be had here: it never
 * loads, so it is never shown and its listener is told nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Fixed false; real ads report true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
