package com.ss.android.framework.retrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Calls to other sites by full url, answered as text (through the client that sends the WebView's
 * user agent).
 */
public interface IHttpThirdPartInterface {

    @POST
    Call<String> normalPost(@Url String url, @Body String body, @HeaderMap Map<String, String> headers);

    @GET
    Call<String> normalGet(@Url String url, @QueryMap Map<String, String> params);

    @HEAD
    Call<Void> normalHead(@Url String url);
}
