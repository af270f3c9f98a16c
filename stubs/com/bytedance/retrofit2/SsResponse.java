// Stand-in for the maker's retrofit-like network library, which no registry serves: an HTTP response with its converted body.
package com.bytedance.retrofit2;

public final class SsResponse<T> {
    private final int mCode;
    private final String mMessage;
    private final T mBody;

    public SsResponse(int code, String message, T body) {
        mCode = code;
        mMessage = message;
        mBody = body;
    }

    public int code() {
        return mCode;
    }

    public String message() {
        return mMessage;
    }

    public T body() {
        return mBody;
    }

    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }
}
