/*
 * Fetches a direct playback URL for an ad video from a remote video API and caches it on the
 * VideoInfo. loadPlayInfo returns a lazy Observable. When it is subscribed, it makes a blocking
 * GET on an I/O pool, using the info's signature as the Authorization header. The JSON body goes
 * to parsePlayUrl, and the single result is delivered on the main thread. Each subscription sends
 * a new request.
 */
package com.ss.android.application.article.video;

import android.text.TextUtils;

import com.ss.android.ad.model.Ad2;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.ThreadPools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class VideoPlayInfoLoader {

  /**
   * load the realplay info
   */
  @SuppressWarnings("unchecked")
  public static Observable<String> loadPlayInfo(final Ad2.VideoInfo info) {
    // Null or unavailable info completes at once without emitting, so subscribers see onCompleted
    // but no value.
    if (info == null || !info.isAvailable()) {
      return Observable.empty();
    }

    return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
      try {
        String url = "https://video-api.example/video/openapi/v1/?action=GetVideoPlayInfo&nobase64=true&video_id="
            + info.mId;

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", info.mSignature);
        // Runs synchronously inside the subscriber, on the I/O thread chosen by subscribeOn.
        String result = RetrofitApiClient.getInstance().getWithParams(url, headers);
        String playUrl = parsePlayUrl(result);
        // Only a non-empty URL overwrites playUrl, so a failed parse keeps any earlier value,
        // while the value emitted below may still be null or empty.
        if (!TextUtils.isEmpty(playUrl)){
          info.playUrl = playUrl;
        }
        subscriber.onNext(playUrl);
        subscriber.onCompleted();
      } catch (Throwable t) {
        subscriber.onError(t);
      }
    }).subscribeOn(ThreadPools.io()).observeOn(AndroidSchedulers.mainThread());
  }


  /**
   * Walks data, then video_list, then video_1, then main_url. Any missing level or malformed JSON
   * yields null. optString returns an empty string when main_url is absent, and loadPlayInfo
   * treats that as no URL.
   */
  private static String parsePlayUrl(String responseJson) {
    try {
      JSONObject jsonObject = new JSONObject(responseJson);
      JSONObject data = jsonObject.optJSONObject("data");
      if (data == null) {
        return null;
      }
      JSONObject video_list = data.optJSONObject("video_list");
      if (video_list == null) {
        return null;
      }
      JSONObject video_1 = video_list.optJSONObject("video_1");
      return video_1 == null ? null : video_1.optString("main_url");
    } catch (JSONException e) {
    }
    return null;
  }
}
