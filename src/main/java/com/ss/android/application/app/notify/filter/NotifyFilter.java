/*
 * Contract for a notification check that returns true when a message should be dropped.
 */
package com.ss.android.application.app.notify.filter;

import android.content.Context;

import com.ss.android.application.app.notify.NotifyMessage;

public interface NotifyFilter {
    boolean shouldFilter(Context context, NotifyMessage notifyMessage);
}
