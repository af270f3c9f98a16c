/*
 * Shows a video ad's detail screen: a cover image and player sized to the screen width, above a
 * web view that loads the ad's detail URL. The ad is looked up in AdManager by the key passed in
 * the intent, and removed from it again in onDestroy. Playback either continues in the shared
 * VideoPlayerController2 or restarts for this ad, and the player is told of resume, pause and
 * final release along with the activity. Show and click events are logged as detail events, and
 * the web view's load progress drives a progress bar.
 */
package com.ss.android.application.article.ad.view;

import android.text.TextUtils;
import com.ss.android.ad.model.AdDetail;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.inhouse.InhouseAd;
import com.ss.android.application.article.ad.manager.AdManager;
import com.ss.android.application.article.video.VideoLayoutParams;
import com.ss.android.application.article.video.VideoPlayerController;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.view.CompleteLayoutIds;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.SSWebViewConfig;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

public class VideoAdDetailActivity extends AbsSlideBackActivity {
  private static final String TAG = VideoAdDetailActivity.class.getSimpleName();

  private VideoPlayerController2 videoPlayerManager;
  private TextView titleView;
  private SSWebView webView;
  private BaseAd adData;
  private ViewGroup videoContainer;
  private ViewGroup fullscreenLayout;
  private SSImageView coverImage;
  /**
   * Set from the intent in hasValidAdKey; it defaults to false when the extra is missing.
   */
  private boolean continueVideoPlay;

  private String adKey;
  private ProgressBar progressBar;

  @Override protected int getLayoutId() {
    return R.layout.video_ad_detail_activity;
  }

  @Override protected void initViews() {
    super.initViews();

    videoPlayerManager = VideoPlayerController2.getInstance();
    // hasValidAdKey also stores adKey and continueVideoPlay, which bindAd reads, so it must run
    // first. Without a key, the screen closes at once.
    if (hasValidAdKey()) {
      final BaseAd ad = AdManager.getInstance(this).getAd(adKey);
      adData = ad;
      Logger.d(TAG, "key-->" + adKey + ", ad exists-->" + (ad != null));
      progressBar = (ProgressBar) findViewById(R.id.progress_bar);

      titleView = (TextView) findViewById(com.facebook.ads.R.id.title);
      webView = (SSWebView) findViewById(R.id.web_view);

      videoContainer = (ViewGroup) findViewById(R.id.video_container);
      fullscreenLayout = (ViewGroup) findViewById(R.id.fullscreen_layout);
      coverImage = (SSImageView) findViewById(com.facebook.ads.R.id.image);
      SSWebViewConfig.with(this).setHardwareAccelerated(true).apply(webView);
      AppCore.getInstance().configureWebView(webView);

      webView.setWebChromeClient(new ProgressChromeClient());
      webView.setWebViewClient(new WebViewClient());

      // With a key but no stored ad, the views are set up but nothing is loaded or logged.
      if (ad != null) {
        titleView.setText(ad.getTitle());
        webView.loadUrl(ad.getDetailConfig() == null ? null : ad.getDetailConfig().url);
        bindAd(ad);
        reportShowDetail();
      }
    } else {
      finish();
    }
  }

  private boolean hasValidAdKey() {
    adKey = getIntent().getStringExtra("extra_ad_key");
    continueVideoPlay = getIntent().getBooleanExtra("extra_continue_video_play", false);
    return !TextUtils.isEmpty(adKey);
  }

