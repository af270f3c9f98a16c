/*
 * Receives URIs sent by a web page through the JS bridge and runs an app action chosen by each
 * URI's host: opening screens, sharing, copying text, showing tips, making HTTP requests, or
 * running point tasks. handleUri is the single entry point. Each branch reads query parameters
 * through the base class helpers, then either starts an Activity or answers the page through
 * sendCallback, keyed by the callback ID the page supplied. Requests run on a background scheduler
 * and report back on the main thread through sendResult or sendErrorMessage, which also notify the
 * optional ResultCallback2. Share flows keep the parsed log_extra in extraJson so the
 * shareListener callbacks can later add the chosen channel and report the outcome.
 */
package com.ss.android.application.app.schema;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.tpoints.TPointApi;
import com.ss.android.application.app.mine.tpoints.actions.SchemaRouter;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents;
import com.ss.android.application.app.mine.tpoints.view.CashOutActivity;
import com.ss.android.application.app.mine.tpoints.view.TPointTaskListActivity;
import com.ss.android.application.app.nativeprofile.launch.ProfileIntentBuilder;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.EventStartParamStore;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.local.CityPickActivity;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProxyActivity;
import com.ss.android.application.ugc.CameraChecker;
import com.ss.android.application.social.FacebookManager;
import com.ss.android.application.social.LoginDialogHelper;
import com.ss.android.application.social.TwitterLoginManager;
import com.ss.android.framework.hybird.BaseJsBridgeHandler;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.clipboard.ClipboardUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Serves as both the bridge handler and the ArticleEventReporter that showLoginDialog hands to
 * LoginDialogHelper, so events raised by the dialog are reported against the current activity.
 */
public class SchemaHandler extends BaseJsBridgeHandler implements ArticleEventReporter {
    /**
     * Optional listener for request outcomes and for shareArticle. sendResult and sendErrorMessage
     * skip it when it is null, but shareArticle calls it directly, so it must be set before a
     * shareArticle URI arrives.
     */
    public ResultCallback2 callback;
    /**
     * Holds the log_extra of the most recent reported share. shareContent overwrites it, and the
     * shareListener callbacks add system_share_channel to it, creating an empty object first if
     * none was parsed.
     */
    public JSONObject extraJson = null;

    /**
     * The params map carries "key" for request results, or "type" and "position" for shareArticle.
     * The last argument is the page's callback ID, or the literal "shareArticle".
     */
    public interface ResultCallback2 {
        public void onResult(boolean success, Map<String, String> params, String callback);
    }

    /**
     * Bridge that SchemaRouter calls back into: onUri opens a web view, and onJsonResult answers
     * the page.
     */
    public interface UriListener {
        void onUri(Uri uri);

