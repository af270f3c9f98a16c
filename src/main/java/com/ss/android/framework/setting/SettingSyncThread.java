/*
 * Posts the user settings JSON to the settings endpoint, once or at most twice when retryOnFailure
 * is set. It reports the outcome to the optional handler as message 10005 carrying userJson, or as
 * message 10006 with an error code in arg1. A successful post also stores true under
 * send_user_settings_result through AppSettings.
 */
package com.ss.android.framework.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class SettingSyncThread extends AbsApiThread {
    private static final String apiMethodName = SettingsApi.SETTINGS_URL;

    final Context context;
    final Handler handler;
    final String userJson;
    final boolean retryOnFailure;

    public SettingSyncThread(final Context context, final Handler handler, final String userJson, boolean retryOnFailure) {
        this.context = context;
        this.handler = handler;
        this.userJson = userJson;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public void run() {
        // Empty JSON fails at once with code 18, before any network check.
        if (StringUtils.isEmpty(userJson)) {
            if (handler != null) {
                Message msg = handler.obtainMessage(10006, 18, 0);
                handler.sendMessage(msg);
            }
            return;
        }

        // With a null context the availability check is skipped and the post is attempted anyway.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            if (handler != null) {
                Message msg = handler.obtainMessage(10006, 12, 0);
                handler.sendMessage(msg);
            }
            return;
        }

        JSONObject obj;
        String result;
        final int count = retryOnFailure ? 2 : 1;
        int errorCode = 18;
        // Only a thrown exception leads to another attempt; an empty or failed response ends the loop.
        for (int i = 0; i < count; i++) {
            try {
                obj = new JSONObject();
                // Invalid userJson throws here, inside the try, so it counts as an exception and
                // is tried again when count is 2.
                obj.put("user", new JSONObject(userJson));
                result = RetrofitApiClient.getInstance().post(apiMethodName, obj.toString());

                if (StringUtils.isEmpty(result)) {
                    errorCode = 17;
                    break;
                }

                obj = new JSONObject(result);
                if (isApiSuccess(obj)) {
                    AppSettings.getInstance().setSendUserSettingsResult(context, true);
                    if (handler != null) {
                        Message msg = handler.obtainMessage(10005, userJson);
                        handler.sendMessage(msg);
                    }
                    return;
                } else {
                    errorCode = 17;
                    break;
                }
            } catch (Throwable t) {
                // The last caught error decides the reported code; for example, when both attempts
                // throw, the second one's code is sent.
                errorCode = NetworkServiceHelper.toApiErrorCode(context, t);
            }
        }

        if (handler != null) {
            Message msg = handler.obtainMessage(10006, errorCode, 0);
            handler.sendMessage(msg);
        }
    }
}
