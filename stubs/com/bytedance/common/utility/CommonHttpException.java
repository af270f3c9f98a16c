// Stand-in for the maker's common utility library, which no registry serves: an HTTP failure with its status code (0 when there was none).
package com.bytedance.common.utility;

public class CommonHttpException extends Exception {
    private final int mResponseCode;

    public CommonHttpException(int responseCode, String message) {
        super(message);
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
