package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Realtime Database's DataSnapshot (see FirebaseDatabase): the data at a path
 * when an event was made.
 */
public class DataSnapshot {

    /**
     * Only getValue is offered. The real DataSnapshot also has getKey, child, getChildren, exists
     * and a typed getValue.
     */
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A value, a Map of the children's values by key, or null when there is no data. */
    public Object getValue() {
        return copy(value);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet())
            map.put((String) child.getKey(), copy(child.getValue()));
        return map;
    }
}
