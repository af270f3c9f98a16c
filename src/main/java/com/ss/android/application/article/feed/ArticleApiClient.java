/*
 * Sends the feed, notification, subscription, video-link, city, article-publishing and JS-bridge
 * HTTP requests, and returns each response body as a raw string. One lazily created shared
 * instance holds two transports: a Retrofit service built from the inherited retrofitBuilder, and
 * SDK clients taken from BaseApplication.retrofitConfigO. Every method checks
 * NetModelPrefs.getNetSdkType() on each call. When it is 1 and the needed SDK client exists, the
 * request goes through that client; otherwise the Retrofit call is run by the inherited execute.
 * Only the two video-link methods parse the body, decoding it with Gson into ApiResponse and
 * pulling the URL data out.
 */
package com.ss.android.application.article.feed;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.article.local.CitySearchResult;
import com.ss.android.application.article.notification.NotificationReadRequest;
import com.ss.android.application.article.video.VideoModel;
import com.ss.android.application.article.video.VideoUrlParser;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.utils.app.AppUtils;
import com.bytedance.retrofit2.header.Header2;
import com.bytedance.ttnet_wrapper.core.api.HttpSender;
import com.bytedance.ttnet_wrapper.core.service.ApiCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class ArticleApiClient extends BaseApiClient {
    /**
     * Typed API created from the legacy SDK client. It stays null when that client was unavailable
     * at construction, and then every method that uses it falls back to the Retrofit path for the
     * life of the singleton.
     */
    FeedApi remoteApi;
    /**
     * volatile, so the double-checked lock in getInstance never hands another thread a reference
     * to a partly built client.
     */
    private static volatile ArticleApiClient instance;
    /**
     * SDK client for calls that take a full URL; unlike remoteApi, its isAvailable() is checked
     * again on every call.
     */
    private final HttpSender networkClient;
    private final ApiCreator networkConfig;
    public static String minCursorKey = "min_cursor";
    public static String maxCursorKey = "max_cursor";

    /**
     * Built by a field initializer, so it exists before the constructor body runs; every fallback
     * branch goes through it, with 584 filling the {api_version} path segment.
     */
    IArticleApiService api = retrofitBuilder.build().create(IArticleApiService.class);

    /**
     * Double-checked locking: the unsynchronized read keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from building two clients.
     */
    public static ArticleApiClient getInstance() {
        if (instance == null) {
            synchronized (ArticleApiClient.class) {
                if (instance == null) {
                    instance = new ArticleApiClient();
                }
            }
        }
        return instance;
    }

    private ArticleApiClient() {
        networkClient = BaseApplication.retrofitConfigO.getSdkClient();
        networkConfig = BaseApplication.retrofitConfigO.getLegacySdkClient();
        if (networkConfig.isAvailable()) {
            remoteApi = networkConfig.createApi(UrlConfig.httpsIBase, FeedApi.class);
        }
    }

    public String getArticleInfo(Map<String, Object> queryParams) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryFeed(584, queryParams).execute().body();
        } else {
            ret = execute(api.getArticleInfo(584, queryParams), null);
        }
        return ret;
    }

    public String getCommentReplies(Map<String, Object> queryParams) throws Exception {
        return execute(api.getCommentReplies(584, queryParams), null);
    }

    public String getCardItem(long cardId,
                              String category, String categoryParameter) throws Exception {
        Map<String, String> queryParams = new HashMap<>();
        // cardId is turned into its decimal string because this map holds only strings.
        queryParams.put("card_id", String.valueOf(cardId));
        queryParams.put("category", category);
        queryParams.put("category_parameter", categoryParameter);
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryTopics(584, queryParams).execute().body();
        } else {
            ret = execute(api.getCardItem(584, queryParams), null);
        }
        return ret;
    }

    /**
     * Both paths send the same params. The SDK path first parses the string into a JsonObject and
     * posts that, while the fallback posts the raw string to service/update_device_token.
     */
    public String resolveStaticDns(String params) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            JsonObject input = parseJsonObject(params);
            ret = remoteApi.postFeed(584, input).execute().body();
        } else {
            ret = execute(api.postDeviceToken(584, params), null);
        }
        return ret;
    }

    public String postJsBridgeRequest(String url, String params)
            throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && networkClient.isAvailable()) {
            ret = networkClient.postBodyWithHeaders(url, params, null, null);
        } else {
            ret = execute(api.postJsBridgeRequest(url, params), null);
        }
        return ret;
    }

    /**
     * On the SDK path the query map is flattened to strings with AppUtils.toStringMap and sent
     * through postMultipart; on the fallback it becomes the query string of a GET to the given
     * URL.
     */
    public String getJsBridgeRequest(String url, Map<String, Object> queryMap) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && networkClient.isAvailable()) {
            ret = networkClient.postMultipart(url, AppUtils.toStringMap(queryMap),
                    (List) null, (List) null);
        } else {
            ret = execute(api.getJsBridgeRequest(url, queryMap), null);
        }
        return ret;
    }

    /**
     * getSubscribeList, getSubscribeCategories and getCityList take no input, so each sends a
     * request whose only variable part is the version value.
     */
    public String getSubscribeList() throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.fetchFeed(584).execute().body();
        } else {
            ret = execute(api.getSubscribeList(584), null);
        }
        return ret;
    }

    public String getSubscribeCategories() throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.fetchTopics(584).execute().body();
        } else {
            ret = execute(api.getSubscribeCategories(584), null);
        }
        return ret;
    }

    public String getSubscribeMediasByCategory(Map<String, Object> params) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryAction(584, params).execute().body();
        } else {
            ret = execute(api.getSubscribeMediasByCategory(584, params), null);
        }
        return ret;
    }

    /**
     * The SDK path posts the JsonObject itself, while the fallback posts its toString() text as
     * the body of notification/count.
     */
    public String getNotificationCount(JsonObject json) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.postComments(584, json).execute().body();
        } else {
            ret = execute(api.getNotificationCount(584, json.toString()), null);
        }
        return ret;
    }

    /**
     * urlParams become query parameters and requestBody the body on both paths; the fallback
     * serialises the body with toString().
     */
    public String getNotificationList(Map<String, Object> urlParams,
                                      JsonObject requestBody) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryFeedWithBody(584, urlParams,
                    requestBody).execute().body();
        } else {
            ret = execute(api.getNotificationList(584, urlParams,
                    requestBody.toString()), null);
        }
        return ret;
    }

    /**
     * The request object is turned into JSON differently per path: toJsonObject for the SDK call,
     * and Gson text from GsonProvider for the Retrofit body.
     */
    public String markNotificationRead(NotificationReadRequest request) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            JsonObject json = toJsonObject(request);
            ret = remoteApi.postDetail(584, json).execute().body();
        } else {
            ret = execute(api.postNotificationRead(584, GsonProvider.getGson().toJson(request)),
                    null);
        }
        return ret;
    }

    public String getNotificationInfo(Map<String, Object> queryParams) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryVote(584, queryParams).execute().body();
        } else {
            ret = execute(api.getNotificationInfo(584, queryParams), null);
        }
        return ret;
    }

    /**
     * Returns one playback URL for the video, or null when the response is empty, reports failure
     * or carries no data.
     */
    public String getPgcVideoLink(String videoId) throws Exception {
        // Query parameters come from VideoUrlParser.buildCommonParams with its flag set to true;
        // the bitrate variant builds them the same way.
        Map<String, Object> queryParams = VideoUrlParser.buildCommonParams(videoId, true);
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryFavorite(584, queryParams).execute().body();
        } else {
            ret = execute(api.getPGCVideoLink(584, queryParams), null);
        }

        // The anonymous TypeToken subclass keeps the generic type ApiResponse<SingleUrlResponse>
        // available to Gson at run time. Gson returns null for a null body, and the check below
        // turns that into a null result.
        ApiResponse<VideoUrlParser.SingleUrlResponse> response = GsonProvider.getGson().fromJson(ret,
                new TypeToken<ApiResponse<VideoUrlParser.SingleUrlResponse>>() {
                }.getType());
        if (response != null && response.isSuccess() && response.getData() != null) {
            return response.getData().mVideoUrl;
        }
        return null;
    }

    /**
     * Same flow as getPgcVideoLink, but decodes a UrlListResponse and returns its list of bitrate
     * URLs, or null on an empty, failed or data-less response.
     */
    public List<VideoModel.BitrateUrl> getPgcVideoBitrateLink(String videoId) throws Exception {
        Map<String, Object> queryParams = VideoUrlParser.buildCommonParams(videoId, true);
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryShare(584, queryParams).execute().body();
        } else {
            ret = execute(api.getPGCVideoBitrateLink(584, queryParams), null);
        }

        ApiResponse<VideoUrlParser.UrlListResponse> response = GsonProvider.getGson().fromJson(ret,
                new TypeToken<ApiResponse<VideoUrlParser.UrlListResponse>>() {
                }.getType());
        if (response != null && response.isSuccess() && response.getData() != null) {
            return response.getData().mVideoUrls;
        }
        return null;
    }

    public String getLocalPullMessage(Map<String, Object> params) throws Exception {
        // A null params map returns null without sending any request.
        if (params != null) {
            String ret;
            if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
                ret = remoteApi.queryRecommend(584, params).execute().body();
            } else {
                ret = execute(api.getLocalPullMessage(584, params), null);
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * etag, when not null, is sent as an If-None-Match header on both paths; Retrofit omits the
     * header when it is null. The interceptors list is passed only to the fallback's execute.
     */
    public String getArticleDetail(String url, String etag, List<Headers> interceptors,
                                   boolean fromPush) throws Exception {
        String ret = null;
        Map<String, Object> params = new HashMap<>();
        // Push-opened articles add come_from=push; otherwise the map stays empty and no query
        // parameter is sent.
        if (fromPush) {
            params.put("come_from", "push");
        }
        if (NetModelPrefs.getNetSdkType() == 1 && networkClient.isAvailable()) {
            List<Header2> header2s = new ArrayList<>();
            if (etag != null) {
                header2s.add(new Header2("If-None-Match", etag));
            }
            ret = networkClient.postMultipart(url, AppUtils.toStringMap(params), header2s, null);
        } else {
            ret = execute(api.getArticleDetail(url, etag, params), interceptors);
        }
        return ret;
    }

    public String getCityList() throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.fetchComments(584).execute().body();
        } else {
            ret = execute(api.getCityList(584), null);
        }
        return ret;
    }

    /**
     * As in markNotificationRead, the query object becomes a JsonObject for the SDK call and Gson
     * text for the Retrofit body of location/search.
     */
    public String searchCity(CitySearchResult.KeywordQuery keywordQuery) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            JsonObject json = toJsonObject(keywordQuery);
            ret = remoteApi.submitAction(584, json).execute().body();
        } else {
            ret = execute(api.postCitySearch(584,
                    GsonProvider.getGson().toJson(keywordQuery)), null);
        }
        return ret;
    }

    /**
     * addToDebug, deleteFromDebug, publishArticle and deleteArticle share one shape. The SDK path
     * parses the params string into a JsonObject before posting, and the fallback posts the string
     * unchanged to its own endpoint, stream/fake_add here.
     */
    public String addToDebug(String params) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            JsonObject input = parseJsonObject(params);
            ret = remoteApi.submitReport(584, input).execute().body();
        } else {
            ret = execute(api.addToDebug(584, params), null);
        }
        return ret;
    }

    public String deleteFromDebug(String params) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            JsonObject input = parseJsonObject(params);
            ret = remoteApi.submitVote(584, input).execute().body();
        } else {
            ret = execute(api.deleteFromDebug(584, params), null);
        }
        return ret;
    }

    public String publishArticle(String params) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            JsonObject input = parseJsonObject(params);
            ret = remoteApi.submitFavorite(584, input).execute().body();
        } else {
            ret = execute(api.publishArticle(584, params), null);
        }
        return ret;
    }

    public String deleteArticle(String params) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            JsonObject input = parseJsonObject(params);
            ret = remoteApi.submitShare(584, input).execute().body();
        } else {
            ret = execute(api.deleteArticle(584, params), null);
        }
        return ret;
    }

    public String getBlinkFeedTimeLine(Map<String, Object> params) throws Exception {
        String ret;
        if (NetModelPrefs.getNetSdkType() == 1 && remoteApi != null) {
            ret = remoteApi.queryHotList(584, params).execute().body();
        } else {
            ret = execute(api.getBlinkFeedTimeLine(584, params), null);
        }
        return ret;
    }

}
