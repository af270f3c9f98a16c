/*
 * Uploads the device's Firebase push token to the app's server, gated by a minimum interval, and
 * reports each outcome as a statistics event. uploadGcmToken fetches the token itself and posts it
 * with a notification-enabled flag. On success it stores the upload time in the static
 * sLastUploadTokenTime and in JobModel. uploadGcmTokenUseSdk applies a similar gate against the
 * JobModel value and hands the send to FcmPushUtil. Both return 12 when the gate skips the upload;
 * uploadGcmToken returns 11 only when the server accepts the token and 10 on any failure.
 */
package com.jalnelin.token;

import android.content.Context;

import com.fcm.util.FcmPushUtil;
import com.jalnelin.GcmTokenUtils;
import com.jalnelin.job.JobModel;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.base.InitListenerManager;
import com.ss.android.framework.device.NotificationHelper;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.ExceptionMonitor;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCMToken上报工具类
 */

public class SendGCMTokenThread extends AbsApiThread {
    private Context mContext;
    private String mTriggeredBy;
    private boolean mForceUpload;
    private static final String TAG = SendGCMTokenThread.class.getSimpleName();
    /**
     * Cached last successful upload time in milliseconds, read once from JobModel when the class
     * loads. uploadGcmToken compares against this copy and keeps it in step with JobModel, while
     * uploadGcmTokenUseSdk reads JobModel directly.
     */
    public static long sLastUploadTokenTime = JobModel.getInstance().mLastUploadTokenTime.get();

    /**
     * Labels stored as mTriggeredBy in the registration events;
     * SendGcmTokenUtil.getTriggerByMessage maps the int codes 1, 2, 3, 100 and 101 onto these
     * strings.
     */
    public static final String TRIGGERED_BY_REGISTER = "Sdk Register";
    public static final String TRIGGERED_BY_GCM_NOTIFY = "Gcm Notify";
    public static final String TRIGGERED_BY_JOB = "Job";
    public static final String TRIGGERED_BY_FORGROUND = "Foreground";
    public static final String TRIGGERED_BY_NOTIFY_ENABLED = "Notify Enabled";
    public static final int TRIGGERED_BY_NOTIFY_ENABLED_INT = 100;
    public static final int TRIGGERED_BY_FORGROUND_INT = 101;


    public SendGCMTokenThread(Context context, String triggeredBy, boolean forceUpload) {
        mContext = context;
        mTriggeredBy = triggeredBy;
        mForceUpload = forceUpload;
    }

    @Override
    public void run() {
        if (mContext == null) {
            return;
        }
    }

    /**
     * Returns 12 when the gate holds the upload back, otherwise 11 as soon as the send is handed
     * to FcmPushUtil.sendToken, so 11 here does not mean the server accepted the token. No event
     * or upload time is recorded here; SendGcmTokenUtil.handleTokenSendResponse records them when
     * given result code 11.
     */
    public static int uploadGcmTokenUseSdk(Context context, int triggeredBy, boolean forceUpload) {
        // forceUpload bypasses both the interval and the first-send flag, as isTokenValidated
        // does in uploadGcmToken. Multiplying by 1000L keeps the product long; for example, 86400 s
        // becomes 86,400,000 ms.
        int result;
        // 如果没有超时，则不用获取token执行上报操作
        if (!forceUpload && (System.currentTimeMillis() - JobModel.getInstance().mLastUploadTokenTime.get() < AppCore.getInstance().getUploadTokenIntervalSeconds() * 1000L
                || AppLocalSettingModel.getInstance().firstGcmTokenSend.get())) {
            Logger.d(TAG, "uploadGcmToken, between interval, return. triggeredBy-->" + triggeredBy);
            result = 12;
        } else {
            // result is set before the call, so an exception from sendToken is only logged and the
            // method still returns 11.
            result = 11;
            try {
                FcmPushUtil.sendToken(context, triggeredBy);
            } catch (Exception e) {
                ExceptionMonitor.logException(e);
            }
        }
        return result;
    }

