/*
 * Defines the statistic event types as nested classes. Each @SerializedName field supplies a
 * reported key, and getTagName supplies the event name. Some types override toV3 to build a
 * StatEventLabels event from their fields, keeping a link back to themselves in mOriginEvent. App
 * Active and App Stay return true from triggerEventReport. The article, network, source and view
 * events extend CombinableEvent so that extra JSON can be merged into them.
 */
package com.ss.android.framework.statistic.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * Event definitions of the statistic module.
 */

public class StatisticEvents {

    /**
     * Its toV3 turns the registration report into a push-register event marked as a success.
     */
    public static class GcmRegistrationSuccessEvent extends BaseEvent {
        /**
         * These are lookup tables from display labels to snake_case values, filled once in the
         * static block and shared with the failure subclass.
         */
        protected static Map<String, String> triggerNames;
        protected static Map<String, String> causeNames;
        static {
            // For example, "Gcm Notify" becomes "gcm_notify"; the lookup is case-sensitive and
            // exact.
            triggerNames = new HashMap<>();
            triggerNames.put("Job", "job");
            triggerNames.put("Foreground", "foreground");
            triggerNames.put("Gcm Notify", "gcm_notify");
            triggerNames.put("Notify Enabled", "notify_enabled");
            triggerNames.put("Sdk Register", "sdk_register");

            causeNames = new HashMap<>();
            causeNames.put("Api Result Failure", "api_result_failure");
            causeNames.put("Get Token Empty", "get_token_empty");
            causeNames.put("Api Post Failure", "api_post_failure");
            causeNames.put("Get Token Failure", "get_token_failure");
            causeNames.put("User Not Active", "user_not_active");
            causeNames.put("Undefined", "undefined");
        }

        /**
         * This must match a key in triggerNames exactly, or toV3 sets mTriggerBy to null.
         */
        @SerializedName("Triggered By")
        public String mTriggeredBy;

        @SerializedName("Request")
        public String mRequest;

        /**
         * Boxed, so it can stay null when unset, unlike a primitive boolean.
         */
        @SerializedName("Is First Send")
        public Boolean mIsFirstSend;

        @SerializedName("fcm enabled")
        public Boolean fcmEnabled;

        @Override
        public String getTagName() {
            return "GCM Registration Success";
        }

        @Override
        public AbsTaggedEvent toV3(EventParams params) {
            // Only the trigger and request are copied across; mIsFirstSend and fcmEnabled are not
            // carried into the new event.
            StatEventLabels.PushRegisterEvent registerEvent =
                    new StatEventLabels.PushRegisterEvent();
            registerEvent.mTriggerBy = triggerNames.get(mTriggeredBy);
            // 1 marks success; the failure subclass sets 0.
            registerEvent.mIsSuccess = 1;

            registerEvent.mOriginEvent = this;
            registerEvent.mRequest = mRequest;
            return registerEvent;
        }
    }

    /**
     * Reuses the parent's fields and lookup tables, but replaces toV3 entirely without calling
     * super.
     */
    public static class GcmRegistrationFailureEvent extends GcmRegistrationSuccessEvent {
        @SerializedName("Cause")
        public String mCause;

        @SerializedName("Message")
        public String mMessage;

        @Override
        public String getTagName() {
            return "GCM Registration Failure";
        }

        @Override
        public AbsTaggedEvent toV3(EventParams params) {
            StatEventLabels.PushRegisterEvent registerEvent =
                    new StatEventLabels.PushRegisterEvent();
            registerEvent.mTriggerBy = triggerNames.get(mTriggeredBy);
            // A cause label that is not in causeNames maps to null.
            registerEvent.mCause = causeNames.get(mCause);
            // A null or empty message leaves the field unset; otherwise it is lowercased using the
            // default locale.
            if (!TextUtils.isEmpty(mMessage))
                registerEvent.mMessage = mMessage.toLowerCase();
            // 0 marks failure in the shared push-register event type.
            registerEvent.mIsSuccess = 0;
            registerEvent.mRequest = mRequest;
            registerEvent.mOriginEvent = this;
            return registerEvent;
        }
    }

    public static class SettingSwitchEvent extends BaseEvent {
        @SerializedName("Switch Value")
        public String mSwitchValue;

        @Override
        public String getTagName() {
            // The switch value is reported as a string under "Switch Value".
            return "Setting Instant Switch";
        }
    }

    // App common events

    public static class AppRegisterEvent extends BaseEvent {
        @Override
        public String getTagName() { return "App Register"; }
    }

    public static class AppEnterEvent extends BaseEvent {
        @SerializedName("Enter Page")
        public String mEnterPage;

        @Override
        public String getTagName() {
            return "App Enter";
        }
    }

    public static class AppExitEvent extends BaseEvent {
        @SerializedName("Exit Page")
        public String mExitPage;

        /**
         * Stay Time and Page Stay Sum are doubles, so fractional values are kept as they are.
         */
        @SerializedName("Stay Time")
        public double mStayTime;

        @SerializedName("Page Stay Sum")
        public double mPageStaySum;

        @Override
        public String getTagName() {
            return "App Exit";
        }
    }

    public static class AppActiveEvent extends BaseEvent {
        @SerializedName("App Launch By")
        public String mAppLaunchBy;

        @SerializedName("Enter Page")
        public String mEnterPage;

        @SerializedName("Badge Number")
        public int mBadgeNumber;

        @SerializedName("Elapsed Time")
        public double mElapsedTime;

        @Override
        public String getTagName() {
            return "App Active";
        }

        /**
         * Only this event and AppStayEvent in this file return true here.
         */
        @Override
        public boolean triggerEventReport() {
            return true;
        }

