/*
 * Shares an article by handing its text to the device's SMS app through an smsto: SENDTO intent.
 * prepare builds the URL, a title and a body from the "system" share template. execute puts the
 * body, prefixed with the app name, into the sms_body extra and starts the SMS activity with
 * request code 666. handleResult maps that request's result to listener callbacks and finishes the
 * activity. Static helpers report whether an SMS app resolves and what its icon is, caching the
 * package name in cachedSmsPackage.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsShareHelper implements ShareProxyActivity.ShareHandler {

    private static String smsUri = "content://sms";

    private String pendingSubject;

    /**
     * True only when an app handles smsto: and its application icon is non-zero. The package is
     * looked up directly here and again through the cache in getSmsAppIcon.
     */
    public static boolean isSmsAvailable() {
        String packageName = getSmsAppPackage();
        return (packageName != null && getSmsAppIcon() != 0);
    }

    private static String getSmsAppPackage() {
        Intent intent = buildSmsIntent();
        PackageManager manager = BaseApplication.getInstance().getPackageManager();
        // A null result, or one without activity info, counts as no SMS app.
        ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }

    private static Intent buildSmsIntent() {
        Uri uri = Uri.parse("smsto:");
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /**
     * Returns 0 when no package resolves or the package cannot be found. A null lookup is not
     * cached, so later calls try again; once cached, the package is reused even if the default SMS
     * app changes.
     */
    public static int getSmsAppIcon() {
        int icon = 0;
        if (cachedSmsPackage == null){
            cachedSmsPackage = getSmsAppPackage();
        }
        if (null != cachedSmsPackage){
            PackageManager pm = BaseApplication.getInstance().getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(cachedSmsPackage, 0);
                if (null != ai){
                    icon = ai.icon;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The exception is only printed, and icon stays 0.
                e.printStackTrace();
            }
        }
        return icon;
    }

    @Override
    public void prepare(Context context, Article article, ShareProxyActivity.ShareSummary summary) {
        // needDestination == 1 adds share parameters for the "message" channel; otherwise the URL
        // is used as is.
        if(summary.needDestination == 1) {
            summary.shareUrl = ArticleShareHelper.appendShareParams(article.mShareUrl, "message");
        }else{
            summary.shareUrl = article.mShareUrl;
        }

        String appName = context.getString(R.string.app_name);

        Map<String, String> map = new HashMap<>();

        // Example: app name "News" and title "Rain" give template title "Rain" and articleTitle
        // "News [Rain]"; with no title both are "News".
        if (TextUtils.isEmpty(article.mTitle)) {
            map.put("title", appName);
            summary.articleTitle = appName;
        } else {
            map.put("title", article.mTitle);
            summary.articleTitle = appName + " [" + article.mTitle + "]";
        }
        map.put("share_url", summary.shareUrl);
        // The body comes from the "system" template, and execute later prefixes it with the app
        // name.
        summary.shareBody = SocialAccountManager
                .fillShareTemplate("system", AppCore.getInstance().getShareTemplates(), map);
    }

    @Override
    public boolean execute(Activity activity, final ShareProxyActivity.ShareSummary summary,
            final ShareProxyActivity.ShareListener listener) {
        Logger.d("SystemShare", "text-->" + summary.shareBody);
        Logger.d("SystemShare", "subject-->" + summary.articleTitle);

        String appName = activity.getString(R.string.app_name);
        pendingSubject = summary.articleTitle;
        boolean handled = true;
        Intent mIntent = buildSmsIntent();
        // Example: with app name "News", body "Read this" is sent as "News Read this".
        mIntent.putExtra("sms_body", appName +" "+ summary.shareBody);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolvedActivityList = packageManager
                .queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Checking first avoids an ActivityNotFoundException, and the listener hears onShareStart
        // only when an activity was started.
        if (resolvedActivityList != null && resolvedActivityList.size() != 0) {
            // Request code 666 must match the check in handleResult.
            activity.startActivityForResult(mIntent, 666);
            if (listener != null) {
                listener.onShareStart(summary);
            }
        } else {
            if (listener != null) {
                // The share type is fixed at MESSENGER here instead of summary.shareType.
                // APP_NOT_INSTALL is the same "no app" code LineShareHelper uses.
                listener.onShareError(summary, new ShareProxyActivity.ShareException(ShareItem.MESSENGER,
                        ShareProxyActivity.ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
            // false tells the caller that no SMS activity was started.
            handled = false;
        }
        return handled;
    }

    @Override
    public void handleResult(Activity activity, final ShareProxyActivity.ShareSummary summary,
            final ShareProxyActivity.ShareListener listener, int requestCode, int resultCode,
            Intent data) {
        // Other request codes are ignored and leave the activity open.
        if (requestCode == 666) {
            Log.d("MessageShareHelper", "resultCode = " + resultCode + "   data = " + data);

            if (listener != null) {
                if (Activity.RESULT_OK == resultCode) {
                    listener.onShareSuccess(summary);
                } else if (Activity.RESULT_CANCELED == resultCode) {
                    listener.onShareCancel(summary);
                } else {
                    // unexpected result code
                    listener.onShareError(
                            summary,
                            new ShareProxyActivity.ShareException(ShareItem.MESSENGER,
                                    ShareProxyActivity.ShareException.UNEXPECTED_RESULT,
                                    "UNEXPECTED_RESULT: " + resultCode));
                }
            }
            // Finishes the proxy activity after reporting, with or without a listener.
            activity.finish();
        }
    }

    // cached package name of the default SMS app
    public static String cachedSmsPackage = null;
}
