// Stand-in for the Twitter Kit, which no registry serves: nobody is ever signed in and nothing reaches Twitter.
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class TwitterApiException extends TwitterException {
    private final int mStatusCode;
    private final String mErrorMessage;

    public TwitterApiException(Response response) {
        super("HTTP request failed, Status: " + (response == null ? 0 : response.code()));
        mStatusCode = response == null ? 0 : response.code();
        mErrorMessage = response == null ? null : response.message();
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
