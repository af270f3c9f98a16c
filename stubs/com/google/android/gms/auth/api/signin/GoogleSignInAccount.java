// Stand-in for Google Play services (availability, sign-in, app indexing), a plain stand-in as sign-in is not real here: the Play services app is never on this device.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;
    private final String mEmail;
    private final String mDisplayName;
    private final Uri mPhotoUrl;
    private final String mServerAuthCode;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, Uri photoUrl, String serverAuthCode) {
        mId = id;
        mIdToken = idToken;
        mEmail = email;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
