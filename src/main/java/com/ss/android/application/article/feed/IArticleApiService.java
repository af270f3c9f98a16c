/*
 * Retrofit description of the feed, ad, subscription, notification, video, location and
 * article-publishing endpoints, each returning its response body as a plain string in a Call. Most
 * paths embed a version through the {api_version} path parameter, while the @Url methods take a
 * full address instead of a path.
 */
package com.ss.android.application.article.feed;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Paths starting with "/" resolve from the host root of the base URL, and those without it resolve
 * relative to the base URL's path; the two forms reach the same place only when the base URL has
 * no path.
 */
public interface IArticleApiService {
	@GET("api/{api_version}/push")
    Call<String> getLocalPullMessage(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> map);

	/**
	 * The URL is given whole; Retrofit leaves out the If-None-Match header when etag is null.
	 */
	@GET
    Call<String> getArticleDetail(@Url String url, @Header("If-None-Match") String etag,
			@QueryMap Map<String, Object> map);

	@GET("api/{api_version}/service/location_list")
    Call<String> getCityList(@Path("api_version") int apiVersion);

	@GET("/api/{api_version}/ad/get")
    Call<String> getApiAd(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> map);

	@GET("/api/{api_version}/comment/replies")
    Call<String> getCommentReplies(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

	@GET("api/{api_version}/ad/splash")
    Call<String> getSplashAd(@Path("api_version") int apiVersion);

	@GET("/api/{api_version}/stream/card")
    Call<String> getCardItem(@Path("api_version") int apiVersion, @QueryMap Map<String, String> map);

	@GET("/api/{api_version}/stream")
    Call<String> getBlinkFeedTimeLine(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

	@GET("/api/{api_version}/subscription/media_category")
    Call<String> getSubscribeCategories(@Path("api_version") int apiVersion);

	@GET("/api/{api_version}/subscription/subscribed_list")
    Call<String> getSubscribeList(@Path("api_version") int apiVersion);

	@GET("/api/{api_version}/subscription/subscribed_full_list")
    Call<String> getSubscribedSourceList(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

	@GET("/api/{api_version}/subscription/media_collection")
    Call<String> getSubscribeMediasByCategory(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

	@POST("api/{api_version}/stream/fake_add")
    Call<String> addToDebug(@Path("api_version") int apiVersion, @Body String body);

	@POST("api/{api_version}/stream/fake_del")
    Call<String> deleteFromDebug(@Path("api_version") int apiVersion, @Body String body);

	@GET("/api/{api_version}/video/get_url")
    Call<String> getPGCVideoLink(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

	@GET("/api/{api_version}/video/get_url_list")
    Call<String> getPGCVideoBitrateLink(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

	@POST("api/{api_version}/article/pgc/publish")
    Call<String> publishArticle(@Path("api_version") int apiVersion, @Body String body);

	@POST("api/{api_version}/article/pgc/delete")
    Call<String> deleteArticle(@Path("api_version") int apiVersion, @Body String body);

	/**
	 * Combines query parameters from the map with a string body in one POST.
	 */
	@POST("/api/{api_version}/notification/list")
    Call<String> getNotificationList(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map, @Body String bodyStream);

	@POST("/api/{api_version}/notification/count")
    Call<String> getNotificationCount(@Path("api_version") int apiVersion,
			@Body String bodyStream);

	@POST("/api/{api_version}/notification/read")
    Call<String> postNotificationRead(@Path("api_version") int apiVersion,
			@Body String notificationRead);

	@POST("/api/{api_version}/service/update_device_token")
    Call<String> postDeviceToken(@Path("api_version") int apiVersion, @Body String body);

	@POST("/api/{api_version}/action/interests")
    Call<String> postInterestPersonalize(@Path("api_version") int apiVersion,
			@Body String body);

	@POST("api/{api_version}/location/search")
    Call<String> postCitySearch(@Path("api_version") int apiVersion, @Body String body);

	/**
	 * JS-bridge calls take their URL from the caller: the POST variant sends a string body, and
	 * the GET variant sends a query map.
	 */
	@POST
    Call<String> postJsBridgeRequest(@Url String bridgeUrl, @Body String body);

	@GET
    Call<String> getJsBridgeRequest(@Url String bridgeUrl, @QueryMap Map<String, Object> map);

	@GET("/api/{api_version}/article/info")
    Call<String> getArticleInfo(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

	@GET("/api/{api_version}/notification/info")
    Call<String> getNotificationInfo(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);
	
	/**
	 * Posts a string body to whatever URL the caller supplies.
	 */
	@POST
	Call<String> postUserApps(@Url String url, @Body String body);

	@GET("/api/{api_version}/ugc/info")
    Call<String> getUgcArticleStatus(@Path("api_version") int apiVersion,
			@QueryMap Map<String, Object> map);

}
