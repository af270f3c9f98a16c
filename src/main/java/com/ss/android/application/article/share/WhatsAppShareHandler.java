/*
 * Shares only the article URL to WhatsApp through an ACTION_SEND text/plain intent bound to the
 * com.whatsapp package. prepare sets the URL. execute checks that a default-category activity
 * handles the intent and starts it with request code 231. handleResult maps that request's result
 * onto the listener and finishes the activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ss.android.application.article.article.Article;

import java.util.List;

public class WhatsAppShareHandler implements ShareProxyActivity.ShareHandler {

    public static final String TAG = WhatsAppShareHandler.class.getSimpleName();

    /**
     * Resolves the same package-bound send intent. A null resolution means no WhatsApp activity
     * accepts plain text.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setPackage("com.whatsapp");
        waIntent.setType("text/plain");
        return (pm.resolveActivity(waIntent, 0) != null);
    }

    @Override
    public void prepare(Context context, Article article, ShareProxyActivity.ShareSummary summary) {
        // Only shareUrl is set, tagged "wa" when needDestination is 1. No body is built because
        // execute sends the URL alone as EXTRA_TEXT.
        if (summary.needDestination == 1) {
            summary.shareUrl = ArticleShareHelper.appendShareParams(article.mShareUrl, "wa");
        } else {
            summary.shareUrl = article.mShareUrl;
        }
    }

    @Override
    public boolean execute(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, summary.shareUrl);
        final PackageManager packageManager = activity.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the check to activities in the default category, the ones an
        // implicit startActivityForResult can reach.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Without a handler it reports APP_NOT_INSTALL and returns false. The activity is not finished
        // here.
        if (activities == null || activities.isEmpty()) {
            if (listener != null) {
                listener.onShareError(summary,
                        new ShareProxyActivity.ShareException(summary.shareType,
                                ShareProxyActivity.ShareException.APP_NOT_INSTALL,
                                "NO APP HANDLE SHARE INTENT"));
            }

            return false;
        } else {
            if (listener != null) {
                listener.onShareStart(summary);
            }
            activity.startActivityForResult(intent, 231);
        }

        return true;
    }

    @Override
    public void handleResult(Activity activity, ShareProxyActivity.ShareSummary mShareSummary, ShareProxyActivity.ShareListener mShareListener, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored and leave the activity open. For 231, a result code
        // other than OK or CANCELED is reported as UNEXPECTED_RESULT with the code in the message.
        if (requestCode == 231) {
            if (mShareListener != null){
                if (Activity.RESULT_OK == resultCode) {
                    mShareListener.onShareSuccess(mShareSummary);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mShareListener.onShareCancel(mShareSummary);
                } else {
                    mShareListener.onShareError(mShareSummary,
                            new ShareProxyActivity.ShareException(mShareSummary.shareType, ShareProxyActivity.ShareException.UNEXPECTED_RESULT,
                                    "UNEXPECTED_RESULT: " + resultCode));
                }
            }

            activity.finish();
        }
    }
}
