/*
 * Shares an article through FacebookManager for ShareProxyActivity. prepare sets the share URL and
 * fills the "facebook" template into shareBody. execute hands the body, abstract, URL and
 * sourceCount to FacebookManager with a callback; that callback reports the outcome to the
 * listener and finishes the proxy activity. handleResult forwards the proxy's activity results to
 * FacebookManager.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.social.FacebookManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class FacebookShareHelper implements ShareProxyActivity.ShareHandler{
    @Override
    public void prepare(Context activity, Article article, ShareProxyActivity.ShareSummary summary){
        if (summary.needDestination == 1) {
            // The "fb" share parameter is appended only when needDestination is 1; otherwise the
            // article URL is used as is.
            summary.shareUrl = ArticleShareHelper.appendShareParams(article.mShareUrl, "fb");
        } else {
            summary.shareUrl = article.mShareUrl;
        }
        Map<String, String> map = new HashMap<>();
        // article.mTitle goes in unchanged, even when empty; the email handler instead substitutes
        // the app name.
        map.put("title", article.mTitle);
        map.put("share_url", summary.shareUrl);
        summary.shareBody = SocialAccountManager.fillShareTemplate("facebook", AppCore.getInstance().getShareTemplates(), map);
    }

    @Override
    public boolean execute(Activity activity, ShareProxyActivity.ShareSummary summary, final ShareProxyActivity.ShareListener listener){
        // Held softly so the callback does not keep the activity alive. Each branch finishes the
        // activity only if it is still reachable.
        final SoftReference<Activity> activityRef = new SoftReference<>(activity);
        FacebookManager.getInstance(activity.getApplicationContext()).share(activity, summary.shareBody, summary
                        .abstractText, summary.shareUrl,
                summary.sourceCount, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (listener != null) {
                            listener.onShareSuccess(summary);
                        }
                        if (activityRef.get() != null)
                            activityRef.get().finish();
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onShareCancel(summary);
                        }
                        if (activityRef.get() != null)
                            activityRef.get().finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (listener != null) {
                            listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.UNEXPECTED_RESULT, error == null ?
                                    null : error.getMessage()));
                        }
                        if (activityRef.get() != null)
                            activityRef.get().finish();
                    }
                });
        // onShareStart fires after the share call has been issued. Returning true keeps the proxy
        // open until one of the callbacks above finishes it.
        if (listener != null) {
            listener.onShareStart(summary);
        }
        return true;
    }

    @Override
    public void handleResult(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener, int requestCode, int resultCode, Intent data){
        // Every request code is passed on, not only one chosen by this handler. Listener calls and
        // finishing happen in the callback given in execute.
        FacebookManager.getInstance(activity).onActivityResult(requestCode, resultCode, data);
    }
}