        void onJsonResult(String apiCallbackID, JSONObject json);
    }

    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> params) {
        EventReporter.report(getActivity(), event);
    }

    @Override
    public EventParams getEventParamHelper() {
        return null;
    }

    public SchemaHandler(Context context, WebView webView, ObservableEvent observableEvent) {
        super(context, webView, observableEvent);
    }

    /**
     * Replaces any earlier listener. Passing null turns off the notifications sent from sendResult
     * and sendErrorMessage.
     */
    public void setCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    @Override
    protected void handleUri(Uri uri) {
        String host = uri.getHost();
        if ("updateCategory".equals(host)) {
            updateCategory(uri);
        } else if ("webview".equals(host)) {
            openWebView(uri);
        } else if ("request".equals(host)) {
            handleRequest(uri);
        } else if ("user_profile".equals(host)) {
            openUserProfile(uri);
        } else if ("location".equals(host)) {
            openLocation(uri);
        } else if ("detail".equals(host)) {
            openDetail(uri);
        } else if ("back".equals(host)) {
            goBack(uri);
        } else if ("share".equals(host)) {
            shareContent(uri);
        } else if ("shareArticle".equals(host)) {
            shareArticle(uri);
        } else if ("recordUGCVideo".equals(host)) {
            recordUgcVideo(uri);
        } else if ("tip".equals(host)) {
            showTip(uri);
        } else if ("alert".equals(host)) {
            showAlert(uri);
        } else if ("cash".equals(host)) {
            openCashOut();
        } else if ("copy".equals(host)) {
            copyText(uri);
        } else if ("invite_page".equals(host)) {
            // Opens the invite screen with the fixed source "tpoint_income" and reads no query
            // parameters.
            SchemaRouter.newInstance().openInviteFriend(getActivity(), "tpoint_income");
        } else if ("signin_popup".equals(host)) {
            openSignInPopup(uri);
        } else if ("tpoint_task".equals(host)) {
            openTask(uri);
        } else if ("tpoint_task_list".equals(host)) {
            openTaskList(uri);
        }
    }

    /**
     * A null URI does nothing. A missing or empty enter_from falls back to "income".
     */
    private void openTaskList(Uri uri) {
        if (uri != null) {
            String enterFrom = uri.getQueryParameter("enter_from");
            SchemaRouter.newInstance().openTaskList(getActivity(), TextUtils.isEmpty(enterFrom) ? "income" : enterFrom);
        }
    }

    /**
     * task_id must be present and numeric, because Integer.parseInt throws otherwise. The callback
     * ID is used only when the login dialog has to be shown.
     */
    private void openTask(Uri uri) {
        int taskId = Integer.parseInt(uri.getQueryParameter("task_id"));
        String callback = uri.getQueryParameter("callback");
        String logExtraString = uri.getQueryParameter("log_extra");
        JSONObject logExtra;
        // The catch covers both an absent log_extra and malformed JSON. In either case the task
        // still proceeds, with logExtra null.
        try {
            logExtra = new JSONObject(logExtraString);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            logExtra = null;
        }
        // A logged-in user runs the task at once. Otherwise the login dialog opens with type 0 and
        // the real taskId, and its onTaskList callback runs the same task after sign-in.
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            runTPointTask(uri, taskId, logExtra);
        } else {
            showLoginDialog(0, logExtra, callback, taskId, getActivity().getResources().getString(R.string.sign_in_dialog_for_task), "tpoint_task_list", uri);
        }
    }

    /**
     * Only task IDs accepted by TPointApi.isValidTaskType go any further; any others are dropped
     * silently. The bridge is installed before handleSchema so that any URI or JSON result the
     * router produces comes back into this handler.
     */
    private void runTPointTask(Uri uri, int taskId, JSONObject logExtra) {
        final SchemaRouter schemaRouter = SchemaRouter.newInstance();
        if (TPointApi.isValidTaskType(taskId)) {
            schemaRouter.setBridge(new UriListener() {
                @Override
                public void onUri(Uri uri) {
                    SchemaHandler.this.openWebView(uri);
                }

                @Override
                public void onJsonResult(String apiCallbackID, JSONObject json) {
                    SchemaHandler.this.sendCallback(apiCallbackID, json);
                    // After the page receives the result, a refresh event is posted so task list
                    // screens listening on the default EventBus can reload.
                    EventBus.getDefault().post(new TPointTaskListActivity.RefreshEvent());
                }
            });
            schemaRouter.handleSchema(getActivity(), uri, taskId, logExtra, this.eventParams);
        }
    }

    /**
     * user_id must parse as a long. Any failure, including a missing ID, is caught and printed,
     * and no profile opens. log_extra goes to the builder and also into a fresh EventParams under
     * "log_extra_v1".
     */
    private void openUserProfile(Uri uri) {
        try {
            long uid = Long.parseLong(uri.getQueryParameter("user_id"));
            String targetTab = uri.getQueryParameter("target_tab");
            String logPb = uri.getQueryParameter("log_pb");
            String logExtra = uri.getQueryParameter("log_extra");
            EventParams eventParams = new EventParams(getClass());
            eventParams.putString("log_extra_v1", logExtra);
            ProfileIntentBuilder.create(getActivity()).setUserId(uid).setAvatarUrl((String) null).setUserName(null).setTargetTab(targetTab).setLogPb(logPb).setLogExtra(logExtra).launch(eventParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared eventParams if needed and tags it click_by=JsBridge. The tag stays on
     * this.eventParams, so later share reports and the login dialog that use the same object carry
     * it too.
     */
    private void recordUgcVideo(Uri uri) {
        Activity activity = getActivity();
        if (activity != null) {
            if (this.eventParams == null) {
                this.eventParams = new EventParams(getClass());
            }
            this.eventParams.putString("click_by", "JsBridge");
            CameraChecker.getInstance().openCamera(activity, this.eventParams);
        }
    }

    /**
     * Maps the page's share type to a share code and a reporting channel. "whatsapp" in any case
     * gives 3 and channel "whatsapp", and is reported. A missing type gives 7 and channel
     * "system", with no report. "link" matches only in lower case: "LINK" lowercases to "link",
     * which no switch case matches, so it gets 7, channel "link" and no report.
     */
    private void shareContent(Uri uri) {
        String channel;
        Activity activity = getActivity();
        if (activity != null) {
            String title = getStringParam(uri, "title");
            String url = getStringParam(uri, "url");
            String logExtra = getStringParam(uri, "log_extra");
            String type = getStringParam(uri, "type");
            // The initial 2 survives only for "messenger", which breaks without changing it.
            // needReport stays true unless a branch clears it.
            int sharedType = 2;
            boolean needReport = true;
            if (type == null) {
                sharedType = 7;
                channel = "system";
                needReport = false;
            } else if (type.equals("link")) {
                sharedType = 13;
                channel = "copy";
            } else {
                switch (type.toLowerCase()) {
                    case "facebook":
                        sharedType = 0;
                        break;
                    case "twitter":
                        sharedType = 1;
                        break;
                    case "messenger":
                        break;
                    case "whatsapp":
                        sharedType = 3;
                        break;
                    case "line":
                        sharedType = 4;
                        break;
                    case "email":
                        sharedType = 6;
                        break;
                    case "message":
                        sharedType = 5;
                        break;
                    default:
                        sharedType = 7;
                        needReport = false;
                        break;
                }
                channel = type.toLowerCase();
            }
            // Parses log_extra into extraJson before reporting, so the later listener callbacks
            // extend the same object. A JSON parse failure is logged, skips the report, and leaves
            // extraJson as it was.
            if (needReport) {
                try {
                    this.extraJson = new JSONObject(logExtra);
                    reportShare(channel, this.extraJson, (Context) BaseApplication.getInstance(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            // The copy-link path puts the text on the clipboard and returns without opening the
            // share proxy. An empty URL copies nothing, and the toast appears only when the
            // clipboard service was obtained.
            if (sharedType == 13) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        String label = "share_url";
                        if (!TextUtils.isEmpty(title)) {
                            // With title "Hi" and url "abc", the copied text becomes "[Hi] abc".
                            // Without a title, only the URL is copied.
                            url = "[" + title + "] " + url;
                        }
                        ClipData clip = ClipData.newPlainText(label, url);
                        if (cmb != null) {
                            cmb.setPrimaryClip(clip);
                            ToastUtils.show(getActivity().getString(R.string.copied), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e2) {
                        Crashlytics.logException(e2);
                    }
                }
                return;
            }
            // Every other share code goes through ShareProxyActivity. shareListener receives the
            // start, success, error and cancel callbacks and reports each one.
            ShareProxyActivity.startShare(activity, sharedType, this.shareListener, title, url);
        }
    }

    /**
     * Each call reports two events. The first is the share event with extra and observableEvent
     * merged in. The second is its V3 tagged form, built from eventParams, with extra merged again
     * as a string. mIsSilent is 1 only for "facebook" when publish permission is held, or
     * "twitter" when the account is bound.
     */
    private void reportShare(String type, JSONObject extra, Context context, ShareProxyActivity.ShareSummary shareSummary) {
        ArticleEvents.ArticleShareV3 event = new ArticleEvents.ArticleShareV3();
        event.mArticleShareType = type;
        event.mSystemShareChannel = shareSummary == null ? null : shareSummary.channelLable;
        event.combineJsonObject(extra);
        event.combineEvent(this.observableEvent);
        // The null check guards both comparisons, because && binds tighter than || inside the
        // parentheses.
        if (event.mArticleShareType != null && (event.mArticleShareType.equals("facebook") && FacebookManager.hasPublishPermission()
                || event.mArticleShareType.equals("twitter") && TwitterLoginManager.getInstance().isBound())) {
            event.mIsSilent = 1;
        } else {
            event.mIsSilent = 0;
        }
        EventReporter.report(context, event);
        AbsTaggedEvent tagEvent = event.toV3Event(this.eventParams);
        if (extra != null) {
            tagEvent.combineJsonObjectV3(extra.toString());
        }
        EventReporter.report(context, tagEvent);
    }

    /**
     * Same two-event pattern as reportShare, but for a share outcome. resultType is "success",
     * "fail" or "cancel", as passed by the shareListener callbacks.
     */
    private void reportShareResult(String type, JSONObject extra, Context context, String resultType) {
        ArticleEvents.ShareResultV3 event = new ArticleEvents.ShareResultV3();
        event.mShareChannel = type;
        event.combineJsonObject(extra);
        event.combineEvent(this.observableEvent);
        event.mResultType = resultType;
        if (event.mShareChannel != null && (event.mShareChannel.equals("facebook") && FacebookManager.hasPublishPermission()
                || event.mShareChannel.equals("twitter") && TwitterLoginManager.getInstance().isBound())) {
            event.mIsSilent = 1;
        } else {
            event.mIsSilent = 0;
        }
        EventReporter.report(context, event);
        AbsTaggedEvent tagEvent = event.toV3Event(this.eventParams);
        if (extra != null) {
            tagEvent.combineJsonObjectV3(extra.toString());
        }
        EventReporter.report(context, tagEvent);
    }

    /**
     * Performs no share itself. It passes the page's type, plus the position taken from log_extra,
     * to callback under the tag "shareArticle". position is null when log_extra does not parse,
     * and an empty string when the key is absent.
     */
    private void shareArticle(Uri uri) {
        if (getActivity() != null) {
            String logExtra = getStringParam(uri, "log_extra");
            String position = null;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(logExtra);
                position = jsonObject.optString("position");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String type = getStringParam(uri, "type");
            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("position", position);
            this.callback.onResult(true, params, "shareArticle");
        }
    }

    /**
     * Finishes the current activity unless it is the main tab screen, so a page inside the main
     * screen cannot close it this way.
     */
    private void goBack(Uri uri) {
        Activity activity = getActivity();
        if (!(activity instanceof BottomTabMainActivity)) {
            activity.finish();
        }
    }

    /**
     * An intent is built only when group_id is greater than 0. Any exception while building it
     * resets intent to null, so nothing starts. A missing group_id defaults to 0 and silently does
     * nothing.
     */
    private void openDetail(Uri uri) {
        Intent intent = null;
        Activity activity = getActivity();
        if (activity != null) {
            try {
                if (Logger.isDebug()) {
                    Logger.d("AdsAppActivity", "detail start");
                }
                long groupId = getLongParamOrDefault(uri, "group_id", 0L);
                long itemId = getLongParamOrDefault(uri, "item_id", 0L);
                int aggrType = getIntParam(uri, "aggr_type");
                String categoryName = getStringParam(uri, "log_extra");
                String section = getStringParam(uri, "section");
                // A missing detail_type falls back to Article.DETAIL_SMARTVIEW. Types that
                // ArticleListUtils counts as video open the video detail screen instead of the
                // regular one.
                int detailType = getIntParamOrDefault(uri, "detail_type", Article.DETAIL_SMARTVIEW);
                // A null URI is treated as "0", so both flags come out false.
                boolean showComments = parseFlag(uri == null ? "0" : uri.getQueryParameter("showcomment"));
                boolean noHWAccelerated = parseFlag(uri == null ? "0" : uri.getQueryParameter("no_hw"));
                if (groupId > 0) {
                    // Registers start parameters keyed by group ID before the detail screen is
                    // launched.
                    EventStartParamStore.register(new EventStartParamStore.EventStartParam(groupId));
                    String gdLabel = getStringParam(uri, "gd_label");
                    if (ArticleListUtils.isVideoType(detailType)) {
                        intent = DetailNavigator.getInstance().newVideoDetailIntent(activity);
                    } else {
                        intent = DetailNavigator.getInstance().newDetailIntent(activity);
                    }
                    intent.putExtra("view_single_id", true);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("item_id", itemId);
                    intent.putExtra("aggr_type", aggrType);
                    intent.putExtra("detail_type", detailType);
                    intent.putExtra("section", section);
                    if (!StringUtils.isEmpty(categoryName)) {
                        intent.putExtra("log_extra", categoryName);
                    }
                    // gd_label, when present, becomes detail_source. Otherwise detail_source is
                    // the JSON string {"Source":"Open Url"}.
                    if (!StringUtils.isEmpty(gdLabel)) {
                        intent.putExtra("detail_source", gdLabel);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Source", "Open Url");
                            intent.putExtra("detail_source", jsonObject.toString());
                        } catch (Exception e) {
                        }
                    }
                    EventParams ep = new EventParams(SchemaHandler.class);
                    ep.putString("enter_from", "click_open_url");
                    // Adds enter_from=click_open_url to the intent as a bundle of event
                    // parameters.
                    intent.putExtras(ep.attachToBundle((Bundle) null));
                    // These two extras are added only when their flag is true, so a false flag
                    // leaves no extra on the intent.
                    if (noHWAccelerated) {
                        intent.putExtra("bundle_no_hw_acceleration", noHWAccelerated);
                    }
                    if (showComments) {
                        intent.putExtra("is_jump_comment", showComments);
                    }
                }
            } catch (Exception e2) {
                intent = null;
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Only the exact string "1" counts as true. "true", "01" and null all give false.
     */
    protected static boolean parseFlag(String value) {
        return !StringUtils.isEmpty(value) && "1".equals(value);
    }

    /**
     * show_ime is true only when the parameter equals 1. When launched from the main tab screen,
     * that screen's current tab is passed along.
     */
    private void openLocation(Uri uri) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent i = new Intent(activity, CityPickActivity.class);
            boolean showIme = false;
            if (getIntParam(uri, "show_ime") == 1) {
                showIme = true;
            }
            i.putExtra("show_ime", showIme);
            if (BottomTabMainActivity.class.isInstance(activity)) {
                i.putExtra("current_tab", ((BottomTabMainActivity) activity).getCurrentTab());
            }
            activity.startActivity(i);
        }
    }

    /**
     * A method that is empty or "GET" (any case) sends a GET. queryData must be a JSON object, and
     * each value is flattened with optString, so {"a":1,"b":true} becomes a="1" and b="true". A
     * missing or malformed queryData sends an error. "POST" sends queryData unparsed as the body.
     * Any other method sends an error. The method always returns true.
     */
    private boolean handleRequest(Uri uri) {
        String url = getStringParam(uri, "url");
        String queryData = getStringParam(uri, "queryData");
        String key = getStringParam(uri, "key");
        String method = getStringParam(uri, "method");
        String apiCallbackID = getStringParam(uri, "callback");
        if (StringUtils.isEmpty(method) || "GET".equalsIgnoreCase(method)) {
            try {
                Map<String, Object> parameters = new HashMap<>();
                JSONObject json = new JSONObject(queryData);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    parameters.put(name, json.optString(name));
                }
                requestApi(true, url, key, apiCallbackID, parameters, null);
            } catch (JSONException | NullPointerException e) {
                sendError(apiCallbackID, key);
            }
        } else if ("POST".equalsIgnoreCase(method)) {
            requestApi(false, url, key, apiCallbackID, null, queryData);
        } else {
            sendError(apiCallbackID, key);
        }
        return true;
    }

    /**
     * requestApi has already put "key" into json, so the listener receives the same key the page
     * sent.
     */
    protected void sendResult(String apiCallbackID, JSONObject json) {
        sendCallback(apiCallbackID, json);
        if (this.callback != null) {
            Map<String, String> params = new HashMap<>();
            params.put("key", json.optString("key"));
            this.callback.onResult(true, params, apiCallbackID);
        }
    }

    /**
     * Sends the generic unknown-error message for the given callback ID and key.
     */
    protected void sendError(String apiCallbackID, String key) {
        sendErrorMessage(apiCallbackID, R.string.ss_error_unknown, key);
    }

    /**
     * Sends {key, message:"fail", error_message} to the page, then notifies callback with
     * success=false. Nothing is sent when there is no activity to resolve the string. Any
     * exception is swallowed.
     */
    protected void sendErrorMessage(String apiCallbackID, int resId, String key) {
        Context context = getActivity();
        if (context != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("key", key);
                json.put("message", "fail");
                json.put("error_message", context.getString(resId));
                sendCallback(apiCallbackID, json);
                if (this.callback != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("key", json.optString("key"));
                    this.callback.onResult(false, params, apiCallbackID);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The request runs on the background scheduler, and its outcome is handled on the main thread.
     * A response counts as success only if it parses as JSON and AbsApiThread.isApiSuccess accepts
     * it. A thrown request error is mapped to an API error code and then to a message resource.
     * The method returns true at once, without waiting for the response.
     */
    protected boolean requestApi(final boolean isGet, final String url, final String key, final String apiCallbackID, final Map<String, Object> params, final String postData) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String result = null;
                try {
                    if (isGet) {
                        result = ArticleApiClient.getInstance().getJsBridgeRequest(url, params);
                    } else {
                        result = ArticleApiClient.getInstance().postJsBridgeRequest(url, postData);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String response) {
                handleResponse(response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                int errorCode = NetworkServiceHelper.toApiErrorCode(SchemaHandler.this.getActivity(), throwable);
                SchemaHandler.this.sendErrorMessage(apiCallbackID, NetworkServiceHelper.getErrorMessageResId(errorCode), key);
            }

            // Tags a successful response with the page's key before passing it on. A failure
            // response and a parse failure both end in the generic error.
            public void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (AbsApiThread.isApiSuccess(json)) {
                        json.put("key", key);
                        SchemaHandler.this.sendResult(apiCallbackID, json);
                        return;
                    }
                    SchemaHandler.this.sendError(apiCallbackID, key);
                } catch (Exception e) {
                    SchemaHandler.this.sendError(apiCallbackID, key);
                }
            }
        });
        return true;
    }

    /**
     * Tells the page "success" before applying the update. It then updates the category from the
     * page's data, resets the stored feed state for that category and saves it back, and clears
     * the category's stored articles. Nothing happens when there is no activity.
     */
    private void updateCategory(Uri uri) {
        final Context context = getActivity();
        if (context != null) {
            final String category = getStringParam(uri, "category");
            String categoryData = getStringParam(uri, "data");
            String apiCallbackID = getStringParam(uri, "callback");
            try {
                JSONObject json = new JSONObject();
                json.put("message", "success");
                sendCallback(apiCallbackID, json);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            CategoryManager.getInstance(context).updateItemFromJson(category, categoryData);
            FeedState feedState = AppCore.getInstance().getFeedState(1, category);
            feedState.reset();
            AppCore.getInstance().putFeedState(feedState, 1, category);
            new BackgroundTask() {
                @Override
                public void run() {
                    ArticleDbHelper.getInstance(context).clearCategory(category);
                }
            }.run();
        }
    }

    /**
     * Waits on the base class's extra JSON observable and, on the main thread, builds and starts a
     * browser intent for each value it emits. Errors are ignored, and nothing opens if the intent
     * comes back null.
     */
    private void openWebView(final Uri uri) {
        final Context context = getActivity();
        if (context != null) {
            getExtraJsonProvider().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onNext(Object json) {
                    openBrowser((JSONObject) json);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                public void openBrowser(JSONObject json) {
                    Intent intent = SchemaHandler.this.buildBrowserIntent(context, uri, json);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Returns null when url is missing or empty, or when any step throws. The url is URL-decoded
     * as UTF-8 and the common request parameters are appended before it becomes the intent data.
     */
    public Intent buildBrowserIntent(Context context, Uri uri, JSONObject json) {
        try {
            Intent intent = new Intent(context, BrowserActivity.class);
            try {
                String url = uri.getQueryParameter("url");
                if (StringUtils.isEmpty(url)) {
                    return null;
                }
                boolean isOpenInBrowser;
                intent.setData(Uri.parse(BaseApiClient.appendCommonParams(URLDecoder.decode(url, "UTF-8"))));
                // isOpenInBrowser is reused to hold first hide_navigation_bar and then
                // allows_custom_fragment. Each one is true only when its parameter equals 1.
                if (getIntParam(uri, "hide_navigation_bar") == 1) {
                    isOpenInBrowser = true;
                } else {
                    isOpenInBrowser = false;
                }
                intent.putExtra("hide_navigation_bar", isOpenInBrowser);
                int hideMoreButton = getIntParam(uri, "hide_more_button");
                // The web view title flag is always set to true, whatever the URI says.
                intent.putExtra("bundle_user_webview_title", true);
                boolean hideMore = hideMoreButton == 1;
                intent.putExtra("hide_more_button", hideMore);
                if (getIntParam(uri, "allows_custom_fragment") == 1) {
                    isOpenInBrowser = true;
                } else {
                    isOpenInBrowser = false;
                }
                intent.putExtra("allows_custom_fragment", isOpenInBrowser);
                String target = getStringParam(uri, "target");
                // target=self finishes the current top activity while the intent is still being
                // built, so the new browser replaces the page that asked for it.
                if (target != null && target.equals("self")) {
                    AppCore.getInstance().getTopActivity().finish();
                }
                if (json != null) {
                    intent.putExtra("ext_json", json.toString());
                }
                String title = getStringParam(uri, "title");
                if (!StringUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                String trackKey = uri.getQueryParameter("webview_track_key");
                if (!StringUtils.isEmpty(trackKey)) {
                    intent.putExtra("webview_track_key", trackKey);
                }
                String statusBarColor = uri.getQueryParameter("background_color");
                if (!StringUtils.isEmpty(statusBarColor)) {
                    intent.putExtra("status_bar_color", statusBarColor);
                }
                // page_name is added only when present. The intent is returned either way.
                String pageKey = uri.getQueryParameter("page_name");
                if (StringUtils.isEmpty(pageKey)) {
                    return intent;
                }
                intent.putExtra("page_name", pageKey);
                return intent;
            } catch (Exception e2) {
                return null;
            }
        } catch (Exception e3) {
            return null;
        }
    }

    /**
     * A duration of 2 or less, including the default 2, gives a short toast (0); anything greater
     * gives a long one (1). For example, duration=5 is long. An empty msg shows nothing.
     */
    private void showTip(Uri uri) {
        if (getActivity() != null) {
            String tipText = getStringParam(uri, "msg");
            int duration = getIntParamOrDefault(uri, "duration", 2);
            if (!TextUtils.isEmpty(tipText)) {
                ToastUtils.show(tipText, duration <= 2 ? 0 : 1);
            }
        }
    }

    /**
     * Passes the whole URI to the alert manager, which reads its parameters itself.
     */
    private void showAlert(Uri uri) {
        if (uri != null) {
            AppCore.getInstance().getAlertManager().showAlertFromUri(uri);
        }
    }

    /**
     * Opens the cash-out screen with no parameters. It needs a current activity.
     */
    private void openCashOut() {
        Context context = getActivity();
        context.startActivity(new Intent(context, CashOutActivity.class));
    }

    /**
     * Does nothing when the text parameter is absent, but an empty string is still copied. The
     * text serves as both clip label and content. Each copy also reports an invite-code copy
     * event.
     */
    private void copyText(Uri uri) {
        String code = getStringParam(uri, "text");
        if (code != null) {
            ClipboardUtils.copyText(getActivity(), code, code);
            ToastUtils.show(getActivity().getResources().getString(R.string.copy_code), Toast.LENGTH_LONG);
            EventReporter.report(getActivity(), new TPointEvents.InviteListCopyCodeEvent());
        }
    }

    /**
     * The listener is attached after show(). onTaskList reruns the task only when taskId is not
     * -1: openTask passes a real ID, while openSignInPopup passes -1 and a null URI. onInvite
     * answers the page only for type 1, which openTask never uses.
     */
    private void showLoginDialog(final int type, final JSONObject logExtra, final String callback, final int taskId, String msg, String pageTag, final Uri uri) {
        LoginDialogHelper dialog = new LoginDialogHelper(getActivity(), this.eventParams, pageTag, msg, logExtra == null ? null : logExtra.toString(), true);
        dialog.setCallback(this);
        dialog.show();
        dialog.setListener(new LoginDialogHelper.TpointListener() {
            @Override
            public void onTaskList() {
                if (taskId != -1) {
                    SchemaHandler.this.runTPointTask(uri, taskId, logExtra);
                }
            }

            @Override
            public void onNewUserAlert() {
            }

            @Override
            public void onInvite() {
                try {
                    if (type == 1) {
                        JSONObject json = new JSONObject();
                        json.put("message", "success");
                        json.put("userId", String.valueOf(SocialAccountManager.getInstance().getUserId()));
                        SchemaHandler.this.sendCallback(callback, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the argument for null but reads position from extraJson. Both listener callers pass
     * extraJson itself, so these are the same object. The position "tpoint_show_off" shows a task
     * reward.
     */
    public void handlePosition(JSONObject jsonObject) {
        if (jsonObject != null) {
            String position = this.extraJson.optString("position");
            if (position != null && position.equals("tpoint_show_off")) {
                TPointApi.showTaskReward(getActivity(), 30, -1L);
            }
        }
    }

    /**
     * type defaults to 1. The dialog appears only when log_extra parses as JSON; otherwise nothing
     * happens. A task ID of -1 and a null URI mean that a login here never runs a task.
     */
    private void openSignInPopup(Uri uri) {
        JSONObject logExtra;
        int type = getIntParamOrDefault(uri, "type", 1);
        String logExtraString = getStringParam(uri, "log_extra");
        String callback = getStringParam(uri, "callback");
        try {
            logExtra = new JSONObject(logExtraString);
        } catch (JSONException e) {
            e.printStackTrace();
            logExtra = null;
        }
        if (logExtra != null) {
            logExtra.optString("position");
            showLoginDialog(type, logExtra, callback, -1, getActivity().getResources().getString(R.string.sign_in_dialog_for_invite), "tpoint_invite_page", null);
        }
    }

    /**
     * Used only by shareContent when it hands off to ShareProxyActivity. Every callback ignores a
     * null summary.
     */
    ShareProxyActivity.ShareListener shareListener = new ShareProxyActivity.ShareListener() {
        @Override
        public void onShareStart(ShareProxyActivity.ShareSummary summary) {
            // Only share type 18 reports a start, as channel "system" with the bottom-toolbar
            // position and the system channel label. All other types report nothing at start.
            if (summary != null) {
                switch (summary.shareType) {
                    case 18:
                        try {
                            JSONObject params = new JSONObject();
                            params.put("position", BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR.paraName);
                            params.put("system_share_channel", summary.channelLable);
                            SchemaHandler.this.reportShare("system", params, BaseApplication.getInstance(), summary);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            return;
                        }
                    default:
                        return;
                }
            }
        }

        @Override
        public void onShareSuccess(ShareProxyActivity.ShareSummary shareSummary) {
            if (shareSummary != null) {
                try {
                    if (SchemaHandler.this.extraJson == null) {
                        SchemaHandler.this.extraJson = new JSONObject();
                    }
                    SchemaHandler.this.extraJson.put("system_share_channel", shareSummary.channelLable);
                    SchemaHandler.this.reportShareResult(ShareProxyActivity.ShareSummary.getShareTypeName(shareSummary.shareType), SchemaHandler.this.extraJson, BaseApplication.getInstance(), "success");
                    ToastUtils.show(R.string.share_posted, Toast.LENGTH_LONG);
                    SchemaHandler.this.handlePosition(SchemaHandler.this.extraJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }

        @Override
        public void onShareError(ShareProxyActivity.ShareSummary shareSummary, ShareProxyActivity.ShareException e) {
            if (shareSummary != null) {
                try {
                    if (SchemaHandler.this.extraJson == null) {
                        SchemaHandler.this.extraJson = new JSONObject();
                    }
                    SchemaHandler.this.extraJson.put("system_share_channel", shareSummary.channelLable);
                    SchemaHandler.this.reportShareResult(ShareProxyActivity.ShareSummary.getShareTypeName(shareSummary.shareType), SchemaHandler.this.extraJson, BaseApplication.getInstance(), "fail");
                    if (shareSummary.shareType != ShareItem.TWITTER || e == null) {
                        ToastUtils.show(R.string.share_failed, Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.show(e.getMessage(), Toast.LENGTH_LONG);
                    }
                    SchemaHandler.this.handlePosition(SchemaHandler.this.extraJson);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Crashlytics.logException(e2);
                }
            }
        }

        @Override
        public void onShareCancel(ShareProxyActivity.ShareSummary shareSummary) {
            if (shareSummary != null) {
                try {
                    if (SchemaHandler.this.extraJson == null) {
                        SchemaHandler.this.extraJson = new JSONObject();
                    }
                    SchemaHandler.this.extraJson.put("system_share_channel", shareSummary.channelLable);
                    SchemaHandler.this.reportShareResult(ShareProxyActivity.ShareSummary.getShareTypeName(shareSummary.shareType), SchemaHandler.this.extraJson, BaseApplication.getInstance(), "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    };
}
