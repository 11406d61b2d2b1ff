package com.google.firebase.database;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database, a server that can't be had here: one tree per
 * process, kept in memory. A node is a value (String, Boolean, Long...) or a TreeMap of its
 * children by key; a write replaces the maps on its path, so older snapshots stay as they were.
 * Listeners hear the data at their path when added and each change after, on the calling thread,
 * in the order the writes were made.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final List<Registration> registrations = new ArrayList<>();
    private final Queue<Event> events = new ArrayDeque<>();
    private boolean dispatching;
    private Object root;

    private FirebaseDatabase() {
    }

    /**
     * This stub needs no FirebaseApp. The real getInstance throws IllegalStateException until the
     * default app is initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized void write(List<String> path, Object value) {
        Object before = root;
        root = put(root, path, 0, normalize(value));
        for (Registration registration : registrations)
            events.add(new Event(registration.listener, get(before, registration.path),
                    get(root, registration.path), false));
        dispatch();
    }

    synchronized void addListener(List<String> path, Object listener) {
        registrations.add(new Registration(path, listener));
        events.add(new Event(listener, null, get(root, path), true));
        dispatch();
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(registration);
                return;
            }
        }
    }

    /** A write made by a listener is heard after the events already waiting. */
    private void dispatch() {
        if (dispatching)
            return;
        dispatching = true;
        try {
            while (!events.isEmpty())
                events.remove().deliver();
        } finally {
            dispatching = false;
        }
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map))
                return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return value;
        TreeMap<String, Object> children = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = put(children.get(key), path, index + 1, value);
        if (child == null)
            children.remove(key);
        else
            children.put(key, child);
        return children.isEmpty() ? null : children;
    }

    /** Maps become trees of nodes; an empty map, like null, is no data. */
    private static Object normalize(Object value) {
        // Non-map values are kept as given, where the real database converts them. An Integer here
        // reads back as an Integer, not a Long. A List stays one value rather than becoming
        // children keyed by index. Other objects are not turned into maps of their properties.
        if (!(value instanceof Map))
            return value;
        TreeMap<String, Object> children = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null)
                children.put(String.valueOf(entry.getKey()), child);
        }
        return children.isEmpty() ? null : children;
    }

    private static class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private static class Event {
        final Object listener;
        final Object before;
        final Object after;
        final boolean added;

        Event(Object listener, Object before, Object after, boolean added) {
            this.listener = listener;
            this.before = before;
            this.after = after;
            this.added = added;
        }

        void deliver() {
            if (listener instanceof ValueEventListener) {
                if (added || !equal(before, after))
                    ((ValueEventListener) listener).onDataChange(new DataSnapshot(after));
                return;
            }
            ChildEventListener childListener = (ChildEventListener) listener;
            TreeMap<String, Object> old = children(before);
            TreeMap<String, Object> now = children(after);
            for (Map.Entry<String, Object> child : old.entrySet()) {
                if (!now.containsKey(child.getKey()))
                    childListener.onChildRemoved(new DataSnapshot(child.getValue()));
            }
            for (Map.Entry<String, Object> child : now.entrySet()) {
                String previous = now.lowerKey(child.getKey());
                if (!old.containsKey(child.getKey()))
                    childListener.onChildAdded(new DataSnapshot(child.getValue()), previous);
                else if (!equal(old.get(child.getKey()), child.getValue()))
                    childListener.onChildChanged(new DataSnapshot(child.getValue()), previous);
            }
        }

        @SuppressWarnings("unchecked")
        private static TreeMap<String, Object> children(Object node) {
            return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
