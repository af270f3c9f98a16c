/*
 * Fetches app settings from the settings endpoint and passes a parsed SettingsResult to a
 * SettingsCallback, or null when the fetch fails. run() checks connectivity, builds the query
 * string and gets the response string through RetrofitApiClient. It then parses the JSON envelope
 * and copies the fields under 'data' into a SettingsResult. Every failure path ends at a single
 * null callback after the catch.
 */
package com.ss.android.framework.setting;

import android.content.Context;

import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFetchThread extends AbsApiThread
{
    private static final String settingsUrl = SettingsApi.SETTINGS_URL;
    final Context context;
    final SettingsCallback callback;
    /**
     * When true, the request adds default=1 and the result is flagged as default settings.
     */
    final boolean isDefault;


    public SettingsFetchThread(Context context, SettingsCallback callback, boolean isDefault)
    {
        this.context = context;
        this.callback = callback;
        this.isDefault = isDefault;
    }

    @Override
    public void run()
    {
        // The whole fetch sits in one try. Any exception, including a missing 'data' object making
        // the later calls fail, is reported through toApiErrorCode and then reaches the null
        // callback below.
        try {
            // Without connectivity no request is made and the callback gets null.
            if (NetworkUtils.isNetworkAvailable(context)) {
                StringBuilder url = new StringBuilder();
                // Example: with isDefault true, the final URL is the settings URL followed by
                // ?app=1&default=1.
                url.append(settingsUrl).append("?app=1");
                if(isDefault) {
                    url.append("&default=1");
                }
                String response = RetrofitApiClient.getInstance().resolveStaticDns(url.toString());
                // An empty response, or one that fails isApiSuccess, falls through to the null
                // callback.
                if (!StringUtils.isEmpty(response)) {
                    JSONObject result = new JSONObject(response);
                    if (isApiSuccess(result)) {
                        JSONObject data = result.optJSONObject("data");

                        SettingsResult settingsResult = new SettingsResult();
                        settingsResult.isDefaultSettings = isDefault;
                        settingsResult.defaultSettings = data.optJSONObject("default");
                        settingsResult.appSettings = data.optJSONObject("app");
                        // Each of these three fields is optional: a missing or mistyped key leaves
                        // the field null instead of failing the fetch.
                        try {
                            settingsResult.serverTime = data.getLong("server_time");
                        } catch (JSONException e) {
                        }
                        try {
                            settingsResult.userId = data.getString("user_id");
                        } catch (JSONException e) {
                        }
                        try {
                            settingsResult.userIsLogin = data.getInt("user_is_login");
                        } catch (JSONException e) {
                        }

                        if (callback != null) {
                            callback.onResult(settingsResult);
                        }
                        // Returning here stops the null callback below from also running after a
                        // result was delivered.
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            NetworkServiceHelper.toApiErrorCode(context, t);
        }
        // Reached when there is no network, the response is empty, the API result is unsuccessful,
        // or an exception was caught.
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * Receives the outcome on the thread that runs run(). A null argument means no settings were
     * produced.
     */
    public interface SettingsCallback
    {
        void onResult(SettingsResult result);
    }

    /**
     * Plain holder filled in run(). The JSON objects and boxed fields may be null when the server
     * leaves them out.
     */
    public static class SettingsResult
    {
        /**
         * Copies the isDefault flag the thread was created with.
         */
        public boolean isDefaultSettings;

        /**
         * 默认配置
         */
        public JSONObject defaultSettings;

        /**
         * app级别的配置
         */
        public JSONObject appSettings;

        /**
         * 服务器时间
         */
        public Long serverTime;

        /**
         * 用户ID
         */
        public String userId;

        /**
         * 用户登录状态
         */
        public Integer userIsLogin;
    }
}
