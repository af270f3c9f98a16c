/*
 * Builds and sends each question-and-answer request. Every method fills a parameter map, picks the
 * ttCall or retrofitCall path by net SDK type, creates the service through ApiServiceFactory, and
 * hands the ApiRequest to ApiDispatcher. Answer detail is the only request that chooses a host: it
 * first tries the first configured answer host, unless the source is "new" or no host is set. On
 * failure, blocking getAnswerDetail retries once on that same host, while fetchAnswerDetailAsync
 * falls back to httpsIBase. Every other request goes straight to UrlConfig.httpsIBase.
 */
package com.ss.android.wenda.network;

import android.text.TextUtils;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.utils.callback.CallbackWrapper;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Comment;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.model.detail.AnswerInformation;
import com.ss.android.wenda.monitor.WendaMonitorHelper;
import com.ss.android.wenda.response.CommentListResponse;
import com.ss.android.wenda.response.SimpleApiResponse;
import com.ss.android.wenda.utils.DefaultApiCallback;
import com.ss.android.wenda.utils.ParamsMap;
import com.ss.android.wenda.utils.WendaSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wenda api请求类
 */

public class WendaApi {

    public static AnswerDetailData getAnswerDetail(String source, String itemId, String apiParam) {
        AnswerDetailData answerDetailResponse = null;
        // Only the first entry of this list is ever used.
        List<String> hosts = AppCore.getInstance().toHostList(WendaSettings.getInstance().getAnswerHostList());
        String baseUrl;
        // A "new" source or an empty host list selects httpsIBase. Because baseUrl then equals
        // httpsIBase, the retry branch below is skipped.
        if ("new".equals(source)
                || com.bytedance.common.utility.collection.CollectionUtils.isEmpty(hosts)) {
            // 新回答直接请求IBase
            baseUrl = UrlConfig.httpsIBase;
        } else {
            // Prepends the scheme to a bare host name, so the configured entry must not already
            // carry one.
            baseUrl = "https://" + hosts.get(0);
        }
        ApiRequest<SimpleApiResponse<AnswerDetailData>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        // type is sent only for a non-empty source, while api_param is put unconditionally.
        if (!TextUtils.isEmpty(source)) {
            params.put("type", source);
        }

        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            // replace swaps the literal answer_id segment for the id, e.g. 123 gives
            // /buzzqa/v1/answer/detail/123/. Appending "" turns a null id into the text null
            // instead of throwing.
            request.ttCall = ApiServiceFactory.createTtnetService(baseUrl, WendaRetrofitApi.class)
                    .answerDetail("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(baseUrl, IWendaApi.class)
                    .answerDetailContent("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
        }
        // executeSync does not check isSuccess(), so the condition below tests it along with data.
        SimpleApiResponse<AnswerDetailData> detailResponse = ApiDispatcher.getInstance().executeSync(request);
        if (detailResponse != null && detailResponse.isSuccess() && detailResponse.data != null) {
            answerDetailResponse = detailResponse.data;
        } else if (!TextUtils.equals(baseUrl, UrlConfig.httpsIBase)) {
            // 非IBase域名时重试一次
            if (NetModelPrefs.getNetSdkType() == 1) {
                // Builds a fresh call because a retrofit2 Call can be executed only once. It
                // reuses the same params and the same non-IBase host.
                request.ttCall = ApiServiceFactory.createTtnetService(baseUrl, WendaRetrofitApi.class)
                        .answerDetail("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
            } else {
                request.retrofitCall = ApiServiceFactory.createService(baseUrl, IWendaApi.class)
                        .answerDetailContent("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
            }
            // The second result replaces the first. A second failure leaves the return value null.
            detailResponse = ApiDispatcher.getInstance().executeSync(request);
            if (detailResponse != null && detailResponse.isSuccess() && detailResponse.data != null) {
                answerDetailResponse = detailResponse.data;
            }
        }

        return answerDetailResponse;
    }

    /**
     * Asynchronous counterpart with the same host choice. If a non-IBase host fails, it reports
     * the error and re-requests from httpsIBase through requestAnswerDetail, so the caller's
     * callback sees only the outcome of the last attempt.
     */
    public static void fetchAnswerDetailAsync(
            String source,
            String itemId,
            String apiParam,
            final
            ApiCallback<SimpleApiResponse<AnswerDetailData>> callback) {
        List<String> hosts = AppCore.getInstance().toHostList(WendaSettings.getInstance().getAnswerHostList());
        String baseUrl;
        if ("new".equals(source)
                || com.bytedance.common.utility.collection.CollectionUtils.isEmpty(hosts)) {
            // 新回答直接请求IBase
            baseUrl = UrlConfig.httpsIBase;
        } else {
            baseUrl = "https://" + hosts.get(0);
        }
        ApiRequest<SimpleApiResponse<AnswerDetailData>> request = new ApiRequest<>();

        // Wraps the caller's callback to feed CDN monitoring first. It captures baseUrl, which
        // therefore has to stay effectively final.
        ApiCallback<SimpleApiResponse<AnswerDetailData>> cb = new ApiCallback<SimpleApiResponse<AnswerDetailData>>() {
            @Override
            public void onSuccess(SimpleApiResponse<AnswerDetailData> data) {
                // Reports the result codes before the elapsed time, then forwards the response
                // unchanged.
                if (data != null) {
                    WendaMonitorHelper.reportCdnNetwork(data.err_no, data.err_tips);
                }
                WendaMonitorHelper.reportCdnTime();
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable error) {
                // Reports the failure before branching, so a CDN failure is recorded even when the
                // IBase fallback later succeeds.
                WendaMonitorHelper.reportCdnNetwork(
                        WendaMonitorHelper.errorCodeOf(error), WendaMonitorHelper.errorTipsOf(error));
                if (!TextUtils.equals(baseUrl, UrlConfig.httpsIBase)) {
                    // 如果source = new, 则baseUrl已经是IBase, 不会走到这里;
                    // 如果存在 CDN, 则CDN失败后降级到 IBase
                    requestAnswerDetail(source, itemId, apiParam, callback);
                } else {
                    // baseUrl is already httpsIBase, so no other host is left to try.
                    callback.onError(error);
                }
            }
        };

        ParamsMap params = new ParamsMap();
        if (!TextUtils.isEmpty(source)) {
            params.put("type", source);
        }

        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(baseUrl, WendaRetrofitApi.class)
                    .answerDetail("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(baseUrl, IWendaApi.class)
                    .answerDetailContent("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
        }
        // The timer starts right before dispatch. reportCdnTime in cb.onSuccess pairs with it,
        // and the error path never calls it.
        WendaMonitorHelper.startCdnTimer();
        ApiDispatcher.getInstance().executeAsync(request, cb);
    }

    /**
     * Fallback fetch of answer detail from httpsIBase alone, with the same type and api_param as
     * the first try. It starts the origin timer and passes the caller's callback without
     * CallbackWrapper.
     */
    private static void requestAnswerDetail(
            String source,
            String itemId,
            String apiParam,
            final
            ApiCallback<SimpleApiResponse<AnswerDetailData>> callback) {
        String baseUrl = UrlConfig.httpsIBase;
        ApiRequest<SimpleApiResponse<AnswerDetailData>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        if (!TextUtils.isEmpty(source)) {
            params.put("type", source);
        }

        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(baseUrl, WendaRetrofitApi.class)
                    .answerDetail("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(baseUrl, IWendaApi.class)
                    .answerDetailContent("/buzzqa/v1/answer/detail/answer_id/".replace("answer_id", itemId + ""), params);
        }
        WendaMonitorHelper.startOriginTimer();
        ApiDispatcher.getInstance().executeAsync(request, callback);
    }

    /**
     * Fetches answer information from httpsIBase. source goes out as enter_from and gdLabel as
     * gd_ext_json, and the detail-info timer starts right before dispatch.
     */
    public static void fetchAnswerInformation(String itemId, String source, String apiParam, String gdLabel,
                                              ApiCallback<SimpleApiResponse<AnswerInformation>> callback) {
        ApiRequest<SimpleApiResponse<AnswerInformation>> request = new ApiRequest<>();
        ParamsMap params = new ParamsMap();
        params.put("ansid", itemId);
        params.put("api_param", apiParam);
        params.put("enter_from", source);
        params.put("gd_ext_json", gdLabel);

        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .answerInformation("/buzzqa/v1/answer/information/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .answerDetailInfo("/buzzqa/v1/answer/information/", params);
        }

        WendaMonitorHelper.startDetailInfoTimer();
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * Fetches one page of comments. The count param fixes the page size at 12, so the caller
     * supplies each page's offset.
     */
    public static void fetchCommentList(String itemId, String offset, String apiParam,
                                        ApiCallback<SimpleApiResponse<CommentListResponse>> callback) {
        ApiRequest<SimpleApiResponse<CommentListResponse>> request = new ApiRequest<>();
        ParamsMap params = new ParamsMap();
        params.put("ansid", itemId);
        params.put("offset", offset);
        params.put("count", String.valueOf(12));
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .commentList("/buzzqa/v1/comment/list/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .commentList("/buzzqa/v1/comment/list/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * Posts a comment on an answer. repCommentId is sent as comment_id and toUserId as to_user_id,
     * both put even when empty.
     */
    public static void postComment(String itemId, String repCommentId, String text, String apiParam,
                                    String toUserId, ApiCallback<SimpleApiResponse<Comment>> callback) {
        ApiRequest<SimpleApiResponse<Comment>> request = new ApiRequest<>();
        ParamsMap params = new ParamsMap();
        params.put("ansid", itemId);
        params.put("comment_id", repCommentId);
        params.put("text", text);
        params.put("api_param", apiParam);
        params.put("to_user_id", toUserId);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postComment("/buzzqa/v1/commit/postcomment/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postComment("/buzzqa/v1/commit/postcomment/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * Fire-and-forget: the result goes to a new DefaultApiCallback, so the caller learns no
     * outcome. The ttCall path posts through postFormWithFlag with the flag value 4096 | 16384,
     * the same value every form post here uses. The retrofit path takes no flag.
     */
    public static void diggComment(String commentId, String apiParam, int diggTyp) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("comment_id", commentId);
        params.put("digg_type", String.valueOf(diggTyp));
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/diggcomment/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/diggcomment/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(new DefaultApiCallback()));
    }

    /**
     * Fire-and-forget like diggComment, sending only comment_id and api_param.
     */
    public static void deleteComment(String commentId, String apiParam) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("comment_id", commentId);
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/deletecomment/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/deletecomment/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(new DefaultApiCallback()));
    }

    /**
     * Deletes a question. The callback is passed to ApiDispatcher as is, without CallbackWrapper.
     */
    public static void deleteQuestion(String qid, String apiParam, final ApiCallback<SimpleApiResponse<Void>> callback) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("qid", qid);
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/deletequestion/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/deletequestion/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, callback);
    }

    /**
     * Reports content: source becomes type, itemId becomes gid, and reportContent becomes
     * report_message. The callback is also passed without CallbackWrapper.
     */
    public static void reportContent(String source, String itemId, String reportType, String reportContent,
                                     String apiParam,
                                     ApiCallback<SimpleApiResponse<Void>> callback) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("type", source);
        params.put("gid", itemId);
        params.put("report_type", reportType);
        params.put("report_message", reportContent);
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/report/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/report/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, callback);
    }

    /**
     * digType is sent as its decimal string, e.g. 1 becomes "1", keyed to the answer by ansid.
     */
    public static void diggAnswer(String itemId, int digType, String source, String apiParam,
                                  ApiCallback<SimpleApiResponse<Void>> callback) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("ansid", itemId);
        params.put("enter_from", source);
        params.put("digg_type", String.valueOf(digType));
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/digganswer/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/digganswer/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * The same shape as diggAnswer, with buryType sent as bury_type.
     */
    public static void buryAnswer(String itemId, int buryType, String source, String apiParam,
                                  ApiCallback<SimpleApiResponse<Void>> callback) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("ansid", itemId);
        params.put("enter_from", source);
        params.put("bury_type", String.valueOf(buryType));
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/buryanswer/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/buryanswer/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * followType is sent as its decimal string, keyed to the question by qid.
     */
    public static void followQuestion(String qid, int followType, String apiParam,
                                      ApiCallback<SimpleApiResponse<Void>> callback) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("qid", qid);
        params.put("follow_type", String.valueOf(followType));
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/followquestion/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/followquestion/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * The same as followQuestion, keyed to an answer by ansid instead.
     */
    public static void followAnswer(String itemId, int followType, String apiParam,
                                    ApiCallback<SimpleApiResponse<Void>> callback) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();

        ParamsMap params = new ParamsMap();
        params.put("ansid", itemId);
        params.put("follow_type", String.valueOf(followType));
        params.put("api_param", apiParam);
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/commit/followanswer/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/commit/followanswer/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * Uses a plain HashMap and omits api_param when it is empty. unfoldComment true sends
     * ban_comment=1 and false sends 0.
     */
    public static void postAnswer(String questionId, String tempContent, String apiParam,
                                   ApiCallback<SimpleApiResponse<Answer>> callback, boolean unfoldComment) {
        ApiRequest<SimpleApiResponse<Answer>> request = new ApiRequest<>();
        Map<String, String> params = new HashMap<>();
        params.put("qid", questionId);
        params.put("content", tempContent);
        params.put("ban_comment", String.valueOf(unfoldComment ? 1 : 0));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }

        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postAnswer("/buzzqa/v1/commit/postanswer/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postAnswer("/buzzqa/v1/commit/postanswer/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

    /**
     * Sends only source and view_type. It is the only form post in this class with no api_param.
     */
    public static void postAnswerDetailAction(String source, int viewType, ApiCallback<SimpleApiResponse<Void>> callback) {
        ApiRequest<SimpleApiResponse<Void>> request = new ApiRequest<>();
        ParamsMap params = new ParamsMap();
        params.put("source", source);
        params.put("view_type", String.valueOf(viewType));
        if (NetModelPrefs.getNetSdkType() == 1) {
            request.ttCall = ApiServiceFactory.createTtnetService(UrlConfig.httpsIBase, WendaRetrofitApi.class)
                    .postFormWithFlag(4096 | 16384, "/buzzqa/v1/answerdetail/action/", params);
        } else {
            request.retrofitCall = ApiServiceFactory.createService(UrlConfig.httpsIBase, IWendaApi.class)
                    .postFormUrl("/buzzqa/v1/answerdetail/action/", params);
        }
        ApiDispatcher.getInstance().executeAsync(request, CallbackWrapper.wrap(callback));
    }

}
