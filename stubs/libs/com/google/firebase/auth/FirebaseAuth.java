package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here: one signed-in
 * user per process, kept in memory. Anonymous sign-in makes a user with a fresh uid; a Google
 * credential signs in the user that holds its account, or a new one. Auth-state listeners are
 * told at once, when added and on each sign-in and sign-out.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    /** The user that holds each Google account, by the account's email. */
    final Map<String, FirebaseUser> googleUsers = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Lost with the process; Firebase keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        // Always a new user; Firebase returns the signed-in user instead when it is already
        // anonymous.
        setCurrentUser(new FirebaseUser(UUID.randomUUID().toString()));
        return Tasks.forResult(null);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = googleUsers.get(credential.email);
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString());
            user.link(credential);
        }
        setCurrentUser(user);
        return Tasks.forResult(null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /** A listener is held once however often it is added, and is told the current state. */
    public void addAuthStateListener(AuthStateListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        // Told before returning; Firebase posts the call to the main thread.
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners))
            listener.onAuthStateChanged(this);
    }
}
