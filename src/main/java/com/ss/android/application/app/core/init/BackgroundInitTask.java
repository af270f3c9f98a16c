package com.ss.android.application.app.core.init;

import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.BaseApplication;

/**
 * Opens the article database off the main thread at start-up, so the first feed read finds it
 * ready.
 */
public class BackgroundInitTask implements Runnable {
    @Override
    public void run() {
        ArticleDbHelper.getInstance(BaseApplication.getInstance());
    }
}
