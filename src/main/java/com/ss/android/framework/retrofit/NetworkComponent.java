/*
 * Component contract exposing the HttpSender and the ApiCreator, which DaggerNetworkComponent
 * builds over one shared ServiceFactory.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.api.HttpSender;
import com.bytedance.ttnet_wrapper.core.service.ApiCreator;

public interface NetworkComponent {
    HttpSender getSdkClient();

    ApiCreator getLegacySdkClient();
}
