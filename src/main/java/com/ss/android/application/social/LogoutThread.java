/*
 * Sends an unbind request for one account on a worker thread and reports the outcome to a Handler
 * as a Message whose obj is the account id: what 1019 for success, or 1020 for failure with the
 * error code in arg1. The Handler must be non-null, since every path posts to it.
 */
package com.ss.android.application.social;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

public class LogoutThread extends AbsApiThread {
    Context appContext;
    Handler handler;
    String accountId;

    /**
     * Only the application context is kept, so the thread holds no reference to an Activity.
     */
    public LogoutThread(Context context, Handler handler, String accountId) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        try {
            String url = SocialAccountManager.buildSharePageUrl(accountId);
            Logger.d("snssdk", "logout " + url);
            String responseStr = RetrofitApiClient.getInstance().resolveStaticDns(url);
            if (responseStr != null && responseStr.length() != 0) {
                JSONObject jsonObject = new JSONObject(responseStr);
                // Session expiry is checked before success, so an expired-session response reports
                // 105 even if it would also pass isApiSuccess.
                if (isSessionExpired(jsonObject)) {
                    int errorCode = 105;
                    Message msg = handler.obtainMessage(1020, accountId);
                    msg.arg1 = errorCode;
                    handler.sendMessage(msg);
                    return;
                }
                if (isApiSuccess(jsonObject)) {
                    Message msg = handler.obtainMessage(1019, accountId);
                    handler.sendMessage(msg);
                    return;
                }

                // Any other non-success response reports 18, or 22 when
                // isDisconnectLastConnectError matches.
                int errorCode = 18;
                if (isDisconnectLastConnectError(jsonObject)) {
                    // Last connect account in group
                    errorCode = 22;
                }
                Logger.w("snssdk", "unbind fail: " + responseStr);
                Message msg = handler.obtainMessage(1020, accountId);
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
            } else {
                // A null or empty body is treated as the generic failure 18.
                int errorCode = 18;
                Message msg = handler.obtainMessage(1020, accountId);
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
            }
        } catch (Throwable t) {
            // Exceptions, including JSON parse errors, are mapped to an error code by
            // NetworkServiceHelper.
            int errorCode;
            errorCode = NetworkServiceHelper.toApiErrorCode(appContext, t);
            Message msg = handler.obtainMessage(1020, accountId);
            msg.arg1 = errorCode;
            handler.sendMessage(msg);
        }
    }
}
