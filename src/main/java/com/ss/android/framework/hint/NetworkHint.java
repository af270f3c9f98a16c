package com.ss.android.framework.hint;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.ss.android.uilib.toast.ToastUtils;

/** Tells the user that there is no network: a short toast, at most once in 30 seconds. */
public class NetworkHint {

    private static final long INTERVAL_MS = 30 * 1000L;
    private static long sLastShown = -INTERVAL_MS;

    public static synchronized void showNoNetwork(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (context == null || now - sLastShown < INTERVAL_MS) {
            return;
        }
        sLastShown = now;
        ToastUtils.show(com.ss.android.ad.R.string.ss_error_no_connections, Toast.LENGTH_SHORT);
    }
}
