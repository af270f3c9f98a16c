// Stand-in for the maker's anti-fraud SDK, which no registry serves: start() works out the fingerprint and tells the host's callback, nothing is sent anywhere.
package com.bytedance.common.antifraud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class AntiFraudManager {
    private static volatile AntiFraudManager sInstance;
    private static volatile AntiFraudCallback sCallback;

    private final Context mContext;
    private Object mAppInfo;
    private boolean mStarted;

    private AntiFraudManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AntiFraudManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AntiFraudManager.class) {
                if (sInstance == null) {
                    sInstance = new AntiFraudManager(context);
                }
            }
        }
        return sInstance;
    }

    public static void setCallback(AntiFraudCallback callback) {
        sCallback = callback;
    }

    public synchronized void setAppInfo(Object appInfo) {
        mAppInfo = appInfo;
    }

    public void start() {
        synchronized (this) {
            if (mStarted) {
                return;
            }
            mStarted = true;
        }
        AntiFraudCallback callback = sCallback;
        if (callback == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("fingerprint", AntiFraudFingerprint.getInstance(mContext).getFingerprint());
            event.put("channel", callback.getChannel());
            event.put("aid", callback.getAppId());
        } catch (JSONException ignored) {
        }
        callback.onEvent("anti_fraud_start", event);
    }
}
