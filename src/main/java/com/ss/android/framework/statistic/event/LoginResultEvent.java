package com.ss.android.framework.statistic.event;

import com.ss.android.framework.statistic.params.EventParams;

/** {@link StatEventLabels.LoginResultEvent} under the name some callers use. */
public class LoginResultEvent extends StatEventLabels.LoginResultEvent {

    public LoginResultEvent(EventParams params) {
        super(params);
    }
}
