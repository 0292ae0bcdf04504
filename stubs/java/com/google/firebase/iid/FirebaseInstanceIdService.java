// Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid before 20.0), which is not served
// for this support-28 build. A plain stand-in: a Service whose token callback nothing triggers.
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
