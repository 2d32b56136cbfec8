// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not served here):
// a Service whose onMessageReceived and onNewToken are called by whoever delivers a message or a token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
