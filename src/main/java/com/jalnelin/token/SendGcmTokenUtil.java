/*
 * Records the outcome of a token upload from integer codes. Result code 11 marks success: it sets
 * tokenRegisterSuccess and stores the upload time in JobModel. Result code 10 marks failure, with
 * a cause looked up from the error code. In every case firstGcmTokenSend is then cleared.
 * getErrorMessage and getTriggerByMessage turn the numeric codes into the labels carried by the
 * events.
 */
package com.jalnelin.token;

import android.text.TextUtils;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.NotifySettingModel;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;

/**
 * push token 上传相关的工具类，包含根据状态码打点的方法
 */

public class SendGcmTokenUtil {

    /**
     * Converts the int trigger code to its label and delegates; an unlisted code gives an empty
     * label.
     */
    public static int handleTokenSendResponse(int resultCode,  int errorCode, String message,
                                              int triggeredBy, String token) {

        return handleTokenSendResponse(resultCode, errorCode, message, getTriggerByMessage(triggeredBy), token);

    }

    public static int handleTokenSendResponse(int resultCode,  int errorCode, String message,
                                              String triggeredBy, String token) {
        // Returns 11 only for resultCode 11. Any other code, such as 12, returns 10, sends no
        // event and leaves tokenRegisterSuccess unchanged, but still clears firstGcmTokenSend.
        int result = 10;
        try {
            boolean isFirstSend = AppLocalSettingModel.getInstance().firstGcmTokenSend.get();
            if (11 == resultCode) {
                NotifySettingModel.getInstance().tokenRegisterSuccess.set(true);
                result = 11;
                StatisticEvents.GcmRegistrationSuccessEvent gcmRegistrationSuccessEvent = new StatisticEvents.GcmRegistrationSuccessEvent();
                gcmRegistrationSuccessEvent.mIsFirstSend = isFirstSend;
                gcmRegistrationSuccessEvent.mTriggeredBy = triggeredBy;
                gcmRegistrationSuccessEvent.mRequest = token;
                sendEvent(gcmRegistrationSuccessEvent);

                // Writes this class's own private sLastUploadTokenTime and JobModel;
                // SendGCMTokenThread.sLastUploadTokenTime is not changed here.
                sLastUploadTokenTime = System.currentTimeMillis();
                JobModel.getInstance().mLastUploadTokenTime.set(sLastUploadTokenTime);
            } else if (10 == resultCode){
                NotifySettingModel.getInstance().tokenRegisterSuccess.set(false);
                StatisticEvents.GcmRegistrationFailureEvent gcmRegistrationFailureEvent = new StatisticEvents.GcmRegistrationFailureEvent();
                gcmRegistrationFailureEvent.mCause = getErrorMessage(errorCode);
                // A null or empty message leaves mMessage unset.
                if (!TextUtils.isEmpty(message)) {
                    gcmRegistrationFailureEvent.mMessage = message;
                }
                gcmRegistrationFailureEvent.mIsFirstSend = isFirstSend;
                gcmRegistrationFailureEvent.mTriggeredBy = triggeredBy;
                gcmRegistrationFailureEvent.mRequest = token;
                sendEvent(gcmRegistrationFailureEvent);
            }

            AppLocalSettingModel.getInstance().firstGcmTokenSend.set(false);
        } catch (Throwable t) {
            com.ss.android.framework.statistic.ExceptionMonitor.logException(t);
        }
        return result;
    }


    private static void sendEvent(StatisticEvents.GcmRegistrationSuccessEvent event) {
        if (event != null) {
            EventReporter.report(BaseApplication.getInstance(), event);
            EventReporter.report(BaseApplication.getInstance(), event.toV3(null));
        }
    }

    private static long sLastUploadTokenTime;

    /**
     * For example, -3 gives Get Token Failure; -5 and any unlisted code, such as 0, give
     * Undefined.
     */
    public static String getErrorMessage(int errorCode) {
        String message = "Undefined";
        switch (errorCode) {
            case -1:
                message = "Api Result Failure";
                break;
            case -2:
                message = "Api Post Failure";
                break;
            case -3:
                message = "Get Token Failure";
                break;
            case -4:
                message = "Get Token Empty";
                break;
            case -5:
            default:
                message = "Undefined";
                break;
        }
        return message;
    }

    /**
     * 100 and 101 match SendGCMTokenThread's int trigger constants; unlisted codes, such as 4,
     * return an empty string.
     */
    public static String getTriggerByMessage(int triggerType) {
        String trigger = "";
        switch (triggerType) {
            case 1:
                trigger = SendGCMTokenThread.TRIGGERED_BY_REGISTER;
                break;
            case 2:
                trigger = SendGCMTokenThread.TRIGGERED_BY_GCM_NOTIFY;
                break;
            case 3:
                trigger = SendGCMTokenThread.TRIGGERED_BY_JOB;
                break;
            case 101:
                trigger = SendGCMTokenThread.TRIGGERED_BY_FORGROUND;
                break;
            case 100:
                trigger = SendGCMTokenThread.TRIGGERED_BY_NOTIFY_ENABLED;
                break;
        }
        return trigger;
    }

}
