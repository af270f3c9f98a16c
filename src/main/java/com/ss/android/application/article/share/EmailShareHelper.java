/*
 * Builds and sends an email share for ShareProxyActivity. prepare fills the summary's share URL,
 * title and body from the article and the "email" share template. execute later reads those
 * fields, picks a subject, and starts a mailto SENDTO intent for result under request code 100.
 * handleResult maps that result onto the listener and finishes the proxy activity. parseSubject
 * and isAvailable are static helpers that need no summary.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EmailShareHelper implements ShareProxyActivity.ShareHandler {
    private static String emailUri = "content://email";

    /**
     * Shared by execute and resolveEmailPackage, so the intent checked for availability is the
     * same kind as the one launched. The bare mailto: data limits matches to apps that handle the
     * mailto scheme.
     */
    private static Intent createEmailIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        return intent;
    }

    @Override
    public void prepare(Context context, Article article, ShareProxyActivity.ShareSummary summary) {
        String url = article.mShareUrl;
        // needDestination is 1 unless the share came from FANTASY_SHARE, and only then is the
        // "email" share parameter appended to the URL.
        if (summary.needDestination == 1) {
            url = ArticleShareHelper.appendShareParams(url, "email");
            summary.shareUrl = url;
        } else {
            summary.shareUrl = article.mShareUrl;
        }
        // articleTitle gets the app name as a prefix while the template sees only the raw title.
        // For example, app name "News" and title "Rain" give "News [Rain]". An empty title falls
        // back to the app name in both places.
        String app_name = context.getString(R.string.app_name);
        Map<String, String> values = new HashMap<>();
        if (TextUtils.isEmpty(article.mTitle)) {
            values.put("title", app_name);
            summary.articleTitle = app_name;
        } else {
            values.put("title", article.mTitle);
            summary.articleTitle = app_name + " [" + article.mTitle + "]";
        }
        values.put("share_url", summary.shareUrl);
        String shareTemplate = SocialAccountManager.fillShareTemplate("email", AppCore.getInstance().getShareTemplates(), values);
        // Article content, when present, goes before the filled template, separated by one
        // newline.
        if (!TextUtils.isEmpty(article.mContent))
            summary.shareBody = article.mContent + "\n" + shareTemplate;
        else
            summary.shareBody = shareTemplate;
    }

    @Override
    public boolean execute(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener) {
        Logger.d("SystemShare", "content-->" + summary.shareBody);
        Logger.d("SystemShare", "title-->" + summary.articleTitle);
        Intent intent = createEmailIntent();
        String subject = "";
        // Subject order is summary.shareSubject, then the share_subject key of the share-templates
        // JSON, then articleTitle below. optString yields "" for a missing key, which also reaches
        // that last fallback.
        if (TextUtils.isEmpty(summary.shareSubject)) {//没拿到分享的数据
            String shareEmailSubject = AppCore.getInstance().getShareTemplates();
            subject = parseSubject(shareEmailSubject);
        } else {
            subject = summary.shareSubject;
        }
        if (TextUtils.isEmpty(subject)) {//subject为空时使用文章标题
            subject = summary.articleTitle;
        }
        intent.putExtra(Intent.EXTRA_EMAIL, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // EXTRA_HTML_TEXT exists only from Jelly Bean on. The plain EXTRA_TEXT below is always
        // set, so older devices and text-only clients still get the body.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.putExtra(Intent.EXTRA_HTML_TEXT, summary.shareBody);
        }
        intent.putExtra(Intent.EXTRA_TEXT, summary.shareBody);
        // When no activity can take the intent, the error is reported and false tells
        // ShareProxyActivity to finish itself at once.
        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager
                .MATCH_DEFAULT_ONLY);
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            if (null != listener) {
                listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
            return false;
        }
        if (listener != null) {
            listener.onShareStart(summary);
        }
        // Request code 100 must match the check in handleResult, otherwise the result is ignored
        // there.
        activity.startActivityForResult(intent, 100);
        return true;
    }

    @Override
    public void handleResult(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener, int requestCode, int resultCode, Intent data) {
        // Results carrying other request codes are left alone and do not finish the activity.
        if (requestCode == 100) {
            Log.d("EmailShareHelper", "resultCode = " + resultCode + "   data = " + data);
            if (listener != null) {
                if (Activity.RESULT_OK == resultCode) {
                    listener.onShareSuccess(summary);

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onShareCancel(summary);

                } else {
                    listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
                }
            }
            activity.finish();
        }
    }

    /**
     * Returns null for an empty or unparsable input, and sends the parse error to Crashlytics.
     * Returns "" when the JSON has no share_subject key.
     */
    public static String parseSubject(String shareEmailSubject) {
        String subjectFormate = null;
        if (!TextUtils.isEmpty(shareEmailSubject)) {
            try {
                JSONObject jsonObject = new JSONObject(shareEmailSubject);
                subjectFormate = jsonObject.optString("share_subject");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return subjectFormate;
    }

    public static boolean isAvailable() {
        return resolveEmailPackage() != null;
    }

    /**
     * Returns the package of the activity that would handle a mailto SENDTO intent, or null when
     * none resolves.
     */
    private static String resolveEmailPackage() {
        Intent intent = createEmailIntent();
        ResolveInfo resolveInfo = BaseApplication.getInstance().getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null && resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
    }
}
