package com.bytedance.ttnet_wrapper.core.api;

import com.bytedance.ttnet_wrapper.core.Availability;
import com.bytedance.retrofit2.header.Header2;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * Every method declares Exception, so callers must catch or rethrow it. Headers come as a list,
 * allowing a repeated name. Check isAvailable before use.
 */
public interface HttpSender extends Availability {

    /**
     * simply a http get without any query
     */
    String get(String url, List<Header2> headers) throws Exception;

    /**
     * simple post raw body
     */
    String postBody(String url, String body, List<Header2> headers) throws Exception;

    /**
     * simple post with bytes
     */
    String postBytes(String url, byte[] bytes, Map<String, String> query, List<Header2> headers) throws Exception;

    /**
     * post raw body with headers
     */
    String postBodyWithHeaders(String url, String body, Map<String, String> query, List<Header2> headers) throws Exception;

    /**
     * post multipart from {@code parts}
     */
    String postMultipart(String url, Map<String, String> query, List<Header2> commonHeaders, List<MultipartBody.Part> parts) throws Exception;

    /**
     * upload a file
     */
    String upload(String url, Map<String, String> query, File file, byte[] extras) throws Exception;

    /**
     * simply a http get via url query params
     */
    String getWithQuery(String url, Map<String, String> query) throws Exception;

    /**
     * simple http delete
     */
    void delete(String url) throws Exception;
}
