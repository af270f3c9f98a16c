package com.ss.android.uilib.dialog;

import android.app.Activity;

/**
 * A dialog page made with its activity, which it keeps as activityContext.
 */
public class BaseDialogFragment extends BaseDialog {
    protected Activity activityContext;

    public BaseDialogFragment(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activityContext = activity;
    }
}
