/*
 * Wraps the dislike dialog content and treats any touch outside its main layout as a dismissal.
 * Each draw records where that child sits, and touch interception checks incoming points against
 * it.
 */
package com.ss.android.application.article.dislike;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.article.pagenewark.R;

public class DislikeRelativeLayout extends RelativeLayout {
  View mainLayout;
  DislikeCallback callback;
  int[] screenLocation = new int[2]; //在屏幕中的位置
  Rect bounds = new Rect(); //在parent坐标系中的位置

  public DislikeRelativeLayout(Context context) {
    super(context);
  }

  public DislikeRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DislikeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setCallback(DislikeCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    refreshBounds();

  }

  /**
   * The layout must contain a view with this id. The child's left, top, right and bottom are
   * relative to its parent, so they match this layout's touch coordinates when it is a direct
   * child.
   */
  private void refreshBounds() {
    mainLayout = this.findViewById(R.id.dislike_dialog_main_layout);
    mainLayout.getLocationOnScreen(screenLocation);
    bounds = boundsOf(mainLayout);
  }

  private Rect boundsOf(View view) {
    return view == null ? null : new Rect(view.getLeft(),
        view.getTop(),
        view.getRight(),
        view.getBottom());
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    int x = (int) ev.getX(), y = (int) ev.getY();
    // An event outside the box calls the callback and is consumed, so children never see it;
    // touches inside the box pass on.
    if (bounds != null && !bounds.contains(x, y)) {
      if (callback != null) {
        callback.onDislike();
      }

      return true;
    }

    return false;
  }

  public interface DislikeCallback {
    void onDislike();
  }
}
