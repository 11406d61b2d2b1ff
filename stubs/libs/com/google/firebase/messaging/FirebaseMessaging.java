package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Firebase Cloud Messaging, a server that can't be had here: it keeps the set of
 * topics this install is subscribed to, which getSubscribedTopics reads out.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Any name is kept here. The real client throws IllegalArgumentException for topic names
        // with characters other than letters, digits and -_.~%.
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The stand-in's read-out: a copy of the subscribed topics, in name order. */
    public static Set<String> getSubscribedTopics() {
        synchronized (instance) {
            return new TreeSet<>(instance.topics);
        }
    }
}
