/*
 * Plays a GIF as a looping video on top of VideoPlayerManager. loadVideo picks a playback URL from
 * a cached record, from an async fetchLeechUrl call for encrypted GIFs, or from the article's
 * source URL, and hands it to onVideoUrlResolved. The player callbacks onPrepared, onInfo and
 * onCompletion then move playState and notify playbackListener. When that listener is a
 * GifVideoTracker, extra data is pushed to it: auto-play type, cache hit or miss, GIF duration,
 * and the completion count that release reports and resets.
 */
package com.ss.android.application.article.video;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import rx.Subscriber;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * An extension of {@link VideoPlayerManager} to play gif video.
 */
public class GifVideoManager extends VideoPlayerManager {
  protected static String TAG2 = GifVideoManager.class.getSimpleName();
  /**
   * Holds the encrypted-URL fetch so that release can unsubscribe it, which stops a late result
   * from reaching onVideoUrlResolved after teardown.
   */
  private Subscriber<String> loadSubscriber;
  /**
   * Counts the restarts made in onCompletion; release hands it to the tracker as play times and
   * then sets it back to 0.
   */
  private int completionCount = 0;

  @Override
  protected VideoPlayerView createRenderView(final Context context) {
    return new GifRenderView(context.getApplicationContext());
  }

  /**
   * Any listener passed in is dropped, so GIF playback never delivers progress callbacks here.
   */
  @Override
  public void setProgressListener(VideoPlayerController.ProgressListener listener) {
    // do nothing
  }

