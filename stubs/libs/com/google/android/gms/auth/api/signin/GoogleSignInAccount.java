package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for Play services' GoogleSignInAccount (see GoogleSignInApi): the account the sign-in
 * screen returned. The stand-in's accounts have no photo.
 */
public class GoogleSignInAccount {

    private final String idToken;
    private final String displayName;

    GoogleSignInAccount(String idToken, String displayName) {
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null; the real one gives the profile photo's address.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
