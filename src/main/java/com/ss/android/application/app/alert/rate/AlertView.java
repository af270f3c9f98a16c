/*
 * Manages one overlay window at a time. showForPackage adds a content view through the
 * application's WindowManager, fades it in, starts the star animation once the fade ends, and
 * posts dismissRunnable on a main-looper Handler. dismiss, triggered by a tap or the timeout,
 * cancels that post, fades the view out and removes the window. The showing flag guards both paths
 * so neither runs twice for one window. Subclasses change the content, height, touch handling and
 * duration by overriding createContentView, isFullScreen, isInteractive and getDisplayDurationMs.
 * The fields have no synchronization.
 */
package com.ss.android.application.app.alert.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.utils.kit.Logger;

/**
 * A prompt shown in a window of its own above whatever app is in front (the Play Store page the
 * alert opens right after), for getDisplayDurationMs(), then faded out. The base prompt shows the
 * five rating stars lighting up one after another; subclasses supply other content.
 */
public class AlertView {
    private static final String TAG = "AlertView";

    /**
     * Bound to the main looper, so the timed dismissal runs on the UI thread whatever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private AlertViewContent contentView;
    private boolean showing;

    /**
     * One shared instance, so removeCallbacks in dismiss can cancel exactly the pending timeout.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public void showPrompt(Context context) {
        if (context != null) {
            // In this class the package name is used only in the failure log.
            showForPackage(context, context.getPackageName());
        }
    }

    /**
     * Adds the prompt window, fades it in, plays the gesture and schedules the dismissal. A prompt
     * already showing, or a window the system refuses, shows nothing.
     */
    protected void showForPackage(Context context, String packageName) {
        if (showing || context == null) {
            return;
        }
        // Uses the application context, so the window does not depend on an Activity that may
        // finish while the prompt is up.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        contentView = createContentView(appContext);
        // Re-applies the layout params when the content resizes after the window was added, but
        // only while it is showing.
        contentView.setOnLayoutChangeListener(new LayoutChangeListener() {
            @Override
            public void onLayoutChanged() {
                if (showing && windowManager != null && contentView != null) {
                    windowManager.updateViewLayout(contentView, contentView.getLayoutParams());
                }
            }
        });
        // A non-interactive prompt gets no click listener, and createLayoutParams also makes its
        // window untouchable.
        if (isInteractive()) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        try {
            // If addView throws a RuntimeException, the method logs it and returns with showing
            // still false, so a later call can try again. contentView and windowManager keep the
            // new objects.
            windowManager.addView(contentView, createLayoutParams());
        } catch (RuntimeException e) {
            Logger.v(TAG, "showForPackage " + packageName + " failed: " + e);
            return;
        }
        // Set only after addView succeeded, so dismiss never tries to remove a window that was
        // never added.
        showing = true;
        // Captured in a final local so the callback animates this view even if contentView is
        // later replaced.
        final AlertViewContent shown = contentView;
        shown.dimIn(new Runnable() {
            @Override
            public void run() {
                shown.playStarGestureAnim();
            }
        });
        // The timeout counts from when the window was added, not from the end of the fade. With
        // the defaults, the 300 ms fade ends, the fifth star lights about 1000 ms later, and the
        // window goes away at 5000 ms.
        handler.postDelayed(dismissRunnable, getDisplayDurationMs());
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Fades the prompt out and removes its window.
     */
    public void dismiss() {
        // Cancels the pending timeout first, even when nothing is showing, so a tap followed by
        // the timeout cannot run the dismissal twice.
        handler.removeCallbacks(dismissRunnable);
        if (!showing || contentView == null) {
            return;
        }
        // Cleared before the fade ends, so a new prompt can be shown meanwhile; the captured
        // locals keep the removal bound to the old view and window manager.
        showing = false;
        final AlertViewContent shown = contentView;
        final WindowManager wm = windowManager;
        shown.dimOut(new Runnable() {
            @Override
            public void run() {
                try {
                    // A RuntimeException from removeView is logged instead of propagated.
                    wm.removeView(shown);
                } catch (RuntimeException e) {
                    Logger.v(TAG, "dismiss: " + e);
                }
            }
        });
    }

    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = isFullScreen() ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        lp.format = PixelFormat.TRANSLUCENT;
        // The window never takes focus, so keys stay with the app behind it; a non-interactive
        // prompt also lets touches pass through.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | (isInteractive() ? 0 : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        return lp;
    }

    protected AlertViewContent createContentView(Context context) {
        return new StarPromptView(context);
    }

    protected boolean isFullScreen() {
        return true;
    }

    /**
     * An interactive prompt is closed by a tap.
     */
    protected boolean isInteractive() {
        return true;
    }

    /**
     * Ms between adding the window and the start of the fade-out.
     */
    protected int getDisplayDurationMs() {
        return 5000;
    }

    /**
     * The five stars of dialog_star_rate, selected one after another.
     */
    static class StarPromptView extends AlertViewContent {
        /**
         * The order of these ids sets the order in which the stars light up.
         */
        private static final int[] STAR_IDS = {R.id.img_star_1, R.id.img_star_2, R.id.img_star_3,
                R.id.img_star_4, R.id.img_star_5};
        private final ImageView[] stars = new ImageView[STAR_IDS.length];
        private LayoutChangeListener layoutChangeListener;

        StarPromptView(Context context) {
            super(context);
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_star_rate, this, true);
            for (int i = 0; i < STAR_IDS.length; i++) {
                stars[i] = (ImageView) root.findViewById(STAR_IDS[i]);
            }
        }

        @Override
        void setOnLayoutChangeListener(LayoutChangeListener listener) {
            this.layoutChangeListener = listener;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Skips the first size change from 0x0 during initial layout; only later resizes
            // trigger the window update.
            if (layoutChangeListener != null && (oldw != 0 || oldh != 0)) {
                layoutChangeListener.onLayoutChanged();
            }
        }

        @Override
        void dimIn(final Runnable status) {
            // Starts fully transparent, so the 300 ms animation fades the view from invisible to
            // opaque.
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (status != null) {
                        status.run();
                    }
                }
            }).start();
        }

        @Override
        void dimOut(final Runnable status) {
            animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden at the end of the fade, before the callback removes the window.
                    setVisibility(View.INVISIBLE);
                    if (status != null) {
                        status.run();
                    }
                }
            }).start();
        }

        @Override
        void playStarGestureAnim() {
            for (int i = 0; i < stars.length; i++) {
                final ImageView star = stars[i];
                if (star != null) {
                    // Each run first clears every star, then selects them at 200 ms * (i + 1):
                    // star 1 at 200 ms and star 5 at 1000 ms. A star missing from the layout is
                    // skipped.
                    star.setSelected(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            star.setSelected(true);
                        }
                    }, 200L * (i + 1));
                }
            }
        }
    }
}
