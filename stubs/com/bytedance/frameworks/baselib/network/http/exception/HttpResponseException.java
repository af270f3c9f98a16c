// Stand-in for the maker's retrofit-like network library, which no registry serves: an HTTP response whose status is not a success.
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class HttpResponseException extends IOException {
    private final int mStatusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
