/*
 * Runs one blocking user-info request and reports the outcome to a Handler. One constructor
 * fetches the current account's info; the other completes a third-party login by building a
 * callback URL from the platform tokens. On success run parses the reply's data with parseUserInfo
 * into an AccountInfo and sends message 1001 carrying it. On failure it sends message 1002 with an
 * error code in arg1. Both messages carry the caller's requestCode in arg2, and login attempts
 * also report a success or failed login event built from the given statLogger.
 */
package com.ss.android.application.social;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels.LoginResultEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fromLogin selects which request form run builds. Apart from subscribeNewsletter, every field is
 * final and set once in a constructor.
 */
public class UserInfoThread extends AbsApiThread {
    final Context appContext;
    final Handler handler;
    final int requestCode;
    final boolean fromLogin;
    final int resultArg;
    final String platform;
    final String accessToken;
    final String accessTokenSecret;
    final String expiresIn;
    final String uid;
    final String type;
    final String code;
    final EventParams statLogger;
    /**
     * Not final because only the login constructor sets it; the other constructor leaves it at 0,
     * and its request never sends the value.
     */
    int subscribeNewsletter;

    /**
     * Plain user-info fetch: fromLogin is false, every token field is null and a fresh EventParams
     * is created, though run reports events only for logins. On success resultArg is returned
     * unchanged in arg1.
     */
    public UserInfoThread(Context context, Handler handler, String platform, int requestCode,
                          int resultArg) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.requestCode = requestCode;

