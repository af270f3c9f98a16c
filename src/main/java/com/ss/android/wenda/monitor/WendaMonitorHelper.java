/*
 * Measures load times and request results for the answer list, detail, comment, answer-posting and
 * image-upload flows, and sends them to MonitorReporter, logging most of them. Each start method
 * stores the current time in a static field. The matching report method works out the elapsed
 * milliseconds, sends it only when it is strictly between 0 and 30000, and resets the field.
 * Network reports turn an error code into a status: 0 for success, 1 for failure, and 2 for a few
 * listed codes when an answer is posted. errorCodeOf and errorTipsOf turn a Throwable into a code
 * and a message. All state is static and shared, so a second start of the same kind overwrites the
 * first one's timestamp.
 */
package com.ss.android.wenda.monitor;

import android.text.TextUtils;

import com.bytedance.framwork.core.monitor.MonitorReporter;
import com.ss.android.utils.kit.Logger;
import com.ss.android.wenda.editor.util.AnswerSubmitter;
import com.ss.android.wenda.network.WendaApiError;
import com.ss.android.wenda.utils.MonitorParams;

import org.json.JSONObject;

public class WendaMonitorHelper {
    /**
     * Each timestamp is 0 when unset. A report without a prior start computes the current time
     * minus 0, which is far above 30000, so the report is dropped.
     */
    private static long listTime = 0L;
    private static long cdnTime = 0L;
    private static long originTime = 0L;
    private static long detailInfoTime = 0L;
    private static long domReadyTime = 0L;
    private static long commentTime = 0L;
    private static long listLoadStart = 0L;
    private static long detailLoadStart = 0L;
    private static String listEnterFrom = null;
    private static String detailEnterFrom = null;

    public static void startListTimer() {
        listTime = System.currentTimeMillis();
    }

    public static void startListLoad(String enterFrom) {
        listLoadStart = System.currentTimeMillis();
        listEnterFrom = enterFrom;
    }

    public static void startCdnTimer() {
        cdnTime = System.currentTimeMillis();
    }

    public static void startCommentTimer() {
        commentTime = System.currentTimeMillis();
    }

    public static void startDetailInfoTimer() {
        detailInfoTime = System.currentTimeMillis();
    }

    public static void startDomReadyTimer() {
        domReadyTime = System.currentTimeMillis();
    }

    public static void startOriginTimer() {
        originTime = System.currentTimeMillis();
    }

    public static void startDetailLoad(String enterFrom) {
        detailLoadStart = System.currentTimeMillis();
        detailEnterFrom = enterFrom;
    }

    /**
     * Used only for the log line of reportPostAnswer: 0 stays 0, the three listed codes give 2,
     * and everything else gives 1.
     */
    private static int logStatusOf(int errorCode) {
        switch (errorCode) {
        case 0:
            return 0;
        case 65557:
        case 65558:
        case 66576:
            return 2;
        }

        return 1;
    }

    /**
     * Status sent to the monitor for answer posting. Its listed codes differ from logStatusOf, so
     * code 65546 is reported as 2 but logged as 1.
     */
    private static int monitorStatusOf(int errorCode) {
        switch (errorCode) {
        case 0:
            return 0;
        case 65546:
        case 66581:
        case 66582:
        case 66583:
        case 66603:
            return 2;
        }

        return 1;
    }

    /**
     * Any other Throwable, including null, gives -1.
     */
    public static int errorCodeOf(Throwable err) {
        return err instanceof WendaApiError ? ((WendaApiError) err).mErrorCode : -1;
    }

    public static String errorTipsOf(Throwable err) {
        if (err instanceof WendaApiError) {
            // Empty tips become null, so the report holds no blank message.
            return TextUtils.isEmpty(((WendaApiError) err).mErrorTips) ? null : ((WendaApiError) err).mErrorTips;
        }
        return null;
    }

    public static void reportPostAnswer(int errorCode, String errorTips) {
        MonitorParams params = new MonitorParams();
        // Empty tips are turned into null here, as in the list and comment reports; the CDN,
        // origin and detail-info reports pass tips unchanged.
        errorTips = TextUtils.isEmpty(errorTips) ? null : errorTips;
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_tips", errorTips);
        JSONObject service = params.toJson();

        MonitorReporter.monitorStatus("wenda_post_answer_network", monitorStatusOf(errorCode), service, null);
        Logger.d("WendaMonitorHelper", "wenda_post_answer_network:\tstatus = " + logStatusOf(errorCode)
            + "\terror_code = " + errorCode + "\terror_tips = " + errorTips);
    }

    public static void reportPostAnswerError(Throwable err) {
        reportPostAnswer(errorCodeOf(err), errorTipsOf(err));
    }

    public static void reportImageUpload(int errorCode, String errorTips) {
        MonitorParams params = new MonitorParams();
        errorTips = TextUtils.isEmpty(errorTips) ? null : errorTips;
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_tips", errorTips);

        MonitorReporter.monitorStatus("wenda_postanswer_image_upload", errorCode == 0 ? 0 : 1, params.toJson(), null);
        Logger.d("WendaMonitorHelper", "wenda_postanswer_image_upload:\tstatus = " + (errorCode == 0 ? 0 : 1)
            + "\terror_code = " + errorCode + "\terror_tips = " + errorTips);
    }

