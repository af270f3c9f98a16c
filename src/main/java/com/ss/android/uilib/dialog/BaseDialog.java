package com.ss.android.uilib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that belongs to an activity and knows whether that activity is still alive.
 */
public class BaseDialog extends Dialog {
    protected Context context;
    protected Activity ownerActivity;

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.context = activity;
        this.ownerActivity = activity;
    }

    /** The owner activity is alive: not finishing. */
    public boolean isViewValid() {
        return ownerActivity != null && !ownerActivity.isFinishing();
    }

    /** The dialog is showing and its activity is not finishing. */
    public boolean isActive() {
        return isShowing() && isViewValid();
    }
}
