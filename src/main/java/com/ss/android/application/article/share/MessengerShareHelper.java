/*
 * Shares only the article's share URL, as plain text, to the Facebook Messenger app (package
 * com.facebook.orca). prepare sets shareUrl. execute starts the SEND intent for result with
 * request code 222, and handleResult turns that result into a listener callback and finishes the
 * proxy activity. isMessengerInstalled is a standalone check that uses the same package and MIME
 * type.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ss.android.application.article.article.Article;

import java.util.List;

public class MessengerShareHelper implements ShareProxyActivity.ShareHandler {

    public static final String TAG = MessengerShareHelper.class.getSimpleName();

    /**
     * Returns true when some activity in that package accepts a text/plain SEND. A null from
     * resolveActivity means the app is absent or cannot take the intent.
     */
    public static boolean isMessengerInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.setType("text/plain");
        msg.setPackage("com.facebook.orca");

        ResolveInfo resInfo = pm.resolveActivity(msg, 0);
        if (resInfo != null) {
            return true;
        }
        return false;
    }

    @Override
    public void prepare(Context context, Article article, ShareProxyActivity.ShareSummary summary) {
        String url = article.mShareUrl;
        if (summary.needDestination == 1) {
            // Appends the "msgr" parameter when needDestination is 1; otherwise the article URL is
            // used unchanged. No body is built, since execute sends only the URL.
            url = ArticleShareHelper.appendShareParams(url, "msgr");
            summary.shareUrl = url;
        } else {
            summary.shareUrl = url;
        }
    }

    @Override
    public boolean execute(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener) {
        // start facebook messenger activity
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.facebook.orca");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, summary.shareUrl);
        // setPackage narrows the query to Messenger, so an empty list means it is not installed or
        // does not accept the intent. That case is reported as APP_NOT_INSTALL.
        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            if (null != listener) {
                listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType, ShareProxyActivity.ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
            return false;
        }
        if (listener != null) {
            listener.onShareStart(summary);
        }
        activity.startActivityForResult(sharingIntent, 222);
        return true;
    }

    @Override
    public void handleResult(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener, int requestCode, int resultCode, Intent data) {
        // 222 must match the code used in execute; results with other codes leave the activity
        // open.
        if (requestCode == 222) {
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
}
