/*
 * Receives taps on app-notice notifications and hands the intent to AppCore.handleAppNotice,
 * logging any exception instead of letting it escape the receiver.
 */
package com.ss.android.application.app.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.utils.kit.Logger;

public class AppNoticeReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppCore.getInstance().handleAppNotice(context, intent);
        } catch (Exception e){
            Logger.d("AppNoticeReceiver", "exception "+e);
        }
    }

}
