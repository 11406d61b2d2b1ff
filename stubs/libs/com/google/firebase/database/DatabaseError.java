package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's DatabaseError (see FirebaseDatabase). The in-memory tree
 * has no rules and no connection to lose, so no listener is ever cancelled and none is made.
 */
public class DatabaseError {

    /**
     * The real class has getCode, getMessage and toException; this stub has none.
     */
    private DatabaseError() {
    }
}
