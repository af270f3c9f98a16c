/*
 * Hosts a sync adapter that the system binds to and runs on each sync for the app's account. Each
 * run notifies observers of AccountProvider.CONTENT_URI, then updates wake counters held in
 * JobModel. When the time since the first counted wake passes an interval, it reports a "Sync"
 * wake-up event and starts a new window. It also sends an app-active event. One adapter instance
 * is shared across service creations through a static field built under a lock.
 */
package com.jalnelin.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.jalnelin.AlarmJobService;
import com.jalnelin.event.AppActiveEventSender;
import com.jalnelin.job.JobModel;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Service to handle Account sync. It instantiates the sync adapter and returns its
 * IBinder.
 */
public class AccountSyncService extends Service {
    /**
     * Guards creation of sAdapter, so concurrent onCreate calls build only one adapter.
     */
    private static final Object sSyncAdapterLock = new Object();
    /**
     * Volatile so that the unlocked null checks in onCreate and onBind see a fully built adapter
     * once it is published.
     */
    private static volatile AccountSyncAdapter sAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (sAdapter == null) {
            synchronized (sSyncAdapterLock) {
                if (sAdapter == null) {
                    sAdapter = new AccountSyncAdapter(getApplicationContext(), true);
                }
            }
        }
        Logger.i(SyncAdapterUtils.TEST_TAG, "AccountSyncService onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The platform calls onCreate before onBind, so the adapter normally exists here; null is
        // returned only if construction never finished.
        return sAdapter == null ? null : sAdapter.getSyncAdapterBinder();
    }

    /**
     * Static nested class, so the shared adapter keeps no reference to a particular service
     * instance.
     */
    static class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

        public AccountSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account,
                                  Bundle extras, String authority, ContentProviderClient provider,
                                  SyncResult syncResult) {
            Logger.d(SyncAdapterUtils.TEST_TAG, "AccountSyncAdapter onPerformSync");
            // Any Throwable is caught and logged, so a failed notify or wake event still lets the
            // sync finish normally.
            try {
                Context context = getContext();
                //通知数据发生变化，来拉取数据
                context.getContentResolver().notifyChange(
                        AccountProvider.CONTENT_URI,             // URI where data was modified
                        null,                           // No local observer
                        false);
                // Runs after the change notification, so the counting and reporting below happen
                // on every sync pass that reaches this line.
                sendWakeUpEvent(context);

            } catch (Throwable ex) {
                Logger.e(SyncAdapterUtils.TEST_TAG, "onPerformSync Error " + ex);
            }
        }

        private void sendWakeUpEvent(Context context) {
            if (context != null) {
                JobModel jobModel = JobModel.getInstance();
                // syncEventWakeTimes only ever grows here, while syncAdapterWakeTimes is reset to
                // zero each time a window is reported.
                int syncEventWakeTimes = jobModel.mSyncEventWakeTimes.get() + 1;
                int syncAdapterWakeTimes = jobModel.mSyncAdapterWakeTimes.get();
                long mSyncAdapterFirstWakeTime = jobModel.mSyncAdapterFirstWakeTime.get();
                syncAdapterWakeTimes++;
                final long now = System.currentTimeMillis();
                long firstWakeTime = now;
                // A stored first wake time of zero means no window is open yet, so this wake
                // becomes the start of one, with firstWakeTime left as now.
                if (0 != mSyncAdapterFirstWakeTime) {
                    // Worked example with the four-minute test interval: the window started at t=0
                    // and 5 wakes are stored. At t=5 min the count becomes 6, and 5 min > 4 min,
                    // so an event is sent with duration 5 min and 6 wakes. Then count 0 and first
                    // wake now are saved.
                    if (now - mSyncAdapterFirstWakeTime > getInterval()) {
                        //统计一次并置为0
                        try {
                            AppLog.initialize(context);
                            StatisticManager.init(context);
                            AlarmJobService.WakeUpEventV3 event = new AlarmJobService.WakeUpEventV3();
                            event.mWakeTypes = "Sync";
                            event.mWakeDuration = now - mSyncAdapterFirstWakeTime;
                            event.mWakeTimes = syncAdapterWakeTimes;
                            event.mStagingFlag = null;
                            EventReporter.report(context, event);
                            StatisticManager.flush();
                        } catch (Throwable e) {

                        }
                        Logger.i(SyncAdapterUtils.TEST_TAG, "first wake time-->" + mSyncAdapterFirstWakeTime + ", wakeTimes-->" + syncAdapterWakeTimes);
                        syncAdapterWakeTimes = 0;
                    } else {
                        // Still inside the window, so the original start time is kept and only the
                        // incremented count is saved.
                        firstWakeTime = mSyncAdapterFirstWakeTime;
                    }
                }
                jobModel.saveSyncWakeUpParams(firstWakeTime, syncAdapterWakeTimes, syncEventWakeTimes);
                //同时发送应用活跃事件
                AppActiveEventSender.sendAppActiveEvent(context, "From Sync Adapter", syncEventWakeTimes);
                Logger.v(SyncAdapterUtils.TEST_TAG, "AccountSyncAdapter onStart syncEventWakeTimes == " + syncEventWakeTimes);
            }
        }

        /**
         * Four minutes only on the local test channel with that debug setting on. Otherwise the
         * JobModel constant is read as seconds and converted to milliseconds.
         */
        private long getInterval() {
            if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().isUseImmersiveVideoPlay()) {
                return TimeUnit.MINUTES.toMillis(4);
            }
            return TimeUnit.SECONDS.toMillis(JobModel.DEFAULT_ALARM_WAKE_UP_EVENT_INTERVAL);
        }
    }
}
