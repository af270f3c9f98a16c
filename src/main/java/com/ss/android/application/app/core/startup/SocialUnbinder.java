/*
 * Runs the deferred deep-link fetch through FacebookManager only while AppCore's fetch-deeplink
 * flag is set. It clears the flag before fetching, so later calls do nothing until the flag is set
 * again.
 */
package com.ss.android.application.app.core.startup;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.social.FacebookManager;
import com.ss.android.article.pagenewark.ArticleApplication;

public class SocialUnbinder {
    public static void unbindSocial() {
        if (AppCore.getInstance().isFetchDeeplink()) {
            AppCore.getInstance().setFetchDeeplink(false);
            FacebookManager.getInstance(ArticleApplication.getInstance()).fetchDeferredAppLink(ArticleApplication.getInstance());
        }
    }
}
