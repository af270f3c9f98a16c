/*
 * Image overlay showing a scroll-up hint that reports a show event with tab "second" when
 * attached. A dismiss event with the same tab is reported on detach, but only if a caller has set
 * a non-empty dismiss method before then.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.string.StringUtils;

public class LiveVideoSwipeIntroView extends SSImageView {

  int mTouchSlop = 0;

  /**
   * Label sent as the dismiss reason; while null or empty, detaching reports nothing.
   */
  private String mDismissMethod;

  public LiveVideoSwipeIntroView(Context context) {
    super(context);
    initView();
  }

  public LiveVideoSwipeIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    setImageResource(R.drawable.pic_scroll_up);
    mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    StatEventLabels.VideoSwipeGestureGuideShowEvent showEvent = new StatEventLabels.VideoSwipeGestureGuideShowEvent();
    showEvent.mTab = "second";
    EventReporter.report(getContext(), showEvent);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (!StringUtils.isEmpty(mDismissMethod)) {
      StatEventLabels.VideoSwipeGestureGuideDismissEvent dismissEvent = new StatEventLabels.VideoSwipeGestureGuideDismissEvent();
      dismissEvent.mTab = "second";
      dismissEvent.mDismissBy = mDismissMethod;
      EventReporter.report(getContext(), dismissEvent);
    }
  }

  /**
   * Must be called before the view is detached for the dismissal to be reported.
   */
  public void setDismissMethod(String dismissMethod) {
    mDismissMethod = dismissMethod;
  }
}
