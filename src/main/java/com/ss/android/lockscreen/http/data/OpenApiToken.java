package com.ss.android.lockscreen.http.data;

/**
 * Access token of the lock screen content API and the time in ms when it expires.
 */
public class OpenApiToken {
    public final String token;
    public final long expireTime;

    public OpenApiToken(String token, long expireTime) {
        this.token = token;
        this.expireTime = expireTime;
    }

    public boolean isValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expireTime;
    }
}
