package com.ss.android.ad.splash.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ss.android.ad.splash.core.SplashAdRuntime;

/**
 * Shows why no splash ad was shown, only while the debug toasts are switched on.
 */
public class ToastUtils {
    private ToastUtils() {
    }

    public static void show(final String text) {
        if (!SplashAdRuntime.isDebugToastEnabled() || SplashAdRuntime.getContext() == null || text == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SplashAdRuntime.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
