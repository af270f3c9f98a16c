/*
 * Full-screen translucent overlay that teaches a swipe gesture. Once attached, it reports a show
 * event and plays a chained animation in which a hand icon slides left twice while a trail line
 * fades in. When the animation ends, or on any finger lift, it removes itself from its parent. The
 * touch handler records whether the finger moved past the touch slop, and on detach that flag
 * decides whether the dismiss event reports "swipe" or "click".
 */
package com.ss.android.application.article.video.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.uilib.util.ViewUtils;

public class LiveVideoFirstSwipeIntroViewHorizontal extends RelativeLayout {

  private View introIcon;
  private View introLine;
  private TextView introText;
  /**
   * Touch-down coordinates in view pixels, truncated to int; ACTION_MOVE measures its distances
   * from them.
   */
  private int downX;
  private int downY;
  int mTouchSlop = 0;

  /**
   * Held so a finger lift can cancel the sequence before it finishes.
   */
  private AnimatorSet mSet;
  private boolean mSwiped = false;

  public LiveVideoFirstSwipeIntroViewHorizontal(Context context) {
    super(context);
    initView();
  }

  public LiveVideoFirstSwipeIntroViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    // Color.parseColor reads #AARRGGBB, so 7F makes the black background about half transparent.
    setBackgroundColor(Color.parseColor("#7F000000"));
    View view = inflate(getContext(), R.layout.live_video_first_swipe_view_horizontal, this);
    introIcon = view.findViewById(R.id.live_video_intro_icon);
    introText = (TextView) view.findViewById(R.id.live_video_intro);
    introLine = view.findViewById(R.id.live_video_intro_line);

    // All three parts start invisible, and the first animation step fades them in.
    introIcon.setAlpha(0f);
    introText.setAlpha(0f);
    introLine.setAlpha(0f);

    mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }

  private void startAnimation() {
    // Slide length in pixels: screen width minus two 66dp margins minus the hand icon's width. For
    // example, a 1080 px screen at density 3 with a 150 px icon gives 1080 - 396 - 150 = 534.
    final int distance = ViewUtils.getScreenWidth(getContext()) - ((int) ViewUtils.dp2px(getContext(), 66f)) * 2
        - getResources().getDrawable(R.drawable.detail_video_hand_left).getIntrinsicWidth();
    mSet = new AnimatorSet();

    AnimatorSet set1 = new AnimatorSet();
    set1.playTogether(ObjectAnimator.ofFloat(introText, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(introIcon, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(introIcon, "scaleY", 1f, 0.96f),
        ObjectAnimator.ofFloat(introIcon, "scaleX", 1f, 0.96f));
    set1.setDuration(300);

    AnimatorSet set2 = new AnimatorSet();
    // A single target value animates from the current translation, so both views move left by the
    // distance.
    set2.playTogether(ObjectAnimator.ofFloat(introIcon, "translationX", -distance),
        ObjectAnimator.ofFloat(introLine, "translationX", -distance),
        ObjectAnimator.ofFloat(introLine, "alpha", 0f, 1f));
    set2.setDuration(600);

    AnimatorSet set3 = new AnimatorSet();
    set3.playTogether(ObjectAnimator.ofFloat(introIcon, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(introLine, "alpha", 1f, 0f));
    set3.setDuration(600);


    AnimatorSet set4 = new AnimatorSet();
    set4.playTogether(ObjectAnimator.ofFloat(introIcon, "scaleY", 0.96f, 1f),
        ObjectAnimator.ofFloat(introIcon, "scaleX", 0.96f, 1f),
        ObjectAnimator.ofFloat(introLine, "translationX", 0),
        ObjectAnimator.ofFloat(introIcon, "translationX", 0));
    // Zero duration snaps the icon and line back to scale 1 and their start position, so the
    // second pass starts from where the first one did.
    set4.setDuration(0);

    AnimatorSet set5 = new AnimatorSet();
    set5.playTogether(ObjectAnimator.ofFloat(introIcon, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(introIcon, "scaleY", 1f, 0.96f),
        ObjectAnimator.ofFloat(introIcon, "scaleX", 1f, 0.96f));
    set5.setDuration(400);

    AnimatorSet set6 = new AnimatorSet();
    set6.playTogether(ObjectAnimator.ofFloat(introIcon, "translationX", -distance),
        ObjectAnimator.ofFloat(introLine, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(introLine, "translationX", -distance));
    set6.setDuration(600);

    // The steps run in order (fade in, slide, fade out, reset, fade in, slide). With the 400 ms
    // start delay, the whole run takes 2900 ms.
    mSet.playSequentially(set1, set2, set3, set4, set5, set6);
    mSet.setStartDelay(400);
    mSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The overlay goes away by itself once the second slide finishes.
        removeSelf();
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });
    mSet.start();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    StatEventLabels.VideoSwipeGestureGuideShowEvent showEvent = new StatEventLabels.VideoSwipeGestureGuideShowEvent();
    showEvent.mTab = "first";
    EventReporter.report(getContext(), showEvent);
    // The animation starts on each attach, after the show event has been reported with tab
    // "first".
    startAnimation();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    StatEventLabels.VideoSwipeGestureGuideDismissEvent dismissEvent = new StatEventLabels.VideoSwipeGestureGuideDismissEvent();
    dismissEvent.mTab = "first";
    // Only a horizontal or vertical move past the slop sets mSwiped. A tap or the animation ending alone reports
    // "click".
    dismissEvent.mDismissBy = (mSwiped ? "swipe" : "click");
    EventReporter.report(getContext(), dismissEvent);
  }


  /**
   * The parent check means extra calls do nothing once the view has been removed; any exception
   * from removal is ignored.
   */
  private void removeSelf() {
    try {
      if (getParent() != null) {
        ViewGroup vg = (ViewGroup) getParent();
        vg.removeView(this);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns true for every event, so the overlay takes the whole gesture (the down event included,
   * which it needs to receive the move and lift that follow), and views underneath get no touches
   * while it shows.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      // The distances in ACTION_MOVE are measured from this point.
      case MotionEvent.ACTION_DOWN: {
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        // a horizontal or vertical move beyond the touch slop counts as a swipe dismissal
        if (Math.abs(x - downX) >= mTouchSlop || Math.abs(y - downY) >= mTouchSlop) {
          mSwiped = true;
        }
      }
      break;
      case MotionEvent.ACTION_UP: {
        // A lift dismisses the overlay at once; the set is cancelled first so it stops animating
        // the views as they are removed.
        if (mSet != null) {
          mSet.cancel();
          mSet = null;
        }
        removeSelf();
      }
      break;
    }
    return true;
  }
}
