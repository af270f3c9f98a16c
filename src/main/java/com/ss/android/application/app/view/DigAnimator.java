/*
 * Plays the floating "+1" in one of two ways: a new TextView is centred over the activity's decor
 * view and removed when done, or a given view is reset, animated and hidden again. Both rise and
 * fade over the same duration.
 */
package com.ss.android.application.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The "+1" that floats up and fades out when the user likes something.
 */
public class DigAnimator {
    /**
     * Milliseconds, shared by both kinds of play.
     */
    private static final long DURATION = 600;
    private final Context context;

    public DigAnimator(Context context) {
        this.context = context;
    }

    /** Floats a "+1" up from the middle of the activity's window. */
    public void play(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final TextView plusOne = new TextView(context);
        plusOne.setText("+1");
        plusOne.setTextColor(Color.parseColor("#E8382C"));
        plusOne.setTextSize(24);
        root.addView(plusOne, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Sixty density-independent pixels upward; at density 3 that is -180 px.
        float rise = -60 * context.getResources().getDisplayMetrics().density;
        plusOne.animate().translationY(rise).alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                root.removeView(plusOne);
            }
        }).start();
    }

    /** Shows the given "+1" view, lets it float up, then hides it again. */
    public void play(final View view) {
        if (view == null) {
            return;
        }
        // Cancelling first lets a quick second tap restart from the bottom at full opacity rather
        // than continue the running animation.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationY(0f);
        // Rises by its own height, so a view not yet laid out, with height 0, only fades.
        view.animate().translationY(-view.getHeight()).alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                // Restores position and opacity so the next play starts from rest.
                view.setTranslationY(0f);
                view.setAlpha(1f);
            }
        }).start();
    }
}
