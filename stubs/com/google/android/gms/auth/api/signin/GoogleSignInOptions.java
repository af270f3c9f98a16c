// Stand-in for Google Play services (availability, sign-in, app indexing), a plain stand-in as sign-in is not real here: the Play services app is never on this device.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Asks for neither profile nor email in this stub, whereas the real default sign-in
     * configuration asks for the user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null, null);

    private final boolean mEmail;
    private final boolean mProfile;
    private final String mIdTokenClientId;
    private final String mServerAuthCodeClientId;

    GoogleSignInOptions(boolean email, boolean profile, String idTokenClientId, String serverAuthCodeClientId) {
        mEmail = email;
        mProfile = profile;
        mIdTokenClientId = idTokenClientId;
        mServerAuthCodeClientId = serverAuthCodeClientId;
    }

    public boolean isEmailRequested() {
        return mEmail;
    }

    public boolean isProfileRequested() {
        return mProfile;
    }

    public String getIdTokenClientId() {
        return mIdTokenClientId;
    }

    public String getServerAuthCodeClientId() {
        return mServerAuthCodeClientId;
    }

    public static final class Builder {
        private boolean mEmail;
        private boolean mProfile;
        private String mIdTokenClientId;
        private String mServerAuthCodeClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            mEmail = options.mEmail;
            mProfile = options.mProfile;
            mIdTokenClientId = options.mIdTokenClientId;
            mServerAuthCodeClientId = options.mServerAuthCodeClientId;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        public Builder requestProfile() {
            mProfile = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mIdTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mServerAuthCodeClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mEmail, mProfile, mIdTokenClientId, mServerAuthCodeClientId);
        }
    }
}
