package com.ss.android.media.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Sensor listener that keeps a two-valued mode: 0 when the angle is strictly between 45 and 315, 1
 * otherwise. Subclasses call updateMode with each reading and learn from the result whether the
 * mode flipped.
 */
public abstract class ThresholdOrientationListener extends OrientationEventListener {
    /**
     * Starts at 1, the value used for angles near zero.
     */
    private int mode = 1;

    public ThresholdOrientationListener(Context context) {
        super(context);
    }

    public boolean updateMode(int orientation) {
        boolean mode_changed = false;
        // Negative readings, such as an unknown orientation, leave the mode as it is and report no
        // change.
        if (orientation >= 0) {
            // For example 45 and 315 give 1, while 46 and 314 give 0.
            int new_mode = orientation > 45 && orientation < 315 ? 0 : 1;
            if (new_mode != this.mode) {
                this.mode = new_mode;
                mode_changed = true;
            }
        }

        return mode_changed;
    }

}
