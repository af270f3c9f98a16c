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
 * The SDK's entry point: a(Context, String, String, String) registers a spot with publisher and
 * media ids, a(String) starts it, b(String) stops it and a(Activity, String, d) asks it for native
 * ads.
 */
public final class c {
    private static final Map<String, String[]> sSpots = new HashMap<String, String[]>();
    private static final Set<String> sStarted = new HashSet<String>();

    private c() {
    }

    public static void a(Context context, String publisherId, String mediaId, String spotId) {
        synchronized (sSpots) {
            sSpots.put(spotId, new String[]{publisherId, mediaId});
        }
    }

    public static void a(String spotId) {
        synchronized (sSpots) {
            if (sSpots.containsKey(spotId)) {
                sStarted.add(spotId);
            }
        }
    }

    public static void b(String spotId) {
        synchronized (sSpots) {
            sStarted.remove(spotId);
        }
    }

    /** No ad is delivered here: the listener hears the failure on the main thread. */
    public static void a(Activity activity, String spotId, final d listener) {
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
                listener.a(reason);
            }
        });
    }
}
