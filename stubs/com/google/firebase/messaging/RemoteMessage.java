// Stand-in for Firebase Cloud Messaging, which this machine lacks: a push message, its sender and data.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * Firebase builds these with RemoteMessage.Builder instead.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() { return from; }

    public Map<String, String> getData() { return data; }
}