    /**
     * The caller supplies the status directly. The error text comes from
     * AnswerSubmitter.errorMessage for the code, and the image details go in a separate extra
     * object.
     */
    public static void reportImageUploadError(int status, int errorCode, String exception, long imageSize,
            String imageUri, int imageType) {
        MonitorParams params = new MonitorParams();
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_tips", AnswerSubmitter.errorMessage(errorCode));
        params.put("exception", exception);
        JSONObject errorInfo = params.toJson();

        params = new MonitorParams();
        params.put("image_size", imageSize);
        params.put("image_uri", imageUri);
        params.put("image_type", imageType);
        JSONObject extra = params.toJson();

        MonitorReporter.monitorStatus("wenda_image_upload_error", status, errorInfo, extra);
    }

    /**
     * isLoadMore 0 means refresh and 1 means load-more; any other value leaves the event name
     * empty.
     */
    public static void reportListNetwork(int isLoadMore, int errorCode, String errorTips) {
        String logMonitor = "";
        if (isLoadMore == 0) {
            logMonitor = "wenda_list_refresh_network";
        } else if (isLoadMore == 1) {
            logMonitor = "wenda_list_loadmore_network";
        }

        MonitorParams params = new MonitorParams();
        errorTips = TextUtils.isEmpty(errorTips) ? null : errorTips;
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_tips", errorTips);

        MonitorReporter.monitorStatus(logMonitor, errorCode == 0 ? 0 : 1, params.toJson(), null);
        Logger.d("WendaMonitorHelper", logMonitor + ":\tstatus = " + (errorCode == 0 ? 0 : 1)
            + "\terror_code = " + errorCode + "\terror_tips = " + errorTips);
    }

    public static void reportListError(int isLoadMore, Throwable err) {
        reportListNetwork(isLoadMore, errorCodeOf(err), errorTipsOf(err));
    }

    public static void reportListTime(int isLoadMore) {
        String logMonitor = "";
        if (isLoadMore == 0) {
            logMonitor = "wenda_list_refresh_time";
        } else if (isLoadMore == 1) {
            logMonitor = "wenda_list_loadmore_time";
        }

        // Example: startListTimer at time t and a call at t+1200 sends 1200. A second call without
        // a new start is dropped, because listTime was reset to 0.
        long duration = System.currentTimeMillis() - listTime;
        if (0L < duration && duration < 30000L) {
            MonitorParams params = new MonitorParams();
            params.put("local_duration", duration);
            MonitorReporter.monitorDuration(logMonitor, params.toJson(), null);
            // The log recomputes the elapsed time, so it can be a little larger than the value
            // sent.
            Logger.d("WendaMonitorHelper",
                logMonitor + ":\tlocal_duration = " + (System.currentTimeMillis() - listTime));
        }

        listTime = 0L;
    }
    
    public static void reportListLoadTotal() {
        long duration = System.currentTimeMillis() - listLoadStart;
        // Also needs a non-empty enter-from from startListLoad. It is sent as a status event with
        // status 0 that carries the duration.
        if (0L < duration && duration < 30000L && !TextUtils.isEmpty(listEnterFrom)) {
            MonitorParams params = new MonitorParams();
            params.put("local_duration", duration);
            params.put("enter_from", listEnterFrom);
            MonitorReporter.monitorStatus("wenda_list_load_total_time", 0, params.toJson(), null);
            Logger.d("WendaMonitorHelper", "wenda_list_load_total_time:\tlocal_duration = " + duration
                + "\tenter_from = " + listEnterFrom);
        }
        
        // Both values are cleared even when nothing was sent, so every measurement needs a new
        // startListLoad.
        listLoadStart = 0L;
        listEnterFrom = null;
    }

    public static void reportCdnNetwork(int errorCode, String errorTips) {
        MonitorParams params = new MonitorParams();
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_tips", errorTips);

        MonitorReporter.monitorStatus("wenda_detail_cdn_network", errorCode == 0 ? 0 : 1, params.toJson(), null);
        Logger.d("WendaMonitorHelper", "wenda_detail_cdn_network:\tstatus = " + (errorCode == 0 ? 0 : 1)
            + "\terror_code = " + errorCode + "\terror_tips = " + errorTips);
    }

    public static void reportCdnTime() {
        long duration = System.currentTimeMillis() - cdnTime;
        if (0L < duration && duration < 30000L) {
            MonitorParams params = new MonitorParams();
            params.put("local_duration", duration);
            MonitorReporter.monitorDuration("wenda_detail_cdntime_network", params.toJson(), null);
            Logger.d("WendaMonitorHelper", "wenda_detail_cdntime_network:\tlocal_duration = " + duration);
        }

        cdnTime = 0L;
    }

