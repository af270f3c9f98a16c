/*
 * Collects GIF playback timings and counts from the player manager's callbacks and reports them as
 * article events through an ArticleEventReporter held by weak reference. No event is sent until
 * onArticleStatistics supplies a non-null reporter. Each timer stores a wall-clock start time in
 * milliseconds, with 0 meaning not running, and elapsed time builds up until an event flushes it.
 * Most events merge the shared map from buildEventParams, and several are also sent in the v3 form
 * through EventReporter with statParams.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * GifVideo统计辅助类。供{@link GifVideoManager}使用。
 */
public class GifVideoTracker implements VideoPlaybackListener {
  private static final String TAG = GifVideoTracker.class.getSimpleName();

  /**
   * 页面对象，可以用来派发统计事件。
   */
  private WeakReference<ArticleEventReporter> playerRef;

  /**
   * 用来辅助生成统计参数的{@link Context}
   */
  private Context context;

  /**
   * Set by onPlayResumed; together with readyStartTime it must be non-zero when onPlayStarted runs
   * for GifLoad to be sent.
   */
  private long loadStartTime = 0;  //load开始时间

  /**
   * Set by onUnsupported.
   */
  private long readyStartTime = 0; //准备状态开始时间

  /**
   * Set by onPlayFailed; its host goes into GifLoad, and the whole URL is added to the shared
   * parameters.
   */
  private String leechUrl;

  /**
   * GIF 资源时长
   */
  private long gifDuration = 0;

  /**
   * GIF循环次数
   */
  private long playTimes = 0;

  /**
   * 播放开始时间
   */
  private long playStartTime = 0;

  /**
   * 播放总时长
   */
  private long playDuration = 0;

  /**
   * 播放时段(vs overslice)开始时间
   */
  private long switchStartTime = 0;

  /**
   * 播放时段(vs overslice)的总时长
   */
  private long switchPlayDuration = 0;

  private Article article;

  private boolean autoPlay = false;

  private boolean autoReleech = false;

  /** 播放器类型 Android/IJK/TTVideo **/
  private int mediaPlayerType = -1;

  /** 加载(缓冲)开始时间 **/
  private long stallStartTime = 0;

  /** 加载(播放器缓冲)开始时播放的位置 **/
  private int stallPosition = 0;

  /** 加载(播放器缓冲)过程中seek flag，1表示由seek引起 **/
  private int seekFlag = -1;

  /** seek是否命中缓存 **/
  private boolean hitCache = false;

  /** seek未命中缓存时剩余的数据量 **/
  private int remainLength = 0;

  /**
   * Added to the parameters only while autoPlay is true.
   */
  private String autoType;

  private EventParams statParams;

  public GifVideoTracker(Context context) {
    // The context supplies the screen size for parameters and is passed to EventReporter.
    this.context = context;
  }

  public void setArticle(Article ad) {
    article = ad;
  }

  @Override
  public void onArticleStatistics(ArticleEventReporter reporter, Article ad, EventParams eventParams) {
    // A null reporter leaves the earlier reporter, article and parameters untouched.
    if (reporter != null) {
      playerRef = new WeakReference<>(reporter);
      article = ad;
      statParams = eventParams;
    }
  }

  @Override
  public void onFullscreenChanged(boolean fullscreen){
  }

  @Override
  public void onUnsupported(String mPreLeechHit) {
    Logger.d(TAG, "onVideoStarted...");
    // The ready timer starts even when no reporter exists, so load timing still works once one is
    // set.
    readyStartTime = System.currentTimeMillis();
    ArticleEventReporter reporter = null;
    if (playerRef != null) {
      reporter = playerRef.get();
    }
    if (reporter != null) {
      ArticleEvents.GifPlay event = new ArticleEvents.GifPlay();
      event.mPreLeechHit = mPreLeechHit;
      event.combineMap(buildEventParams());
      // 使用老的统计
      reporter.reportArticleEvent(event,article, null);
      // 使用新的统计
      EventReporter.report(BaseApplication.getInstance(), event.toV3(statParams));
    }
  }

