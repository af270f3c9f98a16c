/*
 * Wraps one ProgressDialog that is created on demand for the activity passed to show() and rebuilt
 * when another activity asks. The cancelable setting is remembered and applied to whichever dialog
 * exists.
 */
package com.ss.android.media.video.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ss.android.media.R;

/**
 * The spinner shown while the recorded segments are joined into one video.
 */
public class RecordingProgressDialog {
    private ProgressDialog dialog;
    private boolean cancelable = true;

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A new dialog is made when there is none yet or the last one belongs to a different
        // activity.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setIndeterminate(true);
            dialog.setMessage(activity.getString(R.string.video_uploading));
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // Dismissing after the activity's window is gone throws, which is caught here.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }
}
