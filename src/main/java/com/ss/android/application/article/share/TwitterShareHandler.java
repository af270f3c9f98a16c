/*
 * Shares an article to Twitter, either by posting a status through the Twitter API with a session
 * or by opening a tweet composer intent. execute chooses the path from summary.sourceCount. Values
 * 1 and 2 post through the API and log in first when the account isn't bound, 0 opens the
 * composer, and other values do nothing. API posts report to the listener from asynchronous
 * callbacks and finish the activity themselves. Composer results return through handleResult on
 * request code 233, and the static TwitterLoginManager lets handleResult forward login results.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.social.TwitterLoginManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class TwitterShareHandler implements ShareProxyActivity.ShareHandler {
    /**
     * Set by every constructor call and shared by all instances. handleResult reads it to forward
     * login activity results.
     */
    private static TwitterLoginManager socialManager;

    public TwitterShareHandler() {
        socialManager = TwitterLoginManager.getInstance();
    }

    @Override
    public void prepare(Context context, Article article, ShareProxyActivity.ShareSummary summary) {
        // When needDestination is 1, share parameters tagged "tw" are appended. Otherwise the
        // article URL is used unchanged.
        if (summary.needDestination == 1) {
            summary.shareUrl = ArticleShareHelper.appendShareParams(article.mShareUrl, "tw");
        } else {
            summary.shareUrl = article.mShareUrl;
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", article.mTitle);
        params.put("share_url", summary.shareUrl);
        // The title goes into the "twitter" template as is, with no fallback when it is empty or
        // null.
        summary.shareBody = SocialAccountManager.fillShareTemplate("twitter", AppCore.getInstance().getShareTemplates(), params);
    }

    @Override
    public boolean execute(Activity activity, final ShareProxyActivity.ShareSummary summary, final ShareProxyActivity.ShareListener listener) {
        boolean result;
        // Any nonzero sourceCount takes the API path, which returns false without reporting for
        // values other than 1 and 2.
        if (summary.sourceCount != 0) {
            result = shareViaTwitterApi(activity, summary.sourceCount, listener, summary);
        } else {
            result = shareViaComposer(activity, listener, summary);
        }
        // onShareStart fires after the chosen path returns, whatever its result. It therefore
        // follows any error that path reported synchronously, and usually precedes the
        // asynchronous tweet callbacks.
        if (listener != null){
            listener.onShareStart(summary);
        }
        return result;
    }

    /**
     * sourceCount arrives here as shareType. Other values return false with no listener call. If
     * not bound, it logs in first. A login success without a session falls back to the composer. A
     * login failure reports CONTENT_ERROR and finishes.
     */
    private boolean shareViaTwitterApi(final Activity activity, final int shareType, final ShareProxyActivity.ShareListener listener, final ShareProxyActivity.ShareSummary summary) {
        if (activity == null) {
            return false;
        }
        if (isTwitterShareType(shareType)) {
            // The active session is read before the bound check but passed to postTweet only when
            // the account is bound.
            final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (TwitterLoginManager.getInstance().isBound()) {
                postTweet(activity, session, summary, listener);
            } else {
                socialManager.login(activity, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // A login success without session data falls back to the composer, and the
                        // composer's return value is dropped.
                        if (result == null || result.data == null) {
                            shareViaComposer(activity, listener, summary);
                        } else {
                            postTweet(activity, result.data, summary, listener);
                        }
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        ShareProxyActivity.ShareException e = new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.CONTENT_ERROR, exception == null ? "" : exception.getLocalizedMessage());
                        if (listener != null) {
                            listener.onShareError(summary, e);
                        }
                        activity.finish();
                    }
                });
            }

            return true;
        }

        return false;
    }

    /**
     * Posts the body, a newline and the URL as one status, e.g. body "Read" and URL U give "Read",
     * a line break, then U. The call is queued, so this method returns before the listener hears
     * success or failure.
     */
    private void postTweet(final Activity activity, final TwitterSession session, final ShareProxyActivity.ShareSummary summary, final ShareProxyActivity.ShareListener listener) {
        if (isTwitterShareType(summary.sourceCount)) {
            try {
                StatusesService api =
                        new TwitterApiClient(session).getStatusesService();
                BaseApplication appContext = BaseApplication.getInstance();
                // sourceCount 2 replaces the prepared body with the app's default one-key share
                // text. The URL is still appended after it.
                if (summary.sourceCount == 2 && appContext != null) {
                    summary.shareBody = appContext.getResources().getString(R.string.one_key_share_default_content);
                }
                Call<Tweet> call = api.update(summary.shareBody + '\n' + summary.shareUrl, null, null, null, null, null, null, true, null);
                // The callbacks hold the activity weakly so a queued request doesn't keep it
                // alive. If the activity is gone, the listener is still told but nothing is
                // finished.
                final WeakReference<Activity> activityRef = new WeakReference<>(activity);
                call.enqueue(new Callback<Tweet>() {
                    @Override
                    public void success(Result<Tweet> result) {
                        // A success callback with a missing or unsuccessful response is reported
                        // as CONTENT_ERROR. The message is the HTTP response message when a
                        // response exists, and an empty string otherwise.
                        if (result != null && result.response != null && result.response.isSuccessful()) {
                            if (listener != null) {
                                listener.onShareSuccess(summary);
                            }
                        } else {
                            if (listener != null) {
                                String message = "";
                                if (result != null) {
                                    if (result.response != null) {
                                        message = result.response.message();
                                    }
                                }
                                listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.CONTENT_ERROR, message));
                            }
                        }
                        Activity act = activityRef.get();
                        if (act != null) act.finish();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        if (listener != null) {
                            String msg = exception.getLocalizedMessage();
                            // A TwitterApiException carries the API's own error message, which
                            // replaces the localized message.
                            if (exception instanceof TwitterApiException) {
                                msg = ((TwitterApiException) exception).getErrorMessage();
                            }
                            listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.CONTENT_ERROR, msg));
                        }
                        Activity act = activityRef.get();
                        if (act != null) act.finish();
                    }
                });
            } catch (Exception e) {
                // Failures while building or queuing the request are reported synchronously as
                // CONTENT_ERROR, and the activity is finished.
                Crashlytics.logException(e);
                if (listener != null) {
                    listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.CONTENT_ERROR, e == null ? "" : e.getLocalizedMessage()));
                }
                if (activity != null) activity.finish();
            }
        }
    }

    private boolean isTwitterShareType(int shareType) {
        return shareType == 1 || shareType == 2;
    }

    private boolean shareViaComposer(Activity activity, final ShareProxyActivity.ShareListener listener, final ShareProxyActivity.ShareSummary summary) {

        if (activity == null) return false;
        try {
            // new URL throws on a null or malformed shareUrl. That is caught below and reported as
            // CONTENT_ERROR.
            TweetComposer.Builder builder = new TweetComposer.Builder(activity.getApplicationContext()).text(summary.shareBody).url(new URL(summary.shareUrl));
            Intent intent = builder.createIntent();
            // A VIEW intent with an http or https URI is redirected to BrowserActivity instead of
            // whatever app would resolve it. Any other intent is started exactly as the builder
            // made it.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null && ("https".equals(uri.getScheme()) ||
                        "http".equals(uri.getScheme()))) {
                    intent.setClass(activity, BrowserActivity.class);
                }
            }
            // handleResult maps request code 233 to success, cancel or UNEXPECTED_RESULT.
            activity.startActivityForResult(intent, 233);
        } catch (Exception e) {
            Crashlytics.logException(e);
            if (listener != null) {
                listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.CONTENT_ERROR, e == null ? "" : e.getLocalizedMessage()));
            }
            if (activity != null) activity.finish();
            return false;
        }

        return true;
    }

    @Override
    public void handleResult(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener, int requestCode, int resultCode, Intent data) {
        // Login results are forwarded first so that the login callback in shareViaTwitterApi can
        // run.
        if(socialManager != null && socialManager.getRequestCode() == requestCode) {
            socialManager.onActivityResult(requestCode, resultCode, data);
        }

        // Only 233 and 234 report to the listener. Every request code, including the login
        // manager's, ends with finish.
        if (requestCode == 233 || requestCode == 234) {
            if (listener != null) {
                if (Activity.RESULT_OK == resultCode) {
                    listener.onShareSuccess(summary);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onShareCancel(summary);
                } else {
                    listener.onShareError(summary,
                            new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.UNEXPECTED_RESULT,
                                    "UNEXPECTED_RESULT: " + resultCode));
                }
            }

            activity.finish();
        } else {
            activity.finish();
        }
    }
}
