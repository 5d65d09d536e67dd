/*
 * Stand-in for Google's push service (Firebase Cloud Messaging), which is not rebuilt here.
 * Only the members the push code uses: a plain Service whose onMessageReceived a test or host
 * calls with a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
