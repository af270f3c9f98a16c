package com.ss.android.wenda.response;

/**
 * Envelope of every Q&A API answer: an error number (0 for success), its tips, and the data.
 */
public class SimpleApiResponse<T> {
    public int err_no;
    public String err_tips;
    public T data;

    public boolean isSuccess() {
        return err_no == 0;
    }
}
