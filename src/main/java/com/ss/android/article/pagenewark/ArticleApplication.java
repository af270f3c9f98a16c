/*
 * Application entry point that, on creation, fills global framework slots (the application, a
 * fixed process name, image loader and fetcher factories) and stamps startup times before the base
 * class initializes. It then registers the activity stack and records the launch time with the
 * monitor.
 */
package com.ss.android.article.pagenewark;

import android.os.Build;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.startup.ActivityTracker;
import com.ss.android.application.app.core.startup.StartupConfig;
import com.ss.android.application.app.image.listener.ImageLoaderRegistry;
import com.ss.android.framework.FrameworkContext;
import com.ss.android.framework.image.ImageFetcherFactory;
import com.ss.android.framework.image.ImageLoaderFactory;
import com.ss.android.framework.monitor.AppMonitor;
import com.ss.android.framework.page.slideback.ActivityStack;

/**
 * 所有组件Application和对于GlobelContext的注册放在这里
 */
public class ArticleApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Assigned before super.onCreate() so that anything running inside the base initialization
        // already sees the application, the process name and the image factories.
        FrameworkContext.application = this;
        FrameworkContext.processName = "com.ss.android.article.topbuzzvideo.general";
        ImageLoaderRegistry.getInstance().setImageLoaderFactory(new ImageLoaderFactory());
        ImageLoaderRegistry.getInstance().setImageFetcherFactory(new ImageFetcherFactory());
        ActivityTracker.exitTime = System.currentTimeMillis();
        StartupConfig.startTimestamp = System.currentTimeMillis();
        super.onCreate();

        ActivityStack.register(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
        }
        AppMonitor.getInstance().setLaunchTime(System.currentTimeMillis());
    }

}
