/*
 * Softens a push that arrives too soon after the previous one was shown. If the setting is on and
 * the message is not from a delayed show, a gap since lastPushShowTime of at most the configured
 * interval in seconds makes it call suppressDragDown. It never asks for the message to be dropped.
 */
package com.ss.android.application.app.notify.filter;

import android.content.Context;

import com.jalnelin.setting.PushSettingModel;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.application.app.notify.PushModel;
import com.ss.android.application.app.notify.handler.MessageShowHandler;

import java.util.concurrent.TimeUnit;

public class ReachFilter implements NotifyFilter {
    private static final String TAG = ReachFilter.class.getSimpleName();

    @Override
    public boolean shouldFilter(Context context, NotifyMessage msg) {
        // Example: interval 60 and a last push 30000 ms ago gives 30000 <= 60000, so the message
        // is muted; a null msg passes the delay check, but suppressDragDown then ignores it.
        if (PushSettingModel.getInstance().mEnableFilterMutiPushReach.get() && ((msg == null || !msg.isFromDelayShow()) && System.currentTimeMillis() - PushModel.getInstance().lastPushShowTime.get() <= TimeUnit.SECONDS.toMillis(PushSettingModel.getInstance().mMutiPushReachFilterInterval.get()))) {
            MessageShowHandler.suppressDragDown(msg);
        }
        return false;
    }
}