  private void bindAd(final BaseAd ad) {
    int width = ad.getImageWidth();
    int height = ad.getImageHeight();
    int totalWidth = ViewUtils.getScreenWidth(this);
    // Scales the video to screen width while keeping its aspect ratio. For example, a 1280x720
    // video on a 1080 px screen gives 720 * 1080 / 1280 = 607. Without a size it falls back to
    // 16:9, as the feed's video ad does.
    int videoHeight = width > 0 && height > 0 ? (height * totalWidth) / width : totalWidth * 9 / 16;
    ViewUtils.setLayoutSize(videoContainer, totalWidth, videoHeight);
    ViewUtils.setLayoutSize(coverImage, totalWidth, videoHeight);
    ImageLoader.loadImage(this, ad.getImageUrl(), coverImage);
    final VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
    builder.setContainer(videoContainer)
        .setFullscreenContainer(fullscreenLayout)
        .setPosition(0)
        .setStatParams("AD", null, "video")
        .setFullscreenListener(playbackListener)
        .setMute(true)
        .setSeekBarListener(clickListener)
        .setShowTitle(false)
        .setShowCompleteLayout(true)
        .setLoop(false);
    // Keep the running player when continuing playback, otherwise start the ad video anew
    if (continueVideoPlay) {
      // Deferred through the container's message queue, so the hand-over happens after initViews
      // has finished setting up the views.
      videoContainer.post(new Runnable() {
        @Override public void run() {
          videoPlayerManager.initDetail(VideoAdDetailActivity.this, builder.build());
        }
      });

    } else {
      // Releases first so a video from another screen does not stay in the shared player.
      videoPlayerManager.releaseCurrent();
      videoPlayerManager.init(this, builder.build());
      videoPlayerManager.loadAdVideo(ad, false, totalWidth, videoHeight);
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Releases only when the activity is finishing; a plain stop keeps the player for when the
    // screen returns.
    if (videoPlayerManager != null && isFinishing()) {
      videoPlayerManager.release(true);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    if (videoPlayerManager != null) {
      videoPlayerManager.onResume(this);
    }
  }

  @Override protected void onPause() {
    super.onPause();
    Logger.d(TAG, "onPause");
    if (videoPlayerManager != null) {
      videoPlayerManager.onPause(this);
    }
  }

  /**
   * Fullscreen changes toggle slide-back and, on leaving fullscreen, resize the container.
   */
  private VideoPlayerController.FullscreenListener playbackListener =
      new VideoPlayerController.FullscreenListener() {
        @Override public void onFullscreenChange(boolean fullscreen) {
          handleVideoStateChange(fullscreen);
        }
      };

  private VideoPlayerController.SeekBarListener clickListener =
      new VideoPlayerController.SeekBarListenerAdapter() {
        @Override public void onViewClick(View v) {
          // Taps on the end-of-video layout count as an ad click and are logged; the player's back
          // button closes the screen.
          if (CompleteLayoutIds.containsId(v.getId())) {
            notifyAdClick();
            reportClickDetail();
          } else if (v.getId() == R.id.video_back) {
            finish();
          }
        }
      };

  private void handleVideoStateChange(boolean fullscreen) {
    // Slide-back is disabled while in fullscreen so that a swipe cannot close the screen during
    // playback.
    setSlideable(!fullscreen);
    if (!fullscreen) {
      // Waits for a later pass after leaving fullscreen. It stops if the views are gone or
      // fullscreen was entered again in the meantime, and otherwise resizes to the container's
      // current height.
      videoContainer.post(new Runnable() {
        @Override public void run() {
          if (!isViewCreated()) {
            return;
          }

          if (!VideoPlayerController2.getInstance().isFullscreen()) {
            resizeVideoContainer(videoContainer.getHeight());
          }
        }
      });
    }
  }

  private void resizeVideoContainer(int height) {
    // Passes the same height to the container and the player so their sizes stay in step.
    ViewUtils.setLayoutSize(videoContainer, -3, height);
    VideoPlayerController2.getInstance()
        .onSizeChanged(-3, height);
  }

  private void notifyAdClick() {
    // Only in-house loaders can perform the click; ads from other providers are skipped.
    if (adData != null && adData.getLoader() instanceof InhouseAd) {
      ((InhouseAd) adData.getLoader()).performClick();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Drops the stored ad when the screen is destroyed, so it is kept only as long as this screen.
    if (adKey != null) {
      AdManager.getInstance(this).removeAd(adKey);
    }
  }

  private void reportShowDetail() {
    if (adData != null) {
      AdDetail showDetail = adData.createDefaultAdRequest("show_detail");
      // A null request skips logging.
      if (showDetail != null) AppLogHelper.logAdEvent(showDetail);
    }
  }

  private void reportClickDetail() {
    AdDetail clickDetail = adData.createDefaultAdRequest("click_detail");
    if (clickDetail != null) AppLogHelper.logAdEvent(clickDetail);
  }

  private class ProgressChromeClient extends WebChromeClient {

    @Override public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
      updateProgress(newProgress);
      // Each update shows the bar at the new value, and at 100 it is hidden right after. For
      // example, 60 shows the bar at 60, while 100 sets it and then hides it.
      if (newProgress >= 100) {
        setProgressVisible(false);
      }
    }
  }

  private void setProgressVisible(boolean visible) {
    progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void updateProgress(int newProgress) {
    setProgressVisible(true);
    progressBar.setProgress(newProgress);
  }
}
