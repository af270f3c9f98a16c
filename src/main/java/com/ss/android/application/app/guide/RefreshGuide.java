/*
 * Shows a pull-to-refresh hint over a parent view group in one of two animated layouts and reports
 * its show and dismiss events. Both delegates are built in the constructor and attached to the
 * same parent by attachTo(). setGuideType() then picks one and hands the guide to GuideManager,
 * which drives show(), hide() and getRect(). dismiss() stores a reason code that hide() forwards
 * to the chosen delegate. When a delegate's animation ends or is cancelled, it calls
 * GuideManager.markHidden and reports an "Auto" dismiss. reportDismiss() turns reason codes into
 * analytics labels and, for some reasons, posts UserHeaderMoveEvent(true).
 */
package com.ss.android.application.app.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.category.event.UserHeaderMoveEvent;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * RefreshGuide
 *
 * Pull-to-refresh guide
 */
public class RefreshGuide extends BaseGuide {

    /**
     * Reason code saved by dismiss() and passed to the delegate's hide(), which puts it into the
     * dismiss report.
     */
    private int dismissReason;

    /**
     * One implementation per guide layout. attachTo() must run before show() or getRect() use the
     * parent. hide() returns whether the guide was taken down, and RefreshGuide sets visible to
     * the negation of that result.
     */
    private interface GuideDelegate {

        void attachTo(ViewGroup parentGroup);

        ViewGroup getView();

        void show();

        boolean hide(int reason);

        ViewGroup getParent();

        Rect getRect();
    }

    /**
     * Guide type 1: a fixed-width view that plays a fade-in, pull, fade-out and snap-back cycle
     * several times in a row.
     */
    class PullToRefreshGuide implements GuideDelegate {

        /**
         * Collapsed height, also used as the layout height in attachTo() and as the height in
         * getRect(). The pull step adds up to expandHeight to it, so 130dp grows to 240dp.
         */
        private int baseHeight;
        private int width;
        private int expandHeight;
        private float topOffset;
        /**
         * Set in hide() just before ending the animator, and cleared again in show(), so that only
         * a user dismiss suppresses UserHeaderMoveEvent(false).
         */
        private boolean dismissedByUser;

        private ImageView handView;
        private ImageView lineView;
        private TextView textView;

        private ViewGroup guideView;
        private ViewGroup parentGroup;

        private AnimatorSet currentAnimator;

        private Context context;

        public PullToRefreshGuide(Context context, float topOffset) {
            this.context = context;

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a root, so the view has no layout params until attachTo() supplies
            // FrameLayout params.
            guideView = (ViewGroup) inflater.inflate(R.layout.pull_to_refresh_guide, null);
            this.topOffset = topOffset;
            baseHeight = (int) ViewUtils.dp2px(context, 130);
            width = (int) ViewUtils.dp2px(context, 70);
            expandHeight = (int) ViewUtils.dp2px(context, 110);

            lineView = (ImageView) guideView.findViewById(R.id.pull_to_refresh_guide_line);
            handView = (ImageView) guideView.findViewById(R.id.pull_to_refresh_guide_hand);
            textView = (TextView) guideView.findViewById(R.id.pull_to_refresh_guide_text);
        }

