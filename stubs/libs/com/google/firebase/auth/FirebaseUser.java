package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Firebase Authentication user (see FirebaseAuth): anonymous until a Google
 * credential is linked, which gives it the account's email and name.
 */
public class FirebaseUser {

    private final String uid;
    private final List<UserInfo> providerData = new ArrayList<>();
    private String email;
    private String displayName;
    private Uri photoUrl;
    /** Set by a test: delete() then fails with it, as it does when the last sign-in is not recent. */
    public Exception deleteFailure;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The ids of the linked providers: empty for an anonymous user. */
    public List<String> getProviders() {
        List<String> providers = new ArrayList<>();
        for (UserInfo info : providerData)
            providers.add(info.getProviderId());
        return providers;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    /** Fails with FirebaseAuthUserCollisionException when another user holds the account. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser holder = FirebaseAuth.getInstance().googleUsers.get(credential.email);
        if (holder != null && holder != this)
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "This credential is already associated with a different user account."));
        // Relinking the user's own account just succeeds here; Firebase fails when the provider is
        // already linked.
        if (holder == null)
            link(credential);
        return Tasks.forResult(null);
    }

    /** Frees the user's account and signs the user out if signed in. */
    public Task<Void> delete() {
        if (deleteFailure != null)
            return Tasks.forException(deleteFailure);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (email != null && auth.googleUsers.get(email) == this)
            auth.googleUsers.remove(email);
        if (auth.getCurrentUser() == this)
            auth.setCurrentUser(null);
        return Tasks.forResult(null);
    }

    /**
     * Copies both fields from the request as they are; Firebase changes only the fields the
     * request set.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }

    void link(AuthCredential credential) {
        email = credential.email;
        displayName = credential.displayName;
        providerData.add(new UserInfo() {
            @Override
            public String getProviderId() {
                return GoogleAuthProvider.PROVIDER_ID;
            }
        });
        FirebaseAuth.getInstance().googleUsers.put(email, this);
    }
}