  @Override
  public void onPlayStarted() {
    // Any start time still running is replaced, not added; onPlayStopped, onPlayPaused and onSeek
    // bank it first.
    playStartTime = System.currentTimeMillis();
    switchStartTime = System.currentTimeMillis();

    // onFinishLoad zeroes both timers, so GifLoad is sent once per load.
    if (loadStartTime > 0 &&
        readyStartTime > 0) {
      onFinishLoad();
    }
    Logger.d(TAG, "onPlaying");
  }

  @Override
  public void onPlayFailed(String failedUrl) {
    leechUrl = failedUrl;
  }

  private void addPlayDuration() {
    // Adds the elapsed time only while running and then stops the timer, so repeated calls count
    // nothing twice; for example, a start at 10000 and now 12500 adds 2500 ms.
    if (playStartTime > 0) {
      playDuration += (System.currentTimeMillis() - playStartTime);
      playStartTime = 0;
      Logger.d(TAG, "addPlayDuration, duration = " + (playDuration / 1000.0f));
    }
  }

  @Override
  public void onPlayStopped() {
    // Banks time without sending, so totals span every loop until a pause.
    addPlayDuration();
    addSwitchPlayDuration();
    Logger.d(TAG, "onPause");
  }

  @Override
  public void onVideoPlay(String gifErrorType, String gifErrorCode, float videoEndPosition, boolean isSuccessiveDegrade) {
    ArticleEventReporter reporter = null;
    if (playerRef != null) {
      reporter = playerRef.get();
    }

    // Clearing the load timers means a failed load never produces a GifLoad later.
    readyStartTime = 0;
    loadStartTime = 0;

    if (reporter != null) {
      ArticleEvents.GifError error = new ArticleEvents.GifError();
      error.combineMap(buildEventParams());
      error.mGifErrorType = gifErrorType;
      error.mSuccessiveDegrade = isSuccessiveDegrade?1:0;
      error.mGifErrorSubCode = gifErrorCode;
      error.mVideoEndPosition = Math.max(0, videoEndPosition);
      reporter.reportArticleEvent(error,article, null);
    }
  }

  @Override
  public void onPlayPaused(int position) {
    // For example, 2500 ms plus 3000 ms banked gives a duration of 5.5 s and a playTime of 5500;
    // nothing is sent when the total is 0.
    addPlayDuration();

    if (playDuration > 0) {
      float duration = playDuration / 1000.0f;

      ArticleEventReporter reporter = null;
      if (playerRef != null) {
        reporter = playerRef.get();
      }
      if (reporter != null) {
        ArticleEvents.GifOver event = new ArticleEvents.GifOver();
        event.combineMap(buildEventParams());
        event.duration = gifDuration;
        // Integer division turns 2999 ms into 2 seconds.
        if (gifDuration > 0) {
          // 老事件的时间以秒为单位
          event.mGifDuration = gifDuration / 1000;
        }
        event.mGifPlayDuration = Math.max(0, duration);
        event.playTime = playDuration;
        event.mGifPlayTimes = playTimes;
        reporter.reportArticleEvent(event, article, null);
        EventReporter.report(BaseApplication.getInstance(), event.toV3Event(statParams));
      }
      Logger.d(TAG, "sendVideoOverEvent, duration = " + duration);
    }
    // The totals reset whether or not an event was sent, and onSeek then flushes the slice timer.
    playDuration = 0;
    playStartTime = 0;
    onSeek(position);
  }

  @Override
  public void onSeek(int position) {
    // Reports the play time since the last seek or pause as GifOverSlice and then resets that
    // timer.
    addSwitchPlayDuration();

    if (switchPlayDuration > 0) {
      float duration = switchPlayDuration / 1000.0f;

      ArticleEventReporter reporter = null;
      if (playerRef != null) {
        reporter = playerRef.get();
      }
      if (reporter != null) {
        ArticleEvents.GifOverSlice event = new ArticleEvents.GifOverSlice();
        event.combineMap(buildEventParams());
        event.duration = gifDuration;
        event.playTime = switchPlayDuration;
        event.mGifPlayTimes = playTimes;
        event.mGifPlayDuration = Math.max(duration, 0);
        // 老事件的时间以秒为单位
        event.mGifDuration = gifDuration / 1000;
        event.mGifCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
        event.mGifCacheSize = AppCore.getInstance().getVideoCacheMaxSize();
        reporter.reportArticleEvent(event, article, null);
        EventReporter.report(BaseApplication.getInstance(), event.toV3Event(statParams));
      }
      Logger.d(TAG, "sendGIFSwitchEvent, duration = " + duration);
    }
    switchPlayDuration = 0;
    switchStartTime = 0;
  }

