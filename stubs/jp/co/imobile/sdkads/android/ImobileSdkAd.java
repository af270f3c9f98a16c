// Stand-in for the i-mobile ad SDK, which no registry serves: no ad is ever loaded; requests end in the failure callback.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's entry point: registerSpot registers a spot with publisher and media ids, start starts
 * it, stop stops it and getNativeAdData asks it for native ads.
 */
public final class ImobileSdkAd {
    private static final Map<String, String[]> sSpots = new HashMap<String, String[]>();
    private static final Set<String> sStarted = new HashSet<String>();

    private ImobileSdkAd() {
    }

    public static void registerSpot(Context context, String publisherId, String mediaId, String spotId) {
        synchronized (sSpots) {
            sSpots.put(spotId, new String[]{publisherId, mediaId});
        }
    }

    public static void start(String spotId) {
        synchronized (sSpots) {
            if (sSpots.containsKey(spotId)) {
                sStarted.add(spotId);
            }
        }
    }

    public static void stop(String spotId) {
        synchronized (sSpots) {
            sStarted.remove(spotId);
        }
    }

    /** No ad is delivered here: the listener hears the failure on the main thread. */
    public static void getNativeAdData(Activity activity, String spotId, final ImobileSdkAdListener listener) {
        final FailNotificationReason reason;
        synchronized (sSpots) {
            reason = !sSpots.containsKey(spotId) ? FailNotificationReason.PARAM
                    : !sStarted.contains(spotId) ? FailNotificationReason.AD_NOT_READY
                    : FailNotificationReason.NOT_DELIVERY_AD;
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(reason);
            }
        });
    }
}
