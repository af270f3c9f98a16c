package com.ss.android.framework.resource;

import android.app.Activity;

import com.ss.android.framework.cache.CacheManager;
import com.ss.android.utils.leak.LeakUtils;

/** Lets go of what an activity leaves behind when it is destroyed: leaked references and caches. */
public class ResourceCleaner {

    private final Activity activity;

    private ResourceCleaner(Activity activity) {
        this.activity = activity;
    }

    public static ResourceCleaner getInstance(Activity activity) {
        return new ResourceCleaner(activity);
    }

    public void release() {
        if (activity == null) {
            return;
        }
        LeakUtils.releaseContext(activity);
        CacheManager.getInstance(activity).release();
    }
}