  @Override
  public void onPlayResumed() {
    Logger.d(TAG, "startLoad...");
    loadStartTime = System.currentTimeMillis();
  }

  public void onFinishLoad() {
    // Both times are seconds as doubles; for example, a load start at 3500 and now 5000 gives 1.5.
    double loadTime = (System.currentTimeMillis() - loadStartTime) / 1000.0;
    loadStartTime = 0;

    double readyTime = (System.currentTimeMillis() - readyStartTime) / 1000.0;
    readyStartTime = 0;

    Logger.d(TAG, "finishLoad...Gif Load Time:" + loadTime +
        " Ready Time:" + readyTime);

    ArticleEventReporter reporter = null;
    if (playerRef != null) {
      reporter = playerRef.get();
    }

    if (reporter != null) {
      ArticleEvents.GifLoad event = new ArticleEvents.GifLoad();
      event.mGifLoadTime = loadTime;
      event.mGifReadyTime = readyTime;

      // GifLoad does not merge the shared parameters; it carries the article's own duration, the
      // seek cache data and the host.
      event.mGifDuraiton = article != null ? article.mVideo.duration : 0;
      event.mHitCache = hitCache;
      event.mRemainLength = remainLength;
      if (!TextUtils.isEmpty(leechUrl)) {
        // The host comes from the last failed URL, or "UNKNOWN" when there is none.
        event.mHttpHost = Uri.parse(leechUrl).getHost();
      } else {
        event.mHttpHost = "UNKNOWN";
      }
      reporter.reportArticleEvent(event, article, null);
      // 使用新的统计
      EventReporter.report(context, event.toV3(statParams));
    }
  }

  @Override
  public void onFinish() {
    Logger.d(TAG, "sendVideoCancel...");
    // A timer that is not running reports 0 instead of the time since the epoch.
    double loadTime = loadStartTime > 0 ? (System.currentTimeMillis() - loadStartTime) / 1000.0 : 0;
    loadStartTime = 0;

    double readyTime = readyStartTime > 0 ? (System.currentTimeMillis() - readyStartTime) / 1000.0 : 0;
    readyStartTime = 0;

    ArticleEventReporter reporter = null;
    if (playerRef != null) {
      reporter = playerRef.get();
    }
    if (reporter != null) {
      ArticleEvents.GifCancel event = new ArticleEvents.GifCancel();
      event.combineMap(buildEventParams());
      event.mGifLoadTime = loadTime;
      event.mGifReadyTime = readyTime;
      reporter.reportArticleEvent(event, article, null);
    }
  }

  @Override
  public void onPlayerStateChanged(boolean autoPlay, String autoType) {
    this.autoPlay = autoPlay;
    this.autoType = autoType;
  }

  @Override
  public void onProgressUpdate(int pos, final int type, int seekDrmResult) {
    // Starts a stall timer; the manager sends the position in seconds and type 1 for a seek.
    stallStartTime = System.currentTimeMillis();
    stallPosition = pos;
    seekFlag = type;
  }

  @Override
  public void onBufferProgress(int type) {
    // A stall is reported only while its timer runs, and seekFlag is read in sendStallEvent before
    // it is reset.
    if (stallStartTime > 0) {
      sendStallEvent(type, (System.currentTimeMillis() - stallStartTime)/1000.0, stallPosition);
      stallStartTime = 0;
      stallPosition = 0;
      seekFlag = -1;
    }
  }