        /**
         * Builds the launch event in three steps: shared launch parameters taken from params, then
         * the mapped launch method, then the badge count.
         */
        @Override
        public AbsTaggedEvent toV3(EventParams params) {
            StatEventLabels.EnterLaunchEvent launchEvent = new StatEventLabels.EnterLaunchEvent();

            // The (Map) null cast selects the Map overload of fillLaunchParams, so no extra map is
            // supplied.
            launchEvent.combineMapV3(EventParams2.fillLaunchParams(params, (Map) null));
            // The raw "App Launch By" label is translated through launchMethodMap instead of being
            // copied as it is.
            launchEvent.mLaunchMethod = StatEventLabels.getMappedValue(StatEventLabels.EnterLaunchEvent.launchMethodMap, mAppLaunchBy);
            launchEvent.mBadgeNumber = mBadgeNumber;

            launchEvent.mOriginEvent = this;
            return launchEvent;
        }
    }

    public static class AppStayEvent extends BaseEvent {
        @SerializedName("Leave Page")
        public String mLeavePage;

        @SerializedName("Stay Time")
        public double mStayTime;

        @SerializedName("Page Stay Sum")
        public double mPageStaySum;

        @Override
        public String getTagName() {
            return "App Stay";
        }

        /**
         * Like AppActiveEvent, this one reports true here.
         */
        @Override
        public boolean triggerEventReport() {
            return true;
        }
    }

    public static class PageStayEvent extends BaseEvent {
        @SerializedName("Page")
        public String mPage;

        @SerializedName("Stay Time")
        public double mStayTime;

        @Override
        public String getTagName() {
            return "Page Stay";
        }
    }

    // Article events

    public static class ArticleEvent extends CombinableEvent {
        @SerializedName("enter_from")
        public String mEnterFrom;

        @SerializedName("article_class")
        public String mArticleClass;

        @SerializedName("article_sub_class")
        public String mArticleSubClass;

        @SerializedName("log_pb")
        public String mLogPb;

        @SerializedName("impr_id")
        public String mImprId;

        /**
         * It only delegates, so it merges exactly as CombinableEvent does.
         */
        @Override
        public Observable<JSONObject> getObservable() {
            return super.getObservable();
        }
    }

    public static class NetworkStatusEvent extends CombinableEvent {
        @SerializedName("Notification Status")
        public int mNotificationStatus;

        @SerializedName("Login Status")
        public int mLoginStatus;

        @SerializedName("Event Index")
        public long mEventIndex;

        /**
         * addNetworkInfo puts values under this key and "Network is Connected", and put replaces
         * an existing key, so the computed values win over these fields.
         */
        @SerializedName("Network is Available")
        public Boolean mIsAvailable;

        @SerializedName("Network is Connected")
        public Boolean mIsConnected;

        /**
         * Wraps mCurrentJson in a map step, so the network values are read when the JSON is
         * produced, not at this call; a null context adds nothing.
         */
        public void addNetworkInfo(Context cx) {
            if (cx != null) {
                // Only the application context is captured by the deferred function, not the
                // context that was passed in.
                final Context appContext = cx.getApplicationContext();
                mCurrentJson = mCurrentJson.map(new Func1<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject jsonObject) {
                        return addNetworkFields(jsonObject);
                    }

                    public JSONObject addNetworkFields(JSONObject o) {
                        // If one of these three puts throws, the remaining keys are skipped and
                        // the object is returned as built so far.
                        try {
                            o.put("Network Access", NetworkUtils.getNetworkAccessType(appContext));
                            o.put("Network Radio", NetworkServiceHelper.getNetworkSubtypeName(appContext));
                            o.put("Network Carrier", NetworkServiceHelper.getNetworkOperator(appContext));

                            // Any failure while querying connectivity leaves both status keys
                            // unset without undoing the keys added earlier.
                            try {
                                ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo info = cm.getActiveNetworkInfo();
                                // A null active network reports false for both keys; the incoming
                                // object is changed in place and returned.
                                o.put("Network is Available", info != null && info.isAvailable());
                                o.put("Network is Connected", info != null && info.isConnected());
                            } catch (Throwable t) {}
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return o;
                    }
                });
            }
        }
    }

    // Combinable events

    public static class SourceEvent extends CombinableEvent {
        /**
         * Describes where the user came from; its keys are all prefixed "Source".
         */
        @SerializedName("Source")
        public String mSource;

        @SerializedName("Source Channel")
        public String mSourceChannel;

        @SerializedName("Source Channel Parameter")
        public String mSourceChannelParameter;

        @SerializedName("Source Tab")
        public String mSourceTab;


        @SerializedName("Source Article Type")
        public int mSourceArticleType;

        @SerializedName("Source Source ID")
        public long mSourceSourceId;

        @SerializedName("Source Section")
        public String mSourceSection;
    }

    /**
     * The same shape as SourceEvent but describing the current view, without a section field.
     */
    public static class ViewEvent extends CombinableEvent {
        @SerializedName("View")
        public String mView;

        @SerializedName("View Channel")
        public String mViewChannel;

        @SerializedName("View Channel Parameter")
        public String mViewChannelParameter;

        @SerializedName("View Tab")
        public String mViewTab;


        @SerializedName("View Article Type")
        public int mViewArticleType;

        @SerializedName("View Source ID")
        public long mViewSourceId;
    }

    // Basic events

    public abstract static class BaseStatisticEvent extends BaseEvent {}

    /**
     * This event and HttpFailureEvent below supply only a tag name and carry no fields of their
     * own.
     */
    public static class HttpLogEvent extends BaseStatisticEvent {

        @Override
        public String getTagName() {
            return "HTTP Log";
        }
    }

    public static class HttpFailureEvent extends BaseStatisticEvent {

        @Override
        public String getTagName() {
            return "HTTP Failure";
        }
    }
}
