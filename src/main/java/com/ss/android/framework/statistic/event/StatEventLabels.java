/*
 * Defines the app's analytics events as plain data classes. Most nested classes override
 * getTagName to return a fixed event name, and they declare public fields whose Gson
 * @SerializedName annotations give the reported keys. Abstract bases such as RtBaseEvent,
 * VideoBaseEvent, VideoOverBaseEvent, GifOverBaseEvent, MediaFollowBaseEvent, LoginBaseEvent,
 * AdBaseEvent and StatisticBaseEvent let related events share keys, and a subclass that does not
 * override getTagName keeps its parent's name. Static HashMap tables translate display labels into
 * report values through getMappedValue or getEnterTypeLabel, and both return null for an unlisted
 * label. GroupImpressionEvent's JSON constructor and LoginBaseEvent's constructor each build a
 * key/value map and pass it to combineMapV3.
 */
package com.ss.android.framework.statistic.event;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.dislike.DislikeConfig;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StatEventLabels
{
    /**
     * Computed once when the outer class is initialised, and equal to the simple name
     * "StatEventLabels".
     */
    public static final String TAG = StatEventLabels.class.getSimpleName();

    /**
     * Shared base for the push events that supplies the group_id and item_id keys. Its getTagName
     * returns null, so this class has no event name of its own. PushReceiveEvent, PushClickEvent,
     * PushFilterEvent and PushShowEvent each override it with a fixed name.
     */
    public static class PushBaseEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return null;
        }

        @SerializedName("group_id")
        public String groupId;

        /**
         * Starts as the empty string rather than null, so item_id has a string value even when a
         * caller never sets it. groupId above has no initialiser and stays null until assigned.
         */
        @SerializedName("item_id")
        public String itemId = "";
    }

    /**
     * Carries only the two inherited ids and changes nothing but the event name.
     */
    public static class PushReceiveEvent extends PushBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "push_receive";
        }
    }

    /**
     * Adds enter_from to the inherited ids. The field is declared here, not in PushBaseEvent, so
     * PushShowEvent repeats it with the same key while the other two push subclasses lack it.
     */
    public static class PushClickEvent extends PushBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "push_click";
        }

        @SerializedName("enter_from")
        public String enterFrom;
    }

    /**
     * Like PushReceiveEvent, it adds no fields and only supplies its own name over the shared ids.
     */
    public static class PushFilterEvent extends PushBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "push_filter";
        }
    }

    /**
     * Has the same shape as PushClickEvent: the inherited ids plus its own enter_from field.
     */
    public static class PushShowEvent extends PushBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "push_show";
        }

        @SerializedName("enter_from")
        public String enterFrom;
    }

    // badge_show
    public static class BadgeShowEvent extends AbsTaggedEvent
    {
        /**
         * Is a standalone event and is not part of the PushBaseEvent family, so it has no group or
         * item id.
         */
        @Override
        public String getTagName()
        {
            return "badge_show";
        }

        /**
         * Both fields are primitive ints, so an event built without setting them still holds 0 for
         * show_success and badge_number.
         */
        @SerializedName("show_success")
        public int showSuccess;

        @SerializedName("badge_number")
        public int badgeNumber;
    }


    /**
     * Extends AppLogEvent rather than AbsTaggedEvent, unlike the push events above, and overrides
     * getTagName in the same way.
     */
    public static class PushDelayShowFailEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "push_delay_show_fail";
        }

        /**
         * Is a primitive int, so it defaults to 0. fail_type is a String and stays null until set.
         */
        @SerializedName("screen_on_duration")
        public int screenOnDuration;

        @SerializedName("fail_type")
        public String mFailType;
    }

    // push_exception
    public static class PushExceptionEvent extends AbsTaggedEvent
    {
        /**
         * Declares no fields of its own, so the event's content is only its name plus whatever the
         * base class contributes.
         */
        @Override
        public String getTagName()
        {
            return "push_exception";
        }

    }

    // push_delete
    public static class PushDeleteEvent extends AppLogEvent
    {
        /**
         * Has the same bare shape as PushExceptionEvent, but its base is AppLogEvent instead of
         * AbsTaggedEvent.
         */
        @Override
        public String getTagName()
        {
            return "push_delete";
        }
    }

    // user_alarm
    public static class UserAlarmEvent extends AppLogEvent
    {
        /**
         * Every field is boxed (Long, Integer), so any of them can be left null. Under Gson's
         * default settings a null field is left out of the output instead of being written as 0.
         * StatisticBaseEvent uses the same four keys as primitives but is not this class's parent.
         */
        @Override
        public String getTagName()
        {
            return "user_alarm";
        }

        @SerializedName("log_time")
        public Long mLogTime;

        @SerializedName("tz_name")
        public String mTzName;

        @SerializedName("tz_offset")
        public Integer mTzOffset;

        @SerializedName("alarm_time")
        public Long mAlarmTime;
    }

    // push_register
    public static class PushRegisterEvent extends AbsTaggedEvent
    {
        /**
         * Only is_success is a primitive, so it holds 0 when never set. The four String fields
         * stay null until a caller fills them.
         */
        @Override
        public String getTagName()
        {
            return "push_register";
        }

        @SerializedName("triggered_by")
        public String mTriggerBy;

        @SerializedName("cause")
        public String mCause;

        @SerializedName("is_success")
        public int mIsSuccess;

        @SerializedName("request")
        public String mRequest;

        @SerializedName("message")
        public String mMessage;
    }

    // local_push_request
    public static class LocalPushRequestEvent extends AppLogEvent
    {
        /**
         * All thirteen fields are boxed, so an unset one is null rather than 0, and with Gson
         * defaults it is simply absent from the output. This lets one event type report many
         * different request outcomes with only the relevant keys present.
         */
        @Override
        public String getTagName()
        {
            return "local_push_request";
        }

        @SerializedName("client_time")
        public Long mClientTime;

        @SerializedName("server_time")
        public Long mServerTime;

        @SerializedName("badge_number")
        public Integer mBadgeNumber;

        @SerializedName("error_type")
        public String mErrorType;

        @SerializedName("error_message")
        public String mErrorMessage;

        @SerializedName("enable_show")
        public Integer mEnableShow;

        @SerializedName("is_success")
        public Integer mIsSuccess;

        @SerializedName("payload_type")
        public String mPayloadType;

        @SerializedName("last_local_push_receive_time")
        public Long mLastLocalPushReceiveTime;

        @SerializedName("last_pull_time")
        public Long mLastPullTime;

        @SerializedName("last_push_receive_time")
        public Long mLastPushReceiveTime;

        @SerializedName("last_active_time")
        public Long mLastActiveTime;

        /**
         * The Java name differs from the key, and Gson writes it as next_schedule_duration.
         * Renaming the field leaves the report unchanged, while editing the annotation changes the
         * reported key.
         */
        @SerializedName("next_schedule_duration")
        public Long mNextSchedultInterval;
    }

    // local_push_status
    public static class LocalPushStatusEvent extends AppLogEvent
    {
        /**
         * Reports whether local push is enabled plus two default intervals. The field names
         * mFirstInterval and mRetryInterval map to the longer default_local_push_* keys.
         */
        @Override
        public String getTagName()
        {
            return "local_push_status";
        }

        @SerializedName("enable_local_push")
        public Integer mEnable;

        @SerializedName("default_local_push_interval")
        public Long mFirstInterval;

        @SerializedName("default_local_push_retry_interval")
        public Long mRetryInterval;
    }

    // update_sender_request
    public static class UpdateSenderRequestEvent extends AppLogEvent
    {
        /**
         * Its primitive is_success defaults to 0, while the url, request and response strings are
         * null until set.
         */
        @Override
        public String getTagName()
        {
            return "update_sender_request";
        }

        @SerializedName("is_success")
        public int mIsSuccess;

        @SerializedName("url")
        public String mUrl;

        @SerializedName("request")
        public String mRequest;

        @SerializedName("response")
        public String mResponse;
    }

    // notify_status_request
    public static class NotifyStatusRequestEvent extends AppLogEvent
    {
        /**
         * Has the same layout as UpdateSenderRequestEvent minus the request key.
         */
        @Override
        public String getTagName()
        {
            return "notify_status_request";
        }

      @SerializedName("is_success")
      public int mIsSuccess;

      @SerializedName("url")
      public String mUrl;

      @SerializedName("response")
      public String mResponse;
    }


    /**
     * Its event name is camel case and matches the class name, unlike the snake_case names used
     * elsewhere in this file.
     */
    public static class PpsPayloadDebugEvent extends AppLogEvent{

        @Override
        public String getTagName() {
            return "PpsPayloadDebugEvent";
        }

        @SerializedName("payload")
        public String mPayload;
    }

    /*************************************************************************************************
     * 通知点击相关
     *************************************************************************************************/
    // notify_item_click
    public static class NotifyItemClickEvent extends AbsTaggedEvent
    {

        /**
         * Declares no fields of its own and serves only as a named click marker for notification
         * items.
         */
        @Override
        public String getTagName()
        {
            return "notify_item_click";
        }
    }

    // notify_item_show
    public static class NotifyItemShowEvent extends AbsTaggedEvent
    {

        /**
         * Is the show counterpart of NotifyItemClickEvent and likewise declares no fields.
         */
        @Override
        public String getTagName()
        {
            return "notify_item_show";
        }
    }

    /*************************************************************************************************
     * push_click_duration
     *************************************************************************************************/
    public static class PushClickDurationEvent extends AbsTaggedEvent
    {
        /**
         * Extends AbsTaggedEvent directly, not PushBaseEvent, so it has no group_id or item_id
         * keys. Its to_dom_ready and article_class keys match those in
         * ArticleDetailLoadResultEvent.
         */
        @Override
        public String getTagName()
        {
            return "push_click_duration";
        }

        @SerializedName("to_dom_ready")
        public long mToDomReady;

        @SerializedName("duration")
        public long mDuration;

        @SerializedName("article_class")
        public String mArticleClass;
    }

    /**
     * Abstract base holding log time and time-zone keys as primitives, so they read 0 or null
     * until set. It declares no getTagName, so the name comes from the subclass, and
     * UserScreenLightEvent is its one subclass in this file.
     */
    public abstract static class StatisticBaseEvent extends AppLogEvent
    {
        @SerializedName("log_time")
        public long mLogTime;

        @SerializedName("tz_name")
        public String mTzName;

        @SerializedName("tz_offset")
        public int mTzOffset;
    }

    // enter_tab
    public static class EnterTabEvent extends AbsTaggedEvent
    {
        /**
         * Declares no fields of its own; the event is only its name.
         */
        @Override
        public String getTagName()
        {
            return "enter_tab";
        }
    }

    // stay_tab
    public static class StayTabEvent extends AbsTaggedEvent
    {
        /**
         * Stores the stay time under the generic duration key as a boxed Long, so it can be absent
         * when null.
         */
        @Override
        public String getTagName()
        {
            return "stay_tab";
        }

        @SerializedName("duration")
        public Long mStayTime;
    }

    // read_pct
    public static class ReadPctEvent extends AbsTaggedEvent
    {
        /**
         * Shares the name read_pct with RtReadPctEvent. This variant uses boxed Integers and adds
         * read_count, while the Rt variant uses primitive ints and carries the RtBaseEvent context
         * keys.
         */
        @Override
        public String getTagName()
        {
            return "read_pct";
        }

        @SerializedName("page_count")
        public Integer mPageCount;

        @SerializedName("pct")
        public Integer mPct;

        @SerializedName("read_count")
        public Integer mReadCount;
    }

    // refresh_result
    public static class RefreshResultEvent extends AbsTaggedEvent
    {
        /**
         * Reports the outcome of a feed refresh. Both duration and total_duration are primitive
         * longs, so each reads 0 when not set.
         */
        @Override
        public String getTagName()
        {
            return "refresh_result";
        }

        @SerializedName("refresh_category")
        public String mRefreshCategory;

        @SerializedName("result")
        public String mResult;

        @SerializedName("duration")
        public long mDuration;

        @SerializedName("failure_type")
        public String mFailureType;

        /**
         * Static nested helper, not a field of the event. Gson therefore does not write it as part
         * of a RefreshResultEvent. Its four fields carry no annotations.
         */
        public static class RefreshResultTiming
        {
            public long fetchTime;
            public long cacheTime;
            public long totalTime;
            public String resultType;
        }

        /**
         * Is a separate key from duration; nothing in this class derives one from the other.
         */
        @SerializedName("total_duration")
        public long mTotalDuration;
    }

    // article_detail_load_result
    public static class ArticleDetailLoadResultEvent extends AbsTaggedEvent
    {
        /**
         * Reports how an article detail page loaded. The three timing fields are primitive longs,
         * so each defaults to 0, and native_escaped is an int rather than a boolean.
         */
        @Override
        public String getTagName()
        {
            return "article_detail_load_result";
        }

        @SerializedName("page_type")
        public String mPageType;

        @SerializedName("group_id")
        public String mGroupId;

        @SerializedName("load_type")
        public String mLoadType;

        @SerializedName("load_content_duration")
        public long mLoadContentDuration;

        @SerializedName("duration")
        public long mDuration;

        @SerializedName("to_dom_ready")
        public long mToDomReady;

        @SerializedName("native_escaped")
        public int mNativeEscaped;

        @SerializedName("result")
        public String mResult;

        @SerializedName("failure_type")
        public String mFailureType;

        @SerializedName("enter_from")
        public String mEnterFrom;

        @SerializedName("article_class")
        public String mArticleClass;

        /**
         * Static nested stopwatch for a detail load, kept apart from the event's own fields. Each
         * mark method records the current wall-clock time in milliseconds, and a stamp still at 0
         * means its mark method has not run yet.
         */
        public static class ArticleDetailLoadTiming
        {
            /**
             * No mark method sets initTime, so it stays 0 unless a caller assigns it directly.
             */
            public long initTime;
            public long loadStartTime;
            public long domReadyTime;
            public long contentLoadTime;
            public long loadEndTime;
            /**
             * Starts true from the constructor. errorMessage starts null and retryCount starts 0.
             */
            public boolean reportable;
            public String errorMessage;
            public int retryCount;

            /**
             * Every call overwrites the previous stamp, so the last call wins. Subtracting two
             * stamps gives an interval: a load start at 1000 and a DOM-ready stamp at 1450 give
             * 450 ms.
             */
            public void markLoadStart() { loadStartTime = System.currentTimeMillis(); }

            /**
             * Marks DOM ready. This stamp is meaningful only after markLoadStart, otherwise
             * subtracting from a zero start gives the raw clock value.
             */
            public void markDomReady() { domReadyTime = System.currentTimeMillis();}

            /**
             * Records when content finished loading, in the same millisecond clock as the other
             * marks.
             */
            public void markContentLoaded() { contentLoadTime = System.currentTimeMillis(); }

            /**
             * Closes the load timeline. loadEndTime minus loadStartTime gives the total load time
             * in milliseconds.
             */
            public void markLoadEnd() { loadEndTime = System.currentTimeMillis(); }

            /**
             * The explicit zeros match Java's defaults for long fields. The assignment that
             * changes the default state is reportable = true.
             */
            public ArticleDetailLoadTiming()
            {
                reportable = true;
                initTime = 0L;
                loadStartTime = 0L;
                domReadyTime = 0L;
                contentLoadTime = 0L;
                loadEndTime = 0L;
            }
        }
    }

    // cold_app_launch_duration
    public static class ColdAppLaunchDurationEvent extends AbsTaggedEvent
    {
        /**
         * All three durations are primitive longs defaulting to 0. The class does not compute
         * duration from the other two.
         */
        @Override
        public String getTagName()
        {
            return "cold_app_launch_duration";
        }

        @SerializedName("duration")
        public long duration;

        @SerializedName("splash_to_feed")
        public long splashToFeed;

        @SerializedName("application_to_splash")
        public long applicationToSplash;
    }

    // nr_left_page_click
    public static class NrLeftPageClickEvent extends AbsTaggedEvent
    {
        /**
         * Declares a field literally named click_by, which matches its key, unlike the camel-case
         * fields elsewhere.
         */
        @Override
        public String getTagName()
        {
            return "nr_left_page_click";
        }

        @SerializedName("brand")
        public String brand;

        @SerializedName("click_by")
        public String click_by;
    }

    // native_trans_code
    public static class NativeTransCodeEvent extends AbsTaggedEvent
    {
        /**
         * Unlike RefreshResultEvent and ArticleDetailLoadResultEvent, which hold failure_type as a
         * String, this event stores it as an int.
         */
        @Override
        public String getTagName()
        {
            return "native_trans_code";
        }

        /**
         * The total duration is stored under duration_total, and the three stage durations below
         * are separate fields that this class does not sum.
         */
        @SerializedName("duration_total")
        public long mDuration;

        @SerializedName("duration_download_web")
        public long mDurationDownloadWeb;

        @SerializedName("duration_get_content_from_db")
        public long mDurationGetContentFromDB;

        @SerializedName("duration_trans_code")
        public long mDurationTransCode;

        @SerializedName("failure_type")
        public int mFailureType;

        @SerializedName("load_type")
        public String mLoadType;

        @SerializedName("position")
        public String mPosition;

        @SerializedName("result")
        public String mResult;

        /**
         * The field name differs from its key; Gson writes it as script_error_message.
         */
        @SerializedName("script_error_message")
        public String mScriptExecuteFailureMsg;
    }

    // disk_size
    public static class DiskSizeEvent extends AbsTaggedEvent
    {
        /**
         * The total goes under the generic size key, the same key TrafficOccupyEvent and RamEvent
         * use for their totals.
         */
        @SerializedName("size")
        public long mStorageUsedTotal;

        @SerializedName("storage_used_data")
        public long mStorageUsedData;

        @SerializedName("storage_used_cache")
        public long mStorageUsedCache;

        /**
         * Copies the three values as given, with no checks and no relation enforced between the
         * total and its parts.
         */
        public DiskSizeEvent(long mStorageUsedTotal, long mStorageUsedData, long mStorageUsedCache)
        {
            this.mStorageUsedTotal = mStorageUsedTotal;
            this.mStorageUsedData = mStorageUsedData;
            this.mStorageUsedCache = mStorageUsedCache;
        }

        @Override
        public String getTagName()
        {
            return "disk_size";
        }
    }

    // traffic_occupy
    public static class TrafficOccupyEvent extends AbsTaggedEvent
    {
        /**
         * Uses the same size key as DiskSizeEvent for the total, beside the separate Wi-Fi and
         * mobile figures.
         */
        @SerializedName("size")
        public long mTrafficUsedTotal;

        @SerializedName("traffic_used_wifi")
        public long mTrafficUsedWIFI;

        @SerializedName("traffic_used_mobile")
        public long mTrafficUsedMobile;

        @SerializedName("traffic_type")
        public String mTrafficType;

        /**
         * Assigns all four fields directly, and mTrafficType may be null.
         */
        public TrafficOccupyEvent(long mTrafficUsedTotal, long mTrafficUsedWIFI, long mTrafficUsedMobile, String mTrafficType)
        {
            this.mTrafficUsedTotal = mTrafficUsedTotal;
            this.mTrafficUsedWIFI = mTrafficUsedWIFI;
            this.mTrafficUsedMobile = mTrafficUsedMobile;
            this.mTrafficType = mTrafficType;
        }

        @Override
        public String getTagName()
        {
            return "traffic_occupy";
        }
    }

    // ram
    public static class RamEvent extends AbsTaggedEvent
    {
        /**
         * Like the other resource events, it reports its amount under size, with memory_type
         * naming which memory it is.
         */
        @SerializedName("size")
        public long mMemoryUsed;

        @SerializedName("memory_type")
        public String mMemoryType;

        @Override
        public String getTagName()
        {
            return "ram";
        }

        /**
         * Stores both values as passed, with no validation.
         */
        public RamEvent(long mMemoryUsed, String mMemoryType)
        {
            this.mMemoryUsed = mMemoryUsed;
            this.mMemoryType = mMemoryType;
        }
    }

    // show_million_pound
    public static class ShowMillionPoundEvent extends AbsTaggedEvent
    {
        /**
         * Its only payload besides the name is enter_from.
         */
        @Override
        public String getTagName()
        {
            return "show_million_pound";
        }

        @SerializedName("enter_from")
        public String enterFrom;
    }

    // article_comment_area_stay_stat
    public static class ArticleCommentAreaStayStatEvent extends AbsTaggedEvent
    {
        /**
         * Its event name lacks the _stat suffix and equals ArticleCommentAreaStayEvent's name.
         * This variant holds duration as a boxed Double and adds comment counts, while the other
         * holds a primitive long and the RtBaseEvent context keys.
         */
        @Override
        public String getTagName()
        {
            return "article_comment_area_stay";
        }

        @SerializedName("duration")
        public Double duration;

        @SerializedName("article_comment_count")
        public Integer commentCount;

        @SerializedName("article_comment_impr_count")
        public Integer commentImprCount;

    }

    // article_comment_icon_click
    public static class ArticleCommentIconClickEvent extends AbsTaggedEvent
    {
        /**
         * Records only where the comment icon was tapped, through the position key.
         */
        @Override
        public String getTagName()
        {
            return "article_comment_icon_click";
        }

        @SerializedName("position")
        public String position;
    }

    /**
     * Shares the name rt_write_comment with RtWriteCommentEvent. Only this variant has
     * login_status, while the other carries the RtBaseEvent context keys.
     */
    public static class RtWriteCommentStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_write_comment";
        }

        @SerializedName("position")
        public String mPosition;

        @SerializedName("level")
        public int level;

        @SerializedName("login_status")
        public int loginStatus;
    }

    /**
     * Holds the report reasons under article_report_reasons. RtReportEvent uses the same event
     * name but a different key, reason.
     */
    public static class RtReportStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_report";
        }

        @SerializedName("article_report_reasons")
        public String mArticleReportReason;

        @SerializedName("submit_type")
        public String mSubmitType;

        @SerializedName("report_type")
        public String mReportType;
    }

    /**
     * Does not override getTagName, so it is reported as rt_report. It adds media_id and user_id
     * to the three inherited report keys.
     */
    public static class ShareMediaUserEvent extends RtReportStatEvent
    {
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("user_id")
        public String mUserId;
    }


    // 不喜欢事件
    public static class RtDislikeStatEvent extends AbsTaggedEvent
    {
        /**
         * Uses the same name and the same article_dislike_reasons key as RtDislikeEvent. The Rt
         * variant also carries the RtBaseEvent context keys.
         */
        @Override
        public String getTagName()
        {
            return "rt_dislike";
        }

        @SerializedName("article_dislike_reasons")
        public String mArticleDislikeReasons;
    }


    /**
     * Shares the name go_detail with GoDetailEvent. This variant adds position and detail_type,
     * and the other adds answer and comment counts.
     */
    public static class GoDetailWithTypeEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "go_detail";
        }

        @SerializedName("position")
        public String mPosition;

        @SerializedName("detail_type")
        public String mDetailtype;
    }

    public static class ArticleCommentTypedEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "article_comment_typed";
        }

        /**
         * The key is capitalised Level. JSON keys are case-sensitive, so it is a different key
         * from the lowercase level in CommentPostIconClickEvent and RtWriteCommentStatEvent.
         */
        @SerializedName("Level")
        public Integer mLevel;

        @SerializedName("login_status")
        public Integer mLogin;

        @SerializedName("position")
        public String mPosition;

    }

    /**
     * Uses boxed Integers for level and login status, so either can be left null, while
     * RtWriteCommentStatEvent holds those keys as primitive ints.
     */
    public static class CommentPostIconClickEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "comment_post_icon_click";
        }

        @SerializedName("level")
        public Integer mLevel;

        @SerializedName("login_status")
        public Integer mLogin;

        @SerializedName("position")
        public String mPosition;

        @SerializedName("post_type")
        public String mPostType;
    }

    /**
     * Shares the name rt_post_comment with RtPostCommentEvent, and both report position.
     */
    public static class RtPostCommentStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_post_comment";
        }

        @SerializedName("position")
        public String mPosition;
    }

    /**
     * Declares no fields of its own. RtCommentPostCommentEvent has the same name plus the Rt
     * context keys.
     */
    public static class RtCommentPostCommentStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_comment_post_comment";
        }
    }

    /**
     * Declares no fields of its own. RtCommentLikeEvent reports the same name with a comment_id
     * key.
     */
    public static class RtCommentLikeStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_comment_like";
        }
    }

    /**
     * Share-click event whose static tables convert internal platform and page-position
     * identifiers into reported values. The tables are filled in static blocks when the class is
     * first initialised.
     */
    public static class RtShareToPlatformStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_share_to_platform";
        }

        /**
         * All entries map to themselves except fb_messenger, which becomes facebook_messenger. An
         * unlisted platform gives null through getMappedValue or HashMap.get.
         */
        public static final Map<String, String> platformNameMap = new HashMap<>();
        static {
            platformNameMap.put("facebook", "facebook");
            platformNameMap.put("twitter", "twitter");
            platformNameMap.put("line", "line");
            platformNameMap.put("whatsapp", "whatsapp");
            platformNameMap.put("system", "system");
            platformNameMap.put("fb_messenger", "facebook_messenger");
            platformNameMap.put("message", "message");
            platformNameMap.put("email", "email");
        }

        /**
         * Keyed by each PagePosition constant's paraName. DETAIL_PAGE_VIDEO_END_BUTTON_VIEW and
         * LIST_PAGE_VIDEO_END_BUTTON_VIEW both map to video_ended_button_view, so the reported
         * value does not tell them apart, and the invitation value contains a space.
         */
        public static final Map<String, String> positionNameMap = new HashMap<>();
        static {
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR.paraName,  "tool_bar");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_NATANT_BUTTON.paraName, "natant_view_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_NATANT_VIEW.paraName, "natant_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR.paraName, "navigation_bar");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TOOLBAR_BUTTON.paraName, "tool_bar_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_VIDEO_END_BUTTON_VIEW.paraName, "video_ended_button_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_END_VIEW.paraName, "video_ended_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.GIF_LIST_PAGE_MORE_MENU.paraName, "gif_list");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.IMMERSIVE_VIDEO_LIST.paraName, "immersive_video_list");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.FULL_SCREEN_INFO_VIEW.paraName, "full_screen");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.LIST_PAGE_VIDEO_END_BUTTON_VIEW.paraName, "video_ended_button_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.MY_POSTS_PAGE_MORE_MENU.paraName, "my_posts");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_LIST_PAGE_MORE_MENU.paraName, "video_list");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.INVITATION_PAGE.paraName, "invitation page");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.HOMEPAGE.paraName, "homepage");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.SYSTEM_SHARE_DIALOG.paraName, "system_share_dialog");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_LIST_ITEM_BLAST.paraName, "video_play_blast_show");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_FULLSCREEN_TOOLBAR_BUTTON.paraName, "video_fullscreen_toolbar_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_IMAGE.paraName, "detail_image");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE.paraName, "detail_image_immersive");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE_BUTTON.paraName, "detail_image_immersive_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.TOP_VIEW_BUTTON.paraName, "top_view_button");
        }

        @SerializedName("platform")
        public String mPlatform;

        @SerializedName("position")
        public String mPosition;

        /**
         * Is a primitive int, so it reports 0 unless set. system_share_channel is a String and
         * stays null until assigned.
         */
        @SerializedName("is_silent")
        public int mIsSilent;

        @SerializedName("system_share_channel")
        public String mSystemShareChannel;
    }

    /**
     * Does not override getTagName, so it reports as rt_share_to_platform. It adds media and
     * homepage fields, and the parent's static maps stay reachable through this subclass.
     */
    public static class ShareHomepageMediaEvent extends RtShareToPlatformStatEvent
    {
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("user_id")
        public String mUserId;
        @SerializedName("homepage_type")
        public String mHomePageType;
    }

    // 分享到平台，带上分享结果
    public static class RtShareToPlatformResultStatEvent extends AbsTaggedEvent
    {
        /**
         * Result counterpart of the share-click event. Its maps are separate HashMap objects with
         * the same platform and position entries, so a change to one class's table has to be
         * repeated in the other for the two events to report matching values.
         */
        @Override
        public String getTagName()
        {
            return "rt_share_to_platform_result";
        }

        public static final Map<String, String> platformNameMap = new HashMap<>();
        public static final Map<String, String> positionNameMap = new HashMap<>();
        /**
         * Holds three identity entries (cancel, success, fail). An unlisted result gives null from
         * a lookup.
         */
        public static final Map<String, String> resultNameMap = new HashMap<>();
        static {
            platformNameMap.put("facebook", "facebook");
            platformNameMap.put("twitter", "twitter");
            platformNameMap.put("line", "line");
            platformNameMap.put("whatsapp", "whatsapp");
            platformNameMap.put("system", "system");
            platformNameMap.put("fb_messenger", "facebook_messenger");
            platformNameMap.put("message", "message");
            platformNameMap.put("email", "email");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR.paraName, "tool_bar");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_NATANT_BUTTON.paraName, "natant_view_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_NATANT_VIEW.paraName, "natant_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TITLEBAR.paraName, "navigation_bar");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_TOOLBAR_BUTTON.paraName, "tool_bar_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_PAGE_VIDEO_END_BUTTON_VIEW.paraName, "video_ended_button_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_END_VIEW.paraName, "video_ended_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.GIF_LIST_PAGE_MORE_MENU.paraName, "gif_list");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.IMMERSIVE_VIDEO_LIST.paraName, "immersive_video_list");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.FULL_SCREEN_INFO_VIEW.paraName, "full_screen");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.LIST_PAGE_VIDEO_END_BUTTON_VIEW.paraName, "video_ended_button_view");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.MY_POSTS_PAGE_MORE_MENU.paraName, "my_posts");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_LIST_PAGE_MORE_MENU.paraName, "video_list");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.INVITATION_PAGE.paraName, "invitation page");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.HOMEPAGE.paraName, "homepage");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.SYSTEM_SHARE_DIALOG.paraName, "system_share_dialog");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_LIST_ITEM_BLAST.paraName, "video_play_blast_show");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.VIDEO_FULLSCREEN_TOOLBAR_BUTTON.paraName, "video_fullscreen_toolbar_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_IMAGE.paraName, "detail_image");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE.paraName, "detail_image_immersive");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE_BUTTON.paraName, "detail_image_immersive_button");
            positionNameMap.put(BaseDetailActionDialog.PagePosition.TOP_VIEW_BUTTON.paraName, "top_view_button");
            resultNameMap.put("cancel", "cancel"); // 用户取消
            resultNameMap.put("success", "success"); // 分享成功
            resultNameMap.put("fail", "fail"); // 分享失败
        }

        /**
         * The fields are named mSharePlatform and mSharePosition here, but the keys are the same
         * platform and position used by RtShareToPlatformStatEvent.
         */
        @SerializedName("platform")
        public String mSharePlatform;

        @SerializedName("position")
        public String mSharePosition;

        @SerializedName("result")
        public String mResult;

        @SerializedName("is_silent")
        public int mIsSilent;

        @SerializedName("system_share_channel")
        public String mSystemShareChannel;
    }

    /**
     * Inherits the rt_share_to_platform_result name and all result keys, adding media_id, user_id
     * and homepage_type.
     */
    public static class ShareHomepageUserEvent extends RtShareToPlatformResultStatEvent
    {
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("homepage_type")
        public String mHomePageType;
    }

    /**
     * Its positionNameMap turns spaced display labels into snake case: Article Menu becomes
     * article_menu, and an unlisted label gives null.
     */
    public static class RtFavouriteStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_favourite";
        }

        public static final Map<String, String> positionNameMap = new HashMap<>();
        static {
            positionNameMap.put("Article Menu", "article_menu");
            positionNameMap.put("Bottom Bar", "bottom_bar");
            positionNameMap.put("Floating Window", "floating_window");
        }

        @SerializedName("position")
        public String mPosition;
    }

    /**
     * Overrides only the name. The static positionNameMap is the parent's own object, so both
     * events look up positions in one shared table.
     */
    public static class RtUnfavouriteStatEvent extends RtFavouriteStatEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_unfavourite";
        }
    }

    /**
     * Both flags are primitive ints, so each defaults to 0 when not set.
     */
    public static class ShareIconExposedEvent extends AbsTaggedEvent{
        @Override
        public String getTagName() {
            return "share_icon_exposed";
        }

        @SerializedName("position")
        public String mPosition;

        @SerializedName("exposed")
        public int mExposed;

        @SerializedName("exposed_type")
        public int mExposedType;
    }

    // 免弹窗分享权限点击
    public static class SilentSharePermissionClickEvent extends AbsTaggedEvent{
        /**
         * Reports the permission choice as an int under is_authorize_permission, which defaults to
         * 0.
         */
        @Override
        public String getTagName() {
            return "silent_share_permission_click";
        }

        @SerializedName("is_authorize_permission")
        public int mIsAuthPermission;
    }

    // group_click_stat
    public static class GroupClickStatEvent extends AbsTaggedEvent
    {
        /**
         * Shares the name group_click with GroupClickEvent. This variant adds enter_method, while
         * the other carries the RtBaseEvent context keys.
         */
        @Override
        public String getTagName()
        {
            return "group_click";
        }
        @SerializedName("enter_method")
        public String enterMethod;
    }

    // group_impression
    public static class GroupImpressionEvent extends AbsTaggedEvent
    {
        /**
         * Impression event that can be built from a JSON record. The constructor that takes a
         * JSONObject fills three fields directly and gathers the remaining values into a map for
         * combineMapV3.
         */
        @Override
        public String getTagName()
        {
            return "group_impression";
        }


        /**
         * log_pb is stored twice by the JSON constructor: once in this field and once as a map
         * entry.
         */
        @SerializedName("log_pb")
        public String mLogPb;

        @SerializedName("duration")
        public Long mDuration;

        @SerializedName("max_duration")
        public Long mMaxDuration;

        @SerializedName("content_type")
        public String mContentType;


        /**
         * Needed because declaring the JSONObject constructor removes Java's implicit no-argument
         * constructor. Built this way, every field stays null.
         */
        public GroupImpressionEvent() {

        }

        /**
         * Reads display-style source keys such as Group ID, Stay Time and View Channel, and writes
         * them under snake_case report keys. optString returns an empty string for a missing key,
         * so each String entry is non-null.
         */
        public GroupImpressionEvent(JSONObject obj) {
            mLogPb = obj.optString("log_pb");
            // Each value is multiplied by 1000 and truncated toward zero, so 2.5 gives 2500 and
            // 1.2345 gives 1234. A missing key makes optDouble return NaN, and casting NaN to long
            // gives 0.
            mDuration = (long) (obj.optDouble("Stay Time") * 1000);
            mMaxDuration = (long) (obj.optDouble("Max Stay Time") * 1000);

            Map<String, Object> map = new HashMap<>();
            map.put("group_id", obj.optString("Group ID"));
            map.put("item_id", obj.optString("Item ID"));
            // english view tab name is mapped to the local tab code
            String review = obj.optString("View Tab");
            // Translates the English tab label through tabNameMap: Video gives video, Me gives
            // mine. An unlisted label gives null, and HashMap accepts that null as the view_tab
            // value.
            String mappedPageCode = getMappedValue(tabNameMap, review);
            map.put("view_tab", mappedPageCode);
            map.put("enter_from", obj.optString("enter_from"));
            map.put("category_name", obj.optString("View Channel"));
            // The class values are lower-cased here but not in other places, so a source value of
            // Video is written as video.
            map.put("article_class", obj.optString("article_class").toLowerCase());
            map.put("article_sub_class", obj.optString("article_sub_class").toLowerCase());
            map.put("impr_id", obj.optString("impr_id"));
            map.put("log_pb", obj.optString("log_pb"));
            map.put("ansid", obj.optString("ansid"));
            map.put("qid", obj.optString("qid"));
            // All eleven entries are placed before the map is passed to combineMapV3.
            combineMapV3(map);
        }
    }

    /**
     * Private static table of the outer class. Reading it from GroupImpressionEvent initialises
     * StatEventLabels first, so the static block below has already filled it.
     */
    private static Map<String, String> tabNameMap = new HashMap<>();

    static{
        // The keys are English tab labels and the values are tab codes. The labels do not all
        // match their codes: General becomes home, Subscribe becomes follow and Me becomes mine.
        tabNameMap.put("General", "home");
        tabNameMap.put("Video", "video");
        tabNameMap.put("Subscribe", "follow");
        tabNameMap.put("Me", "mine");
        tabNameMap.put("Gif", "gif");
        tabNameMap.put("Local", "local");
        tabNameMap.put("Funny", "funny");
        tabNameMap.put("Stories", "stories");
        tabNameMap.put("Fantasy", "fantasy");
    }

    /**
     * Returns the mapped value only when the key is present, otherwise null. With tabNameMap,
     * Funny gives funny, while Trending or a null key gives null. A null map throws
     * NullPointerException at containsKey.
     */
    public static String getMappedValue(Map<String, String> map, String key){
        if (map.containsKey(key)){
            return map.get(key);
        }
        return null;
    }

    // category refresh
    public static class CategoryRefreshEvent extends AbsTaggedEvent
    {
        /**
         * The event reports only refresh_type. Callers can translate a display label into that
         * value through the static refreshTypeMap.
         */
        @Override
        public String getTagName()
        {
            return "category_refresh";
        }

        public static final Map<String, String> refreshTypeMap = new HashMap<>();
        static {
            // Some entries do not follow the label's wording: Click Refresh gives enter_auto,
            // Click Tip gives floating_tip and Load More gives loadmore. blank_page_guide maps to
            // itself.
            refreshTypeMap.put("Click Category", "click");
            refreshTypeMap.put("Pull Down", "pull");
            refreshTypeMap.put("Auto", "auto");
            refreshTypeMap.put("Click Refresh", "enter_auto");
            refreshTypeMap.put("Load More", "loadmore");
            refreshTypeMap.put("Click Tab", "tab");
            refreshTypeMap.put("Click Last Read", "last_read");
            refreshTypeMap.put("Click Tip", "floating_tip");
            refreshTypeMap.put("Back Key Pressed", "back_key_pressed");
            refreshTypeMap.put("blank_page_guide", "blank_page_guide");
        }
        @SerializedName("refresh_type")
        public String mRefreshType;
    }

    // stay_category
    public static class StayCategoryEvent extends AbsTaggedEvent
    {
        /**
         * Holds enter_type as a String and the stay as a boxed Long under duration.
         */
        @Override
        public String getTagName()
        {
            return "stay_category";
        }

        @SerializedName("enter_type")
        public String mEnterType;

        @SerializedName("duration")
        public Long mDuration;
    }

    /**
     * Records how a category was entered. with_tips is a boxed Integer, so it can be left null.
     */
    public static class EnterCategoryEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "enter_category";
        }

        @SerializedName("enter_type")
        public String mEnterType;

        @SerializedName("with_tips")
        public Integer mWithTips;

        /**
         * Maps spaced display labels to snake_case values, for example Select Tab to select_tab
         * and Account Changed to account_changed.
         */
        public static final Map<String, String> enterTypeMap = new HashMap<>();

        static
        {
            enterTypeMap.put("Swipe", "swipe");
            enterTypeMap.put("Select Tab", "select_tab");
            enterTypeMap.put("Resume", "resume");
            enterTypeMap.put("Click", "click");
            enterTypeMap.put("Navigation", "navigation");
            enterTypeMap.put("Back Key Pressed", "back_key_pressed");
            enterTypeMap.put("Account Changed", "account_changed");
            enterTypeMap.put("Launch", "launch");
        }

        /**
         * Works like getMappedValue on enterTypeMap: Swipe gives swipe, and an unknown or null
         * label gives null.
         */
        public static String getEnterTypeLabel(String enterTypeRaw)
        {
            if (enterTypeMap.containsKey(enterTypeRaw))
            {
                return enterTypeMap.get(enterTypeRaw);
            }
            return null;
        }
    }

    /*************************************************************************************************
     * enter_launch
     *************************************************************************************************/
    public static class EnterLaunchEvent extends AbsTaggedEvent
    {

        /**
         * Reports the launch method, landing page and badge count for an app start.
         */
        @Override
        public String getTagName()
        {
            return "enter_launch";
        }

        /**
         * Click App maps to enter_launch, the same text as the event name. The other four entries
         * map to snake_case method names.
         */
        public static final Map<String, String> launchMethodMap = new HashMap<>();

        static {
            launchMethodMap.put("Click App", "enter_launch");
            launchMethodMap.put("Click Notification", "click_news_notify");
            launchMethodMap.put("Click System Search Result", "click_system_search_result");
            launchMethodMap.put("Deep Link", "deep_link");
            launchMethodMap.put("Share Page Link", "share_page_link");
        }

        public static final Map<String, String> landPageMap = new HashMap<>();

        /**
         * Is a primitive int, so it defaults to 0. land_page and launch_method are Strings and
         * stay null until set.
         */
        @SerializedName("badge_number")
        public int mBadgeNumber;

        @SerializedName("land_page")
        public String mLandPage;

        @SerializedName("launch_method")
        public String mLaunchMethod;

    }

    /**
     * Shares the name rt_like with RtLikeStatEvent. This variant carries the twelve context keys
     * from RtBaseEvent, and the other carries none.
     */
    public static class RtLikeEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_like";
        }
    }

    /**
     * Declares nothing beyond the inherited RtBaseEvent keys. RtCancelLikeStatEvent reports the
     * same name with a count.
     */
    public static class RtCancelLikeEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_cancel_like";
        }
    }

    /**
     * Declares no fields of its own and carries only the Rt context keys under rt_bury.
     */
    public static class RtBuryEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_bury";
        }
    }

    /**
     * Adds only the name to RtBaseEvent. RtCancelBuryStatEvent uses the same name without the
     * context keys.
     */
    public static class RtCancelBuryEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_cancel_bury";
        }
    }

    /**
     * Shares its name with RtShareToPlatformStatEvent but has only platform and position, with no
     * is_silent or system_share_channel keys and no lookup tables.
     */
    public static class RtShareToPlatformEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_share_to_platform";
        }

        @SerializedName("platform")
        public String platform;

        @SerializedName("position")
        public String position;

    }

    /**
     * Is the Rt counterpart of RtShareToPlatformResultStatEvent, with plain platform, position and
     * result strings.
     */
    public static class RtShareToPlatformResultEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_share_to_platform_result";
        }

        @SerializedName("platform")
        public String platform;

        @SerializedName("position")
        public String position;

        @SerializedName("result")
        public String result;


    }

    /**
     * Shares rt_favourite with RtFavouriteStatEvent. It extends RtBaseEvent directly, so it has no
     * positionNameMap.
     */
    public static class RtFavouriteEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_favourite";
        }

        @SerializedName("position")
        public String position;

    }

    /**
     * Unlike RtUnfavouriteStatEvent, it does not extend a favourite class and declares its own
     * position field.
     */
    public static class RtUnfavouriteEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_unfavourite";
        }

        @SerializedName("position")
        public String position;

    }

    /**
     * Stores the reason under reason, while RtReportStatEvent reports reasons under
     * article_report_reasons.
     */
    public static class RtReportEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_report";
        }

        @SerializedName("reason")
        public String reason;

    }

    /**
     * Its level field is a primitive int, so it defaults to 0, and the event has no login_status
     * key.
     */
    public static class RtWriteCommentEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_write_comment";
        }

        @SerializedName("position")
        public String position;

        @SerializedName("level")
        public int level;

    }

    /**
     * Has only a level int on top of the Rt context keys.
     */
    public static class QaCancelWriteButtonEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "qa_cancel_write_button";
        }

        @SerializedName("level")
        public int level;

    }


    /**
     * Identifies the liked comment through a String comment_id.
     */
    public static class RtCommentLikeEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_comment_like";
        }

        @SerializedName("comment_id")
        public String comment_id;

    }

    /**
     * Undoes a comment like, using the same comment_id key as RtCommentLikeEvent.
     */
    public static class QaCommentCancelLikeEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "qa_comment_cancel_like";
        }

        @SerializedName("comment_id")
        public String comment_id;

    }

    /**
     * Holds duration as a primitive long, which defaults to 0. ArticleCommentAreaStayStatEvent
     * uses the same name with a boxed Double.
     */
    public static class ArticleCommentAreaStayEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "article_comment_area_stay";
        }

        @SerializedName("duration")
        public long duration;

    }

    /**
     * The field is named reason, but its key matches RtDislikeStatEvent's article_dislike_reasons.
     */
    public static class RtDislikeEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_dislike";
        }

        @SerializedName("article_dislike_reasons")
        public String reason;

    }

    /**
     * Reports only position on top of the Rt context keys.
     */
    public static class RtPostCommentEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_post_comment";
        }

        @SerializedName("position")
        public String position;

    }

    /**
     * Declares no fields and relies entirely on the inherited Rt context.
     */
    public static class RtCommentPostCommentEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_comment_post_comment";
        }

    }

    /**
     * The Rt variant of group_click, without GroupClickStatEvent's enter_method key.
     */
    public static class GroupClickEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "group_click";
        }

    }

    /**
     * answer_count and comment_count are held as Strings, not numbers, so they are written as JSON
     * strings.
     */
    public static class GoDetailEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "go_detail";
        }

        @SerializedName("answer_count")
        public String answer_count;

        @SerializedName("comment_count")
        public String comment_count;

    }

    /**
     * Shares stay_page with StayPageDetailEvent. Here duration is a primitive long, and there it
     * is a boxed Long beside detail_type.
     */
    public static class StayPageEvent extends RtBaseEvent
    {

        @Override
        public String getTagName()
        {
            return "stay_page";
        }

        @SerializedName("duration")
        public long duration;

    }

    /**
     * Both values are primitive ints, so an unset pct or page_count reads 0, unlike the boxed
     * fields of ReadPctEvent.
     */
    public static class RtReadPctEvent extends RtBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "read_pct";
        }

        @SerializedName("pct")
        public int mPct;

        @SerializedName("page_count")
        public int mPageCount;
    }

    /**
     * Abstract base carrying twelve context keys shared by the Rt events above. Java allows it to
     * be declared after its subclasses, and it declares no getTagName, so each subclass supplies
     * its own name.
     */
    public abstract static class RtBaseEvent extends AbsTaggedEvent
    {
        @SerializedName("group_id")
        public String group_id;

        @SerializedName("qid")
        public String qid;

        @SerializedName("ansid")
        public String ansid;

        @SerializedName("enterfrom_answerid")
        public String enterfrom_answerid;

        @SerializedName("enter_from")
        public String enter_from;

        @SerializedName("parent_enterfrom")
        public String parent_enterfrom;

        @SerializedName("category_name")
        public String category_name;

        @SerializedName("view_tab")
        public String view_tab;

        @SerializedName("article_class")
        public String article_class;

        @SerializedName("log_pb")
        public String log_pb;

        @SerializedName("impr_id")
        public String impr_id;

        /**
         * Is the only primitive among the twelve keys, so it reads 0 when unset, while the String
         * keys stay null.
         */
        @SerializedName("g_source")
        public int g_source;
    }

    // activity_on_start_crash_tracker
    public static class ActivityOnStartCrashEvent extends AbsTaggedEvent
    {
        /**
         * save_instance_state is a boolean, which Gson writes as true or false, not 0 or 1.
         */
        @Override
        public String getTagName()
        {
            return "activity_on_start_crash_tracker";
        }

        @SerializedName("activity_class")
        public String mActivityName;

        @SerializedName("fragment_class")
        public String mFragmentName;

        @SerializedName("save_instance_state")
        public boolean mSaveInstanceState;
    }

    // stay_page_link
    public static class StayPageLinkEvent extends AbsTaggedEvent
    {
        /**
         * Summarises a chain of visited pages. link_list is a List of
         * ArticleEvents.StayPageLinkItem, which Gson writes as a JSON array. Nothing here ties
         * link_cnt to the list's size.
         */
        @Override
        public String getTagName()
        {
            return "stay_page_link";
        }

        @SerializedName("group_id_first")
        public String mGroupIdFirst;

        @SerializedName("link_cnt")
        public int mLinkCnt;

        @SerializedName("stay_time_all")
        public int mStayTimeAll;

        @SerializedName("link_list")
        public List<ArticleEvents.StayPageLinkItem> mLinkList;
    }

    /**
     * Extends AppLogEvent and records only the question and where the writer came from.
     */
    public static class WriteAnswerCancelEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "write_answer_cancel";
        }

        @SerializedName("qid")
        public String qid;

        @SerializedName("enter_from")
        public String enter_from;
    }

    /**
     * with_pic is an int flag and defaults to 0.
     */
    public static class WriteAnswerSucceedEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "write_answer_succeed";
        }

        @SerializedName("with_pic")
        public int with_pic;

    }

    /**
     * Tags the question with a free-form step String.
     */
    public static class WriteAnswerEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "write_answer";
        }

        @SerializedName("qid")
        public String qid;

        @SerializedName("step")
        public String step;
    }

    /**
     * Reuses the question keys qid, enter_from, group_id and ansid, plus g_source as a primitive
     * int.
     */
    public static class QuestionReadMoreEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "question_read_more";
        }

        @SerializedName("qid")
        public String qid;

        @SerializedName("enter_from")
        public String enter_from;

        @SerializedName("group_id")
        public String group_id;

        @SerializedName("ansid")
        public String ansid;

        @SerializedName("g_source")
        public int g_source;
    }

    /**
     * Carries two answer counts as primitive ints, t_ans_num and r_ans_num, both defaulting to 0.
     */
    public static class RtWriteAnswerEnterEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_write_answer_enter";
        }

        @SerializedName("qid")
        public String qid;

        @SerializedName("group_id")
        public String group_id;

        @SerializedName("enter_from")
        public String enter_from;

        @SerializedName("t_ans_num")
        public int t_ans_num;

        @SerializedName("r_ans_num")
        public int r_ans_num;

        @SerializedName("ansid")
        public String ansid;

        @SerializedName("g_source")
        public int g_source;

        @SerializedName("position")
        public String position;

    }

    /**
     * Has the same keys as QuestionReadMoreEvent minus ansid.
     */
    public static class QuestionFoldEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "question_fold";
        }

        @SerializedName("qid")
        public String qid;

        @SerializedName("enter_from")
        public String enter_from;

        @SerializedName("group_id")
        public String group_id;

        @SerializedName("g_source")
        public int g_source;
    }

    /**
     * Uses the same context key names as RtBaseEvent but does not extend it, and adds
     * comment_amount as a primitive int.
     */
    public static class RtHandleOpenDrawerEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_handle_open_drawer";
        }
        @SerializedName("qid")
        public String mQid;

        @SerializedName("enter_from")
        public String mEnterFrom;

        @SerializedName("parent_enterfrom")
        public String mParentEnterFrom;

        @SerializedName("ansid")
        public String mAnsId;

        @SerializedName("comment_amount")
        public int mCommentAmount;

    }

    /*************************************************************************************************
     * 选择语言相关的log
     *************************************************************************************************/

    public static class AppactiveChooseLanguageShowEvent extends AppLogEvent
    {
        /**
         * Declares no fields and only names the language-picker display.
         */
        @Override
        public String getTagName()
        {
            return "appactive_choose_language_show";
        }
    }

    /**
     * Records the locale choice made and the locale before it.
     */
    public static class ChooseLocaleSubmitEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "choose_locale_submit";
        }

        /**
         * The field says language, but Gson writes it under choose_locale, and original_language
         * below likewise goes under original_locale.
         */
        @SerializedName("choose_locale")
        public String choose_language;

        @SerializedName("position")
        public String position;

        @SerializedName("original_locale")
        public String original_language;
    }

    /*************************************************************************************************
     * locale使用问题排查log
     *************************************************************************************************/

    public static class LocaleBugTestEvent extends AppLogEvent
    {
        /**
         * Logs a locale value together with where it was seen and the current locale, all as
         * Strings.
         */
        @Override
        public String getTagName()
        {
            return "locale_bug_test";
        }

        @SerializedName("invalid_value")
        public String invalidValue;

        @SerializedName("position")
        public String position;

        @SerializedName("locale")
        public String mLocale;
    }

    /**
     * Holds the tap source in clickBy, written as click_by.
     */
    public static class UgcEntranceClickEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_entrance_click";
        }

        @SerializedName("click_by")
        public String clickBy;
    }

    /**
     * The field is named only value, but its key is post_by.
     */
    public static class UgcPostRecordEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_post_record";
        }

        @SerializedName("post_by")
        public String value;
    }

    /**
     * This and the bubble and red-dot events below declare no fields; each differs only by its
     * event name.
     */
    public static class UgcTitlebarBubbleShowEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_titlebar_bubble_show";
        }
    }

    public static class UgcTitlebarBubbleClickEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_titlebar_bubble_click";
        }
    }

    public static class UgcTitlebarRedShowEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_titlebar_red_show";
        }
    }

    public static class UgcTitlebarRedClickEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_titlebar_red_click";
        }
    }

    public static class UgcMeTabBubbleShowEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_me_tab_bubble_show";
        }
    }

    public static class UgcMeTabBubbleClickEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_me_tab_bubble_click";
        }
    }

    public static class UgcBottomCenterBubbleShowEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_bottom_center_bubble_show";
        }
    }

    public static class UgcBottomCenterBubbleClickEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_bottom_center_bubble_click";
        }
    }

    /**
     * Has two String keys, click_by and activity_name.
     */
    public static class UgcActivityPageShowEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "ugc_activity_page_show";
        }

        @SerializedName("click_by")
        public String clickBy;

        @SerializedName("activity_name")
        public String activityName;
    }

    /**
     * Unlike the other names, its event name contains spaces and capitals.
     */
    public static class V3TransNotImplementEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "V3 Trans Not Implement";
        }
    }

    /**
     * Both durations are boxed Longs, so either can be left null.
     */
    public static class UgcActivityImpressionEvent extends AbsTaggedEvent{
        @Override
        public String getTagName() {
            return "ugc_activity_impression";
        }

        @SerializedName("max_duration")
        public Long mMaxDuration;

        @SerializedName("duration")
        public Long mDuration;

        @SerializedName("activity_name")
        public String mActivityName;

        @SerializedName("category_name")
        public String mCategoryName;

        @SerializedName("view_tab")
        public String mViewTab;

        @SerializedName("enter_from")
        public String mEnterFrom;
    }

    /*************************************************************************************************
     * feed fps监控
     *************************************************************************************************/
    public static class FeedFpsEvent extends AbsTaggedEvent{
        /**
         * Reports two keys: an int under camel-case fpsValue and a double under fps.
         */
        @Override
        public String getTagName() {
            return "feed_fps";
        }

        @SerializedName("fpsValue")
        public int mFpsValue;

        @SerializedName("fps")
        public double mFps;
    }

    /*************************************************************************************************
     * detail fps监控
     *************************************************************************************************/
    public static class DetailFpsEvent extends AbsTaggedEvent{
        /**
         * Has the same two-key layout as FeedFpsEvent under a different event name.
         */
        @Override
        public String getTagName() {
            return "detail_fps";
        }

        @SerializedName("fpsValue")
        public int mFpsValue;

        @SerializedName("fps")
        public double mFps;
    }

    /**
     * Declares no fields; the event is its name alone.
     */
    public static class DoubleClickEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "double_click";
        }
    }


    /**
     * The field is named enter_by, but Gson writes it under click_by. EnterLikesPageListEvent does
     * the same.
     */
    public static class EnterHistoryPageListEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "enter_history_page_list";
        }

        @SerializedName("click_by")
        public String enter_by;
    }

    public static class TpointMetabTpointClickEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "tpoint_metab_tpoint_click";
        }
    }

    //进入like 列表事件
    public static class EnterLikesPageListEvent extends AppLogEvent {
        /**
         * Mirrors EnterHistoryPageListEvent, including the enter_by to click_by key mapping.
         */
        @Override
        public String getTagName() {
            return "enter_likes_page_list";
        }

        @SerializedName("click_by")
        public String enter_by;
    }

    /**
     * count is a primitive int, so it reports 0 if not set.
     */
    public static class DeleteHistoryEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "delete_history";
        }

        @SerializedName("position")
        public String position;

        @SerializedName("count")
        public int count;
    }

    /**
     * Reports only position. The phrase blank_page_guide also appears as a refresh type in
     * CategoryRefreshEvent.refreshTypeMap.
     */
    public static class BlankPageGuideLinkShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "blank_page_guide_link_show";
        }

        @SerializedName("position")
        public String position;

    }

    /**
     * Is the click counterpart of the show event, with the same position key.
     */
    public static class BlankPageGuideLinkClickEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "blank_page_guide_link_click";
        }

        @SerializedName("position")
        public String position;

    }

    /**
     * Has three String keys: position, click_by and owner.
     */
    public static class EnterHomepageEvent extends AppLogEvent  {
        @Override
        public String getTagName() { return "enter_homepage";}

        @SerializedName("position")
        public String mPosition;

        @SerializedName("click_by")
        public String mClickBy;

        @SerializedName("owner")
        public String mOwner;
    }

    /**
     * Declares no fields of its own.
     */
    public static class DashboardEntranceClickEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "dashboard_entrance_click";}
    }

    /**
     * Adds only a position to the event name.
     */
    public static class DashboardBannerClickEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "dashboard_banner_click";}

        @SerializedName("position")
        public String mPosition;
    }

    /**
     * Reports which page the earnings entrance was on, under page_type.
     */
    public static class GetEarningsEntranceClickEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "get_earnings_entrance_click";}

        @SerializedName("page_type")
        public String mPageType;
    }

    /**
     * Declares no fields and exists only as a named marker.
     */
    public static class InvitationPageActivityIntroClickEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "invitation_page_activity_intro_click";}
    }

    /**
     * Records which tab showed the guide, under tab.
     */
    public static class VideoSwipeGestureGuideShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "video_swipe_gesture_guide_show";
        }

        @SerializedName("tab")
        public String mTab;

    }

    /**
     * Adds dismiss_by to the tab key to show how the guide was closed.
     */
    public static class VideoSwipeGestureGuideDismissEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "video_swipe_gesture_guide_dismiss";
        }

        @SerializedName("tab")
        public String mTab;

        @SerializedName("dismiss_by")
        public String mDismissBy;

    }

    /**
     * Holds the return method as a String.
     */
    public static class BackPreviousPageEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "back_previous_page";
        }

        @SerializedName("return_method")
        public String mReturnMethod;

    }

    /**
     * Records the swipe source under swipe_by.
     */
    public static class DoubleListVideoGestureEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "double_list_video_gesture";
        }

        @SerializedName("swipe_by")
        public String mSwipeBy;

    }

    /*************************************************************************************************
     * stories相关事件
     *************************************************************************************************/
    public static class StoriesRedPointOverEvent extends AppLogEvent {
        /**
         * Marks the end of a red dot and declares no fields.
         */
        @Override
        public String getTagName() {
            return "stories_red_point_over";
        }
    }

    /**
     * Marks a red-dot display and declares no fields.
     */
    public static class StoriesRedPointShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "stories_red_point_show";
        }
    }

    /**
     * Records where the tab guide ended, under position.
     */
    public static class StoriesTabGuideOverEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "stories_tab_guide_over";
        }

        @SerializedName("position")
        public String position;
    }

    /**
     * Declares no fields, unlike its over counterpart.
     */
    public static class StoriesTabGuideShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "stories_tab_guide_show";
        }
    }

    /*************************************************************************************************
     * 弹提示事件
     *************************************************************************************************/
    public static class AlertShowEvent extends AbsTaggedEvent  {
        /**
         * Has three String keys. The field mAlert_type writes alert_type, and inviteCode writes
         * invite_code.
         */
        @Override
        public String getTagName() { return "alert_show";}

        @SerializedName("alert_id")
        public String mAlertId;

        @SerializedName("alert_type")
        public String mAlert_type;

        @SerializedName("invite_code")
        public String inviteCode;
    }

    /**
     * Carries only alert_id, without the type or invite code that the show event has.
     */
    public static class AlertClickEvent extends AbsTaggedEvent  {
        @Override
        public String getTagName() { return "alert_click";}

        @SerializedName("alert_id")
        public String mAlertId;
    }


    /*************************************************************************************************
     * stay page详情事件
     *************************************************************************************************/

    public static class StayPageDetailEvent extends AbsTaggedEvent {
        /**
         * Shares stay_page with StayPageEvent but extends AbsTaggedEvent directly, so it has none
         * of the RtBaseEvent keys.
         */
        @Override
        public String getTagName() {
            return  "stay_page";
        }

        @SerializedName("detail_type")
        public String mDetailType;

        @SerializedName("duration")
        public Long mStayTime;
    }

    /**
     * Declares no fields of its own.
     */
    public static class DetailModeClickEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() {
            return "detail_mode_click";
        }
    }

    /**
     * Extends AppLogEvent and declares no fields.
     */
    public static class QaAnswerCardShowEvent extends AppLogEvent {
        @Override
        public String getTagName() {
            return "qa_answer_card_show";
        }
    }

    /*************************************************************************************************
     * 广告相关事件
     *************************************************************************************************/
    public abstract static class AdBaseEvent extends AbsTaggedEvent
    {
        /**
         * Is final and set to 1 by the only constructor, so each ad event instance holds 1 and it
         * cannot change afterwards. Gson excludes static and transient fields by default but not
         * final ones.
         */
        @SerializedName("_ad_flag")
        public final int mAdFlag;

        /**
         * Subclasses declare no constructors, so their implicit constructors call this one, which
         * sets the flag on every ad event.
         */
        public AdBaseEvent()
        {
            mAdFlag = 1;
        }
    }

    /**
     * This and the ad events below add nothing but a name to the fixed _ad_flag.
     */
    public static class AdRequestEvent extends AdBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "ad_request";
        }
    }

    public static class AdSkipEvent extends AdBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "ad_skip";
        }
    }

    public static class AdClickEvent extends AdBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "ad_click";
        }
    }

    public static class AdShowEvent extends AdBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "ad_show";
        }
    }

    public static class AdSlotShowEvent extends AdBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "ad_slot_show";
        }
    }

    public static class AdDislikeClickEvent extends AdBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "ad_dislike_click";
        }
    }

    public static class AdDislikeSubmitClickEvent extends AdBaseEvent
    {
        /**
         * Both values are Strings. The key names match those used by toParamMap below.
         */
        @SerializedName("ad_dislike_submit_reason")
        public String mSubmitReason;

        @SerializedName("ad_dislike_submit_state")
        public String mSubmitState;

        @Override
        public String getTagName()
        {
            return "ad_dislike_submit_click";
        }

        // state "1" with the comma separated reason types when something was selected, otherwise "0"
        public void setSubmitReasons(List<DislikeItem> list)
        {
            // A null list and an empty list both take the else branch. That branch leaves
            // mSubmitReason untouched, so it keeps any earlier value and is null on a fresh event.
            if (list != null && !list.isEmpty())
            {
                mSubmitState = "1";
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < list.size(); i++)
                {
                    // The separator is added by position before the type check. A list with option
                    // types a and c around a non-option item therefore builds a,,c.
                    if (i > 0)
                    {
                        builder.append(",");
                    }
                    DislikeItem item = list.get(i);
                    if (item instanceof DislikeConfig.DislikeOption)
                    {
                        // Only DislikeConfig.DislikeOption items contribute text, namely their
                        // type field.
                        builder.append(((DislikeConfig.DislikeOption) item).type);
                    }
                }
                mSubmitReason = builder.toString();
            }
            else
            {
                mSubmitState = "0";
            }
        }

        /**
         * Builds a new HashMap on each call with the same two keys as the annotations. Before
         * setSubmitReasons runs, both values are null.
         */
        public Map<String, Object> toParamMap()
        {
            Map<String, Object> map = new HashMap<>();
            map.put("ad_dislike_submit_state", mSubmitState);
            map.put("ad_dislike_submit_reason", mSubmitReason);
            return map;
        }
    }

    /*************************************************************************************************
     * video_play
     *************************************************************************************************/

    public static class VideoPlayEvent extends VideoBaseEvent
    {
        /**
         * Inherits the video cache and player keys from VideoBaseEvent and adds pre_leech_hit.
         */
        @Override
        public String getTagName()
        {
            return "video_play";
        }

        @SerializedName("pre_leech_hit")
        public String mPreLeechHit;

    }

    /**
     * Extends AbsTaggedEvent, not VideoBaseEvent, so a GIF play has pre_leech_hit but no video
     * cache or player keys.
     */
    public static class GifPlayEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "gif_play";
        }

        @SerializedName("pre_leech_hit")
        public String mPreLeechHit;
    }

    /*************************************************************************************************
     * video_auto_play
     *************************************************************************************************/

    public static class VideoAutoPlayEvent extends VideoBaseEvent
    {
        /**
         * Has the same shape as VideoPlayEvent under the auto-play name.
         */
        @Override
        public String getTagName()
        {
            return "video_auto_play";
        }

        @SerializedName("pre_leech_hit")
        public String mPreLeechHit;
    }

    /*************************************************************************************************
     * video_over
     *************************************************************************************************/
    public static class VideoOverEvent extends VideoOverBaseEvent
    {
        /**
         * Takes duration and percent from VideoOverBaseEvent on top of the video base keys.
         */
        @Override
        public String getTagName()
        {
            return "video_over";
        }
    }

    /**
     * Takes gif_play_duration and percent from GifOverBaseEvent.
     */
    public static class GifOverEvent extends GifOverBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "gif_over";
        }
    }

    /*************************************************************************************************
     * video_error
     *************************************************************************************************/
    public static class VideoErrorEvent extends VideoBaseEvent
    {
        /**
         * All four fields are boxed or String, so each can be left null. video_end_position is a
         * Float.
         */
        @Override
        public String getTagName()
        {
            return "video_error";
        }

        @SerializedName("video_end_position")
        public Float mVideoEndPosition;

        @SerializedName("successive_degrade")
        public Integer mSuccessiveDegrade;

        @SerializedName("error_code")
        public String mErrorCode;

        @SerializedName("error_subcode")
        public String mErrorSubcode;
    }

    /*************************************************************************************************
     * video_stall_unique
     *************************************************************************************************/
    public static class VideoStallUniqueEvent extends VideoBaseEvent
    {
        /**
         * The three counters are primitive ints defaulting to 0. The class does not enforce any
         * sum between them.
         */
        @Override
        public String getTagName()
        {
            return "video_stall_unique";
        }

        @SerializedName("stall_count")
        public int mStallCount;

        @SerializedName("stall_count_by_last_position")
        public int mStallCountByLastPosition;

        @SerializedName("stall_count_by_seek")
        public int mStallCountBySeek;
    }

    /*************************************************************************************************
     * video_stall
     *************************************************************************************************/
    public static class VideoStallEvent extends VideoBaseEvent
    {
        /**
         * Every stall field is boxed, so a caller can leave out any measurement, and with Gson
         * defaults a null is omitted.
         */
        @Override
        public String getTagName()
        {
            return "video_stall";
        }

        @SerializedName("stall_time")
        public Long mStallTime;

        @SerializedName("by_seek")
        public Boolean mBySeek;

        @SerializedName("current_speed")
        public Double mCurrentSpeed;

        @SerializedName("stall_duration")
        public Double mStallDuration;

        @SerializedName("stall_result")
        public String mStallResult;

        @SerializedName("buffer_type")
        public Integer mBufferType;
    }

    /**
     * Has the same stall keys as VideoStallEvent except current_speed and buffer_type, and none of
     * the video base keys.
     */
    public static class GifStallEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "gif_stall";
        }

        @SerializedName("by_seek")
        public Boolean mBySeek;

        @SerializedName("stall_duration")
        public Double mStallDuration;

        @SerializedName("stall_result")
        public String mStallResult;

        @SerializedName("stall_time")
        public Long mStallTime;
    }

    /*************************************************************************************************
     * video_seek
     *************************************************************************************************/
    public static class VideoSeekEvent extends VideoBaseEvent
    {
        /**
         * Adds only the name to the three video base keys.
         */
        @Override
        public String getTagName()
        {
            return "video_seek";
        }
    }

    /**
     * Like VideoSeekEvent, it declares no fields of its own.
     */
    public static class VideoVolumeEvent extends VideoBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "video_volume";
        }
    }

    /*************************************************************************************************
     * video_over_slice
     *************************************************************************************************/
    public static class VideoOverSliceEvent extends VideoOverBaseEvent
    {
        /**
         * Reuses VideoOverBaseEvent's duration and percent under the slice name.
         */
        @Override
        public String getTagName()
        {
            return "video_over_slice";
        }
    }

    /**
     * Is the GIF counterpart of the slice event, built on GifOverBaseEvent.
     */
    public static class GifOverSliceEvent extends GifOverBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "gif_over_slice";
        }
    }

    /*************************************************************************************************
     * video_auto_over
     *************************************************************************************************/
    public static class VideoAutoOverEvent extends VideoOverBaseEvent
    {
        /**
         * Is the auto-play counterpart of VideoOverEvent and has the same keys.
         */
        @Override
        public String getTagName()
        {
            return "video_auto_over";
        }

    }

    /*************************************************************************************************
     * video_fullscreen
     *************************************************************************************************/

    public static class VideoFullscreenEvent extends VideoBaseEvent
    {
        /**
         * Adds the play mode as a String.
         */
        @Override
        public String getTagName()
        {
            return "video_fullscreen";
        }

        @SerializedName("video_play_mode")
        public String mVideoPlayMode;
    }

    /*************************************************************************************************
     * video_load
     *************************************************************************************************/

    public static class VideoLoadEvent extends VideoBaseEvent
    {
        /**
         * All load metrics are boxed. hit_cache is a Boolean, and the two times are Doubles.
         */
        @Override
        public String getTagName()
        {
            return "video_load";
        }

        @SerializedName("hit_cache")
        public Boolean mHitCache;

        @SerializedName("remain_length")
        public Integer mRemainLength;

        @SerializedName("video_ready_time")
        public Double mVideoReadyTime;

        @SerializedName("video_load_time")
        public Double mVideoLoadTime;

        @SerializedName("current_speed")
        public Double mCurrentSpeed;
    }

    /**
     * Parallels VideoLoadEvent with gif_ keys and gif_duration, but has no current_speed and no
     * video base keys.
     */
    public static class GifLoadEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "gif_load";
        }

        @SerializedName("hit_cache")
        public Boolean mHitCache;

        @SerializedName("remain_length")
        public Integer mRemainLength;

        @SerializedName("gif_ready_time")
        public Double mGifReadyTime;

        @SerializedName("gif_load_time")
        public Double mGifLoadTime;

        @SerializedName("gif_duration")
        public Double mGifDuration;
    }

    /*************************************************************************************************
     * video_cancel
     *************************************************************************************************/
    public static class VideoCancelEvent extends VideoBaseEvent
    {
        /**
         * Holds only the two load timings as Doubles besides the video base keys.
         */
        @Override
        public String getTagName()
        {
            return "video_cancel";
        }

        @SerializedName("video_load_time")
        public Double mVideoLoadTime;

        @SerializedName("video_ready_time")
        public Double mVideoReadyTime;
    }

    /**
     * percent is a Long here, while VideoOverBaseEvent holds it as an Integer. The play time key
     * is gif_play_duration, not duration.
     */
    public abstract static class GifOverBaseEvent extends AbsTaggedEvent {
        @SerializedName("gif_play_duration")
        public Long mGifPlayDuration;

        @SerializedName("percent")
        public Long mPercent;
    }

    /**
     * Adds duration and percent to the video base keys for the over events.
     */
    public abstract static class VideoOverBaseEvent extends VideoBaseEvent
    {
        @SerializedName("duration")
        public Long mDuration;

        @SerializedName("percent")
        public Integer mPercent;
    }

    /**
     * Abstract base whose three keys appear in every video event that extends it. It declares no
     * getTagName.
     */
    public abstract static class VideoBaseEvent extends AbsTaggedEvent
    {
        @SerializedName("video_cache_size")
        public Integer mVideoCacheSize;

        @SerializedName("video_cache_switch")
        public String mVideoCacheSwitch;

        @SerializedName("video_player_type")
        public String mVideoPlayerType;


    }

    /**
     * Abstract base holding media_id and source for follow and unfollow.
     */
    public abstract static class MediaFollowBaseEvent extends AbsTaggedEvent
    {
        @SerializedName("media_id")
        public String mMediaId;

        @SerializedName("source")
        public String mSource;

    }

    /**
     * Adds only the name rt_follow to the two media keys.
     */
    public static class RtFollowEvent extends MediaFollowBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_follow";
        }
    }

    /**
     * Is the unfollow counterpart and shares the same two keys.
     */
    public static class RtUnfollowEvent extends MediaFollowBaseEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_unfollow";
        }
    }

    /**
     * Declares no fields; the event is its name alone.
     */
    public static class EditNameEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "edit_name";
        }
    }

    /**
     * Declares no fields; the event is its name alone.
     */
    public static class EditProfilePhotoEvent extends AppLogEvent
    {
        @Override
        public String getTagName()
        {
            return "edit_profile_photo";
        }
    }

    /**
     * Declares no fields; the event is its name alone.
     */
    public static class EnterEditPageEvent extends AppLogEvent{
        @Override
        public String getTagName() {
            return "enter_edit_page";
        }
    }

    /**
     * Extends StatisticBaseEvent, so it also carries log_time, tz_name and tz_offset. The light
     * times are held as Strings, not numbers.
     */
    public static class UserScreenLightEvent extends StatisticBaseEvent {
        @Override
        public String getTagName() {
            return "user_screen_light";
        }

        @SerializedName("light_up_time")
        public String mLightUpTime;

        @SerializedName("light_off_time")
        public String mLightOffTime;

    }

    /*************************************************************************************************
     * 登陆log
     *************************************************************************************************/

    public static class LoginResultEvent extends LoginBaseEvent
    {
        /**
         * LoginBaseEvent has no no-argument constructor, so each login event has to pass its
         * params up through super.
         */
        public LoginResultEvent(EventParams params)
        {
            super(params);
        }

        @Override
        public String getTagName()
        {
            return "login_result";
        }

        @SerializedName("login_type")
        public String mLoginType;

        @SerializedName("result")
        public String mLoginResult;

        @SerializedName("error_step")
        public String mStep;

        /**
         * error_code is a primitive int and reads 0 when no error code was set.
         */
        @SerializedName("error_code")
        public int mErrorCode;

        @SerializedName("error_string")
        public String mErrorString;
    }

    // login_click
    public static class LoginClickEvent extends LoginBaseEvent
    {
        /**
         * Forwards params unchanged to LoginBaseEvent.
         */
        public LoginClickEvent(EventParams params)
        {
            super(params);
        }

        @Override
        public String getTagName()
        {
            return "login_click";
        }

        @SerializedName("login_type")
        public String mLoginType;
    }

    // login_show
    public static class LoginShowEvent extends LoginBaseEvent
    {
        /**
         * Has no fields of its own and only forwards params.
         */
        public LoginShowEvent(EventParams params)
        {
            super(params);
        }

        @Override
        public String getTagName()
        {
            return "login_show";
        }
    }


    /**
     * Abstract base for login events. It declares six String context keys and, through its
     * constructor, can also pass page parameters on to combineMapV3.
     */
    public static abstract class LoginBaseEvent extends AbsTaggedEvent
    {
        @SerializedName("group_id")
        public String mGroupId;

        @SerializedName("item_id")
        public String mItemId;

        @SerializedName("article_class")
        public String mArticleClass;

        @SerializedName("article_sub_class")
        public String mArticleSubClass;

        @SerializedName("category_name")
        public String mCategoryName;

        @SerializedName("login_from")
        public String mLoginFrom;

        public LoginBaseEvent(EventParams params)

        {
            // A null params skips the map step entirely, so construction still succeeds and only
            // the declared fields remain.
            if (params != null)
            {
                // The second argument to fillPageSectionParams is null, and the returned map is
                // passed straight to combineMapV3.
                Map<String, Object> v3ParamMap = EventParams2.fillPageSectionParams(params, null);

                combineMapV3(v3ParamMap);
            }
        }
    }

    /*************************************************************************************************
     * 登录log结束
     *************************************************************************************************/


    public static class RtLikeStatEvent extends AbsTaggedEvent
    {
        /**
         * Has the same name as RtLikeEvent but none of the RtBaseEvent keys.
         */
        @Override
        public String getTagName()
        {
            return "rt_like";
        }
    }

    public static class RtCancelLikeStatEvent extends AbsTaggedEvent
    {

        @Override
        public String getTagName()
        {
            return "rt_cancel_like";
        }

        /**
         * count is a primitive int and defaults to 0.
         */
        @SerializedName("count")
        public int count;
    }


    /**
     * Is the context-free version of RtBuryEvent.
     */
    public static class RtBuryStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_bury";
        }

    }

    /**
     * Is the context-free version of RtCancelBuryEvent.
     */
    public static class RtCancelBuryStatEvent extends AbsTaggedEvent
    {
        @Override
        public String getTagName()
        {
            return "rt_cancel_bury";
        }

    }

      /*************************************************************************************************
       * stream相关事件
      *************************************************************************************************/
      public static class StreamLoadmoreV1Event extends AbsTaggedEvent{

          /**
           * Declares no fields; the event is its name alone.
           */
          @Override
          public String getTagName() {
              return "stream_loadmore_v1";
          }
      }

    /*************************************************************************************************
     * notification相关
     *************************************************************************************************/
    // notify_bubble_show
    public static class NotifyBubbleShowEvent extends AppLogEvent
    {
        /**
         * Holds the alert type in a field named alert_type, which matches its key.
         */
        @Override
        public String getTagName()
        {
            return "notify_bubble_show";
        }
        @SerializedName("alert_type")
        public String alert_type;
    }

    // notify_bubble_click
    public static class NotifyBubbleClickEvent extends AppLogEvent
    {
        /**
         * Is the click counterpart of the bubble show event, with the same key.
         */
        @Override
        public String getTagName()
        {
            return "notify_bubble_click";
        }
        @SerializedName("alert_type")
        public String alert_type;
    }

    // notify_entrance_click
    public static class NotifyEntranceClickEvent extends AbsTaggedEvent
    {
        /**
         * login_status is a primitive int that defaults to 0. The badge count is held as a String.
         */
        @Override
        public String getTagName()
        {
            return "notify_entrance_click";
        }

        @SerializedName("login_status")
        public int mLoginStatus;

        @SerializedName("notify_entrance_badge_count")
        public String mNotifyEntranceBadgeCount;

        @SerializedName("enter_by")
        public String mEnterBy;

        @SerializedName("impr_id")
        public String mImprId;
    }

    // notify_settings_enter
    public static class NotifySettingsEnterEvent extends AbsTaggedEvent
    {
        /**
         * Declares no fields of its own.
         */
        @Override
        public String getTagName()
        {
            return "notify_settings_enter";
        }
    }

      // comment_impression
      public static class CommentImpressionEvent extends AppLogEvent {
          /**
           * Extends AppLogEvent and declares no fields.
           */
          @Override
          public String getTagName() {
              return "comment_impression";
          }
      }

      // user_portrait_name_change_click
      public static class UserPortraitNameChangeClickEvent extends AppLogEvent {
          @Override
          public String getTagName() {
              return "user_portrait_name_change_click";
          }

          /**
           * Both flags are primitive ints. isChangeAvatar is written under is_change_portrait.
           */
          @SerializedName("is_change_name")
          public int isChangeName;

          @SerializedName("is_change_portrait")
          public int isChangeAvatar;

          @SerializedName("position")
          public String position;

          @SerializedName("click_by")
          public String clickby;
      }

      // me_profile_tab
      public static class MeProfileTabEvent  extends  AbsTaggedEvent{
          @Override
          public String getTagName() {
              return "me_profile_tab";
          }

          /**
           * The field names match their keys, tab_name and enter_method.
           */
          @SerializedName("tab_name")
          public String tab_name;

          @SerializedName("enter_method")
          public String enter_method;
      }

      // source_user_homepage_click
      public static class SourceUserHomepageClickEvent  extends  AbsTaggedEvent{
          @Override
          public String getTagName() {
              return "source_user_homepage_click";
          }
          /**
           * Reports only where the homepage link was clicked.
           */
          @SerializedName("position")
          public String position;
      }

    /**
     * Declares no fields of its own.
     */
    public static class InviteFriendsClickEvent extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "invite_friends_click";}
    }

    public static class UploadRetryEventV3 extends AbsTaggedEvent {
        @Override
        public String getTagName() { return "upload_retry";}

        /**
         * Its single String payload is written under the generic key value.
         */
        @SerializedName("value")
        public String value;
    }
}
