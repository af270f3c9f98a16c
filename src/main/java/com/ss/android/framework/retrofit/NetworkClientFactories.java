/*
 * Constructs the concrete network objects for the providers. SettingsUserAgentConfig is the
 * default options, DefaultUserAgentConfig is the fallback, and the ServiceFactory takes them in
 * that argument order.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.ClientOptions;
import com.bytedance.ttnet_wrapper.core.ServiceFactory;

public class NetworkClientFactories {
    static ClientOptions createDefaultClient() {
        return new SettingsUserAgentConfig();
    }

    static ClientOptions createFallbackClient() {
        return new DefaultUserAgentConfig();
    }

    static ServiceFactory createHttpWrapper(ClientOptions options, ClientOptions fallback) {
        return new ServiceFactory(options, fallback);
    }
}
