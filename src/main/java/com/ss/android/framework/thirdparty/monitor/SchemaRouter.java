/*
 * Turns a deep-link URI into a navigation through SchemeRouter.openUri, choosing the target by
 * host. The "catalog" host opens the subscribe page if the bottom tabs include "subscribe", and
 * channel "0" otherwise. The "news" host opens an article's stored URL from ArticleDbHelper, or a
 * topic. Any other host opens a topic, either as a channel by numeric tag id or as the first
 * category matching the tag name. Each target logs a left-page click event before navigating, and
 * the boolean result reports whether a page was opened.
 */
package com.ss.android.framework.thirdparty.monitor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.framework.blinkfeed.SubscribeIntentProviderImpl;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Routes a deep link uri to the catalog, an article or a topic.
 */
public class SchemaRouter {

    public static boolean route(Context context, Uri uri) {
        if (uri == null || context == null) {
            return false;
        }
        // A URI with no host, such as an opaque one, cannot be routed and returns false.
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        if (host.equals("catalog")) {
            // 跳转 catelog
            return openCatalog(context);

        } else if (host.equals("news")) {
            // 跳转文章详情页或话题
            String articleIdValue = uri.getQueryParameter("articleid");
            String tagIdValue = uri.getQueryParameter("tagid");
            String tagNameValue = uri.getQueryParameter("tagname");

            // The article id wins: articleid=7&tagid=3 opens article 7, while tagid=3 alone opens
            // topic 3. If both are empty, tagname is ignored and route returns false.
            if (!TextUtils.isEmpty(articleIdValue) || !TextUtils.isEmpty(tagIdValue)) {
                try {
                    if (TextUtils.isEmpty(articleIdValue)) {
                        return openTopic(context, tagIdValue, tagNameValue);
                    } else {
                        // A non-numeric articleid makes Long.valueOf throw in openArticle; the
                        // catch below turns that into false.
                        return openArticle(context, articleIdValue, tagIdValue);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Either parameter may be null here; any exception from openTopic is swallowed and
            // route returns false.
            String tagIdValue = uri.getQueryParameter("tagid");
            String tagNameValue = uri.getQueryParameter("tagname");
            try {
                return openTopic(context, tagIdValue, tagNameValue);
            } catch (Exception e) {
            }
        }
        return false;
    }

    private static boolean openCatalog(Context context) {
        if (context == null) {
            return false;
        }
        logClick(context, "catelog");

        boolean openResult = false;

        CategoryManager cm = CategoryManager.getInstance(BaseApplication.getInstance());

        // A "subscribe" bottom tab sends the link to the subscribe page instead of the general
        // channel list.
        if (cm.bottomTabs.contains("subscribe")) {
            String subscribeUri = SubscribeIntentProviderImpl.buildSubscribeUri();
            EventParams params = new EventParams(SchemeRouter.class);
            params.putString("enter_from", "wiko_left_page");
            openResult = SchemeRouter.getInstance().openUri(context, subscribeUri, params);
        } else {
            openResult = openChannel(context, "0");
        }
        return openResult;
    }

    private static boolean openArticle(Context context, String articleIdValue, String tagIdValue) {
        if (TextUtils.isEmpty(articleIdValue)) {
            return false;
        }

        logClick(context, "article");

        // A missing row or a null URL falls back to channel "0", so a known-format id still lands
        // somewhere.
        final ArticleDbHelper.ArticleEntry entry = ArticleDbHelper.getInstance(context)
                .queryArticle(Long.valueOf(articleIdValue));
        boolean openResult = false;
        if (entry != null && entry.openUrl != null) {
            EventParams params = new EventParams(SchemeRouter.class);
            params.putString("enter_from", "wiko_left_page");
            openResult = SchemeRouter.getInstance().openUri(context, entry.openUrl, params
            );
        } else {
            openResult = openChannel(context, "0");
        }
        return openResult;
    }

    private static boolean openTopic(Context context, String tagIdValue, String tagNameValue) {
        logClick(context, "topic");

        boolean openResult = false;
        // "12" opens channel 12 directly; null or "12a" falls through to a lookup by tag name.
        if (tagIdValue != null && isNumeric(tagIdValue)) {
            openResult = openChannel(context, tagIdValue);
        } else {
            // 根据分类名称获取到分类id
            openResult = openCategory(context, tagNameValue);
        }
        return openResult;
    }

    private static boolean openCategory(Context context, String categoryName) {
        // Only the first match is used; with no match it returns false, although the click was
        // already logged.
        List<CategoryItem> catalogs = CategoryManager.getInstance(context).getItemsContaining(
                categoryName, 0);
        if (catalogs == null || catalogs.size() <= 0) {
            return false;
        }
        return openChannel(context, catalogs.get(0).category);
    }

    private static boolean openChannel(Context context, String channelId) {
        if (context == null) {
            return false;
        }
        Uri channelUri = new Uri.Builder()
                .scheme("sslocal")
                .authority("main")
                .appendQueryParameter("tab", "general")
                .appendQueryParameter("position", "General")
                .appendQueryParameter("channel_id", String.valueOf(channelId))
                .build();
        EventParams params = new EventParams(SchemeRouter.class);
        params.putString("enter_from", "wiko_left_page");
        return SchemeRouter.getInstance().openUri(context, channelUri.toString(), params);
    }

    private static boolean isNumeric(String text) {
        // The whole string must be one or more ASCII digits, so "" and "12a" are not numeric. A
        // null text throws, and route catches it.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(text).matches();
    }

    /**
     * Each event is tagged with the fixed brand "wiko" and the given click_by; a null context
     * skips logging.
     */
    static void logClick(Context context, String click_by) {
        if (context == null) {
            return;
        }
        StatEventLabels.NrLeftPageClickEvent clickEvent = new StatEventLabels.NrLeftPageClickEvent();
        clickEvent.click_by = click_by;
        clickEvent.brand = "wiko";
        EventReporter.report(context, clickEvent);
    }

}
