// Stand-in for Firebase Cloud Messaging, which this machine lacks: the app's messaging service is a
// plain service; push messages and new tokens reach it when their sender calls onMessageReceived or
// onNewToken (in tests, the test does, as the messaging service would).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
