package com.ss.android.application.article.ad;

import android.content.Context;

import com.ss.android.ad.AdManager;
import com.ss.android.application.app.core.compat.CompatContextWrapper;

/**
 * Gives the ad loaders a context whose shared preferences work around the platform's
 * multi-process issues, as the app's own context does.
 */
public class ArticleAdContextProvider implements AdManager.ContextProvider {
    @Override
    public Context wrapContext(Context context) {
        return context instanceof CompatContextWrapper ? context : new CompatContextWrapper(context);
    }
}
