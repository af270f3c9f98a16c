package com.ss.android.framework.retrofit;

import java.io.IOException;

/**
 * Thrown before a request when the device has no network.
 */
public class CustomNetworkUnavailableException extends IOException {

    public CustomNetworkUnavailableException(String message) {
        super(message);
    }
}
