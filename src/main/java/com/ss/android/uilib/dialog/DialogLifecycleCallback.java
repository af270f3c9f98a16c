package com.ss.android.uilib.dialog;

import android.content.DialogInterface;

/**
 * Listens to a dialog being shown, dismissed and cancelled.
 */
public interface DialogLifecycleCallback extends DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
}
