/*
 * Stand-in for Google's push service (Firebase instance ids), which is not rebuilt here.
 * A plain Service whose onTokenRefresh a test or host calls after handing in a token through
 * FirebaseInstanceId.setToken.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
