/*
 * Gives the feed library a deep link into the app's subscription tab, but only when the category
 * manager's bottom tabs include "subscribe".
 */
package com.ss.android.framework.blinkfeed;

import android.net.Uri;

import com.htc.blinkfeed.provider.SubscribeIntentProvider;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.utils.kit.Logger;

public class SubscribeIntentProviderImpl implements SubscribeIntentProvider {

    public SubscribeIntentProviderImpl() {
    }

    @Override
    public String getSubscribeIntentURI() {
        Logger.d("SsBlinkFeed", "getSubscribeIntentURI: " + AdsAppBaseActivity.normalizeScheme(buildSubscribeUri()));

        // When the tab is absent the result is null, so the library gets no subscribe link. The
        // URI is built once for the log and again for the return value.
        return CategoryManager.getInstance(BaseApplication.getInstance()).bottomTabs.contains("subscribe")
                ? AdsAppBaseActivity.normalizeScheme(buildSubscribeUri()) : null;
    }

    public static String buildSubscribeUri() {

        return new Uri.Builder()
                .scheme("sslocal")
                .authority("main")
                .appendQueryParameter("tab", "Subscribe")
                .appendQueryParameter("position", "category_list")
                .build().toString();
    }
}
