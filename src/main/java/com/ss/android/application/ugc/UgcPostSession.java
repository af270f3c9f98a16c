/*
 * Makes UGC posting depend on sign-in. launch reports true at once to a signed-in user. Otherwise
 * it stores the activity, listener and callback and shows a login dialog, with this object as both
 * the action handler and the dismiss listener. When that dialog closes,
 * onDismissed(DialogInterface) either hands off to the profile-edit guide through the callback or
 * calls onDismissed(boolean). onDismissed(boolean) reports the current sign-in state to the
 * listener and drops the stored references.
 */
package com.ss.android.application.ugc;

import android.app.Activity;
import android.content.DialogInterface;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.guide.GuideManager2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.social.GuideModifyInfo;
import com.ss.android.application.social.LoginDialog;
import com.ss.android.application.social.ModifyProfileDialog;
import com.ss.android.article.ugc.callback.UgcActivityCallback;
import com.ss.android.article.ugc.callback.UgcActivityLauncher;
import com.ss.android.article.ugc.callback.UgcFlagListener;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.Map;

public class UgcPostSession implements ArticleEventReporter, ModifyProfileDialog.ModifyCallback, LoginDialog.DismissListener, UgcActivityLauncher {

    /**
     * These three fields hold one pending request between launch and its dismissal; a second
     * launch before a dismissal overwrites the first request's fields.
     */
    private Activity activity;
    private UgcActivityCallback callback;
    private UgcFlagListener flagListener;

    @Override
    public boolean isLaunchable() {
        return SocialAccountManager.getInstance().isLoggedIn();
    }

    @Override
    public void launch(UgcFlagListener flagListener, Activity postActivity, UgcActivityCallback callback) {
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            if (flagListener != null) {
                flagListener.onFlag(true);
            }
        } else {
            activity = postActivity;
            this.flagListener = flagListener;
            this.callback = callback;
            // With a null activity the request is still stored but no dialog is shown, so nothing
            // here calls the listener.
            if (activity != null) {
                EventParams eventParams = new EventParams(getClass());
                LoginDialog dialog = new LoginDialog.Builder(activity)
                        .setStatsParams(eventParams)
                        .setLoginFrom("ugc_post")
                        .build();
                dialog.setActionHandler(this);
                dialog.setDismissListener(this);
                dialog.show();
            }
        }
    }

    @Override
    public void onDismissed(DialogInterface dialogInterface) {
        // A null listener means there is no pending request, or it has already been answered, so
        // the dismissal is ignored.
        if (flagListener != null) {
            if (GuideManager2.getInstance().shouldShowModifyProfile()) {
                // The guide path needs both a callback and a signed-in user. The callback shows
                // the profile dialog, and the guide info records the platform key (or unKnown) and
                // the user id. This object then becomes the profile dialog's callback, and the
                // listener stays pending instead of being answered here.
                if (callback != null && SocialAccountManager.getInstance().isLoggedIn()) {
                    callback.onActivity(activity);
                    GuideModifyInfo guideModifyInfo = new GuideModifyInfo();
                    guideModifyInfo.platform =
                            SocialAccountManager.getInstance().getCurrentPlatform() != null ?
                                    SocialAccountManager.getInstance().getCurrentPlatform().key :
                                    "unKnown";
                    guideModifyInfo.userid = SocialAccountManager.getInstance().getUserId();
                    GuideManager2.getInstance().guideModifyProfileDialog.set(guideModifyInfo);
                    ((UgcSocialHandler) callback).getSocialClient().setCallback(this);
                } else {
                    onDismissed(false);
                }
            } else {
                onDismissed(false);
            }
        }
    }

    @Override
    public EventParams getEventParamHelper() {
        return null;
    }

    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> extra) {
        // Merges the extra map into the event before sending it with the application context.
        event.combineMap(extra);
        EventReporter.report(BaseApplication.getInstance(), event);
    }

    @Override
    public void onDismissed(boolean result) {
        // Reports the live sign-in state rather than the result argument, then clears the
        // references so the finished request no longer holds the activity.
        flagListener.onFlag(SocialAccountManager.getInstance().isLoggedIn());
        flagListener = null;
        activity = null;

        if(callback != null) {
            callback = null;
        }
    }
}
