package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services Google sign-in, a sign-in service that can't be had here. The sign-in
 * intent asks for ACTION_SIGN_IN; the screen that answers it returns the chosen account's email
 * and name in EXTRA_EMAIL and EXTRA_DISPLAY_NAME. The account's id token is that email and name on
 * two lines, which the Firebase Auth stand-in's GoogleAuthProvider reads back. Sign-out and
 * revoking access always succeed.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_DISPLAY_NAME";

    /**
     * The client is ignored; Play services builds the intent from the client's sign-in options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Fails (isSuccess false) when the intent holds no account email. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null)
            return new GoogleSignInResult(null);
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        String idToken = email + "\n" + (displayName == null ? "" : displayName);
        return new GoogleSignInResult(new GoogleSignInAccount(idToken, displayName));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return success();
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return success();
    }

    private static PendingResult<Status> success() {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(ResultCallback<? super Status> callback) {
                // Calls back before setResultCallback returns, while Play services delivers the
                // Status later through a handler.
                callback.onResult(new Status());
            }
        };
    }
}
