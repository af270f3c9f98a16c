/*
 * Its run method posts the email, with the password encrypted by StringCipher, to the login
 * endpoint. It parses the user from the response's "data" object and then reports twice: through
 * the EmailLoginCallback and through a Message to the supplied Handler. showLoginError is a shared
 * helper that both email screens use to turn server error codes into text on a TextInputLayout.
 */
package com.ss.android.application.social.email;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.social.AccountInfo;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.application.social.UserInfoThread;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.utils.kit.string.StringCipher;

import org.json.JSONObject;

public class EmailLoginTask extends AbsApiThread {
    private Context context;
    private String email;
    private String password;
    private Handler handler;
    private EmailLoginActivity.EmailLoginCallback callback;

    public EmailLoginTask(Context context, Handler handler, String email, String password, EmailLoginActivity.EmailLoginCallback callback) {
        // Keeps only the application context, so the task does not hold on to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Offline, run returns at once, and neither the callback nor the handler is notified.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }

            AccountInfo userInfo = null;
            String response;
            JSONObject object = null;
            try {
                RequestParams params = new RequestParams();
                params.setPath(ApiPaths.LOGIN_EMAIL);
                params.put("email", email);
                // Only the password goes through StringCipher; the email is sent as given.
                params.put("password", StringCipher.encrypt(context, password));
                response = RetrofitApiClient.getInstance().resolveStaticDns(params.build());
                object = new JSONObject(response);
                JSONObject userData = object.optJSONObject("data");
                // userInfo stays null when the response has no "data" object, and the handler
                // message then carries null.
                if (userData != null) {
                    userInfo = UserInfoThread.parseUserInfo(userData);
                    userInfo.platformInfo = new PlatformItem("email", 0, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the request or the parse failed, object stays null and the callback gets an error
            // without a name: the screen leaves its loading state and shows no field error.
            if (object == null) {
                callback.onLoginError(null);
            } else if (object.optString("message").equals("success")) {
                callback.onLoginSuccess();
            } else {
                callback.onLoginError(object.optString("error_message"));
            }

            // Sent after the callback for success and failure alike, with userInfo in obj and arg1
            // set to 0.
            Message msg = handler.obtainMessage(1001);
            msg.obj = userInfo;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        } catch (Throwable t) {
            // Anything thrown outside the inner catch, including from the callback itself, is
            // converted into an API error code and sent in arg1 with message 1002.
            int errorCode = NetworkServiceHelper.toApiErrorCode(context, t);
            Message msg = handler.obtainMessage(1002);
            msg.arg1 = errorCode;
            handler.sendMessage(msg);
        }
    }

    public static void showLoginError(TextInputLayout view, Context context, String error) {
        // Does nothing if any argument is null, so a null error leaves the field unchanged.
        // "bad_parameter" and any unknown code fall back to the mismatched-password text, and the
        // not-registered text is formatted with the app name.
        if (view != null && context != null && error != null) {
            switch (error) {
                case "email_not_exists":
                    view.setError(context.getString(R.string.email_not_registered, context.getString(R.string.app_name)));
                    break;
                case "email_password_mismatched":
                    view.setError(context.getString(R.string.email_password_mismatched));
                    break;
                case "has_logged_in":
                    view.setError(context.getString(R.string.email_login_already_logged_in));
                    break;
                case "email_not_verified":
                    view.setError(context.getString(R.string.email_login_not_verified));
                    break;
                case "bad_parameter":
                    view.setError(context.getString(R.string.email_password_mismatched));
                    break;
                default:
                    view.setError(context.getString(R.string.email_password_mismatched));
                    break;
            }
        }
    }
}
