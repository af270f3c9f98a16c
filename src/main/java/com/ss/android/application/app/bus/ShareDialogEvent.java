package com.ss.android.application.app.bus;

/** Posted when a share dialog shows (flag true) or goes away (flag false). */
public class ShareDialogEvent {
    public final boolean flag;

    public ShareDialogEvent(boolean flag) {
        this.flag = flag;
    }
}
