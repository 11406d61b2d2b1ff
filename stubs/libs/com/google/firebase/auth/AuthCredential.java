package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's AuthCredential (see GoogleAuthProvider): the Google
 * account it signs in with.
 */
public class AuthCredential {

    final String email;
    final String displayName;

    AuthCredential(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }
}
