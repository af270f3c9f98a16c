/*
 * Activity that hosts the notification popup in a NotifyPopupDialog and finishes itself when that
 * dialog is cancelled. showNotifyDialog creates and shows the dialog, then hands the intent to
 * NotifyPopupHelper. showPopupWithBitmap places the built view in the dialog. The popupDialog
 * field is the shared state: each path that replaces or tears down the dialog nulls it. Only paths
 * meant to end the activity leave the close callback attached.
 */
package com.ss.android.application.app.notify.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.notify.model.NotifyPayload;
import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;

public class NotifyPopupWindowActivity extends AbsNotifyPopupWindowActivity implements NotifyPopupDialog.PopupCloseCallback {

    private NotifyPopupDialog popupDialog;
    private static final String TAG = NotifyPopupWindowActivity.class.getSimpleName();

    @Override
    protected void onSetupPopup() {

    }

    @Override
    protected void showNotifyDialog(Intent intent) {
        if (intent == null || !canShowPopup()) {
            return;
        }

        try {
            AlertManager alertManager = AppCore.getInstance().getAlertManager();
            if (popupDialog != null) {
                // The close callback is removed before the old dialog is cancelled, so replacing
                // the dialog does not finish this activity.
                popupDialog.clearCloseListener();
                popupDialog.cancel();
                popupDialog = null;
            }

            if (alertManager != null) {
                // Passing this registers the activity as the dialog's close callback through the
                // dialog constructor. Without an alert manager no dialog is created, and
                // popupDialog stays null.
                popupDialog = new NotifyPopupDialog(this);
                alertManager.setCurrentDialog(popupDialog);
                popupDialog.show();
                NotifyPopupHelper.showFromIntent(this, intent);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupDialog != null) {
            // The callback is cleared first, so cancelling here does not call finish on an
            // activity that is already being destroyed.
            popupDialog.clearCloseListener();
            popupDialog.cancel();
            popupDialog = null;
        }
    }

    private void dismissIfUnlocked() {
        try {
            // Cancelled with the callback still attached, so onPopupClosed runs and finishes the
            // activity once the device is unlocked.
            if (popupDialog != null && popupDialog.isShowing() && AppUtils.isDeviceUnlocked(this)) {
                popupDialog.cancel();
                popupDialog = null;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onPopupClosed() {
        try {
            popupDialog = null;

            finish();
            Logger.d(TAG, "NotifyPopupWindowActivity finish");
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onNewIntentReceived(Intent intent) {
        try {
            dismissIfUnlocked();
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public boolean showPopupWithBitmap(NotifyPayload payload, Bitmap bitmap) {
        // If there is no dialog, there is nothing to fill, so the activity finishes and the method
        // returns false. A null view or a finishing activity cancels the dialog, which finishes
        // the activity through onPopupClosed. The method returns true only when the view has been
        // placed and shown.
        boolean isShowing = false;

        if (popupDialog == null) {
            finish();
        } else {
            View view = NotifyPopupHelper.buildPopupView(this, payload, bitmap, popupDialog);
            if (view == null) {
                popupDialog.cancel();
            } else {
                // The dialog is already shown (showNotifyDialog), so the view replaces its content.
                popupDialog.setContentView(view);
                if (!isFinishing()) {
                    popupDialog.show();
                    isShowing = true;
                } else {
                    popupDialog.cancel();
                }
            }
        }

        return isShowing;
    }
}
