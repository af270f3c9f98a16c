/*
 * Wraps the Facebook SDK for login, link sharing and deferred app links behind one process-wide
 * instance. The constructor initialises the SDK and creates the CallbackManager that every login
 * and share dialog callback is registered on. The host activity must therefore forward its
 * onActivityResult here, or those callbacks never fire. For sharing, mode 0 goes straight to the
 * share dialog. Other modes go through shareWithLogin, which posts directly through ShareApi when
 * publish permission is held and otherwise logs in first or shows the dialog. Deferred app links
 * are fetched asynchronously, reported as events and opened as URLs.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.app.schema.AppIndexingUtils;
import com.ss.android.application.app.splash.BaseSplashActivity;
import com.ss.android.application.article.share.ShareSettings;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * For facebook login management
 */

public class FacebookManager {
    /**
     * Shared by doLogin and showShareDialog. Each registers a callback on it that clears itself
     * once an outcome arrives, and onActivityResult feeds activity results into it.
     */
    private CallbackManager tokenTracker;

    /**
     * Also used here as the log tag.
     */
    public static String PLATFORM_NAME = "facebook";
    private static volatile FacebookManager sInstance;

    /**
     * Double-checked locking on the volatile field creates the instance once. Only the context
     * from the first call reaches the SDK; later contexts are ignored.
     */
    public static FacebookManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FacebookManager.class) {
                if (sInstance == null) {
                    sInstance = new FacebookManager(context);
                }
            }
        }
        return sInstance;
    }

    private FacebookManager(Context context) {
        com.facebook.FacebookSdk.sdkInitialize(context);
        tokenTracker = CallbackManager.Factory.create();
    }

    /**
     * Starts a login that may retry once. publish picks the publish_actions permission instead of
     * read permissions.
     */
    public void login(final Activity activity, final FacebookCallback<LoginResult> callback,
            boolean publish) {
        doLogin(activity, callback, true, publish);
    }

    /**
     * Returns silently, without calling callback, when activity or callback is null. The wrapper
     * removes itself from the LoginManager before passing an outcome to callback, so a later login
     * does not notify this caller too.
     */
    private void doLogin(final Activity activity, final FacebookCallback<LoginResult>
            callback, final boolean retry, final boolean publish) {
        if (activity == null || tokenTracker == null || callback == null) {
            return;
        }
        LoginManager.getInstance().registerCallback(tokenTracker,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        LoginManager.getInstance().
                                registerCallback(tokenTracker, null);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onCancel() {
                        LoginManager.getInstance().
                                registerCallback(tokenTracker, null);
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        // An authorization error while a token is still cached is treated as a
                        // stale session. The code logs out and calls doLogin again with retry
                        // false, which registers a fresh wrapper, so a second failure reaches
                        // callback instead of looping.
                        if (exception instanceof FacebookAuthorizationException) {
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            if (accessToken != null && retry) {
                                LoginManager.getInstance().logOut();
                                doLogin(activity, callback, false, publish);
                                return;
                            }
                        }

                        LoginManager.getInstance().
                                registerCallback(tokenTracker, null);
                        callback.onError(exception);
                    }
                });
        if (publish) {
            List<String> permissions = Arrays.asList("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);

        } else {
            // configured permissions
            List<String> permissions = AppLogHelper.getFbReadPermissions();

            // if permissions is empty use default permissions
            if (permissions == null || permissions.isEmpty()) {
                permissions = Arrays.asList("public_profile", "user_friends", "user_likes");
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    /**
     * Any Throwable from the SDK is swallowed, so logout never throws.
     */
    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Throwable ex) {

        }
    }

    /**
     * Returns without calling callback when activity or callback is null. Mode 0 opens the share
     * dialog with subject as its quote; any other value goes through shareWithLogin.
     */
    public void share(Activity activity, String title, String subject, String url,
            int showResultMode, FacebookCallback<Sharer.Result> callback) {

        if (activity == null || tokenTracker == null || callback == null) {
            return;
        }

        if (showResultMode != 0) {
            shareWithLogin(activity, title, subject, url, showResultMode, callback);
        } else {
            showShareDialog(activity, title, url, subject, callback);
        }
    }

    /**
     * Shares directly with publish permission, otherwise via login or the share dialog
     */
    private void shareWithLogin(final Activity activity, final String title, final String subject,
            final String url, int showResultMode,
            final FacebookCallback<Sharer.Result> callback) {
        final ShareSettings settings = ShareSettings.getInstance();

        final boolean hasPosted = settings.isFbPublishPermissionPosted();
        // Modes 1 and 2 share the link content. Mode 2 also loads the app's default one-key share
        // text as the message, which stays null if the application instance is missing. For
        // example, mode 2 with publish permission calls shareLink with that text, and mode 1 calls
        // it with null.
        final boolean shareContent = (showResultMode == 1
                || showResultMode == 2);
        String temp = null;
        if (shareContent && showResultMode == 2
                && BaseApplication.getInstance() != null) {
            temp = BaseApplication.getInstance().
                    getResources().getString(R.string.one_key_share_default_content);
        }
        final String contentText = temp;
        // With publish permission, the link is posted straight through ShareApi and no dialog is
        // shown.
        if (this.hasPublishPermission()) {
            if (shareContent) {
                shareLink(title, url, contentText, callback);
            }
        } else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // If there is no token, or no publish login has yet succeeded (showLoginAndShare sets
            // that flag), publish permission is requested first. Otherwise the user is not asked
            // again and gets the share dialog.
            if (accessToken == null || !hasPosted) {
                showLoginAndShare(activity, title, url, subject, callback, shareContent,
                        contentText, settings);
            } else {
                showShareDialog(activity, title, url, subject, callback);
            }
        }
    }

    /**
     * Runs a publish login with retry allowed. On success it shares directly if publish_actions
     * was just granted, and otherwise falls back to the dialog. It reports which case happened as
     * mIsAuthPermission 1 or 0, once in the old event format and once in v3.
     */
    private void showLoginAndShare(final Activity activity, final String title, final String url,
            final String subject, final FacebookCallback<Sharer.Result> callback,
            final boolean shareContent, final String contentText, final ShareSettings settings) {
        doLogin(activity, new FacebookCallback<LoginResult>() {
            boolean mShowedShareDialog = false;

            @Override
            public void onSuccess(LoginResult result) {
                // Set on any successful login, whether or not the permission was granted, so later
                // shares without permission go straight to the dialog.
                settings.setFbPublishPermissionPosted(true);
                Set<String> permissions = null;
                if (result != null) {
                    // Making the new token current keeps hasPublishPermission in step with this
                    // login.
                    AccessToken.setCurrentAccessToken(result.getAccessToken());
                    permissions = result.getRecentlyGrantedPermissions();
                }
                final ArticleEvents.SilentSharePermissionClick event
                        = new ArticleEvents.SilentSharePermissionClick();
                if (permissions != null && permissions.contains("publish_actions")) {
                    if (shareContent) {
                        shareLink(title, url, contentText, callback);
                    }
                    event.mIsAuthPermission = 1;
                } else {
                    showShareDialog(activity, title, url, subject, callback);
                    event.mIsAuthPermission = 0;
                }
                EventReporter.report(BaseApplication.getInstance(), event);
                // v3
                EventReporter.report(BaseApplication.getInstance(), event.toV3(null));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                // The first login error falls back to the share dialog. Only a later error on the
                // same wrapper is passed on to callback.
                if (mShowedShareDialog) {
                    callback.onError(exception);
                } else {
                    showShareDialog(activity, title, url, subject, callback);
                    mShowedShareDialog = true;
                }
            }
        }, true, true);
    }

    /**
     * Returns true only when a current token exists and its permission set contains
     * publish_actions. It is static, so it reads SDK state rather than this instance.
     */
    public static boolean hasPublishPermission() {
        Set<String> permissions = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            permissions = accessToken.getPermissions();
        }
        if (accessToken != null && permissions != null
                && permissions.contains("publish_actions")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Posts the link through ShareApi with text as the title. contentText becomes the post message
     * only when it is non-empty. When canShare is false, an error is logged and callback is never
     * called.
     */
    public void shareLink(String text, String url, String contentText,
            final FacebookCallback<Sharer.Result> callback) {
        final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle(text).
                setContentUrl(Uri.parse(url));
        final ShareLinkContent shareLinkContent = builder.build();

        ShareApi mShareLinkContentApi
                = new ShareApi(shareLinkContent);
        if (!TextUtils.isEmpty(contentText)) {
            mShareLinkContentApi.setMessage(contentText);
        }
        if (mShareLinkContentApi.canShare()) {
            mShareLinkContentApi.share(callback);
        } else {
            Logger.e(PLATFORM_NAME, "Can not one key share");
        }
    }

    /**
     * The fourth argument is set as the quote; the callers in this class pass the subject there.
     */
    private void showShareDialog(final Activity activity, String text, String url,
            String contentText, final FacebookCallback<Sharer.Result> callback) {
        if (activity == null) {
            return;
        }

        final ShareDialog dialog = new ShareDialog(activity);
        // Each outcome unregisters this callback before forwarding, so the dialog reports to
        // callback once.
        dialog.registerCallback(tokenTracker, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                dialog.registerCallback(tokenTracker, null);
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                dialog.registerCallback(tokenTracker, null);
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                dialog.registerCallback(tokenTracker, null);
                callback.onError(exception);
            }
        });

        final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle(text).
                setContentUrl(Uri.parse(url));

        if (contentText != null && contentText.length() > 0) {
            builder.setQuote(contentText);
        }

        final ShareLinkContent shareLinkContent = builder.build();

        // Prefers the native app dialog, then the web dialog, and keeps AUTOMATIC only if neither
        // can show. If AUTOMATIC cannot show either, the error goes to callback and nothing is
        // displayed.
        ShareDialog.Mode showMode = ShareDialog.Mode.AUTOMATIC;
        if (dialog.canShow(shareLinkContent, ShareDialog.Mode.NATIVE)) {
            showMode = ShareDialog.Mode.NATIVE;
        } else if (dialog.canShow(shareLinkContent, ShareDialog.Mode.WEB)) {
            showMode = ShareDialog.Mode.WEB;
        }
        if (dialog.canShow(shareLinkContent, showMode)) {
            dialog.show(shareLinkContent, showMode);
        } else {
            String errorMessage = "ShareDialog can not show";
            Logger.e(PLATFORM_NAME, errorMessage);
            if (callback != null) {
                callback.onError(new FacebookException(errorMessage));
            }
        }
    }


    /**
     * Reports a start event. The asynchronous handler then reports exactly one of failure (no
     * data), success, or empty (data that carries no URL).
     */
    public void fetchDeferredAppLink(final Context context) {
        // report Fetch Deferred App Link Start
        ArticleEvents.DeferredAppLink deferredAppLink = new ArticleEvents.DeferredAppLink();
        deferredAppLink.mStatus = "Fetch Deferred App Link Start";
        EventReporter.report(context, deferredAppLink);

        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                ArticleEvents.DeferredAppLink event = null;
                if (appLinkData == null) {
                    Log.d("Facebook", "Null! Fetch Deferred Deep Linking");
                    event = new ArticleEvents.DeferredAppLink();
                    event.mStatus = "Fetch Deferred App Link Failure";
                    EventReporter.report(context, event);
                    return;
                }
                String targetUrl = null;
                Uri targetUri = appLinkData.getTargetUri();
                if (targetUri != null) {
                    targetUrl = targetUri.toString();
                }
                Bundle arguments = appLinkData.getArgumentBundle();
                // The native URL in the argument bundle is used only when the data has no target
                // URI.
                if (targetUrl == null && arguments != null &&
                        arguments.getString("com.facebook.platform.APPLINK_NATIVE_URL") != null) {
                    targetUrl = arguments.getString("com.facebook.platform.APPLINK_NATIVE_URL");
                }

                if (targetUrl != null) {
                    Log.d("Facebook",
                            "Fetch Deferred Deep Linking : " + targetUrl
                                    + ", targetUri-->" + targetUri);

                    event = new ArticleEvents.DeferredAppLink();
                    event.mStatus = "Fetch Deferred App Link Success";
                    EventReporter.report(context, event);

                    Logger.d(PLATFORM_NAME, "fetchDeferredAndRedirect, url-->" + targetUrl);

                    if (AppCore.getInstance().getTopActivity() instanceof BaseSplashActivity) {
                        AppCore.getInstance().setPendingDeepLink(targetUrl);
                        targetUrl = targetUrl + (targetUrl.contains("?") ? "&" : "?")
                                + "instant_execute=0";
                    }
                    // The static flag takes the result of openUrl, so once a URL opens
                    // successfully, later deferred links are not opened here.
                    if (!AppIndexingUtils.indexingEnabled) {
                        AppIndexingUtils.indexingEnabled = AdsAppActivity.openUrl(context, targetUrl);
                    }
                } else {
                    // report Fetch Deferred App Link empty
                    event = new ArticleEvents.DeferredAppLink();
                    event.mStatus = "Fetch Deferred App Link Empty";
                    EventReporter.report(context, event);
                }
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult, because login and share dialog
     * results reach the registered callbacks only through this call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tokenTracker.onActivityResult(requestCode, resultCode, data);
    }
}
