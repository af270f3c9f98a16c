package com.ss.android.application.common.action;

/**
 * Something the user did, e.g. "User Refresh List", and where it was aimed, e.g.
 * "target_bottom_tab".
 */
public class UserActionEvent {
    public final String action;
    public final String target;

    public UserActionEvent(String action, String target) {
        this.action = action;
        this.target = target;
    }
}
