/*
 * Video variant of the detail activity that reports its own page name to the tracker. When a
 * slide-back preview is ready, it hides the shared video player's view if that player is bound to
 * this activity and still playing.
 */
package com.ss.android.application.article.detail;

import android.os.Bundle;
import android.view.View;

import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.framework.page.slideback.SlideBackHelper;
import com.ss.android.uilib.util.ViewUtils;

public class NewVideoDetailActivity extends NewDetailActivity implements SlideBackHelper.PreviewPreparer {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  protected void onSetupContent() {
  }

  @Override
  protected void trackPageView() {
    FacebookTracker.getInstance().trackPage("Video Detail Page");
  }

  @Override
  public void onPreviewReady() {
    VideoPlayerController2 controller = VideoPlayerController2.getInstance();

    // Acts only when the shared controller belongs to this activity and is not paused; both
    // getPlayerView and its view are checked for null before hiding.
    if (controller.isBoundTo(this) && !controller.isPaused()) {
      View playerView = null;
      if (controller.getPlayerView() != null) {
        playerView = controller.getPlayerView().getView();
      }
      if (playerView != null) {
        ViewUtils.setVisibility(playerView, View.GONE);
      }
    }
  }
}
