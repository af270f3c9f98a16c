/*
 * Every method takes its path or full URL through @Url, so one Retrofit service serves all Q&A
 * calls. Reads send their parameters as a query map and writes send them as a form-encoded field
 * map. Each method returns a Call that the caller must execute or enqueue. All replies except
 * imageUpload's come in the SimpleApiResponse envelope.
 */
package com.ss.android.wenda.network;

import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Comment;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.model.detail.AnswerInformation;
import com.ss.android.wenda.response.AnswerListResponse;
import com.ss.android.wenda.response.CommentListResponse;
import com.ss.android.wenda.response.FoldAnswerListResponse;
import com.ss.android.wenda.response.ImageUploadResponse;
import com.ss.android.wenda.response.PostQuestionResponse;
import com.ss.android.wenda.response.SimpleApiResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Q&A API for the plain Retrofit client; paths are given per call, relative to the base URL
 * that the service was created with.
 */
public interface IWendaApi {
    @GET
    Call<SimpleApiResponse<AnswerDetailData>> answerDetailContent(@Url String url,
            @QueryMap Map<String, String> params);

    @GET
    Call<SimpleApiResponse<AnswerInformation>> answerDetailInfo(@Url String url,
            @QueryMap Map<String, String> params);

    @GET
    Call<SimpleApiResponse<CommentListResponse>> commentList(@Url String url,
            @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleApiResponse<Comment>> postComment(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The data type is Void, so only err_no and err_tips in the envelope matter for this post.
     */
    @FormUrlEncoded
    @POST
    Call<SimpleApiResponse<Void>> postFormUrl(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleApiResponse<Answer>> postAnswer(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleApiResponse<PostQuestionResponse>> postQuestion(@Url String url,
            @FieldMap Map<String, String> params);

    @GET
    Call<SimpleApiResponse<AnswerListResponse>> answerList(@Url String url,
            @QueryMap Map<String, String> params);

    @GET
    Call<SimpleApiResponse<FoldAnswerListResponse>> foldAnswerList(@Url String url,
            @QueryMap Map<String, String> params);

    /**
     * The body is sent as the multipart request the caller built, with no form encoding.
     */
    @POST
    Call<ImageUploadResponse> imageUpload(@Url String url, @Body MultipartBody body);
}
