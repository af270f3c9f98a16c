package com.ss.android.network.threadpool;

import rx.Scheduler;

/** The rx schedulers of {@link ThreadPools}. */
public class RxSchedulers {

    public static Scheduler backgroundScheduler() {
        return ThreadPools.backgroundScheduler();
    }
}
