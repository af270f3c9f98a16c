// Stand-in for Firebase instance ids, which Maven Central does not serve: without Play services no token is ever issued.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Like the real one before a token has been issued: null. */
    public String getToken() {
        return null;
    }

    public String getId() {
        return null;
    }
}
