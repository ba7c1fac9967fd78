package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for FirebaseInstanceIdService, which firebase-iid 20.x (the version served) no longer has:
 * a plain Service; the host (a test or the start) calls onTokenRefresh() as Firebase did.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
