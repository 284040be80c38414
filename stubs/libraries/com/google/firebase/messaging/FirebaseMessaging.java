/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), written for this project.
 * The push service is Google's and its library cannot start without the maker's own project
 * configuration, so this one does no network work: deleteToken only counts that it was asked,
 * so tests can see that signing out asked for it.
 */
package com.google.firebase.messaging;

import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final AtomicInteger deleteTokenCalls = new AtomicInteger();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void deleteToken() {
        deleteTokenCalls.incrementAndGet();
    }

    public static int getDeleteTokenCalls() {
        return deleteTokenCalls.get();
    }
}
