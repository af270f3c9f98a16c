/*
 * Shows a tip bubble above a bottom tab and reports its show and dismiss analytics. Callers attach
 * the bubble to a tab host, set the tab item, then call showTip. showTip positions the bubble and,
 * only if that works, asks GuideManager to show this guide. The show and hide overrides animate
 * the bubble in and out. Dismissal goes through GuideManager via dismissTip from three entry
 * points: cell click, tab click and unsubscription. Each one reports an AlertDismiss event only
 * when a showing tip was actually dismissed.
 */
package com.ss.android.application.app.guide;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event2.PushCandidate;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTab;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.Logger;

public class BottomTabTipGuide extends BaseGuide {
    private TabTipBubble tabTip;
    private FeedTab tabItem;

    private BottomTabMainActivity activity;

    private String pendingText;

    public BottomTabTipGuide(BottomTabMainActivity activity) {
        super(activity);
        tabTip = new TabTipBubble(activity);
        this.activity = activity;
    }

    @Override
    /*package*/ void hide() {
        if (tabTip != null && tabTip.isShowing()) {
            Animation anim = AnimationUtils.loadAnimation(activity,
                                                          R.anim.slide_out_to_bottom);
            anim.setStartOffset(0);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the animation end so that the slide-out stays visible.
                    // hideDelayed then posts the actual removal.
                    tabTip.hideDelayed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }
            });
            tabTip.startAnimation(anim);
        }
    }

    /**
     * Returns true only when the bubble was showing. The bubble's showing flag becomes true in
     * bringToFront, which show() calls.
     */
    public boolean dismissTip() {
        boolean result = false;
        if (tabTip != null && tabTip.isShowing()) {
            GuideManager.getInstance().hide(this);
            result = true;
        }

        return result;
    }

    public void attachTo(ViewGroup tabHost) {
        tabTip.attachTo(tabHost);
    }

    public void setTabItem(FeedTab tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * The dismiss event combines the push candidate's start and end stats, unlike the tab paths,
     * which use the activity's source params.
     */
    public void onCellClicked(PushCandidate pushCandidate) {
        if (tabItem != null) {
            if (dismissTip()) {
                Logger.d("GuideTag", "hideTabTip successfully from " + pushCandidate.gid);
                ArticleEvents.AlertDismiss alertDismiss = new ArticleEvents.AlertDismiss();
                alertDismiss.mDismissAction = "Click Cell";
                alertDismiss.mAlertId = "Video Tab";
                alertDismiss.combineEvent(pushCandidate.startStats);
                alertDismiss.combineEvent(pushCandidate.endStats);

                EventReporter.report(activity, alertDismiss);
            } else {
                Logger.d("GuideTag", "hideTabTip failed from " + pushCandidate.gid);
            }
        }
    }

    public void showTip(String tipText) {
        if (tabTip != null && tabItem != null) {
            // TabTipBubble.show returns false when the tab's item view is null or has zero width.
            // In that case nothing is recorded and GuideManager is not asked to show anything.
            if (tabTip.show(tabItem, tipText)) {
                pendingText = tipText;
                GuideManager.getInstance().show(this);
            }
        }
    }

    @Override
    /*package*/ boolean show() {
        // Increments the scheduler's show count, adds the bubble views on top, slides them in and
        // reports AlertShow. It always returns true.
        GuideScheduler.getInstance().incrementShowCount();
        tabTip.bringToFront();
        Animation anim = AnimationUtils.loadAnimation(activity,
                                                      R.anim.slide_in_from_bottom);
        anim.setStartOffset(0);
        tabTip.startAnimation(anim);

        ArticleEvents.AlertShow alertShow = new ArticleEvents.AlertShow();
        alertShow.mAlertId = "Video Tab";
        alertShow.combineEvent(activity.getTabSourceParam(true));
        alertShow.combineEvent(activity.getSourceParam());
        EventReporter.report(activity, alertShow);

        return true;
    }

    public void onTabClicked() {
        if (tabItem != null) {
            if (dismissTip()) {
                Logger.d("GuideTag", "hideTabTip successfully from " + tabItem.getPosition());
                ArticleEvents.AlertDismiss alertDismiss = new ArticleEvents.AlertDismiss();
                alertDismiss.mDismissAction = "Click Tab";
                alertDismiss.mAlertId = "Video Tab";
                alertDismiss.combineEvent(activity.getTabSourceParam(true));
                alertDismiss.combineEvent(activity.getSourceParam());

                EventReporter.report(activity, alertDismiss);
            } else {
                Logger.d("GuideTag", "hideTabTip failed from " + tabItem.getPosition());
            }
        }
    }

    public void onUnsubscribed() {
        if (tabItem != null) {
            if (dismissTip()) {
                ArticleEvents.AlertDismiss alertDismiss = new ArticleEvents.AlertDismiss();
                alertDismiss.mDismissAction = "Auto";
                alertDismiss.mAlertId = "Video Tab";
                alertDismiss.combineEvent(activity.getTabSourceParam(true));
                alertDismiss.combineEvent(activity.getSourceParam());
                // This path reports through the application instance rather than the activity.
                EventReporter.report(BaseApplication.getInstance(), alertDismiss);
                Logger.d(TabTipBubble.TAG, "hideTabTip successfully because of unsubscription");
            } else {
                Logger.d(TabTipBubble.TAG, "hideTabTip failed because of unsubscription");
            }
        }
    }

    @Override
    GuidePosition getPosition() {
        return GuidePosition.BottomTabTip;
    }

    @Override
    Rect getRect() {
        Rect guideRect = null;
        if (tabTip != null) {
            guideRect = tabTip.computeRect();
        }

        Logger.d("GuideTag", "guideRect = " + guideRect + "    guide = " + this.getClass().getSimpleName());
        return guideRect;
    }
}
