/*
 * AlertDialog that finishes its host when cancelled. A context that implements PopupCloseCallback
 * is registered at construction and notified once when cancel runs.
 */
package com.ss.android.application.app.notify.window;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.ss.android.utils.kit.Logger;

public class NotifyPopupDialog extends AlertDialog {

    private PopupCloseCallback closeListener;

    protected NotifyPopupDialog(Context context) {
        super(context);

        if (context instanceof PopupCloseCallback) {
            setCloseListener((PopupCloseCallback) context);
        }
    }

    @Override
    public void cancel() {
        // The listener is called and then dropped, so a second cancel does not notify it again.
        // Callers use clearCloseListener before cancel to close the dialog without finishing the
        // host.
        super.cancel();

        if (closeListener != null) {
            closeListener.onPopupClosed(); // activity finish
            closeListener = null;
        }
    }

    public void setCloseListener(PopupCloseCallback closeListener) {
        // A null argument is ignored and keeps the current listener; clearCloseListener is the way
        // to remove it.
        if (closeListener != null) {
            this.closeListener = closeListener;
        }
    }

    public void clearCloseListener() {
        this.closeListener = null;
    }

    @Override
    public void hide() {
        super.hide();
        Logger.d("NotifyPopupWindowActivity", "NotifyPopupWindowActivity hide");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("NotifyPopupWindowActivity", "NotifyPopupWindowActivity onDetachedFromWindow");
    }

    interface PopupCloseCallback {
        void onPopupClosed();
    }
}
