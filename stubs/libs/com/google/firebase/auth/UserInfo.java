package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's UserInfo (see FirebaseAuth): a provider linked to a user.
 */
public interface UserInfo {

    /**
     * The real UserInfo also declares getUid, getEmail and other getters. This stub has only
     * getProviderId.
     */
    String getProviderId();
}
