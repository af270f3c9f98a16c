/*
 * Retrofit service declaring the app's requests; each one is addressed by a full url given at call
 * time and answers with a String body.
 */
package com.ss.android.framework.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app's own API calls by full url, answered as text (through the client that adds the common
 * parameters and cookies).
 */
public interface IHttpInterface {

    @POST
    Call<String> postAppLog(@Url String url, @Body String body, @HeaderMap Map<String, String> headers);

    @POST
    Call<String> normalPost(@Url String url, @Body String body, @HeaderMap Map<String, String> headers);

    /**
     * Overload for a prepared RequestBody, which carries its own content type.
     */
    @POST
    Call<String> normalPost(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * Each map entry becomes a query parameter of the url.
     */
    @GET
    Call<String> normalGet(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Retrofit requires the FieldMap on a FormUrlEncoded method; the entries are sent as a form
     * body.
     */
    @FormUrlEncoded
    @POST
    Call<String> normalPostForm(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Call<String> normalPostFile(@Url String url, @Body MultipartBody body);
}