  @Override
  public void loadVideo(final Article article, int viewWidth, int viewHeight, boolean fullscreen,
                        VideoPlayerController.InterceptCallback listener) {
    // State 1 is set before every early return below, so if loading stops here a later onPause
    // releases the player instead of pausing it.
    playState = 1;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.article = article;

    setAutoPlay(true);

    // activityRef can yield null; the load then stops with nothing attached and no URL resolved.
    Activity activity = activityRef != null ? activityRef.get() : null;
    if (activity == null) {
      Logger.e(TAG2, "activity is null when loadView");
      return;
    }

    // An empty source URL also ends the load, before the title, cover, view attach or cache
    // lookup.
    if (StringUtils.isEmpty(article.mSrcUrl)) {
      return;
    }
    renderView.setTitle(article.mTitle);
    renderView.loadCover(ImageInfo.getUrlFromImageInfo(article.mLargeImage, false), null);

    // When the flag is on, message 3 fires after 500 ms unless onPrepared or onInfo removes it
    // once the first frame is handled.
    if (BaseApplication.featureFlagP) {
      handler.sendEmptyMessageDelayed(3, 500L);
    }

    ViewUtils.setVisibility(coverView, View.GONE);

    attachView(normalContainer);

    // Records are keyed by article.getVideoKey(); a hit needs the stored url to pass
    // AppUtils.isValidUrl.
    PlaybackRecord record = cachedPlayRecords.get(article.getVideoKey());
    String cachedUrl = record != null ? record.url : null;
    boolean hit = AppUtils.isValidUrl(cachedUrl);
    // Only fullscreen loads are marked as auto-play, and sceneType 1, 3, 4 or 5 picks the auto
    // type; for example, fullscreen with sceneType 3 gives (true, "autonext"). Any other scene
    // type makes no call, so the tracker keeps its earlier values.
    if (playbackListener instanceof GifVideoTracker) {
      GifVideoTracker tracker = (GifVideoTracker)playbackListener;
      tracker.setArticle(article);
      if (fullscreen) {
        if (sceneType == 1) {
          tracker.onPlayerStateChanged(true, "celldisplay");
        } else if (sceneType == 3) {
          tracker.onPlayerStateChanged(true, "autonext");
        } else if (sceneType == 4) {
          tracker.onPlayerStateChanged(true, "natantcelldisplay");
        } else if (sceneType == 5) {
          tracker.onPlayerStateChanged(true, "natantautonexty");
        }
      } else {
        tracker.onPlayerStateChanged(false, null);
      }
      // Reports the GifPlay event with "hit" or "miss" and starts the tracker's ready timer.
      tracker.onUnsupported(hit ? "hit" : "miss");
    }
    if (hit) {
      onVideoUrlResolved(article, cachedUrl, article.getVideoKey(), null, null);
    } else {
      // onNext caches only a valid URL but passes every URL it receives on to onVideoUrlResolved.
      if (article.mVideo.isGifEncrypt()) {
        loadSubscriber = new Subscriber<String>() {
          @Override
          public void onNext(String url) {
            if (AppUtils.isValidUrl(url)) {
              cacheVideoUrl(article.getVideoKey(), url);
            }
            onVideoUrlResolved(article, url, article.getVideoKey(), null, null);
          }

          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
            // On failure the resolution is reported with a null URL and key plus the error.
            if (renderView != null) {
              renderView.setRotationEnabled(true);
            }
            onVideoUrlResolved(article, null, null, null, e);
          }
        };
        fetchLeechUrl(article)
            .subscribe(loadSubscriber);
      } else {
        // Plain GIFs use the source URL directly, and it is cached as is.
        String url = article.mSrcUrl;
        cacheVideoUrl(article.getVideoKey(), url);
        onVideoUrlResolved(article, url, article.getVideoKey(), null, null);
      }
    }
  }

  @Override
  public void initDetail(FragmentActivity activity, VideoLayoutParams videoLayoutParams) {
    init(activity, videoLayoutParams);
  }

  @Override
  public void loadAdVideo(BaseAd baseAd, boolean b, int width, int height) {
    throw new IllegalArgumentException("don't support ad video");
  }

  @Override
  public void onStart() {
    // Nothing happens until the media is prepared.
    if (!isMediaPrepared()) {
      return;
    }

    // onPrepared sets state 3 just before calling here, so the first start skips onPlayStarted,
    // which is sent once the first frame is known. Restarts from state 7 do call it, and that
    // restarts the tracker's timers.
    if (playState != 3 && playbackListener != null) {
      playbackListener.onPlayStarted();
    }

    // The player start is skipped only for the prepare-time call when mediaPlayerType is 2.
    if (playState != 3 || mediaPlayerType != 2) {
      mediaPlayer.start();
    }

    // After a loop restart, playStarted makes the next buffering start in onInfo skip the title
    // and the stall timer, and that event then clears the flag.
    if (playState == 7 && !playStarted) {
      playStarted = true;
    }

    playState = 4;
    if (renderView != null && !renderView.getScreenOn()) {
      renderView.setNetworkTipVisible(true);
    }
  }

  @Override
  public void onPrepared(IMediaPlayer mp) {
    // State 3 tells onStart that this is the prepare-time start.
    playState = 3;
    if (mediaPlayerType != 2){
      setAutoPlay(true);
    }

    onStart();

    // Without apiSupported the first frame counts as shown at prepare time; with it, onInfo waits
    // for MEDIA_INFO_VIDEO_RENDERING_START. The flag is set only when a listener exists.
    if (!apiSupported && !firstFrameRendered) {
      if (playbackListener instanceof GifVideoTracker) {
        ((GifVideoTracker)playbackListener).setGifDuration(getDuration());
      }

      if (playbackListener != null) {
        firstFrameRendered = true;
        playbackListener.onPlayStarted();
        playState = 5;
      }
    }

    if (!apiSupported && renderView != null) {
      if (BaseApplication.featureFlagP) {
        handler.removeMessages(3);
      }

      renderView.setTitleVisible(false);
      renderView.setLoopEnabled(true);
      renderView.setFullscreenButtonVisible(true);
      renderView.setIMediaPlayer(mp);
    }
  }

  @Override
  public boolean onInfo(IMediaPlayer mp, int what, int extra) {
    // Mirrors the first-frame handling in onPrepared for the apiSupported path.
    if (apiSupported && what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !firstFrameRendered) {
      if (playbackListener instanceof GifVideoTracker) {
        ((GifVideoTracker)playbackListener).setGifDuration(getDuration());
      }
      if (playbackListener != null) {
        firstFrameRendered = true;
        playbackListener.onPlayStarted();
        playState = 5;
      }
      if (renderView != null) {
        if (BaseApplication.featureFlagP) {
          handler.removeMessages(3);
        }
        renderView.setTitleVisible(false);
        renderView.setLoopEnabled(true);
        renderView.setFullscreenButtonVisible(true);
        renderView.setIMediaPlayer(mp);
      }
    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
      if (renderView != null && !playStarted) {
        renderView.setTitleVisible(true);
      }
      // Starts the tracker's stall timer with the position in whole seconds (4500 ms becomes 4)
      // and type 1 when a seek caused the buffering.
      if (playbackListener != null && !playStarted) {
        playbackListener.onProgressUpdate((int)(getCurrentPosition()/1000),
            seekRequested ? 1 : 0, -1);
      }
      if (playStarted) {
        playStarted = false;
      }
      if (seekRequested) {
        seekRequested = false;
      }
    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
      if (renderView != null) {
        renderView.setTitleVisible(false);
      }
      if (playbackListener != null) {
        // Type 0 closes any running stall as "Ready".
        playbackListener.onBufferProgress(0);
      }
    }
    // Every branch returns false.
    return false;
  }

  @Override
  protected VideoPlaybackListener createReporter(String category, String logPbJson) {
    Activity activity = activityRef != null ? activityRef.get() : null;
    // No activity means no reporter at all.
    return activity == null ? null : new GifVideoTracker(activity);
  }

  @Override
  public boolean release(boolean clearSurface) {
    // The play count is handed over before it is reset and before the base release runs.
    if (playbackListener instanceof GifVideoTracker) {
      ((GifVideoTracker)playbackListener).setPlayTimes(completionCount);
    }
    completionCount = 0;

    if (loadSubscriber != null && !loadSubscriber.isUnsubscribed()) {
      loadSubscriber.unsubscribe();
    }

    return super.release(clearSurface);
  }

  @Override
  public void onCompletion(IMediaPlayer mp) {
    Logger.d(TAG2, "GIFVideoManager onCompletion");
    // State -1 leaves fullscreen instead of looping.
    if (playState == -1) {
      toggleFullscreen(false);
    } else {
      playState = 7;
      if (playbackListener != null) {
        // Each loop end banks the tracker's play time; onStart then restarts both the player and
        // the timers, so a GIF that loops 3 times reports 3 play times on release.
        playbackListener.onPlayStopped();
      }
      onStart();
      completionCount++;
    }
  }

  @Override
  public void onResume(Context activity) {
    Logger.d(TAG2, "GIFVideoManager onActivityResume");
    super.onResume(activity);
  }

  @Override
  public void onPause(Context activity) {
    Logger.d(TAG2, "GIFVideoManager onActivityPause");
    // The percentage is read before pausing changes the player.
    int currentPos = getProgressPercent();
    // States 1 and 2 release the player fully; any other state pauses, sets pendingPlay and
    // reports the pause with that percentage.
    if (playState == 1 || playState == 2) {
      release(true);
    } else {
      pendingPlay = true;
      pausePlayback();
      if (playbackListener != null) {
        playbackListener.onPlayPaused(currentPos);
      }
    }
  }

  @Override
  public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
  }
}
