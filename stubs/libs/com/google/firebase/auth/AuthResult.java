package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's AuthResult (see FirebaseAuth): the result type of its
 * sign-in Tasks, which no caller reads.
 */
public interface AuthResult {
}
