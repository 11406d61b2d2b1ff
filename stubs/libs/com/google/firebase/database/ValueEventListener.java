package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's ValueEventListener (see FirebaseDatabase): hears the data
 * at its path.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
