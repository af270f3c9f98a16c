/*
 * Keeps the token-sending flag in PushModel and starts an immediate token send when the flag turns
 * on.
 */
package com.jalnelin;

import com.jalnelin.token.SendGCMTokenThread;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.PushModel;

public class GcmTokenUtils {

    public static void enableSendToken(boolean enable) {
        // The old flag is read before it is overwritten below, so only a change from false to true
        // resets the retry count and sends.
        if (!PushModel.getInstance().sendTokenEnabled.get() && enable) {
            SendGCMTokenThread.resetTokenSendTime();//重置重发次数
            AppCore.getInstance().sendToken(BaseApplication.getInstance(), true, 101);
        }
        PushModel.getInstance().sendTokenEnabled.set(enable);
    }

    public static boolean isEnableSendToken() {
        return PushModel.getInstance().sendTokenEnabled.get();
    }
}
