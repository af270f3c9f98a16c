/*
 * ClientOptions used as the fallback client. It carries a RetrofitConfig created with enabled set
 * to true.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.ClientOptions;
import com.ss.android.utils.app.UserAgentUtils;

public class DefaultUserAgentConfig extends ClientOptions {
    private static String userAgent = null;

    protected RetrofitConfig config = new RetrofitConfig(true);

    public static final String TAG = DefaultUserAgentConfig.class.getSimpleName();

    public DefaultUserAgentConfig() {
    }

    /**
     * Stores the normalized value in a private static field, so every instance shares the last
     * value set.
     */
    public static void setUserAgent(final String value) {
        userAgent = UserAgentUtils.normalize(value);
    }
}
