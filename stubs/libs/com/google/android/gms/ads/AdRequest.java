package com.google.android.gms.ads;

/**
 * Stand-in for the Play services AdRequest (see AdView): a request the stand-in ads never fill.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
