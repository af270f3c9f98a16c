/*
 * Declares the service methods used on the ttCall path, each returning a Call that ApiDispatcher
 * executes later. Every method takes the request path as its url argument, so WendaApi builds
 * paths such as /buzzqa/v1/comment/list/ itself. Parameters travel in a string map.
 * postFormWithFlag is shared by all form posts and yields SimpleApiResponse<Void>, so those
 * callers get back only the error codes and success state.
 */
package com.ss.android.wenda.network;

import com.bytedance.retrofit2.Call;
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

/**
 * retrofit api接口
 */

public interface WendaRetrofitApi {
    Call<SimpleApiResponse<Void>> postFormWithFlag(int flag, String url,
            Map<String, String> formEntityList);

    Call<SimpleApiResponse<AnswerDetailData>> answerDetail(String url, Map<String, String> params);

    /**
     * Takes multipart parts as TypedOutput values. It returns ImageUploadResponse without the
     * SimpleApiResponse wrapper, so ApiDispatcher's methods, which require that wrapper, cannot
     * run it.
     */
    Call<ImageUploadResponse> uploadImage(String url, Map<String, String> params,
            Map<String, com.bytedance.retrofit2.body.TypedOutput> parts,
            Object formEntityList);

    Call<SimpleApiResponse<AnswerInformation>> answerInformation(String url,
            Map<String, String> params);

    Call<SimpleApiResponse<CommentListResponse>> commentList(String url,
            Map<String, String> params);

    Call<SimpleApiResponse<Comment>> postComment(String url,
            Map<String, String> params);

    Call<SimpleApiResponse<AnswerListResponse>> answerList(String url, Map<String, String> queryMap);

    Call<SimpleApiResponse<FoldAnswerListResponse>> foldAnswerList(String url, Map<String, String> queryMap);

    Call<SimpleApiResponse<Answer>> postAnswer(String url, Map<String, String> params);

    Call<SimpleApiResponse<PostQuestionResponse>> postQuestion(String url, Map<String, String> params);
}
