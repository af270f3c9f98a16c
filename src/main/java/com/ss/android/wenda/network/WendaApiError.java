package com.ss.android.wenda.network;

/**
 * A Q&A API answer whose err_no is not 0.
 */
public class WendaApiError extends Exception {
    public final int mErrorCode;
    public final String mErrorTips;

    public WendaApiError(int errorCode, String errorTips) {
        super(errorTips);
        mErrorCode = errorCode;
        mErrorTips = errorTips;
    }
}