        /**
         * Builds one four-step cycle and repeats it maxLoop times in a single sequential set. One
         * cycle lasts 300 + 400 + 700 + 400 + 10 = 1810 ms. show() passes twice the configured
         * repeat count, so a count of 3 gives 6 cycles, 24 animators and about 10.9 s.
         */
        private AnimatorSet createAnimator(int maxLoop) {
            AnimatorSet set;
            ValueAnimator fadeInAnimator = ValueAnimator.ofInt(0, 255);
            fadeInAnimator.setDuration(400);
            fadeInAnimator.setStartDelay(300);
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // A previous fade-out leaves the whole guide at alpha 0, so each cycle
                    // restores full alpha before fading the hand in.
                    guideView.setAlpha(1f);
                    int alpha = (int) animation.getAnimatedValue();
                    // ImageView.setImageAlpha exists from API 16. Older devices use the int
                    // setAlpha, which takes the same 0-255 range.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        handView.setImageAlpha(alpha);
                    } else {
                        handView.setAlpha(alpha);
                    }
                    // The hand shrinks as it fades in, from scale 1.4 at alpha 0 to 1.0 at alpha
                    // 255. At alpha 128 the scale is 1 + 127 × 0.4 / 255 ≈ 1.2.
                    handView.setScaleX(1 + (255.0f - alpha) * 0.4f / 255.0f);
                    handView.setScaleY(1 + (255.0f - alpha) * 0.4f / 255.0f);
                    handView.requestLayout();
                }
            });

            // Grows the view's height from baseHeight to baseHeight + expandHeight over 700 ms and
            // shows the line as it stretches.
            ValueAnimator pullAnimator = ValueAnimator.ofFloat(0, expandHeight);
            pullAnimator.setDuration(700);
            pullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float height = (float) animation.getAnimatedValue();
                    guideView.getLayoutParams().height =
                            (int) (baseHeight + height);
                    guideView.requestLayout();
                    lineView.setVisibility(View.VISIBLE);
                }
            });

            // Fades the whole guide out while the hand grows back toward scale 1.4. This mirrors
            // the fade-in, so the next cycle starts from the same hand size.
            ValueAnimator fadeOutAnimator = ValueAnimator.ofInt(255, 0);
            fadeOutAnimator.setDuration(400);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (int) animation.getAnimatedValue();
                    guideView.setAlpha(alpha / 255.0f);
                    handView.setScaleX(1 + (255.0f - alpha) * 0.4f / 255.0f);
                    handView.setScaleY(1 + (255.0f - alpha) * 0.4f / 255.0f);
                }
            });

            // Snaps the height back to baseHeight in 10 ms and hides the line, so the next cycle
            // starts collapsed.
            ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(expandHeight, 0);
            shrinkAnimator.setDuration(10);
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float height = (float) animation.getAnimatedValue();
                    guideView.getLayoutParams().height =
                            (int) (baseHeight + height);
                    guideView.requestLayout();
                    lineView.setVisibility(View.INVISIBLE);
                }
            });

            set = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<>();
            // Each cycle adds fresh clones, because an AnimatorSet treats one Animator instance as
            // a single node and could not play the same instance twice in sequence.
            for (int i = 0; i < maxLoop; ++i) {
                animatorList.add(fadeInAnimator.clone());
                animatorList.add(pullAnimator.clone());
                animatorList.add(fadeOutAnimator.clone());
                animatorList.add(shrinkAnimator.clone());
            }
            set.playSequentially(animatorList);
            return set;
        }

        @Override
        public void attachTo(ViewGroup parentGroup) {
            this.parentGroup = parentGroup;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, baseHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            guideView.setLayoutParams(layoutParams);
            guideView.setY(topOffset);
        }

        @Override
        public ViewGroup getView() {
            return guideView;
        }

        @Override
        public void show() {
            // Removing first keeps the view from being added twice when show() repeats. Adding it
            // last puts it above the parent's other children.
            parentGroup.removeView(guideView);
            parentGroup.addView(guideView);
            dismissedByUser = false;
            playAnimator(createAnimator(
                    AppCore.getInstance().getRefreshGuideRepeatCount() * 2));
        }

        @Override
        public boolean hide(int reason) {
            if (currentAnimator != null && currentAnimator.isRunning()) {
                // Set before end() so that the onAnimationEnd this triggers skips the
                // UserHeaderMoveEvent(false).
                dismissedByUser = true;
                currentAnimator.end();
            }

            parentGroup.post(new Runnable() {
                @Override
                public void run() {
                    parentGroup.removeView(guideView);
                }
            });

            // The reason's own dismiss report is sent even when no animation was running.
            reportDismiss(context, reason);

            return true;
        }

        @Override
        public ViewGroup getParent() {
            return parentGroup;
        }

        @Override
        public Rect getRect() {
            return new Rect(0, 0, width, baseHeight);
        }

        /**
         * Ends any earlier animator first, whose listener then marks the guide hidden and reports
         * "Auto". The new listener is added after start(), so it gets no start callback, but end
         * and cancel still reach it.
         */
        private void playAnimator(AnimatorSet animatorSet) {
            if (currentAnimator != null && currentAnimator.isRunning()) {
                currentAnimator.end();
            }

            currentAnimator = animatorSet;
            currentAnimator.start();
            currentAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The UserHeaderMoveEvent(false) is skipped when the user dismissed the guide
                    // or the scroll animation setting is off.
                    if (DisplaySettings.getInstance().isShowCategoryScrollAnimation()
                            && !dismissedByUser) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(
                                new UserHeaderMoveEvent(false));
                    }
                    // Whether the cycles finish on their own or are ended by hide(), GuideManager
                    // is told the guide is no longer showing.
                    GuideManager.getInstance().markHidden(RefreshGuide.this);

                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    GuideManager.getInstance().markHidden(RefreshGuide.this);

                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * Guide type 2: a wrap-content hint with a hand, two circles, an arrow, text and a close
     * button that plays one sequence and then stays on screen.
     */
    class PullToRefreshGuideV2 implements GuideDelegate {

        private float topOffset;
        private float pullDistance;

        private Context context;

        private AnimatorSet currentAnimator;

        private ViewGroup guideView;
        private ViewGroup parentGroup;
        private View handView;
        private View arrowView;
        private View circle1;
        private View circle2;

        private TextView textView;
        private Button actionButton;

        public PullToRefreshGuideV2(Context context, float topOffset) {
            this.context = context;

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            guideView = (ViewGroup) inflater.inflate(R.layout.pull_to_refresh_guide_v2, null);
            this.topOffset = topOffset;
            arrowView = guideView.findViewById(R.id.pull_to_refresh_guide_v2_arrow);
            circle1 = guideView.findViewById(R.id.pull_to_refresh_guide_v2_circle1);
            circle2 = guideView.findViewById(R.id.pull_to_refresh_guide_v2_circle2);
            handView = guideView.findViewById(R.id.pull_to_refresh_guide_v2_hand);
            actionButton = (Button) guideView.findViewById(R.id.pull_to_refresh_guide_v2_btn);
            textView = (TextView) guideView.findViewById(R.id.pull_to_refresh_guide_v2_text);

            // How far, in pixels, the arrow's top margin travels in the pull step (100dp).
            pullDistance = ViewUtils.dp2px(context, 100);

            // The button dismisses through this delegate's hide() directly rather than through
            // GuideManager. Because hide(2) returns true, the outer visible flag becomes false.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reason 2 reports the dismiss as "Click Button". The click is reported
                    // separately as an AlertClick.
                    visible = !hide(2);

                    // Reports the click as an AlertClick with the "Close" button id.
                    ArticleEvents.AlertClick alertClick = new ArticleEvents.AlertClick();
                    alertClick.mAlertId = "Refresh Guide";
                    alertClick.mAlertButtonId = "Close";
                    EventReporter.report(PullToRefreshGuideV2.this.context, alertClick);
                }
            });
        }

        /**
         * Plays five steps in sequence: wave (400 ms, repeated once, so 800 ms), text 500 ms, hand
         * press 300 ms, pull 500 ms and button 400 ms, 2.5 s in total. Each step sets again the
         * visibility and circle state it needs on every frame, so it does not depend on the step
         * before it having finished cleanly.
         */
        private AnimatorSet createShowAnimator() {
            ValueAnimator waveAnimator = ValueAnimator.ofFloat(0.1f, 1f);
            waveAnimator.setDuration(400);
            waveAnimator.setRepeatCount(1);
            waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame resets the start state: full alpha, with the arrow, button and
                    // text hidden, the circles and hand shown, the hand at scale 1 and the arrow
                    // margin at 0.
                    guideView.setAlpha(1f);
                    arrowView.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.INVISIBLE);
                    circle1.setVisibility(View.VISIBLE);
                    circle2.setVisibility(View.VISIBLE);
                    handView.setVisibility(View.VISIBLE);
                    handView.setScaleX(1);
                    handView.setScaleY(1);
                    LinearLayout.LayoutParams arrowParam =
                            (LinearLayout.LayoutParams) arrowView.getLayoutParams();
                    arrowParam.topMargin = 0;
                    arrowView.setLayoutParams(arrowParam);

                    float value = (float) animation.getAnimatedValue();

                    // The outer circle grows from 0.1 to 1 while fading. Its alpha is 1 - v² ×
                    // 0.8, so it is 0.992 at v = 0.1, 0.8 at v = 0.5 and 0.2 at v = 1.
                    circle2.setScaleX(value);
                    circle2.setScaleY(value);
                    circle2.setAlpha(1 - value * value * 0.8f);
                }
            });

            // The text appears at double size and shrinks to 1. The outer circle is held small and
            // opaque from here on.
            ValueAnimator textShowAnimator = ValueAnimator.ofFloat(2, 1);
            textShowAnimator.setDuration(500);
            textShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circle2.setAlpha(1);
                    circle2.setScaleX(0.1f);
                    circle2.setScaleY(0.1f);
                    arrowView.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.INVISIBLE);

                    float value = (float) animation.getAnimatedValue();
                    textView.setVisibility(View.VISIBLE);
                    textView.setScaleX(value);
                    textView.setScaleY(value);
                }
            });

            // Scales the hand from 1 to 0.8 to suggest a press.
            ValueAnimator handShrinkAnimator = ValueAnimator.ofFloat(1, 0.8f);
            handShrinkAnimator.setDuration(300);
            handShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    handView.setScaleX(value);
                    handView.setScaleY(value);
                }
            });

            // Moves the arrow down by raising its top margin from 0 to pullDistance. The cast
            // requires the arrow's parent to be a LinearLayout.
            ValueAnimator pullAnimator = ValueAnimator.ofFloat(0, pullDistance);
            pullAnimator.setDuration(500);
            pullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circle2.setAlpha(1);
                    circle2.setScaleX(0.1f);
                    circle2.setScaleY(0.1f);
                    actionButton.setVisibility(View.INVISIBLE);
                    arrowView.setVisibility(View.VISIBLE);

                    float value = (float) animation.getAnimatedValue();

                    LinearLayout.LayoutParams arrowParam =
                            (LinearLayout.LayoutParams) arrowView.getLayoutParams();
                    arrowParam.topMargin = (int) value;
                    arrowView.setLayoutParams(arrowParam);
                }
            });

            // Pops the close button in by scaling it from 0 to 1, and keeps the arrow shown at its
            // pulled position.
            ValueAnimator buttonAnimator = ValueAnimator.ofFloat(0, 1);
            buttonAnimator.setDuration(400);
            buttonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circle2.setAlpha(1);
                    circle2.setScaleX(0.1f);
                    circle2.setScaleY(0.1f);
                    actionButton.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);

                    float value = (float) animation.getAnimatedValue();

                    actionButton.setScaleX(value);
                    actionButton.setScaleY(value);
                }
            });

            ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    guideView.setAlpha(value);
                }
            });

            AnimatorSet set = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<>();
            animatorList.add(waveAnimator.clone());
            animatorList.add(textShowAnimator.clone());
            animatorList.add(handShrinkAnimator.clone());
            animatorList.add(pullAnimator.clone());
            animatorList.add(buttonAnimator.clone());
            set.playSequentially(animatorList);

            return set;
        }

        @Override
        public void attachTo(ViewGroup parentGroup) {
            this.parentGroup = parentGroup;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            guideView.setLayoutParams(layoutParams);
            guideView.setY(topOffset);
        }

        @Override
        public ViewGroup getView() {
            return guideView;
        }

        @Override
        public void show() {
            parentGroup.removeView(guideView);
            parentGroup.addView(guideView);
            playAnimator(createShowAnimator());
        }

        @Override
        public boolean hide(int reason) {
            // switching category keeps this guide on screen
            if (reason == 4) {
                return false;
            }

            // Ending a running sequence runs its listener, which marks the guide hidden and
            // reports "Auto". Unlike type 1, the view is then removed at once rather than in a
            // posted runnable.
            if (currentAnimator != null && currentAnimator.isRunning()) {
                currentAnimator.end();
            }

            parentGroup.removeView(guideView);

            reportDismiss(context, reason);

            Logger.d("GuideTag", "Hide successfully: " + reason);

            return true;
        }

        @Override
        public ViewGroup getParent() {
            return parentGroup;
        }

        @Override
        public Rect getRect() {
            if (guideView == null) {
                return null;
            }

            if (guideView.getMeasuredHeight() <= 0
                    || guideView.getMeasuredWidth() <= 0) {
                guideView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }

            return new Rect(0, 0, guideView.getMeasuredWidth(),
                    guideView.getMeasuredHeight());
        }

        /**
         * Unlike type 1, the listener is added before start(), so it sees the whole run.
         */
        private void playAnimator(AnimatorSet animatorSet) {
            if (currentAnimator != null && currentAnimator.isRunning()) {
                currentAnimator.end();
            }

            currentAnimator = animatorSet;
            currentAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                // The sequence has no fade-out, so the view stays on screen after it ends. Only
                // the GuideManager state and an "Auto" report change.
                @Override
                public void onAnimationEnd(Animator animation) {
                    GuideManager.getInstance().markHidden(RefreshGuide.this);

                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    GuideManager.getInstance().markHidden(RefreshGuide.this);

                    reportDismiss(context, 8);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            currentAnimator.start();
        }
    }

    /**
     * Type 1 delegate, used when guideType is 1.
     */
    private GuideDelegate pullGuide;
    private GuideDelegate pullGuideV2;
    private Context context;
    /**
     * True from show() until a delegate's hide() returns true. The type 2 close button also clears
     * it directly.
     */
    private boolean visible = false;
    /**
     * Height of the top category bar, used as the guide's Y offset. It stays 0 when the context is
     * null.
     */
    private float topOffset;
    /**
     * 1 selects pullGuide and 2 selects pullGuideV2. For any other value the switches in show(),
     * hide() and getRect() skip both delegates.
     */
    private int guideType;

    public RefreshGuide(Context context) {
        super(context);

        if (context != null) {
            // Read once here and passed to both delegates, so the guide's place on screen is fixed
            // when the guide is built.
            topOffset = context.getResources().getDimension(R.dimen.top_category_height);
        }
        pullGuide = new PullToRefreshGuide(context, topOffset);
        pullGuideV2 = new PullToRefreshGuideV2(context, topOffset);

        this.context = context;
    }

    @Override
    boolean show() {
        ArticleEvents.AlertShow alertShow = new ArticleEvents.AlertShow();
        alertShow.mAlertId = "Refresh Guide";
        EventReporter.report(context, alertShow);
        AppCore.getInstance().setRefreshGuideShown(true);
        GuideScheduler.getInstance().incrementShowCount();

        switch (guideType) {
            case 1:
                pullGuide.show();
                break;
            case 2:
                pullGuideV2.show();
                break;
        }
        visible = true;
        return true;
    }

    @Override
    void hide() {
        // Without this check, a hide for a guide that is not showing would still send a dismiss
        // report.
        if (!visible) {
            return;
        }

        switch (guideType) {
            case 1:
                // visible stays true if the delegate refuses. Type 2 refuses reason 4, so
                // switching category does not hide it.
                visible = !pullGuide.hide(dismissReason);
                break;
            case 2:
                visible = !pullGuideV2.hide(dismissReason);
                break;
        }
    }

    /**
     * Both delegates share one parent, so whichever type setGuideType() picks later can be shown.
     * This must run before show().
     */
    public void attachTo(ViewGroup parent) {
        pullGuide.attachTo(parent);
        pullGuideV2.attachTo(parent);
    }

    /**
     * Returns false and records nothing when the guide is not visible. Otherwise the reason is
     * saved for hide() and the hide is requested through GuideManager.
     */
    public boolean dismiss(int reason) {
        if (visible) {
            dismissReason = reason;
            GuideManager.getInstance().hide(this);
            return true;
        }
        return false;
    }

    /**
     * Static and called by both delegates with their own context. Codes: 3 Pull To Refresh, 5 Go
     * Background, 4 Switch Category, 0 Click Tab, 8 Auto, 2 Click Button.
     */
    private static void reportDismiss(Context context, int reason) {
        ArticleEvents.AlertDismiss alertDismiss = new ArticleEvents.AlertDismiss();
        alertDismiss.mAlertId = "Refresh Guide";

        // Only reasons 3 and 2 send UserHeaderMoveEvent(true), and only when the category scroll
        // animation setting is on. Unlisted reasons report no dismiss action.
        boolean reset = false;
        switch (reason) {
            case 3:
                alertDismiss.mDismissAction = "Pull To Refresh";
                reset = true;
                break;
            case 5:
                alertDismiss.mDismissAction = "Go Background";
                break;
            case 4:
                alertDismiss.mDismissAction = "Switch Category";
                break;
            case 0:
                alertDismiss.mDismissAction = "Click Tab";
                break;
            case 8:
                alertDismiss.mDismissAction = "Auto";
                break;
            case 2:
                alertDismiss.mDismissAction = "Click Button";
                reset = true;
                break;
        }
        // The dismiss event is sent for every reason, including unlisted ones.
        EventReporter.report(context, alertDismiss);

        if (reset && Boolean.valueOf(DisplaySettings.getInstance()
                .isShowCategoryScrollAnimation())) {
            org.greenrobot.eventbus.EventBus.getDefault().post(
                    new UserHeaderMoveEvent(true));
        }
    }

    @Override
    BaseGuide.GuidePosition getPosition() {
        return BaseGuide.GuidePosition.PullToRefeshGuide;
    }

    @Override
    Rect getRect() {
        ViewGroup guideView = null;
        ViewGroup parentView = null;
        Rect guideRect = null;

        switch (guideType) {
            case 1:
                guideView = pullGuide.getView();
                parentView = pullGuide.getParent();
                guideRect = pullGuide.getRect();
                break;
            case 2:
                guideView = pullGuideV2.getView();
                parentView = pullGuideV2.getParent();
                guideRect = pullGuideV2.getRect();
                break;
        }

        // Before attachTo() the parent is null, so the rect is returned unshifted, at the origin.
        if (guideView == null || parentView == null) {
            return guideRect;
        }

        Rect rect = new Rect();
        parentView.getGlobalVisibleRect(rect);
        guideRect.offset(rect.left + (rect.width() - guideRect.width()) / 2,
                (int) (rect.top + topOffset));

        Logger.d("GuideTag", "guideRect = " + guideRect + "    guide = "
                + this.getClass().getSimpleName());

        return guideRect;
    }

    /**
     * guideType must be set before GuideManager.show(this), because show(), hide() and getRect()
     * all switch on it.
     */
    public void setGuideType(int guideType) {
        this.guideType = guideType;

        GuideManager.getInstance().show(this);
    }
}
