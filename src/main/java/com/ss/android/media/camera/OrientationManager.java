/*
 * Turns orientation sensor readings into screen orientation changes for registered listeners.
 * start and stop enable and disable an inner ThresholdOrientationListener. Each known reading
 * first updates the base class's two-way mode, then snaps the angle to one of four ActivityInfo
 * screen orientation constants when it lies within 9 degrees of 0, 90, 180 or 270, giving -1
 * otherwise. Listeners in the shared listeners list are called only when the snapped value differs
 * from the previous reading's and is not -1.
 */
package com.ss.android.media.camera;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.ss.android.media.orientation.OrientationChangeListener;
import com.ss.android.media.orientation.ThresholdOrientationListener;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.ListenerList;

/**
 * 屏幕方向管理
 */
public class OrientationManager {

    /**
     * Package-visible so code in this package can add and remove listeners; the inner listener
     * iterates it on each changed rotation.
     */
    final ListenerList<OrientationChangeListener> listeners = new ListenerList<>();
    private final Context context;
    private final OrientationListener orientationListener;

    public OrientationManager(Context context) {
        // Keeps only the application context, so the manager does not hold the caller's context
        // alive.
        this.context = context.getApplicationContext();
        orientationListener = new OrientationListener(this.context);
    }

    public void start() {
        try {
            // If enabling throws IllegalStateException, the error is logged and the manager
            // carries on without orientation updates.
            orientationListener.enable();
        } catch (IllegalStateException e) {
            Logger.logError(e);
        }
    }

    public void stop() {
        orientationListener.disable();
    }

    private class OrientationListener extends ThresholdOrientationListener {
        /**
         * -1 at the start, so the first reading that snaps to an orientation always notifies.
         */
        private int lastRotation = -1;

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings with no known angle are dropped before the mode or rotation is touched.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            updateMode(orientation);
            int rotation = toRotation(orientation);
            // Readings between snap windows store -1, so returning to the same orientation
            // notifies again; for example 85, then 120, then 95 notifies REVERSE_LANDSCAPE twice.
            if (lastRotation != rotation) {
                lastRotation = rotation;

                if (rotation != -1) {
                    for (OrientationChangeListener listener : listeners) {
                        listener.onRotationChanged(rotation);
                    }
                }
            }
        }

        private int toRotation(int orientation) {
            int r = -1;
            // Portrait covers both sides of zero: 5 gives 5 <= 9 and 355 gives 360 - 355 = 5 <= 9,
            // while 10 or 350 match no window and give -1.
            if (orientation <= 9 || (360 - orientation <= 9)) {
                r = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//手机方向：竖屏正向放置
            } else if (Math.abs(orientation - 90) <= 9) {
                r = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;//手机方向：顺时针90度
            } else if (Math.abs(orientation - 180) <= 9) {
                r = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (Math.abs(orientation - 270) <= 9) {
                r = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            return r;
        }

    }

}
