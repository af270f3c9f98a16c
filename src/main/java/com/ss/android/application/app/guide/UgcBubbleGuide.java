/*
 * Shows a UGC guide image view as a bubble above the bottom tab, near the right edge of the
 * screen. updateBubbleTop measures a view to find the bubble's bottom edge, and getRect builds the
 * bubble rectangle from that. show(callback) stores the callback and hands the guide to
 * GuideManager. The overridden show makes the image visible and loads the configured image, and
 * hide sets it gone. show, hideBubble and setOnClickListener do nothing when imageView is null.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.application.ugc.guide.UgcGuideLoader;
import com.ss.android.application.ugc.guide.UgcGuideModel;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

public class UgcBubbleGuide extends BaseGuide {
  private SSImageView imageView;

  /**
   * Stays 0 until updateBubbleTop succeeds, so getRect called earlier places the bubble above the
   * screen top, at minus its height.
   */
  private int bubbleTop;
  private UgcGuideLoader.BubbleCallback callback;

  public UgcBubbleGuide(Context context, SSImageView imageView) {
    super(context);
    this.imageView = imageView;
  }

  public void updateBubbleTop(View view) {
    // An early return leaves bubbleTop at its previous value.
    if (appContext == null || view == null) {
      return;
    }

    // Measured with unspecified specs so getMeasuredHeight gives the view's natural height even
    // before layout.
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int tabHeight = appContext.getResources().getDimensionPixelSize(R.dimen.bottom_tab_height);
    // Bottom edge is the screen height minus the status bar, tab height, a 16dp gap and the view
    // height; at 3x density, 2000 - 60 - 150 - 48 - 100 = 1642 px.
    bubbleTop =
        (int)
            (ViewUtils.getScreenHeight(appContext)
                - ViewUtils.getStatusBarHeight(appContext)
                - tabHeight
                - ViewUtils.dp2px(appContext, 16)
                - view.getMeasuredHeight());
  }

  public void show(UgcGuideLoader.BubbleCallback callback) {
    if (imageView == null) {
      return;
    }
    this.callback = callback;
    GuideManager.getInstance().show(this);
  }

  public void hideBubble() {
    if (imageView == null) {
      return;
    }
    GuideManager.getInstance().hide(this);
  }

  public boolean isVisible() {
    return (imageView != null && imageView.getVisibility() == View.VISIBLE);
  }

  @Override
  Rect getRect() {
    Rect rect = null;
    if (imageView != null && appContext != null) {
      // A 144x86dp box, right-aligned with a 12dp margin and bottom at bubbleTop; at 3x density
      // with a 1080 px width, left = 1080 - 432 - 36 = 612 and top = 1642 - 258 = 1384.
      int height = (int) ViewUtils.dp2px(appContext, 86f);
      int width = (int) ViewUtils.dp2px(appContext, 144f);
      rect = new Rect(0, 0, width, height);
      rect.offset(
          (int)
              (ViewUtils.getScreenWidth(appContext) - width - ViewUtils.dp2px(appContext, 12f)),
          bubbleTop - height);
      Logger.d("GuideTag", "guideRect = " + rect);
    }

    return rect;
  }

  public View getImageView() {
    return imageView;
  }

  @Override
  boolean show() {
    if (imageView == null) {
      return false;
    }

    // The view is shown even when the URL is empty and no image loads, and this
    // still reports success.
    ViewUtils.setVisibility(imageView, View.VISIBLE);
    String url = UgcGuideModel.getInstance().getMeTabGuideSetting().mUrl;
    if (!TextUtils.isEmpty(url)) {
      // The callback stored by show(callback) is passed to the image load, so it is null if only
      // the overridden show has run.
      UgcGuideLoader.getInstance().loadGuideImage(url, imageView, this.callback);
    }
    return true;
  }

  @Override
  void hide() {
    ViewUtils.setVisibility(imageView, View.GONE);
  }

  public void setOnClickListener(View.OnClickListener onClickListener) {
    if (imageView != null) {
      imageView.setOnClickListener(onClickListener);
    }
  }
}