        this.fromLogin = false;
        this.platform = platform;
        this.accessToken = null;
        this.accessTokenSecret = null;
        this.expiresIn = null;
        this.uid = null;
        this.type = null;
        this.code = null;
        this.statLogger = new EventParams(UserInfoThread.class);
        this.resultArg = resultArg;

    }

    /**
     * Login form. The tokens, uid, type and code are appended to the SSO callback URL only when
     * non-empty. On success loginResultArg is returned in arg1 only if the server marks the
     * platform as new.
     */
    public UserInfoThread(Context context, EventParams statLogger, Handler handler, int requestCode, String platform,
                          String accessToken, String accessTokenSecret, String expiresIn, String uid, int loginResultArg, String type, int subscribeNewsletter, String code) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.requestCode = requestCode;

        this.fromLogin = true;
        this.platform = platform;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.expiresIn = expiresIn;
        this.uid = uid;
        this.resultArg = loginResultArg;
        this.type = type;
        this.subscribeNewsletter = subscribeNewsletter;
        this.code = code;
        this.statLogger = statLogger;
    }

    @Override
    public void run() {
        // Starting error code for the failure message; it stays 18 when the reply is empty or
        // fails without any of the matches below.
        int apiError = 18;
        Throwable apiException = null;
        Message msg;
        try {
            StringBuilder url = new StringBuilder();
            if (fromLogin) {
                url.append(ApiPaths.AUTH_SSO_CALLBACK);
                url.append("?platform=").append(Uri.encode(platform));
                if (!StringUtils.isEmpty(accessToken)) {
                    url.append("&access_token=").append(Uri.encode(accessToken));
                }
                if (!StringUtils.isEmpty(accessTokenSecret)) {
                    url.append("&access_token_secret=").append(Uri.encode(accessTokenSecret));
                }
                if (!StringUtils.isEmpty(expiresIn)) {
                    url.append("&expires_in=").append(Uri.encode(expiresIn));
                }
                if (!StringUtils.isEmpty(uid)) {
                    url.append("&uid=").append(Uri.encode(uid));
                }
                if (!StringUtils.isEmpty(type)) {
                    url.append("&type=").append(Uri.encode(type));
                }
                if (!TextUtils.isEmpty(code)) {
                    url.append("&code=").append(Uri.encode(code));
                }
                // subscribe_newsletter is always appended, even when 0, while every other optional
                // parameter is left out when empty.
                url.append("&subscribe_newsletter=").append(subscribeNewsletter);
            } else {
                url.append(ApiPaths.AUTH_GET_USER_INFO);
            }
            // A null or empty reply skips parsing and falls through to the failure message with
            // code 18.
            String jsonStr = RetrofitApiClient.getInstance().resolveStaticDns(url.toString());
            if (jsonStr != null && jsonStr.length() != 0) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // getString throws when message is absent, and the catch then maps that exception
                // to an error code through NetworkServiceHelper.
                String status = jsonObj.getString("message");
                // These codes are set before the success check, so they only matter when the
                // failure message is sent; a later error_message match replaces them with 114.
                if (isSessionExpired(jsonObj)) {
                    apiError = 105;
                } else if (fromLogin && "connect_switch".equals(status)) {
                    apiError = 111;
                }
                if (isApiSuccess(jsonObj)) {
                    // getJSONObject throws if data is missing, which sends control to the catch
                    // and the failure path even though the reply looked successful.
                    final AccountInfo userInfo = UserInfoThread.parseUserInfo(jsonObj.getJSONObject("data"));
                    userInfo.platformInfo = new PlatformItem(platform, 0, 0);
                    int resultArg = 0;
                    if (fromLogin) {
                        // For logins, arg1 carries loginResultArg only when new_platform is "1";
                        // otherwise it is 0.
                        if ("1".equals(jsonObj.optString("new_platform"))) {
                            resultArg = this.resultArg;
                        } else {
                            resultArg = 0;
                        }
                        LoginResultEvent loginResultEvent = new LoginResultEvent(statLogger);
                        loginResultEvent.mLoginResult = "success";
                        // The login type comes from statLogger's login_platform parameter, not
                        // from the platform field.
                        loginResultEvent.mLoginType = statLogger.getTypedParam(String.class, "login_platform", 2);
                        loginResultEvent.mErrorString = null;
                        loginResultEvent.mStep = "api";
                        loginResultEvent.combineMapV3(EventParams2.fillLoginParams(statLogger, null));
                        EventReporter.report(BaseApplication.getInstance(), loginResultEvent);
                    } else {
                        resultArg = this.resultArg;
                    }
                    msg = handler.obtainMessage(1001);
                    msg.obj = userInfo;
                    msg.arg1 = resultArg;
                    msg.arg2 = requestCode;
                    handler.sendMessage(msg);
                    // Returning here keeps the failure message and the failed-login event below
                    // from also firing.
                    return;
                } else {
                    if (jsonObj.optString("error_message").equals("has_connected_to_other_user")) {
                        apiError = 114;
                    }
                }
                Logger.d("snssdk", "user_info status: " + status);
            }
        } catch (Throwable e) {
            apiError = NetworkServiceHelper.toApiErrorCode(this.appContext, e);
            apiException = e;
        }
        // Reached after a non-success reply, an empty reply or an exception; arg1 holds whichever
        // code was set last.
        msg = handler.obtainMessage(1002);
        msg.arg1 = apiError;
        msg.arg2 = requestCode;
        handler.sendMessage(msg);
        if (fromLogin) {
            LoginResultEvent loginResultEvent = new LoginResultEvent(statLogger);
            loginResultEvent.mLoginResult = "failed";
            loginResultEvent.mLoginType = statLogger.getTypedParam(String.class, "login_platform", 2);
            loginResultEvent.mErrorString = apiException != null ? apiException.getMessage() : null;
            // Only the failed event carries an error code; the success event leaves it unset.
            loginResultEvent.mErrorCode = apiError;
            loginResultEvent.mStep = "api";
            loginResultEvent.combineMapV3(EventParams2.fillLoginParams(statLogger, null));
            EventReporter.report(BaseApplication.getInstance(), loginResultEvent);
        }
    }

    /**
     * 解析用户信息
     */
    public static AccountInfo parseUserInfo(JSONObject obj) throws Exception {
        // Reads scalar fields with opt getters, so a missing one becomes an empty string, 0 or
        // false. Only connects, and each entry's platform, are required, and a missing one throws
        // to the caller.
        AccountInfo userInfo = new AccountInfo();
        userInfo.userName = obj.optString("name");
        userInfo.email = obj.optString("email");
        userInfo.status = obj.optInt("email_verify_status");
        userInfo.phoneNumber = obj.optString("mobile");
        // Subscription counts only when the flag is 1 and an email is present; a flag of 1 with an
        // empty email gives false.
        userInfo.newsletterSubscribed = obj.optInt("newsletter_subscription") == 1
                && !TextUtils.isEmpty(userInfo.email);
        userInfo.userGender = obj.optInt("gender");
        userInfo.screenName = obj.optString("screen_name");
        userInfo.userDescription = obj.optString("description");
        userInfo.generated = obj.optBoolean("is_generated");
        userInfo.secret = obj.optString("avatar_url");
        userInfo.expireTime = obj.optLong("user_id", 0);
        userInfo.userVerified = obj.optBoolean("user_verified");
        // Any positive value turns this on: 2 gives true, while 0 or a missing field gives false.
        userInfo.showMyPosts = obj.optInt("show_my_posts") > 0;

        JSONArray connects = obj.getJSONArray("connects");
        int len = connects.length();
        long now = System.currentTimeMillis();
        for (int i = 0; i < len; i++) {
            JSONObject item = connects.getJSONObject(i);
            String platform = item.getString("platform");
            // getString already throws when platform is missing, so in practice this skips entries
            // whose platform is an empty string.
            if (platform == null || platform.length() == 0) {
                continue;
            }

            PlatformItem platformInfo = new PlatformItem(platform, 0, 0);
            platformInfo.userName = item.optString("platform_screen_name");
            platformInfo.profileImageUrl = item.optString("profile_image_url");
            platformInfo.platformUid = item.optString("platform_uid");

            // expires_in is in seconds. For example, 3600 gives expiresAt = now + 3,600,000 ms. A
            // zero or negative value leaves expiresAt as the constructor set it, but the raw
            // value still goes into expiresIn.
            long expiresIn = item.optLong("expires_in");
            if (expiresIn > 0) {
                platformInfo.expiresAt = now + 1000L * expiresIn;
            }
            platformInfo.expiresIn = expiresIn;

            // Keyed by platform name, so a platform repeated in connects keeps only its last
            // entry.
            userInfo.platformMap.put(platform, platformInfo);
        }

        return userInfo;
    }
}
