// Stand-in for the maker's anti-fraud SDK, which no registry serves: a device fingerprint, the hex MD5 of the device's build and Android id.
package com.bytedance.common.antifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public final class AntiFraudFingerprint {
    private static volatile AntiFraudFingerprint sInstance;

    private final Context mContext;
    private volatile String mFingerprint;

    private AntiFraudFingerprint(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AntiFraudFingerprint getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AntiFraudFingerprint.class) {
                if (sInstance == null) {
                    sInstance = new AntiFraudFingerprint(context);
                }
            }
        }
        return sInstance;
    }

    /** The fingerprint, worked out once; "" if it cannot be. */
    public String getFingerprint() {
        String fingerprint = mFingerprint;
        if (fingerprint == null) {
            fingerprint = compute();
            mFingerprint = fingerprint;
        }
        return fingerprint;
    }

    private String compute() {
        try {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String source = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + androidId;
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
