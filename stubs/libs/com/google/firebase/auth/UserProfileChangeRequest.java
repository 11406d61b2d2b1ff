package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Authentication's UserProfileChangeRequest (see FirebaseAuth): the name and
 * photo FirebaseUser.updateProfile gives the user.
 */
public class UserProfileChangeRequest {

    /**
     * These fields are package-private here. The real class exposes them through getDisplayName
     * and getPhotoUri.
     */
    final String displayName;
    final Uri photoUri;

    private UserProfileChangeRequest(String displayName, Uri photoUri) {
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    public static class Builder {
        private String displayName;
        private Uri photoUri;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, photoUri);
        }
    }
}
