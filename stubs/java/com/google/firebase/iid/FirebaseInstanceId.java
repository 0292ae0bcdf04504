// Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which is not served for this support-28
// build. A plain stand-in: no Firebase project issues a token, so getToken() returns null.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
