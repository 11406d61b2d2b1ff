package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's ChildEventListener (see FirebaseDatabase): hears the
 * children at its path come, change and go, with the key of the child before each (or null).
 * Children are kept in key order, so none is ever moved.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
