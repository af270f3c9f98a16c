/*
 * Drives the bottom-tab refresh tip bubble as a guide under GuideManager. A caller attaches the
 * bubble with attachTo and sets the feed tab with setFeedItem before calling showFor. showFor
 * proceeds only when the bubble accepts the tab and trigger, then hands the guide to GuideManager,
 * which calls show at once or later from its pending list. Every dismissal path (bubble click,
 * feed cell click, unsubscribe) goes through dismissIfShowing and GuideManager.hide, and on
 * success reports an AlertDismiss event whose action and merged parameters differ per path.
 */
package com.ss.android.application.app.guide;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.event2.PushCandidate;
import com.ss.android.application.article.feed.view.FeedTab;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

public class BottomTabGuide extends BaseGuide {

    private BottomTabMainActivity activity;
    private TabTipBubble tipView;
    private FeedTab feedItem;
    private String trigger;

    public BottomTabGuide(BottomTabMainActivity activity) {
        super(activity);
        tipView = new TabTipBubble(activity);
        this.activity = activity;
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAction("Click Guide");
            }
        });
    }

    /**
     * Gives false when the bubble is absent or hidden; callers then log a failure and report
     * nothing.
     */
    public boolean dismissIfShowing() {
        if (tipView != null && tipView.isShowing()) {
            // Returns GuideManager.hide's result, which is true for any non-null guide.
            return GuideManager.getInstance().hide(this);
        }
        return false;
    }

    public void attachTo(ViewGroup parentView) {
        tipView.attachTo(parentView);
    }

    public void setFeedItem(FeedTab feedItem) {
        this.feedItem = feedItem;
    }

    /**
     * The trigger is stored only when the bubble accepted it. GuideManager.show may put the guide
     * on its pending list when it overlaps a shown guide, and show then runs later, after another
     * guide hides.
     */
    public void showFor(String trigger) {
        if (tipView != null && feedItem != null && tipView.show(feedItem, trigger)) {
            this.trigger = trigger;
            GuideManager.getInstance().show(this);
        }
    }

    @Override
    boolean show() {
        // Each call counts toward the GuideScheduler limit checked by canShowGuide, including
        // repeat calls GuideManager makes for a guide already marked shown.
        GuideScheduler.getInstance().incrementShowCount();
        tipView.bringToFront();

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        anim.setStartOffset(0);
        tipView.startAnimation(anim);

        // The flag and the AlertShow event are set from a posted runnable, so they happen after
        // show has returned to GuideManager.
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                GuideManager2.getInstance().didShowRefreshTip.set(true);
                ArticleEvents.AlertShow event = new ArticleEvents.AlertShow();
                event.mAlertId = "Refresh Click";
                event.combineEvent(activity.getTabSourceParam(true));
                event.combineEvent(activity.getSourceParam());
                EventReporter.report(activity, event);
            }
        });
        return true;
    }

    @Override
    void hide() {
        // The bubble stays visible until the slide-out ends. GuideManager.markHidden runs as soon
        // as this method returns, so a pending guide may appear while this one is still sliding
        // away.
        if (tipView != null && tipView.isShowing()) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom);
            anim.setStartOffset(0);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipView.hide();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tipView.startAnimation(anim);
        }
    }

    /**
     * Uses the candidate's start and end stats rather than the activity's source parameters, with
     * the fixed action "Click Cell".
     */
    public void onCellClick(PushCandidate candidate) {
        if (feedItem != null) {
            if (dismissIfShowing()) {
                Logger.d("GuideTag", "hideTabTip successfully from " + candidate.gid);
                ArticleEvents.AlertDismiss event = new ArticleEvents.AlertDismiss();
                event.mDismissAction = "Click Cell";
                event.mAlertId = "Refresh Click";
                event.combineEvent(candidate.startStats);
                event.combineEvent(candidate.endStats);
                EventReporter.report(activity, event);

            } else {
                Logger.d("GuideTag", "hideTabTip failed from " + candidate.gid);
            }
        }
    }

    /**
     * The action is passed through unchanged, for example "Click Guide" from the bubble's own
     * click listener.
     */
    public void dismissWithAction(String action) {
        if (feedItem != null) {
            if (dismissIfShowing()) {
                Logger.d("GuideTag", "hideTabTip successfully from " + feedItem.getPosition());
                ArticleEvents.AlertDismiss event = new ArticleEvents.AlertDismiss();
                event.mDismissAction = action;
                event.mAlertId = "Refresh Click";
                event.combineEvent(activity.getTabSourceParam(true));
                event.combineEvent(activity.getSourceParam());
                EventReporter.report(activity, event);
            } else {
                Logger.d("GuideTag", "hideTabTip failed from " + feedItem.getPosition());
            }
        }
    }

    /**
     * Reports with the fixed action "Auto", using the application instance as the reporting
     * context.
     */
    public void onUnsubscribe() {
        if (feedItem != null) {
            if (dismissIfShowing()) {
                ArticleEvents.AlertDismiss event = new ArticleEvents.AlertDismiss();
                event.mDismissAction = "Auto";
                event.mAlertId = "Refresh Click";
                event.combineEvent(activity.getTabSourceParam(true));
                event.combineEvent(activity.getSourceParam());
                EventReporter.report(BaseApplication.getInstance(), event);
                Logger.d("GuideTag", "hideTabTip successfully because of unsubscription");
            } else {
                Logger.d("GuideTag", "hideTabTip failed because of unsubscription");
            }
        }
    }

    /**
     * Any other guide claiming BottomTabTip is refused by canShow while this one is shown.
     */
    @Override GuidePosition getPosition() {
        return GuidePosition.BottomTabTip;
    }
    @Override
    Rect getRect() {
        // Stays null when there is no bubble; canShow then skips the overlap test for this guide.
        Rect tabRect = null;
        if (tipView != null) {
            tabRect = tipView.computeRect();
        }
        Logger.d("GuideTag", "guideRect = " + tabRect + "    guide = " + getClass().getSimpleName());
        return tabRect;
    }
}