  @Override
  public void onDurationChanged(int mediaPlayerType){
    // Stores the player type code that buildEventParams maps to a name.
    this.mediaPlayerType = mediaPlayerType;
  }

  @Override
  public void onSeekState(boolean isHit, int gap) {
    // Kept for the next GifLoad event.
    hitCache = isHit;
    remainLength = gap;
  }

  private void sendStallEvent(int type, double stallDuration, long stallPos) {
    ArticleEventReporter reporter = null;
    if (playerRef != null) {
      reporter = playerRef.get();
    }
    if (reporter != null) {
      ArticleEvents.GifStall event = new ArticleEvents.GifStall();
      event.combineMap(buildEventParams());

      // Result codes are 1 Cancel, 0 Ready and 2 Fail; any other code leaves the result unset.
      if (type == 1) {
        event.mStallResult = "Cancel";
      } else if (type == 0) {
        event.mStallResult = "Ready";
      } else if (type == 2) {
        event.mStallResult = "Fail";
      }
      event.mStallDuration = stallDuration;
      event.mStallTime = stallPos;
      event.mBySeek = seekFlag == 1;
      reporter.reportArticleEvent(event, article, null);

      EventReporter.report(context, event.toV3(statParams));
    }
  }

  /**
   * 构建统计所需要的参数Map，到发送统计事件时才合并统计参数到event中。
   *
   * @return event的参数Map。
   */
  private Map<String, Object> buildEventParams() {
     Map<String, Object> params = new ArrayMap<>();
    // A null or non-GIF article yields an empty map, so events carry no shared parameters.
    if (article == null || !(article.mVideo.isGif() || article.mVideo.isGifEncrypt())) {
      return params;
    }

    params.put("GIF ID", article.mVideo.id);
    if (gifDuration > 0) {
      params.put("GIF Duration", gifDuration / 1000);
    }

    int screenHeight = ViewUtils.getScreenHeight(context);
    int screenWidth = ViewUtils.getScreenWidth(context);
    // The ratio is the height the GIF takes at full screen width over the screen height; for
    // example, a 1080x1920 screen and a 400x300 GIF give 1080*300/400/1920 ≈ 0.42. The guard
    // avoids dividing by zero.
    if (article.mVideo.width > 0 && screenHeight > 0) {
      double cellRatio = (double)screenWidth * article.mVideo.height / article.mVideo.width / screenHeight;
      params.put("GIF Cell Ratio", cellRatio);
    }

    // 视频缓存统计
    params.put("Video Cache Switch", AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF");
    params.put("Video Cache Size", AppCore.getInstance().getVideoCacheMaxSize());
    params.put("autoplay", (autoPlay? 1 : 0));
    if (autoPlay) {
      params.put("autotype", autoType);
    }
    if (autoReleech) {
      params.put("Auto Releech", 1);
    }
    // 播放器类型
    if (mediaPlayerType >= 0) {
      String mediaPlayerTypeString = null;
      if (mediaPlayerType == 0) {
        mediaPlayerTypeString = "Android";
      } else if (mediaPlayerType == 1) {
        mediaPlayerTypeString = "IJKPLAYER";
      } else if (mediaPlayerType == 2) {
        mediaPlayerTypeString = "TTVideo";
      }
      if (!StringUtils.isEmpty(mediaPlayerTypeString)) {
        params.put("Media Player Type", mediaPlayerTypeString);
      }
    }
    if (!StringUtils.isEmpty(leechUrl)) {
      params.put("Leech Url", leechUrl);
    }
    return params;
  }

  public void setGifDuration(long gifDuration) {
    this.gifDuration = gifDuration;
  }

  /**
   * Receives the manager's completion count.
   */
  public void setPlayTimes(int playTimes) {
    this.playTimes = playTimes;
  }

  private void addSwitchPlayDuration() {
    // Works like addPlayDuration but for the slice timer.
    if (switchStartTime > 0) {
      switchPlayDuration += (System.currentTimeMillis() - switchStartTime);
      switchStartTime = 0;
      Logger.d(TAG, "addSwitchPlayDuration, duration = " + (switchPlayDuration / 1000.0f));
    }
  }
}
