/*
 * Plain mutable holder for one request's outcome, with all fields public and unset by default.
 */
package com.ss.android.framework.retrofit;

public class RequestResult {


    /**
     * 请求是否成功
     */
    public boolean success;

    /**
     * 请求结果
     */
    public String body;

    /**
     * 请求是否需要重试
     */
    public boolean shouldRetry;

    public Exception exception;
}
