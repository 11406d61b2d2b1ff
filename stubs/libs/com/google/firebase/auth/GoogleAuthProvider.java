package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's GoogleAuthProvider (see FirebaseAuth). The Google
 * sign-in stand-in's id token is the account's email and display name on two lines
 * (GoogleSignInApi), so the credential carries the account as a real id token does.
 */
public class GoogleAuthProvider {

    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /**
     * Ignores accessToken, which Firebase accepts without an id token.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        String[] account = idToken.split("\n", 2);
        return new AuthCredential(account[0], account.length > 1 && !account[1].isEmpty() ? account[1] : null);
    }
}
