/*
 * Component contract exposing the TTNetCallback that DaggerHttpComponent supplies.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.TTNetCallback;

public interface HttpComponent {
    TTNetCallback getApiClient();
}
