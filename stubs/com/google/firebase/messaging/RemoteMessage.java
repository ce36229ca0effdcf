/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (y0 is getFrom; the notification's title
 * and body are v and a).
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String y0() {
        return from;
    }

    /**
     * Returns the map as given, which may be null, while Firebase's getData never returns null.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String v() {
            return title;
        }

        public String a() {
            return body;
        }
    }
}
