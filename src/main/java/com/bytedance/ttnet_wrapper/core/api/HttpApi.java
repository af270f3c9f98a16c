/*
 * Request contract in which every method returns a retrofit2 Call, with the Call's type argument
 * giving the response type: String for text, byte[] for raw data, Object, or Void when no body is
 * read.
 */
package com.bytedance.ttnet_wrapper.core.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.body.TypedOutput;
import com.bytedance.retrofit2.header.Header2;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpApi {
    Call<String> requestRaw(boolean postOrGet, int intercept, String url, Map<String, String> params, List<Header2> headers, Object obj);

    /**
     * Unlike the String-body methods, the body here is a TypedOutput, such as a TypedByteArray or
     * TypedFile, with a stream flag passed alongside it.
     */
    Call<Object> requestObject(int intercept, String url, TypedOutput obj, Map<String, String> params, List<Header2> headers, boolean stream);

    Call<String> getString(String url, Map<String, String> params, List<Header2> headers, boolean skipIntercept);

    Call<String> postForm(String url, Map<String, String> params, Map<String, String> form);

    /**
     * Each map value is a TypedOutput, so one request can mix TypedByteArray and TypedFile entries
     * under the map's String keys.
     */
    Call<String> postMultipart(String url, Map<String, TypedOutput> map);

    Call<String> postBody(String url, Map<String, String> params, TypedOutput body, List<Header2> headers, boolean skipIntercept);

    Call<String> postJson(String url, Map<String, String> params, JsonObject jsonObject, List<Header2> headers, boolean skipIntercept);

    /**
     * Only method in this interface that declares IOException, so callers must handle it when
     * obtaining the Call.
     */
    Call<byte[]> downloadBytes(String url, Map<String, String> params, List<Header2> headers, boolean skipIntercept) throws IOException;

    Call<Void> requestVoid(String url);

    /**
     * Same parameter list as requestRaw, but the Call is typed Object instead of String.
     */
    Call<Object> requestAsync(boolean postOrGet, int intercept, String url, Map<String, String> params, List<Header2> headers, Object obj);
}
