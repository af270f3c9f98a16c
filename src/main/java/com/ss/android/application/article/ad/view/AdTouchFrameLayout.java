/*
 * A frame layout that passes every touch it sees to a TouchDetector, whose TapListener is set
 * through setOnViewClickListener, without taking events away from its children.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AdTouchFrameLayout extends FrameLayout {
  private TouchDetector touchDispatcher;

  public AdTouchFrameLayout(Context context) {
    super(context);
    touchDispatcher = new TouchDetector(context);
  }

  /**
   * Returns false so children keep receiving the gesture.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    touchDispatcher.onTouchEvent(ev);
    return false;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    touchDispatcher.onTouchEvent(ev);
    return super.onTouchEvent(ev);
  }

  public void setOnViewClickListener(TouchDetector.TapListener listener) {
    touchDispatcher.setListener(listener);
  }
}