    /**
     * 成功上传首次后，会在本地记录上次上传时间，下次判断是否需要上传token时，直接从本地读取上次上传时间
     *
     * @param context          上下文
     * @param triggeredBy      手动触发还是调用job触发，还是gcm服务触发
     * @param isTokenValidated 为true时忽略上报间隔，强制上报
     */
    public static int uploadGcmToken(Context context, String triggeredBy, boolean isTokenValidated) {
        // 10 stays the result on every failure path below. The upload runs when isTokenValidated
        // is true, or when the configured interval has passed and firstGcmTokenSend is false; e.g.
        // with a 3600 s interval and a last upload 7,200,000 ms ago, 7,200,000 >= 3,600,000, so it
        // proceeds.
        int result = 10;
        // 如果没有超时，则不用获取token执行上报操作
        if (isTokenValidated || (System.currentTimeMillis() - sLastUploadTokenTime >= AppCore.getInstance().getUploadTokenIntervalSeconds() * 1000L
                && !AppLocalSettingModel.getInstance().firstGcmTokenSend.get())) {
            boolean isFirstSend = false;
            boolean isNotificationEnable = false;
            StatisticEvents.GcmRegistrationSuccessEvent event = null;
            InitListenerManager.InitListener lis = InitListenerManager.getListener();
            if (null != lis) {
                lis.init(context);
            }

            // Read before the flag is cleared at the end of this branch, so every event from this
            // call records whether it was the first send.
            isFirstSend = AppLocalSettingModel.getInstance().firstGcmTokenSend.get();
            // Counts as enabled only when both the JobModel switch and the system notification
            // setting allow it; it is posted as fcm_enabled 1 or 0.
            isNotificationEnable = JobModel.getInstance().isNotifyEnabled()
                    && NotificationHelper.isNotificationEnabled(context);
            // When sending is not enabled, no token is fetched and nothing is posted, but the
            // attempt is still reported as a failure.
            if (!GcmTokenUtils.isEnableSendToken()) {
                StatisticEvents.GcmRegistrationFailureEvent gcmRegistrationFailureEvent = new StatisticEvents.GcmRegistrationFailureEvent();
                gcmRegistrationFailureEvent.mCause = "User Not Active";
                gcmRegistrationFailureEvent.mIsFirstSend = isFirstSend;
                gcmRegistrationFailureEvent.mTriggeredBy = triggeredBy;
                gcmRegistrationFailureEvent.fcmEnabled = isNotificationEnable;
                event = gcmRegistrationFailureEvent;
            } else {
                try {
                    String token = FirebaseInstanceId.getInstance().getToken();
                    Logger.d("GCM", "gcm token: " + token);
                    if (!StringUtils.isEmpty(token)) {
                        JSONObject params = new JSONObject();
                        params.put("fcm_token", token);
                        params.put("fcm_enabled", isNotificationEnable ? 1 : 0);
                        // A reply that is not valid JSON throws JSONException and is reported as
                        // Undefined, not as a post failure.
                        String resultStr = RetrofitApiClient.getInstance().post(UrlConfig.deviceTokenPath, params.toString());
                        if (AbsApiThread.isApiSuccess(new JSONObject(resultStr))) {
                            StatisticEvents.GcmRegistrationSuccessEvent gcmRegistrationSuccessEvent = new StatisticEvents.GcmRegistrationSuccessEvent();
                            gcmRegistrationSuccessEvent.mIsFirstSend = isFirstSend;
                            gcmRegistrationSuccessEvent.mTriggeredBy = triggeredBy;
                            gcmRegistrationSuccessEvent.fcmEnabled = isNotificationEnable;
                            event = gcmRegistrationSuccessEvent;
                            // Only an accepted upload moves the stored time, so failed attempts do
                            // not restart the interval.
                            sLastUploadTokenTime = System.currentTimeMillis();
                            JobModel.getInstance().mLastUploadTokenTime.set(sLastUploadTokenTime);
                            result = 11;
                        } else {
                            StatisticEvents.GcmRegistrationFailureEvent gcmRegistrationFailureEvent = new StatisticEvents.GcmRegistrationFailureEvent();
                            gcmRegistrationFailureEvent.mCause = "Api Result Failure";
                            gcmRegistrationFailureEvent.mIsFirstSend = isFirstSend;
                            gcmRegistrationFailureEvent.mTriggeredBy = triggeredBy;
                            gcmRegistrationFailureEvent.fcmEnabled = isNotificationEnable;
                            event = gcmRegistrationFailureEvent;
                        }
                    } else {
                        StatisticEvents.GcmRegistrationFailureEvent gcmRegistrationFailureEvent = new StatisticEvents.GcmRegistrationFailureEvent();
                        gcmRegistrationFailureEvent.mCause = "Get Token Empty";
                        gcmRegistrationFailureEvent.mIsFirstSend = isFirstSend;
                        gcmRegistrationFailureEvent.mTriggeredBy = triggeredBy;
                        event = gcmRegistrationFailureEvent;
                    }
                } catch (GetTokenException e) {
                    StatisticEvents.GcmRegistrationFailureEvent gcmRegistrationFailureEvent = new StatisticEvents.GcmRegistrationFailureEvent();
                    gcmRegistrationFailureEvent.mCause = "Get Token Failure";
                    gcmRegistrationFailureEvent.mMessage = e.getMessage();
                    gcmRegistrationFailureEvent.mIsFirstSend = isFirstSend;
                    gcmRegistrationFailureEvent.mTriggeredBy = triggeredBy;
                    event = gcmRegistrationFailureEvent;
                } catch (JSONException e) {
                    StatisticEvents.GcmRegistrationFailureEvent gcmRegistrationFailureEvent = new StatisticEvents.GcmRegistrationFailureEvent();
                    gcmRegistrationFailureEvent.mCause = "Undefined";
                    gcmRegistrationFailureEvent.mMessage = e.getMessage();
                    gcmRegistrationFailureEvent.mIsFirstSend = isFirstSend;
                    gcmRegistrationFailureEvent.mTriggeredBy = triggeredBy;
                    event = gcmRegistrationFailureEvent;
                } catch (Exception e) {
                    StatisticEvents.GcmRegistrationFailureEvent gcmRegistrationFailureEvent = new StatisticEvents.GcmRegistrationFailureEvent();
                    gcmRegistrationFailureEvent.mCause = "Api Post Failure";
                    gcmRegistrationFailureEvent.mMessage = e.getMessage();
                    gcmRegistrationFailureEvent.mIsFirstSend = isFirstSend;
                    gcmRegistrationFailureEvent.mTriggeredBy = triggeredBy;
                    event = gcmRegistrationFailureEvent;
                }
            }

            // Each event is reported twice: once as is and once in the form returned by
            // toV3(null).
            if (event != null) {
                EventReporter.report(context.getApplicationContext(), event);
                EventReporter.report(context.getApplicationContext(), event.toV3(null));
            }
            // Cleared after every attempt in this branch, successful or not, so later calls are
            // gated only by the interval unless forced.
            AppLocalSettingModel.getInstance().firstGcmTokenSend.set(false);

            if (result == 11){
                Logger.d(TAG, "uploadGcmToken, success");
            } else {
                Logger.d(TAG, "uploadGcmToken, failed");
            }
        } else {
            Logger.d(TAG, "uploadGcmToken, between interval, return. triggeredBy-->" + triggeredBy);
            result = 12;
        }
        return result;
    }

    /**
     * With both copies at zero, the elapsed time equals the current epoch milliseconds, which
     * passes the interval check. firstGcmTokenSend is left as it is and can still block the next
     * upload.
     */
    public static void resetTokenSendTime() {
        JobModel.getInstance().mLastUploadTokenTime.set((long) 0);
        sLastUploadTokenTime = (long) 0;
    }

    /**
     * Wraps the cause of a token fetch failure; uploadGcmToken reports it as Get Token Failure
     * with the exception's message.
     */
    public static class GetTokenException extends IOException {
        public GetTokenException(Throwable cause) {
            super(cause);
        }
    }
}
