// Stand-in for the maker's anti-fraud SDK, which no registry serves: what the host tells the SDK and hears from it.
package com.bytedance.common.antifraud;

import org.json.JSONObject;

public interface AntiFraudCallback {
    void onEvent(String service, JSONObject object);

    String getChannel();

    int getAppId();

    String getVersionName();
}
