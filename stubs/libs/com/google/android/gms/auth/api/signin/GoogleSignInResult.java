package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' GoogleSignInResult (see GoogleSignInApi): the signed-in account, or
 * none when sign-in failed.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
