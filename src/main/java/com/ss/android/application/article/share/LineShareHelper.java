package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineShareHelper implements ShareProxyActivity.ShareHandler {
    private static final String LINE_MARKET_URL = "market://details?id=";
    private static final String LINE_WEB_MARKET_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Placeholder that both message templates below replace with the encoded text.
     */
    private static final String LINE_ENCODE_CONTENT_KEY = "<CONTENT_KEY>";
    private static final String LINE_APPSCHEME_MESSAGE = "line://msg/text/" + LINE_ENCODE_CONTENT_KEY;
    private static final String LINE_HTTP_MESSAGE = "http://line.me/R/msg/text/?" + LINE_ENCODE_CONTENT_KEY;
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    public LineShareHelper() {
    }

    /**
     * Returns true only when an activity was started. With fallback 0, which execute passes, the
     * result is false whenever the scheme resolves nowhere. requestCode is used only when context
     * is an Activity.
     */
    public static boolean shareToLine(Context context, String text, int fallback,
            int requestCode) {
        boolean canHandle = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The text is placed in a URI, so each newline becomes an encoded CR LF. For example,
        // "a\nb" becomes "a%0D%0Ab". Other reserved characters are percent-encoded as well.
        text = Uri.encode(text.replaceAll("\n", "\r\n"));

        intent.setData(Uri.parse(LINE_APPSCHEME_MESSAGE.replace(LINE_ENCODE_CONTENT_KEY, text)));
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager pm = context.getPackageManager();
        // Querying first means a missing app yields false instead of an ActivityNotFoundException.
        List<ResolveInfo> ri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null && ri.size() > 0) {

            // Only an Activity can receive a result, so other contexts just start the intent and
            // handleResult never sees it.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            canHandle = true;
        } else if (fallback == 2) {
            canHandle = openStoreForPackage(context, LINE_PACKAGE);
        } else if (fallback == 1) {
            // fall back to LINE's web message link
            intent.setData(Uri.parse(LINE_HTTP_MESSAGE.replace(LINE_ENCODE_CONTENT_KEY, text)));
            List<ResolveInfo> webRi = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (webRi != null && webRi.size() > 0) {
                // Pins the intent to the first resolved app so that no chooser is shown.
                intent.setPackage(webRi.get(0).resolvePackageName);
                context.startActivity(intent);
                canHandle = true;
            }
        }

        return canHandle;
    }

    /**
     * Returns true once either store intent is started, and false when neither resolves.
     */
    private static boolean openStoreForPackage(Context context, String packageName) {
        boolean didMarketAppSuccess = false;
        boolean inActivity = context instanceof android.app.Activity;
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // Restricting to the store app's package means other market: handlers are not considered
        // here.
        marketIntent.setPackage("com.android.vending");
        if (!inActivity) {
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        marketIntent.setData(Uri.parse(LINE_MARKET_URL + packageName));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> ri = pm.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null && ri.size() > 0) {
            context.startActivity(marketIntent);
            didMarketAppSuccess = true;
        } else {
            // Web fallback: any activity that resolves the https store URL.
            Intent storeIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(LINE_WEB_MARKET_URL + packageName));
            if (!inActivity) {
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ri = pm.queryIntentActivities(storeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null && ri.size() != 0) {
                storeIntent.setPackage(ri.get(0).resolvePackageName);
                context.startActivity(storeIntent);
                didMarketAppSuccess = true;
            }
        }

        return didMarketAppSuccess;
    }

    @Override
    public void prepare(Context context, Article article, ShareProxyActivity.ShareSummary summary) {
        // With needDestination == 1 the URL gets share parameters for the "line" channel before it
        // goes into the template.
        String url = article.mShareUrl;
        if (summary.needDestination == 1) {
            url = ArticleShareHelper.appendShareParams(url, "line");
        }

        Map<String, String> paramsMap = new HashMap<>();
        // A null or empty title falls back to the app name.
        paramsMap.put("title",
                TextUtils.isEmpty(article.mTitle) ? context.getString(R.string.app_name) : article.mTitle);
        paramsMap.put("share_url", url);
        // execute sends this filled template as the message text, not the bare URL.
        summary.shareUrl = SocialAccountManager
                .fillShareTemplate("line", AppCore.getInstance().getShareTemplates(), paramsMap);
    }

    @Override
    public boolean execute(Activity activity, final ShareProxyActivity.ShareSummary summary,
            final ShareProxyActivity.ShareListener listener) {
        // Request code 232 must match the check in handleResult.
        boolean ret = shareToLine(activity, summary.shareUrl, 0, 232);
        // On failure the listener gets onShareError with APP_NOT_INSTALL; onShareStart is called
        // next regardless of ret.
        if (!ret && null != listener) {
            listener.onShareError(summary, new ShareProxyActivity.ShareException(
                    summary.shareType, ShareProxyActivity.ShareException.APP_NOT_INSTALL,
                    "NO APP HANDLE SHARE INTENT"));
        }
        if (listener != null) {
            listener.onShareStart(summary);
        }
        return ret;
    }

    @Override
    public void handleResult(Activity activity, final ShareProxyActivity.ShareSummary summary,
            final ShareProxyActivity.ShareListener listener, int requestCode, int resultCode,
            Intent data) {
        // Results for other request codes are ignored and leave the activity open.
        if (requestCode == 232) {
            if (null != listener) {
                if (Activity.RESULT_OK == resultCode) {
                    listener.onShareSuccess(summary);
                } else if (Activity.RESULT_CANCELED == resultCode) {
                    listener.onShareCancel(summary);
                } else {
                    // unexpected result code
                    listener.onShareError(summary, new ShareProxyActivity.ShareException(
                            summary.shareType,
                            ShareProxyActivity.ShareException.UNEXPECTED_RESULT,
                            "UNEXPECTED_RESULT: " + resultCode));
                }
            }
            // Finishes the proxy activity once this request's result is handled, with or without a
            // listener.
            activity.finish();
        }
    }
}
