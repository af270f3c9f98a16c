/*
 * Declares the feed module's request calls, grouped by resource: feed, topics, comments, detail,
 * actions, reports, votes, favorites, shares, recommendations and hot lists. Every method takes an
 * int first and returns a Call<String> from the bytedance retrofit2 library, so each response
 * reaches the caller as raw text for it to parse. The method prefix marks the argument shape:
 * fetch takes only the int, post and submit add a JsonObject body, and query adds a parameter map.
 */
package com.ss.android.application.article.feed;

import com.bytedance.retrofit2.Call;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Feed API definition
 */

public interface FeedApi {
    Call<String> fetchFeed(int i);

    Call<String> postFeed(int i,
                          JsonObject jsonObject);

    Call<String> queryFeed(int i,
                           Map<String, Object> queryMap);

    /**
     * The only variant that carries both a parameter map and a JsonObject body.
     */
    Call<String> queryFeedWithBody(int i,
                                   Map<String, Object> queryMap,
                                   JsonObject jsonObject);

    Call<String> fetchTopics(int i);

    Call<String> postTopics(int i,
                            JsonObject jsonObject);

    /**
     * Unlike the other query methods, its map is typed Map<String, String>, so callers cannot pass
     * non-string values.
     */
    Call<String> queryTopics(int i,
                             Map<String, String> queryMap);

    Call<String> fetchComments(int i);

    Call<String> postComments(int i, JsonObject jsonObject);

    Call<String> queryComments(int i,
                               Map<String, Object> queryMap);

    Call<String> fetchDetail(int i);

    Call<String> postDetail(int i, JsonObject jsonObject);

    Call<String> queryDetail(int i,
                             Map<String, Object> queryMap);

    Call<String> submitAction(int i,
                              JsonObject jsonObject);

    Call<String> queryAction(int i,
                             Map<String, Object> queryMap);

    Call<String> submitReport(int i,
                              JsonObject jsonObject);

    Call<String> queryReport(int i,
                             Map<String, Object> queryMap);

    Call<String> submitVote(int i,
                            JsonObject jsonObject);

    Call<String> queryVote(int i,
                           Map<String, Object> queryMap);

    Call<String> submitFavorite(int i,
                                JsonObject jsonObject);

    Call<String> queryFavorite(int i,
                               Map<String, Object> queryMap);

    Call<String> submitShare(int i,
                             JsonObject jsonObject);

    Call<String> queryShare(int i,
                            Map<String, Object> queryMap);

    Call<String> queryRecommend(int i,
                                Map<String, Object> queryMap);

    Call<String> queryHotList(int i,
                              Map<String, Object> queryMap);

}
