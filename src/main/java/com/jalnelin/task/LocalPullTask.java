/*
 * Runs a server-driven local pull. execute checks that pulling is enabled and due, then on the
 * network scheduler posts recent activity and push timestamps through ArticleApiClient, parses the
 * reply into a LocalPushMessage and records the next pull duration in JobModel. On the main
 * thread, a message with enable_show above zero is handed to SSGcmListenerService for display, the
 * subclass callbacks are notified, a request event is reported and JobManager is asked to schedule
 * the next run. The static isTaskRunning flag keeps one pull in flight across all instances, and
 * getInterval decides from JobModel's stored times whether a pull is due.
 */
package com.jalnelin.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fcm.push.service.SSGcmListenerService;
import com.jalnelin.job.JobManager;
import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.PushStatHelper;
import com.ss.android.application.app.notify.util.PushMessageParser;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.framework.device.NotificationHelper;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public abstract class LocalPullTask {
    private static final String KEY_DATA = "data";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_RETRY_TIMES = "retry_times";
    private static final String KEY_NEXT_SCHEDULE_DURATION = "next_schedule_duration";
    private static final String KEY_ENABLE_SHOW = "enable_show";
    private static final String KEY_PAYLOAD_TYPE = "payload_type";

    private static final String KEY_LOCAL_CURRENT_TIME = "current_time";
    private static final String KEY_SERVER_TIME = "server_time";
    private static final String KEY_CLIENT_TIME = "client_time";

    private static final String KEY_LAST_ACTIVE_TIME = "last_active_time";
    private static final String KEY_LAST_PUSH_RECEIVE_TIME = "last_push_receive_time";
    private static final String KEY_LAST_PULL_TIME = "last_pull_time";
    private static final String KEY_LAST_LOCAL_PUSH_RECEIVE_TIME = "last_local_push_receive_time";

    private static final String ERROR_API_POST = "api_post_error";
    private static final String ERROR_API_RESULT = "api_result_error";
    private static final String ERROR_OTHERS = "other_error";

    /**
     * Shared by every instance. It is set true before the request starts and cleared by the
     * completion or error handler, so a second execute in between only gets onCompleted.
     */
    public static volatile boolean isTaskRunning = false;

    /**
     * These subclass hooks are called on the main thread after the work finishes; onCompleted is
     * also called directly from execute, on the caller's thread, when the task is skipped as busy
     * or not yet due.
     */
    public abstract void onCompleted();

    public abstract void onError(Throwable throwable);

    public abstract void onNext(String messageJson);

    public void execute(final Context context) {
        // A null context or disabled local push returns without calling any callback or scheduling
        // another run.
        if (context == null || !isEnableToLocalPush()) {
            return;
        }

        if (isTaskRunning) {
            onCompleted();
            return;
        }

        // A positive interval means milliseconds remain before the next pull is due, so the job is
        // rescheduled instead of pulling now; zero or negative means the pull is due.
        long interval = getInterval();
        if (interval > 0) {
            JobManager jobManager = JobManager.getInstance(BaseApplication.getInstance());
            jobManager.scheduleLocalPullTask();
            onCompleted();
            return;
        }

        isTaskRunning = true;
        Observable.create(new Observable.OnSubscribe<LocalPushMessage>() {
            @Override
            public void call(Subscriber<? super LocalPushMessage> subscriber) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    JobModel jobModel = JobModel.getInstance();

                    SharedPreferences sharedPreferences;
                    Context appContext = BaseApplication.getInstance();
                    sharedPreferences = appContext.getSharedPreferences(StatisticManager.prefsName, Context.MODE_PRIVATE);
                    // lastUserTime is the later of the two stored timestamps, each 0 if never
                    // written.
                    long enterForegroundTime = sharedPreferences.getLong(StatisticManager.activeTimeKey, 0);
                    long wakeUpTime = sharedPreferences.getLong(StatisticManager.enterForegroundTimeKey, 0);
                    long lastUserTime = enterForegroundTime >= wakeUpTime ? enterForegroundTime : wakeUpTime;
                    long pushReceiveTime = jobModel.mLastPushReceiveTime.get();
                    long localPullTime = jobModel.mLastLocalPullTime.get();
                    long localPushReceiveTime = jobModel.mLastLocalPushReceiveTime.get();

                    // All timestamps sent to the server are converted from milliseconds to whole
                    // seconds.
                    lastUserTime = TimeUnit.MILLISECONDS.toSeconds(lastUserTime);
                    pushReceiveTime = TimeUnit.MILLISECONDS.toSeconds(pushReceiveTime);
                    localPullTime = TimeUnit.MILLISECONDS.toSeconds(localPullTime);
                    localPushReceiveTime = TimeUnit.MILLISECONDS.toSeconds(localPushReceiveTime);
                    long clientTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                    params.put(KEY_LAST_ACTIVE_TIME, lastUserTime);
                    params.put(KEY_LAST_PUSH_RECEIVE_TIME, pushReceiveTime);
                    params.put(KEY_LAST_PULL_TIME, localPullTime);
                    params.put(KEY_LAST_LOCAL_PUSH_RECEIVE_TIME, localPushReceiveTime);
                    params.put(KEY_CLIENT_TIME, clientTime);

                    // current_time is added as well, but only on the local test channel with the
                    // debug flag set.
                    if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().isImmersiveLargeVideoTest()) {
                        long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                        params.put(KEY_LOCAL_CURRENT_TIME, currentTime);
                    }

                    // The pull time is recorded before the request, so a failed request still
                    // counts as a pull and getInterval measures from this moment.
                    jobModel.mLastLocalPullTime.set(System.currentTimeMillis());
                    String localPullMessage = ArticleApiClient.getInstance().getLocalPullMessage(params);
                    long nextDuration = JobModel.DEFAULT_NEXT_LOCAL_PULL_DURATION;
                    LocalPushMessage message = new LocalPushMessage();

                    // An empty body, a message of "error" and a missing data object each throw
                    // LocalPushException, which sendRequestEvent reports as api_result_error.
                    if (TextUtils.isEmpty(localPullMessage)) {
                        throw new LocalPushException("Empty Response");
                    }

                    // A body that is not a JSON object throws JSONException here, which is
                    // reported as other_error.
                    JSONObject resultJsonObj = new JSONObject(localPullMessage);

                    String serverFailMessageTag = "error";
                    String serverMessageTag = resultJsonObj.optString(KEY_MESSAGE);

                    //Check Result
                    if (serverFailMessageTag.equals(serverMessageTag)) {
                        throw new LocalPushException("Error Response");
                    }

                    JSONObject dataObj = resultJsonObj.optJSONObject(KEY_DATA);
                    if (dataObj == null) {
                        throw new LocalPushException("Empty Data");
                    }

                    // Missing fields fall back to defaults: retry_times to 0,
                    // next_schedule_duration to the stored default pull interval, and enable_show
                    // to 1.
                    String pushMessageJson = dataObj.optString(KEY_MESSAGE);
                    int retryTimes = dataObj.optInt(KEY_RETRY_TIMES);
                    nextDuration = dataObj.optLong(KEY_NEXT_SCHEDULE_DURATION, jobModel.mDefaultLocalPullInterval.get());
                    int enableShow = dataObj.optInt(KEY_ENABLE_SHOW, 1);
                    long serverTime = resultJsonObj.optInt(KEY_SERVER_TIME, 0);
                    String payloadType = dataObj.optString(KEY_PAYLOAD_TYPE);
                    // enable_show is saved in JobModel even when the message itself is empty.
                    jobModel.mEnableShowMessage.set(enableShow);

                    message.message = pushMessageJson;
                    message.retryTimes = retryTimes;
                    message.nextInterval = nextDuration;
                    message.enableShow = enableShow;
                    message.lastActiveTime = lastUserTime;
                    message.lastPushReceiveTime = pushReceiveTime;
                    message.lastPullTime = localPullTime;
                    message.lastLocalPushReceiveTime = localPushReceiveTime;
                    message.clientTime = clientTime;
                    message.serverTime = serverTime;
                    message.payloadType = payloadType;

                    // If the message is not JSON or has no extra object, the exception is
                    // swallowed and badgeNumber stays 0, the int default. An extra object without
                    // a badge yields -1.
                    try {
                        JSONObject pushMessageObj = new JSONObject(pushMessageJson);
                        JSONObject extraJsonObj = pushMessageObj.optJSONObject("extra");
                        int badgeNumber = extraJsonObj.optInt("badge", -1);
                        message.badgeNumber = badgeNumber;
                    } catch (Exception e) {
                        // the badge number is optional
                    }

                    // The next duration, in seconds as getInterval reads it, is stored here on the
                    // success path.
                    jobModel.mNextLocalPullDuration.set(nextDuration);
                    Logger.d("MY_TEST", "LocalPullTask nextDuration == " + nextDuration);

                    // onNext is delivered before onCompleted, so the message is handled before the
                    // next run is scheduled.
                    subscriber.onNext(message);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(ThreadPools.networkScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<LocalPushMessage>() {
            @Override
            public void onCompleted() {
                // Clears the busy flag and schedules the next run; any throwable here is dropped.
                try {
                    LocalPullTask.this.onCompleted();
                    isTaskRunning = false;
                    JobManager jobManager = JobManager.getInstance(BaseApplication.getInstance());
                    jobManager.scheduleLocalPullTask();
                } catch (Throwable throwable) {
                    // ignored
                }

            }

            @Override
            public void onError(Throwable throwable) {
                LocalPullTask.this.onError(throwable);
                Logger.e("MY_TEST", "LocalPullTask onError == " + throwable.getMessage());

                try {
                    JobModel jobModel = JobModel.getInstance();
                    // On failure, JobModel gets the default retry interval and the current time,
                    // and a failed request event is sent before rescheduling.
                    jobModel.setLocalPullParams(jobModel.mDefaultRetryInterval.get(), System.currentTimeMillis());
                    sendRequestEvent(null, false, throwable);
                    isTaskRunning = false;
                    JobManager jobManager = JobManager.getInstance(BaseApplication.getInstance());
                    jobManager.scheduleLocalPullTask();
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }
            }

            @Override
            public void onNext(LocalPushMessage localPushMessage) {
                // The receive time is recorded for any non-empty message, whether or not it is
                // shown; with enable_show 0 the message still reaches the subclass onNext. A
                // success event is sent even when the message is empty.
                if (localPushMessage != null) {
                    String rawMessage = localPushMessage.message;

                    if (!TextUtils.isEmpty(rawMessage)) {
                        try {
                            JobModel jobModel = JobModel.getInstance();
                            jobModel.mLastLocalPushReceiveTime.set(System.currentTimeMillis());

                            if (localPushMessage.enableShow > 0) {
                                SSGcmListenerService.handleMessage(context, 1, rawMessage, 5, PushMessageParser.buildLocalPullExtra());
                            }

                            LocalPullTask.this.onNext(rawMessage);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }

                    sendRequestEvent(localPushMessage, true, null);
                }
            }
        });
    }

    /**
     * Returns the milliseconds left until the next pull, negative once overdue. Before any pull it
     * counts the default interval from the first init time; after a pull it counts
     * mNextLocalPullDuration from the last pull. Example: a duration of 1800 s with the last pull
     * 2000 s ago gives 1800000 - 2000000 = -200000, so the pull is due.
     */
    public static long getInterval() {
        JobModel jobModel = new JobModel();
        long lastPullTime = jobModel.mLastLocalPullTime.get();
        long nextInterval = jobModel.mNextLocalPullDuration.get();
        long initTime = jobModel.mFirstLastPushInitTime.get();

        // The first call with no init time stores the current time, so the first pull waits the
        // full default interval from then.
        if (initTime <= 0) {
            initTime = System.currentTimeMillis();
            jobModel.mFirstLastPushInitTime.set(initTime);
        }

        long current = System.currentTimeMillis();
        long interval;
        if (lastPullTime <= 0) {
            long defaultInterval = jobModel.mDefaultLocalPullInterval.get();
            interval = TimeUnit.SECONDS.toMillis(defaultInterval) - (current - initTime);
        } else {
            interval = TimeUnit.SECONDS.toMillis(nextInterval) - (current - lastPullTime);
        }

        try {
            // On the local test channel with the debug flag, the wait is divided by the debug
            // divisor, so a divisor of 10 turns 3600000 into 360000. A zero divisor throws
            // ArithmeticException, and the catch keeps the value.
            if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().isImmersiveLargeVideoTest()) {
                int debugDivisor = JobModel.getInstance().mLocalPushDebugDivisor.get();
                interval /= debugDivisor;
            }
        } catch (Exception e) {
            // keep the undivided interval
        }

        Logger.d("MY_TEST", "scheduleLocalPullTask interval == " + interval);
        return interval;
    }

    /**
     * Runs one pull with no-op callbacks; the usual enabled, busy and due checks in execute still
     * apply, and any throwable is logged.
     */
    public static void immediateLocalPush(final Context context) {
        try {
            Logger.i("MY_TEST", "JobSchedulerService tryLocalPullTask");

            LocalPullTask tryLocalPullTask = new LocalPullTask() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(String messageJson) {

                }
            };

            tryLocalPullTask.execute(context);
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * True only if the local pull switch is on, AppCore reports notifications granted and
     * NotificationHelper reports notifications enabled on the device.
     */
    public static boolean isEnableToLocalPush() {
        JobModel jobModel = JobModel.getInstance();
        return jobModel.mEnableLocalPull.get() && AppCore.getInstance().isNotifyGranted()
                && NotificationHelper.isNotificationEnabled(BaseApplication.getInstance());
    }

    /**
     * LocalPushException maps to api_result_error, JSONException to other_error, and any other
     * throwable to api_post_error; on success both the type and the message stay null. Without a
     * message, only the stored next pull duration is reported. Reporting failures are logged and
     * never rethrown.
     */
    public static void sendRequestEvent(LocalPushMessage message, boolean isSuccess, Throwable throwable) {
        try {
            String errorType = null;
            String errorMessage = null;
            StatEventLabels.LocalPushRequestEvent event = new StatEventLabels.LocalPushRequestEvent();
            if (!isSuccess && throwable != null) {
                errorType = ERROR_API_POST;
                if (throwable instanceof LocalPushException) {
                    errorType = ERROR_API_RESULT;
                }
                if (throwable instanceof JSONException) {
                    errorType = ERROR_OTHERS;
                }
                errorMessage = throwable.getMessage();
            }
            event.mErrorMessage = errorMessage;
            event.mErrorType = errorType;
            event.mIsSuccess = PushStatHelper.boolToInt(isSuccess);

            if (message != null) {
                event.mNextSchedultInterval = message.nextInterval;
                event.mEnableShow = message.enableShow;
                event.mPayloadType = message.payloadType;
                event.mBadgeNumber = message.badgeNumber;
                event.mLastActiveTime = message.lastActiveTime;
                event.mLastPushReceiveTime = message.lastPushReceiveTime;
                event.mLastLocalPushReceiveTime = message.lastLocalPushReceiveTime;
                event.mLastPullTime = message.lastPullTime;
                event.mClientTime = message.clientTime;
                event.mServerTime = message.serverTime;
            } else {
                JobModel jobModel = JobModel.getInstance();
                event.mNextSchedultInterval = jobModel.mNextLocalPullDuration.get();
            }

            Context appContext = BaseApplication.getInstance();
            EventReporter.report(appContext, event);
        } catch (Throwable reportError) {
            CrashReporter.logException(reportError);
        }
    }

    /**
     * Reports the current local-pull configuration: the enable switch as an int, the default first
     * interval and the retry interval.
     */
    public static void sendStatusEvent() {
        try {
            JobModel jobModel = JobModel.getInstance();
            StatEventLabels.LocalPushStatusEvent statusEvent = new StatEventLabels.LocalPushStatusEvent();
            statusEvent.mEnable = PushStatHelper.boolToInt(jobModel.mEnableLocalPull.get());
            statusEvent.mFirstInterval = jobModel.mDefaultLocalPullInterval.get();
            statusEvent.mRetryInterval = jobModel.mDefaultRetryInterval.get();
            Context appContext = BaseApplication.getInstance();
            EventReporter.report(appContext, statusEvent);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Answers from the shared isTaskRunning flag.
     */
    public static boolean isAnotherIsRunning(long timeout) {
        return isTaskRunning;
    }

    /**
     * Holds the parsed result of one pull. The time fields are in seconds, nextInterval is the
     * server's next duration, and badgeNumber is 0 unless the message's extra held a badge field.
     */
    static class LocalPushMessage {
        public String message;
        public int retryTimes;
        public long nextInterval;
        public int enableShow;
        public int badgeNumber;
        public String payloadType;
        public long lastActiveTime;
        public long lastPushReceiveTime;
        public long lastLocalPushReceiveTime;
        public long lastPullTime;
        public long clientTime;
        public long serverTime;
    }

    /**
     * Marks a reply the server sent that carried no usable result, so it is reported as
     * api_result_error.
     */
    static class LocalPushException extends Exception {
        public LocalPushException(String message) {
            super(message);
        }
    }
}
