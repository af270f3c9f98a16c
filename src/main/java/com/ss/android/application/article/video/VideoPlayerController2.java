/*
 * Routes every VideoPlayerController call through one process-wide singleton to whichever concrete
 * player is current, choosing among seven player kinds by a numeric type. A switchToPlayerN call
 * releases the old current player, then takes the player for that type from a cache or builds it.
 * Callers must therefore switch before init, loadVideo and the lifecycle calls, which do nothing
 * or return defaults while no player is current. Beyond forwarding, it keeps shared flags of its
 * own: an autoPlay flag read by onPause and consumed by onVideoResume, and a playEnabled gate
 * checked by onVideoResume, resume and setPlaying.
 */
package com.ss.android.application.article.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayerController2 implements VideoPlayerController {
  /**
   * Lazily created by getInstance under double-checked locking; volatile makes the fully built
   * object visible to other threads.
   */
  private static volatile VideoPlayerController2 instance;
  /**
   * Cache of players keyed by type 0 to 6, at most one per type. A player leaves it when released
   * through releaseCurrent or a successful release, so the next switch to that type builds a fresh
   * one.
   */
  private Map<Integer, VideoPlayerController> players = new HashMap<>();
  /**
   * Target of every forwarded call; null until a switch and after a release.
   */
  private VideoPlayerController current;
  /**
   * Set only through setAutoPlayFlag and separate from the player's own flag, which setAutoPlay
   * sets; onVideoResume clears it once used.
   */
  private boolean autoPlay;
  /**
   * Created with the instance, so it posts to the Looper of the thread that first calls
   * getInstance.
   */
  private Handler handler = new Handler();
  private boolean shown = false;
  /**
   * Cleared when the host activity finishes; while false, nothing starts playing.
   */
  private boolean playEnabled = true;
  /**
   * Held weakly so that recording a fragment does not keep it alive; null when none was given.
   */
  private WeakReference<Fragment> ownerFragment;
  private VideoPlayerController2() {
  }

  public static VideoPlayerController2 getInstance() {
    if (instance == null) {
      synchronized (VideoPlayerController2.class) {
        if (instance == null) {
          instance = new VideoPlayerController2();
        }
      }
    }
    return instance;
  }

  /**
   * Returns the cached player for the type, or otherwise builds the class that the type selects
   * and caches it; a type outside 0 to 6 yields null, and that null is cached too.
   */
  private VideoPlayerController createPlayer(int type) {
    VideoPlayerController player;
    if (players.containsKey(type)) {
      player = players.get(type);
    } else {
      player = null;
      if (type == 0) {
        player = new VideoPlayerFragmentHost();
      } else if (type == 1) {
        player = new WebVideoPlayer();
      } else if (type == 2) {
        player = new VideoPlayerManager();
      } else if (type == 3) {
        player = new GifVideoManager();
      } else if (type == 4) {
        player = new YouTubeVideoController();
      } else if (type == 5) {
        player = new Mp4VideoManager();
      } else if (type == 6) {
        player = new SimpleVideoPlayer();
      }
      players.put(type, player);
    }
    return player;
  }

  private VideoPlayerController getCurrent() {
    return current;
  }

  /**
   * Each switch releases the old current player first, so at most one player is current; the new
   * one comes from the cache when present.
   */
  public void switchToPlayer6() {
    releaseCurrent();
    current = createPlayer(6);
  }

  public void switchToPlayer3() {
    releaseCurrent();
    current = createPlayer(3);
  }

  public void switchToPlayer0() {
    releaseCurrent();
    current = createPlayer(0);
  }

  public void switchToPlayer5() {
    releaseCurrent();
    current = createPlayer(5);
  }

  public void switchToPlayer2() {
    releaseCurrent();
    current = createPlayer(2);
  }

  public void switchToPlayer1() {
    releaseCurrent();
    current = createPlayer(1);
  }

  /**
   * Below API 17 this falls back to type 0 instead of building the type 4 player.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public void switchToPlayer4() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      switchToPlayer0();
    } else {
      releaseCurrent();
      current = createPlayer(4);
    }
  }

  /**
   * Calls release(true) on the current player and evicts it from the cache whatever it returns,
   * unlike release(boolean), which keeps the player unless it reports success.
   */
  public void releaseCurrent() {
    if (current != null) {
      current.release(true);
      players.values().remove(current);
    }
    current = null;
  }

  @Override
  public void init(FragmentActivity activity, VideoLayoutParams params) {
    // Like the other forwarders, this does nothing while no player is current.
    if (getCurrent() != null) {
      getCurrent().init(activity, params);
    }
  }

  @Override
  public void setCompleteListener(CompleteListener completeListener) {
    if (getCurrent() != null) {
      getCurrent().setCompleteListener(completeListener);
    }
  }

  @Override
  public void setProgressListener(ProgressListener progressListener) {
    if (getCurrent() != null) {
      getCurrent().setProgressListener(progressListener);
    }
  }

  @Override
  public void initDetail(FragmentActivity activity, VideoLayoutParams params) {
    if (getCurrent() != null) {
      getCurrent().initDetail(activity, params);
    }
  }

  @Override
  public VideoPlayerView getPlayerView() {
    if (getCurrent() != null) {
      return getCurrent().getPlayerView();
    }
    return null;
  }

  @Override
  public void loadVideo(Article article, int bizType, int subbizType, boolean showNotify,
      InterceptCallback callback) {
    if (getCurrent() != null) {
      getCurrent().loadVideo(article, bizType, subbizType, showNotify, callback);
    }
  }

  @Override
  public void loadAdVideo(BaseAd baseAd, boolean autoPlay, int bizType, int subBizType) {
    if (getCurrent() != null) {
      getCurrent().loadAdVideo(baseAd, autoPlay, bizType, subBizType);
    }
  }

  @Override
  public void onStart() {
    if (getCurrent() != null) {
      getCurrent().onStart();
    }
  }

  @Override
  public void onDestroyView() {
    // onDestroyView is forwarded whether or not the current player is playing.
    if (getCurrent() != null) {
      getCurrent().onDestroyView();
    }
  }

  /**
   * Forwards the flag. Only when the player reports true is it evicted from the cache and current
   * cleared; otherwise it stays current and false is returned. With no current player the result
   * is false.
   */
  @Override
  public boolean release(boolean releasePlayer) {
    boolean release = false;
    if (getCurrent() != null) {
      release = getCurrent().release(releasePlayer);
    }

    if (release) {
      players.values().remove(current);
      current = null;
    }
    return release;
  }

  @Override
  public void onArticleBound(ArticleEventReporter reporter, Article article) {
    if (getCurrent() != null) {
      getCurrent().onArticleBound(reporter, article);
    }
  }

  @Override
  public boolean isFullscreen() {
    return getCurrent() != null && getCurrent().isFullscreen();
  }

  @Override
  public boolean isPlaying() {
    return getCurrent() != null && getCurrent().isPlaying();
  }

  /**
   * With no player this reports paused, and isMuted reports muted, while isPlaying, isFullscreen
   * and isAdPlaying report false.
   */
  @Override
  public boolean isPaused() {
    VideoPlayerController playerController = getCurrent();
    return playerController == null || playerController.isPaused();
  }

  @Override
  public boolean isAdPlaying() {
    VideoPlayerController playerController = getCurrent();
    return playerController != null && playerController.isAdPlaying();
  }

  @Override
  public boolean isMuted() {
    VideoPlayerController playerController = getCurrent();
    return playerController == null || playerController.isMuted();
  }

  @Override
  public void onComplete() {
    VideoPlayerController playerController = getCurrent();
    if (playerController != null) {
      playerController.onComplete();
    }
  }

  @Override
  public void setArticle(Article article) {
    VideoPlayerController playerController = getCurrent();
    if (playerController != null) {
      playerController.setArticle(article);
    }
  }

  @Override
  public void setAutoPlay(boolean autoPlay) {
    VideoPlayerController playerController = getCurrent();
    if (playerController != null) {
      playerController.setAutoPlay(autoPlay);
    }
  }

  @Override
  public void onSizeChanged(int uiMode, int width) {
    VideoPlayerController playerController = getCurrent();
    if (playerController != null) {
      playerController.onSizeChanged(uiMode, width);
    }
  }

  @Override
  public boolean isBoundTo(Context activity) {
    return getCurrent() != null && getCurrent().isBoundTo(activity);
  }

  @Override
  public Article getArticle() {
    if (getCurrent() != null) {
      return getCurrent().getArticle();
    }
    return null;
  }

  @Override
  public String getVideoUrl() {
    if (getCurrent() != null) {
      return getCurrent().getVideoUrl();
    }
    return null;
  }

  /**
   * Defaults with no player: -1 here, and 0 for the two positions below.
   */
  @Override
  public int getPosition() {
    return getCurrent() != null ? getCurrent().getPosition() : -1;
  }

  @Override
  public long getCurrentPosition() {
    return getCurrent() != null ? getCurrent().getCurrentPosition() : 0;
  }

  @Override
  public long getBufferedPosition() {
    return getCurrent() != null ? getCurrent().getBufferedPosition() : 0;
  }

  /**
   * Clears the shown flag and makes the player's view visible before forwarding the call; with no
   * player view both visibility steps are skipped.
   */
  @Override
  public void onResume(Context activity) {
    shown = false;
    VideoPlayerView playerView = getPlayerView();
    View view = null;
    if (playerView != null) {
      view = playerView.getView();
    }
    if (view != null) {
      ViewUtils.setVisibility(view, View.VISIBLE);
    }

    if (getCurrent() != null) {
      getCurrent().onResume(activity);
    }
  }

  @Override
  public void onPause(Context activity) {
    // Skips the pause while the player is fullscreen and the autoPlay flag is set, so that
    // playback keeps running when the page pauses.
    if (getCurrent() != null && !(isFullscreen() && autoPlay)) {
      getCurrent().onPause(activity);
    }
  }

  @Override
  public boolean onBackPressed() {
    return getCurrent() != null && getCurrent().onBackPressed();
  }

  /**
   * Support is decided solely by YouTube availability as reported by the fragment host.
   */
  public static boolean isPlayerSupported(Context context) {
      return VideoPlayerFragmentHost.isYouTubeAvailable(context);
  }

  public boolean hasCurrent() {
    return getCurrent() != null;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public void setAutoPlayFlag(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  /**
   * Consumes the one-shot autoPlay flag. When fullscreen with the flag set, setFullscreen(false)
   * is applied to the top activity 300 ms later. Playback then starts unless playing is disabled
   * or an ad is playing, and the flag is cleared in every case.
   */
  public void onVideoResume() {
    if (VideoPlayerController2.getInstance().isFullscreen() && autoPlay) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Looked up when the post fires, not when it is scheduled; a null top activity skips the
          // call.
          Activity activity = AppCore.getInstance().getTopActivity();
          if (activity != null) {
            StatusBarUtils.setFullscreen(activity, false);
          }
        }
      }, 300);
    }
    // Playback restarts only when playing is enabled and no ad is playing.
    if (playEnabled && !isAdPlaying()) {
      onStart();
    }
    autoPlay = false;
  }

  public boolean isShown() {
    return shown;
  }

  /**
   * Pauses the current video on behalf of the app, e.g. while a dialog covers it; resume goes on
   * unless the user paused it himself.
   */
  public void pause() {
    if (getCurrent() != null && getCurrent().isPlaying()) {
      getCurrent().onPause(AppCore.getInstance().getTopActivity());
    }
  }

  /**
   * Resumes into the top activity only when playing is enabled and the user did not pause; unlike
   * pause, it does not check the play state first.
   */
  public void resume() {
    if (getCurrent() != null && playEnabled && !isPausedByUser()) {
      getCurrent().onResume(AppCore.getInstance().getTopActivity());
    }
  }

  /**
   * Only a VideoPlayerManager can report a user pause; any other player, or no player, gives
   * false.
   */
  public boolean isPausedByUser() {
    VideoPlayerController player = getCurrent();
    return player instanceof VideoPlayerManager && ((VideoPlayerManager) player).isPausedByUser();
  }

  /**
   * A video is loaded in the current player, playing or not (an article, not an ad: the like and
   * share bar under the video shows only then).
   */
  public boolean isActive() {
    return getCurrent() != null && getCurrent().getArticle() != null;
  }

  /**
   * Starts or pauses the current video.
   */
  public void setPlaying(boolean playing) {
    // With no player, both requests are ignored.
    if (getCurrent() == null) {
      return;
    }
    if (playing) {
      // Starting requires the enable gate and skips a player that is already playing; stopping
      // goes through pause, which acts only while playing.
      if (playEnabled && !getCurrent().isPlaying()) {
        getCurrent().onStart();
      }
    } else {
      pause();
    }
  }

  /**
   * Disabling pauses at once and blocks later starts; enabling only lifts the block and does not
   * restart playback.
   */
  public void setPlayEnabled(boolean enabled) {
    playEnabled = enabled;
    if (!enabled) {
      pause();
    }
  }

  /**
   * The current player when it is a fragment (the YouTube host), else null.
   */
  public Fragment getVideoFragment() {
    VideoPlayerController player = getCurrent();
    return player instanceof Fragment ? (Fragment) player : null;
  }

  /**
   * The id of the video in the current player: the ad's video in the ad player, else the
   * article's.
   */
  public String getVideoId() {
    VideoPlayerController player = getCurrent();
    if (player instanceof Mp4VideoManager) {
      return ((Mp4VideoManager) player).videoId;
    }
    // Players other than the MP4 one fall back to the article's video id; no player, no article or
    // no video gives null.
    Article article = player != null ? player.getArticle() : null;
    return article != null && article.mVideo != null ? article.mVideo.id : null;
  }

  /**
   * The player's state as its playState (1 while the video is being loaded); players without one
   * give 4 while playing, 6 while paused and 0 otherwise.
   */
  public int getPlayState() {
    VideoPlayerController player = getCurrent();
    if (player instanceof VideoPlayerManager) {
      return ((VideoPlayerManager) player).playState;
    }
    if (player instanceof Mp4VideoManager) {
      return ((Mp4VideoManager) player).playerState;
    }
    if (player == null) {
      return 0;
    }
    return player.isPlaying() ? 4 : player.isPaused() ? 6 : 0;
  }

  /**
   * A video page came back: the current player stays only when it belongs to that activity.
   */
  public void attachActivity(FragmentActivity activity) {
    // A null activity keeps the current player; releasing goes through releaseCurrent, so the
    // player also leaves the cache.
    if (getCurrent() != null && activity != null && !getCurrent().isBoundTo(activity)) {
      releaseCurrent();
    }
  }

  /**
   * Records the fragment that plays the article, and the article when given.
   */
  public void attachToFragment(Fragment fragment, Article article) {
    // A null fragment clears the record. A null article leaves the player's article unchanged, and
    // setArticle does nothing when no player is current.
    ownerFragment = fragment != null ? new WeakReference<>(fragment) : null;
    if (article != null) {
      setArticle(article);
    }
  }
}