    /**
     * Does nothing unless startOriginTimer ran since the last reportOriginTime. It does not reset
     * originTime, so it must be called before reportOriginTime, as
     * NewAnswerDetailActivity.onSuccess does.
     */
    public static void reportOriginNetwork(int errorCode, String errorTips) {
        if (originTime != 0L) {
            MonitorParams params = new MonitorParams();
            params.put("error_code", String.valueOf(errorCode));
            params.put("error_tips", errorTips);

            MonitorReporter.monitorStatus("wenda_detail_origin_network", errorCode == 0 ? 0 : 1, params.toJson(), null);
            Logger.d("WendaMonitorHelper", "wenda_detail_origin_network:\tstatus = " + (errorCode == 0 ? 0 : 1)
                + "\terror_code = " + errorCode + "\terror_tips = " + errorTips);
        }
    }

    public static void reportOriginTime() {
        // originTime is reset only when it was set, and only here.
        if (originTime != 0L) {
            long duration = System.currentTimeMillis() - originTime;
            if (0L < duration && duration < 30000L) {
                MonitorParams params = new MonitorParams();
                params.put("local_duration", duration);

                MonitorReporter.monitorDuration("wenda_detail_origin_time", params.toJson(), null);
                Logger.d("WendaMonitorHelper", "wenda_detail_origin_time:\tlocal_duration = " + duration);
            }

            originTime = 0L;
        }
    }

    public static void reportDetailInfoNetwork(int errorCode, String errorTips) {
        MonitorParams params = new MonitorParams();
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_tips", errorTips);

        MonitorReporter.monitorStatus("wenda_detail_info_network", errorCode == 0 ? 0 : 1, params.toJson(), null);
        Logger.d("WendaMonitorHelper", "wenda_detail_info_network:\tstatus = " + (errorCode == 0 ? 0 : 1)
            + "\terror_code = " + errorCode + "\terror_tips = " + errorTips);
    }

    public static void reportDetailInfoTime() {
        long duration = System.currentTimeMillis() - detailInfoTime;
        if (0L < duration && duration < 30000L) {
            MonitorParams params = new MonitorParams();
            params.put("local_duration", duration);
            MonitorReporter.monitorDuration("wenda_detail_info_time", params.toJson(), null);
            Logger.d("WendaMonitorHelper",
                "wenda_detail_info_time:\tlocal_duration = " + (System.currentTimeMillis() - detailInfoTime));
        }

        detailInfoTime = 0L;
    }

    public static void reportDomReadyTime() {
        long duration = System.currentTimeMillis() - domReadyTime;
        if (0L < duration && duration < 30000L) {
            MonitorParams params = new MonitorParams();
            params.put("local_duration", duration);
            MonitorReporter.monitorDuration("wenda_detail_domready_time", params.toJson(), null);
            Logger.d("WendaMonitorHelper", "wenda_detail_domready_time:\tlocal_duration = " + duration);
        }

        domReadyTime = 0L;
    }

    public static void reportCommentNetwork(int errorCode, String errorTips) {
        MonitorParams params = new MonitorParams();
        errorTips = TextUtils.isEmpty(errorTips) ? null : errorTips;
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_tips", errorTips);

        MonitorReporter.monitorStatus("wenda_detail_comment_network", errorCode == 0 ? 0 : 1, params.toJson(), null);
        Logger.d("WendaMonitorHelper", "wenda_detail_comment_network:\tstatus = " + (errorCode == 0 ? 0 : 1)
            + "\terror_code = " + errorCode + "\terror_tips = " + errorTips);
    }

    public static void reportCommentError(Throwable err) {
        reportCommentNetwork(errorCodeOf(err), errorTipsOf(err));
    }

    /**
     * The duration is logged even when it is out of range and not sent.
     */
    public static void reportCommentTime() {
        long duration = System.currentTimeMillis() - commentTime;
        if (0L < duration && duration < 30000L) {
            MonitorParams params = new MonitorParams();
            params.put("local_duration", duration);
            MonitorReporter.monitorDuration("wenda_detail_comment_time", params.toJson(), null);
        }

        Logger.d("WendaMonitorHelper", "wenda_detail_comment_time:\tlocal_duration = " + duration);
        commentTime = 0L;
    }
    
    public static void reportDetailLoadTotal() {
        long duration = System.currentTimeMillis() - detailLoadStart;
        // After a report, detailEnterFrom is set to an empty value, which fails the isEmpty check
        // just as null would, until startDetailLoad sets it again.
        if (0L < duration && duration < 30000L && !TextUtils.isEmpty(detailEnterFrom)) {
            MonitorParams params = new MonitorParams();
            params.put("local_duration", duration);
            params.put("enter_from", detailEnterFrom);
            MonitorReporter.monitorStatus("wenda_detail_load_total_time", 0, params.toJson(), null);
            Logger.d("WendaMonitorHelper", "wenda_detail_load_total_time:\tlocal_duration = " + duration
                + "\tenter_from = " + detailEnterFrom);
        }
        
        detailLoadStart = 0L;
        detailEnterFrom = "";
    }
}
