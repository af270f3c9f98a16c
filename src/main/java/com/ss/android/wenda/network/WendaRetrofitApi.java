package com.ss.android.wenda.network;

import com.bytedance.retrofit2.a_2;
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
    /**
     * flag is passed through as given; every caller in WendaApi sends 4096 | 16384, which is
     * 20480.
     */
    a_2<SimpleApiResponse<Void>> postFormWithFlag(int flag, String url,
            Map<String, String> formEntityList);

    /**
     * url takes a path such as /buzzqa/v1/answer/detail/123/; the host is the base URL the service
     * was created with.
     */
    a_2<SimpleApiResponse<AnswerDetailData>> answerDetail(String url, Map<String, String> params);

    a_2<ImageUploadResponse> uploadImage(String url, Map<String, String> params,
            Map<String, com.bytedance.retrofit2.b.c> parts,
            Object formEntityList);

    a_2<SimpleApiResponse<AnswerInformation>> answerInformation(String url,
            Map<String, String> params);

    a_2<SimpleApiResponse<CommentListResponse>> commentList(String url,
            Map<String, String> params);

    a_2<SimpleApiResponse<Comment>> postComment(String url,
            Map<String, String> params);

    a_2<SimpleApiResponse<AnswerListResponse>> answerList(String url, Map<String, String> queryMap);

    a_2<SimpleApiResponse<FoldAnswerListResponse>> foldAnswerList(String url, Map<String, String> queryMap);

    /**
     * params is a plain Map here; WendaApi fills it itself and leaves out api_param when that is
     * empty.
     */
    a_2<SimpleApiResponse<Answer>> postAnswer(String url, Map<String, String> params);

    a_2<SimpleApiResponse<PostQuestionResponse>> postQuestion(String url, Map<String, String> params);
}
