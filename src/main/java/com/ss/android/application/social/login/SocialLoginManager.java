package com.ss.android.application.social.login;

import android.app.Activity;

/**
 * Interface for social media login.
 */
public abstract class SocialLoginManager {
    /**
     * Lazily creates the default manager. The volatile field and the second null check under the
     * class lock keep two threads from both constructing it. Only UnsupportedLoginManager is ever
     * created here.
     */
    private static volatile SocialLoginManager instance;

    /**
     * resolve an SocialLoginManager instance. It's safe to invoke this method in any thread.
     */
    public static SocialLoginManager getInstance() {
        if (instance == null) {
            synchronized (SocialLoginManager.class) {
                if (instance == null) {
                    instance = new UnsupportedLoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * Perform the login action. The final result is passed to {@code callback}.
     *
     * @param activity the activity for the caller
     * @param callback the callback for handling the final result
     */
    public abstract boolean login(Activity activity, LoginCallback callback);


    public interface LoginCallback {
        /**
         * The callback for notifying {@code login} caller the final result.
         *
         * @param result the {@code LoginResult} objects holding the login result.
         */
        void onResult(LoginResult result);
    }

    public static class LoginResult {
        public final int status;
        public final LoginUser user;
        public final String message;

        public LoginResult(int status, LoginUser user, String message) {
            this.status = status;
            this.user = user;
            this.message = message;
        }


        public static class LoginUser {
            public String userId;
            public String accessToken;
            public long expireTime;
        }
    }

    /**
     * Fallback manager that never performs a login.
     */
    private static class UnsupportedLoginManager extends SocialLoginManager {

        @Override
        public boolean login(Activity activity, LoginCallback callback) {
            // Reports status 3 with no user and no message, synchronously on the caller's thread,
            // and then returns false. The callback must not be null.
            callback.onResult(new LoginResult(3, null, null));
            return false;
        }
    }

}
