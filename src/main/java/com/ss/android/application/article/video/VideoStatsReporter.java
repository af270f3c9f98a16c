/*
 * Reports playback events of an ad video to the ad event log and pings the ad's tracking URLs.
 * Each on* method starts from a map carrying eventpos, which is 2 when autoPlay is set and 1
 * otherwise. It adds progress read from the shared VideoPlayerController2 singleton and sends the
 * map under a fixed label through the ad's request builder. Play, auto-play and play-over events
 * also fire the matching tracking URL lists. Without an ad nothing is sent, though each event is
 * still logged locally.
 */
package com.ss.android.application.article.video;

import android.text.TextUtils;

import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.Map;

public class VideoStatsReporter {
  private static final String TAG = VideoStatsReporter.class.getSimpleName();
  private BaseAd ad;
  private boolean vocal;
  private boolean autoPlay;

  public VideoStatsReporter(BaseAd ad, boolean vocal, boolean autoPlay) {
    this.ad = ad;
    this.vocal = vocal;
    this.autoPlay = autoPlay;
  }

  private Map<String, Object> createBaseParams() {
    Map<String, Object> map = new HashMap<>();
    map.put("eventpos", autoPlay ? 2 : 1);
    return map;
  }
  /**
   * Drops the event when no ad is set.
   */
  private void sendEvent(String label, Map<String, Object> map) {
    if (ad != null) {
      AppLogHelper.logAdEvent(ad.createAdRequest(label, map));
    }
  }
  public void onPlaying() {
    Logger.d(TAG, "onPlaying");
    Map<String, Object> map = createBaseParams();
    map.put("percent", getPercent());
    map.put("video_length", getVideoLength());
    sendEvent("play_continue", map);
  }

  public void onVideoPlay() {
    Logger.d(TAG, "onVideoPlay");
    Map<String, Object> map = createBaseParams();
    map.put("vocal", vocal ? 1 : 0);
    sendEvent("play", map);
    sendPlayTrackUrls();
  }

  public void onVideoAutoPlay() {
    Logger.d(TAG, "onVideoAutoPlay");
    Map<String, Object> map = createBaseParams();
    map.put("vocal", vocal ? 1 : 0);
    sendEvent("auto_play", map);
    sendPlayTrackUrls();
  }

  public void onVideoOver() {
    Logger.d(TAG, "onVideoOver");
    Map<String, Object> map = createBaseParams();
    map.put("percent", getPercent());
    map.put("video_length", getVideoLength());
    map.put("duration", getDuration());
    sendEvent("play_over", map);
    sendPlayOverTrackUrls();
  }

  /**
   * A missing ad, ad data or list means no requests; each URL is sent on its own background task.
   */
  private void sendPlayTrackUrls() {
    if (ad == null || ad.getAdData() == null || ad.getAdData().mPlayTrackUrlList == null) {
      return;
    }
    for (String url : ad.getAdData().mPlayTrackUrlList) {
      sendUrl(url);
    }
  }

  private void sendPlayOverTrackUrls() {
    if (ad == null || ad.getAdData() == null || ad.getAdData().mPlayOverTrackUrlList == null) {
      return;
    }
    for (String url : ad.getAdData().mPlayOverTrackUrlList) {
      sendUrl(url);
    }
  }

  /**
   * Null or empty URLs are skipped, and a failed HEAD request is only logged, so one bad URL does
   * not stop the others.
   */
  private void sendUrl(final String url) {
    if (!TextUtils.isEmpty(url)) {
      new BackgroundTask() {
        @Override
        public void run() {
          try {
            RetrofitApiClient.getInstance().headWithoutParams(url);
            Logger.d(TAG, "sendHttpRequest, url-->" + url);
          } catch (Exception e) {
            Logger.e(TAG, e.toString());
          }
        }
      }.execute();
    }
  }

  public void onVideoPause() {
    Logger.d(TAG, "onVideoPause");
    Map<String, Object> map = createBaseParams();
    map.put("percent", getPercent());
    map.put("video_length", getVideoLength());
    sendEvent("play_pause", map);
  }

  public void onDragBar() {
    Logger.d(TAG, "onDragBar");
    Map<String, Object> map = createBaseParams();
    map.put("percent", getPercent());
    map.put("video_length", getVideoLength());
    sendEvent("drag_bar", map);
  }

  public void onVideoBreak() {
    Logger.d(TAG, "onVideoBreak");
    Map<String, Object> map = createBaseParams();
    map.put("percent", getPercent());
    map.put("video_length", getVideoLength());
    map.put("duration", getDuration());
    sendEvent("play_break", map);
  }

  /**
   * Affects only events sent afterwards; events already sent keep their values.
   */
  public void setVocal(boolean vocal) {
    this.vocal = vocal;
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  /**
   * Returns the current player's playback position, or 0 with no player.
   */
  private long getDuration() {
    VideoPlayerController controller = VideoPlayerController2.getInstance();
    long pos = controller.getCurrentPosition();
    return pos;
  }

  /**
   * Returns the player's buffered position, or 0 with no player; getPercent divides by it.
   */
  private long getVideoLength() {
    VideoPlayerController controller = VideoPlayerController2.getInstance();
    return controller.getBufferedPosition();
  }

  /**
   * Integer percent of position over buffered position; for example, 30000 of 60000 gives 50. A
   * length of 0 or less gives 0, which avoids division by zero.
   */
  private long getPercent() {
    long length = getVideoLength();
    return length > 0 ? getDuration() * 100 / length : 0;
  }
}
