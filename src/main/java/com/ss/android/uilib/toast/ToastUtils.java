/*
 * Shows toasts from any thread with the application context stored by init. Every public show
 * overload funnels into the eight-argument form, which moves itself onto the main thread when
 * needed. It then resolves the text and the icon from resources and builds either a plain toast or
 * one with a custom icon-over-text layout. Nothing is shown before init has been called or when
 * the text comes out empty.
 */
package com.ss.android.uilib.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows toasts from anywhere: the application context is set once with {@link #init(Context)},
 * and a call off the main thread is posted to it. A duration is Toast.LENGTH_SHORT or LENGTH_LONG.
 */
public class ToastUtils {

    /**
     * Holds the application context, not the caller's, so an activity passed to init is not
     * retained.
     */
    private static Context sContext;
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Returns null both when init has not run and for id 0, which the callers treat as no text.
     */
    private static String text(int resId) {
        if (sContext == null || resId == 0) {
            return null;
        }
        return sContext.getString(resId);
    }

    private static Drawable drawable(int resId) {
        if (sContext == null || resId == 0) {
            return null;
        }
        return sContext.getResources().getDrawable(resId);
    }

    public static void show(String text, int duration) {
        show(0, null, 0, text, duration, 0, 0, 0);
    }

    public static void show(int textRes, int duration) {
        show(0, null, textRes, null, duration, 0, 0, 0);
    }

    public static void show(Drawable icon, int textRes, int duration) {
        show(0, icon, textRes, null, duration, 0, 0, 0);
    }

    /**
     * Does the same as show(Drawable, int, int).
     */
    public static void showWithIcon(Drawable icon, int textRes, int duration) {
        show(0, icon, textRes, null, duration, 0, 0, 0);
    }

    public static void showWithIcon(int iconRes, int textRes, int duration) {
        show(iconRes, null, textRes, null, duration, 0, 0, 0);
    }

    /**
     * The full form: an icon (a resource id or a drawable; 0 and null for none), the text (a
     * resource id, or the string when the id is 0), the duration, and a gravity with its offsets
     * (gravity 0 keeps the toast's own place).
     */
    public static void show(final int iconRes, final Drawable icon, final int textRes, final String text,
                            final int duration, final int gravity, final int xOffset, final int yOffset) {
        // Toasts must be made on the main thread: the whole call is posted unchanged, and sContext
        // is read only when it runs there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(iconRes, icon, textRes, text, duration, gravity, xOffset, yOffset);
                }
            });
            return;
        }
        Context context = sContext;
        if (context == null) {
            return;
        }
        // A non-zero resource id takes precedence over the string argument.
        String message = textRes != 0 ? text(textRes) : text;
        if (message == null || message.length() == 0) {
            return;
        }
        // Any duration other than Toast.LENGTH_LONG is shown short.
        int length = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // A drawable passed in takes precedence over the icon resource id.
        Drawable image = icon != null ? icon : drawable(iconRes);
        Toast toast;
        if (image == null) {
            toast = Toast.makeText(context, message, length);
        } else {
            // An icon needs a custom view: a vertical, centred layout with 16dp padding on a
            // translucent black background, holding the icon above white text.
            toast = new Toast(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundColor(0xCC000000);
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(image);
            layout.addView(iconView);
            TextView textView = new TextView(context);
            textView.setTextColor(0xFFFFFFFF);
            textView.setGravity(Gravity.CENTER);
            textView.setText(message);
            layout.addView(textView);
            toast.setView(layout);
            toast.setDuration(length);
        }
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
