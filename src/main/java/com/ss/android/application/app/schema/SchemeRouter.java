/*
 * Turns a deep-link string into an on-device action. Each URI is parsed, its entry source is
 * recorded through SourceTracker, and exactly one handler is chosen by scheme or host, in a fixed
 * order of checks. Most app hosts go through a private builder that copies query parameters into
 * an Intent. That Intent is then launched by startIntent or startIntentForResult, which add timing
 * and task-return extras first. The shared parameter helpers turn missing or malformed numbers
 * into -1 or a caller default instead of throwing. openNotificationIntent sends notification
 * clicks down the same path after it assembles their tracking extras.
 */
package com.ss.android.application.app.schema;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.ugc.CameraChecker;
import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.feedback.FeedbackActivity;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.tpoints.actions.SchemaRouter;
import com.ss.android.application.app.mine.tpoints.view.IncomeActivity;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.app.nativeprofile.launch.ProfileIntentBuilder;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.application.app.notify.PushStatHelper;
import com.ss.android.application.app.notify.strategy.DelayShowStore;
import com.ss.android.application.app.search.SearchActivity;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.EventStartParamStore;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.ShortVideoTopicDetailActivity;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.application.article.notification.epoxy.detail.FollowListActivity;
import com.ss.android.application.article.subscribe.SubscribeCategoryListActivity;
import com.ss.android.application.social.LoginDialogHelper;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.permission.PermissionHelper;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.detail.NewAnswerDetailActivity;
import com.ss.android.wenda.editor.ui.AnswerEditorActivity;
import com.ss.android.wenda.list.activity.AnswerListActivity;
import com.ss.android.wenda.list.activity.FoldAnswerListActivity;
import com.ss.android.wenda.monitor.WendaMonitorHelper;
import com.ss.android.wenda.utils.EventJsonUtils;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routing singleton whose only field is its own instance, so one object can serve every caller and
 * thread.
 */
public class SchemeRouter {

    /**
     * volatile lets the double-checked locking below publish a fully constructed instance to other
     * threads.
     */
    private static volatile SchemeRouter sInstance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static SchemeRouter getInstance() {
        if (sInstance == null) {
            synchronized (SchemeRouter.class) {
                if (sInstance == null) {
                    sInstance = new SchemeRouter();
                }
            }
        }
        return sInstance;
    }

    private SchemeRouter() {
    }

    /**
     * Shortest entry point: no extra Bundle and no forced new task.
     */
    public boolean openUri(Context context, String url, EventParams eventParams) {
        return openUriWithExtras(context, url, null, eventParams);
    }

    /**
     * Same as openUri, but lets the caller pass extras that builders such as detail, main and
     * feedback read, for example from_notification and msg_from.
     */
    public boolean openUriWithExtras(Context context, String url, Bundle extras,
                                     EventParams eventParams) {
        return openUriWithOptions(context, url, extras, false, eventParams);
    }

    /**
     * @param extras        附带信息
     */
    public boolean openUriWithOptions(Context context, String url, Bundle extras,
                                      boolean startNewTask, EventParams eventParams) {
        // rc starts true, and only the failure branches set it to false. Branches that end in
        // startIntent therefore report true without checking the launch.
        boolean rc = true;
        Logger.d("SsBlinkFeed", "handleOpenUri: " + url);
        try {
            // A null context or an empty url ends routing here with false. Nothing is parsed or
            // reported.
            if (null == context || StringUtils.isEmpty(url)) {
                rc = false;
            } else {
                Uri uri = Uri.parse(url);

                final String scheme = uri.getScheme();
                final boolean isOwn = isOwnScheme(scheme);
                final String host = uri.getHost();

                // A fallback EventParams tagged with this class means SourceTracker and later
                // reporters always receive a non-null params object.
                EventParams params = eventParams == null
                        ? new EventParams(SchemeRouter.class) : eventParams;
                // Both SourceTracker steps run for every URI, before any branch is chosen.
                // parseEnterFrom can return a different Bundle, so extras is reassigned and every
                // branch below must use the returned value.
                SourceTracker.handleAppShortcut(uri);
                extras = SourceTracker.parseEnterFrom(uri, extras, params);
                // Computed once from the incoming URI. Only a detail host with stay_tt=0 makes it
                // false, and startIntent passes it on to buildTaskBundle.
                boolean stayTt = isStayTtAllowed(uri);

                // Order of checks matters. A web URL always opens the in-app browser, even under
                // an own-scheme host. Scheme checks come before any host check, so a market URI is
                // never read as an app host.
                if (AppUtils.isHttpUrl(url)) {
                    rc = openBrowser(context, uri);
                } else if ("intent".equals(scheme)) {
                    rc = openIntentUri(context, uri);
                } else if ("market".equals(scheme)) {
                    rc = openMarket(context, uri);
                } else if ("whatsapp".equals(scheme)) {
                    rc = openWhatsApp(context,uri);
                } else if ("webview".equals(host)) {
                    rc = openWebView(context, uri);
                } else if ((!StringUtils.isEmpty(scheme) && scheme.startsWith("gp"))
                        || (isOwn && host.equals("gp"))) {
                    String pkgName = getStringParam(uri, "package_name");
                    AppUtils.openGooglePlay(context, pkgName);
                } else if (isFeedUri(uri)) {
                    rc = com.ss.android.framework.thirdparty.monitor.SchemaRouter.route(context, uri);
                } else if ("detail".equals(host)) {
                    // buildDetailIntent returns null when group_id is missing or not positive.
                    // startIntent then skips the launch.
                    Intent intent = buildDetailIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);

                } else if ("channel".equals(host)) {
                    Intent intent = buildChannelIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("cold_boot_detail".equals(host)) {
                    // A scheme query value that starts with invite_page opens the invite screen
                    // with the one_link source instead of building a cold-boot intent.
                    String targetScheme = getStringParam(uri, "scheme");
                    if (!TextUtils.isEmpty(targetScheme) && targetScheme.startsWith("invite_page")) {
                        SchemaRouter.newInstance().openInviteFriend(context, "one_link");
                    } else {
                        Intent intent = buildColdBootIntent(context, url, extras);
                        SourceTracker.putEnterFromExtras(extras, params, intent);
                        startIntent(context, intent, startNewTask, stayTt);
                    }
                } else if ("main".equals(host)) {
                    Intent intent = buildMainIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("feedback".equals(host)) {
                    Intent intent = buildFeedbackIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("search".equals(host)) {
                    // buildSearchIntent returns null when the URI neither forces the page open nor
                    // carries a query or display_text. That case is reported as false here.
                    Intent intent = buildSearchIntent(context, url);
                    if (intent != null) {
                        SourceTracker.putEnterFromExtras(extras, params, intent);
                        startIntent(context, intent, startNewTask, stayTt);
                    } else {
                        rc = false;
                    }
                } else if ("explore".equals(host)) {
                    Intent intent = buildSubscribeIntent(context);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("comment_detail".equals(host)) {
                    Intent intent = buildCommentDetailIntent(context, uri);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("message_detail".equals(host)) {
                    Intent intent = buildMessageDetailIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("message_comment_detail".equals(host)) {
                    Intent intent = buildMessageCommentIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("message_comment_digg".equals(host)) {
                    Intent intent = buildMessageDiggIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("white_list_prompt".equals(host)) {
                    // The whitelist settings intent can be null, and then routing reports false.
                    Intent intent = PermissionHelper.getWhiteListIntent();
                    if (intent != null) {
                        SourceTracker.putEnterFromExtras(extras, params, intent);
                        startIntent(context, intent, startNewTask, stayTt);
                    } else {
                        rc = false;
                    }
                } else if ("recordUGCVideo".equals(host)) {
                    // The camera can only be opened from an Activity, so any other context reports
                    // false. Two click events are sent: the plain event, then its v3 form with
                    // click_by added.
                    if (context instanceof Activity) {
                        ArticleEvents.UgcEntranceClick event = new ArticleEvents.UgcEntranceClick();
                        event.viewSection = "ugc_activate_notify";
                        EventReporter.report(BaseApplication.getInstance(), event);

                         params = params == null
                                ? new EventParams(SchemeRouter.class) : params;
                        params.putString("click_by", "ugc_activate_notify");
                        EventReporter.report(BaseApplication.getInstance(), event.toV3(params));
                        CameraChecker.getInstance().openCamera((Activity) context, params);
                    } else {
                        rc = false;
                    }
                } else if ("answer_detail".equals(host)) {
                    // Answer pages are started for a result with request code 110 through
                    // startIntentForResult. That path adds no task bundle and no timestamp, so
                    // TIME_PUSH_CLICK is set here.
                    Intent intent = buildAnswerDetailIntent(context, url, extras);
                    intent.putExtra("TIME_PUSH_CLICK", System.currentTimeMillis());
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntentForResult(context, intent, startNewTask, 110);
                } else if ("answer_list".equals(host)) {
                    Intent intent = buildAnswerListIntent(context, url, extras);
                    intent.putExtra("TIME_PUSH_CLICK", System.currentTimeMillis());
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntentForResult(context, intent, startNewTask, 110);
                } else if ("answer_list_more".equals(host)) {
                    Intent intent = buildFoldAnswerIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("answer_post".equals(host)) {
                    Intent intent = buildAnswerEditorIntent(context, url, extras);
                    SourceTracker.putEnterFromExtras(extras, params, intent);
                    startIntent(context, intent, startNewTask, stayTt);
                } else if ("notification_detail".equals(host)) {
                    Intent intent = buildNotificationDetailIntent(context, uri);
                    if (intent != null) {
                        SourceTracker.putEnterFromExtras(extras, params, intent);
                        startIntent(context, intent, startNewTask, stayTt);
                    } else {
                        rc = false;
                    }
                } else if ("user_profile".equals(host)) {
                    // Unlike most branches, no enter-from extras are copied here. The profile
                    // builder receives params directly instead.
                    Intent intent = buildUserProfileIntent(context, uri, extras, params);
                    if (intent != null) {
                        startIntent(context, intent, startNewTask, stayTt);
                    } else {
                        rc = false;
                    }
                } else if ("income".equals(host)) {
                    // The income host only shows a login dialog; it returns false when context is
                    // not an Activity.
                    rc = showInviteDialog(context, uri);
                } else if ("invite_page".equals(host)) {
                    rc = SchemaRouter.newInstance().openInviteFriend(context, "banner");
                } else if ("fantasy".equals(host)) {
                    uri = uri.buildUpon()
                            .authority("main")
                            .appendQueryParameter("open_feature_name", "fantasy")
                            .build();
                    rc = openUriWithOptions(context, uri.toString(), extras, startNewTask, params);
                } else if ("short_video_topic".equals(host)) {
                    Intent intent = buildShortVideoTopicIntent(context, uri);
                    if (intent != null) {
                        startIntent(context, intent, startNewTask, stayTt);
                    } else {
                        rc = false;
                    }
                } else {
                    rc = false;
                }
            }
        } catch (Exception ex) {
            // Any exception from a builder or a launch, such as a number too long for
            // Long.valueOf, turns the result into false. The exception is logged only in debug
            // builds.
            if (Logger.isDebug()) {
                Logger.logException(ex);
            }
            try {
                rc = false;
            } catch (Exception ex2) {
            }
        }

        return rc;
    }

    public static Uri buildFantasyUri(String enterFrom, boolean useLocalScheme) {
        Uri.Builder tempUri = new Uri.Builder();
        Uri result = tempUri.scheme(useLocalScheme ? "sslocal" : "snssdk1193")
                .authority("fantasy")
                .appendQueryParameter("enter_from", enterFrom)
                .build();
        return result;
    }


    /**
     * Shows the login dialog with the invite prompt text and the log_extra query value. It returns
     * false when the context is not an Activity.
     */
    private boolean showInviteDialog(Context context, Uri uri) {
        boolean result = true;
        String log_pb = uri.getQueryParameter("log_extra");
        EventParams eventParams = new EventParams(AlertManager.class);
        final String cate = "tpoint_new_user_alert";
        LoginDialogHelper loginDialogHelper = new LoginDialogHelper((Activity) context,
                eventParams, cate, context.getResources()
                .getString(R.string.sign_in_dialog_for_invite), log_pb, true);
        if (context instanceof Activity) {
            loginDialogHelper.show();
            // Every event the dialog reports is forwarded to EventReporter as it is. No
            // EventParams helper is supplied.
            loginDialogHelper.setCallback(new ArticleEventReporter() {
                @Override
                public void reportArticleEvent(final BaseEvent event, Article article,
                                               final Map<String, Object> extra) {
                    EventReporter.report(context, event);
                }

                @Override
                public EventParams getEventParamHelper() {
                    return null;
                }
            });
            // Of the three listener hooks, only onNewUserAlert acts: it opens IncomeActivity from
            // the same context.
            loginDialogHelper.setListener(new LoginDialogHelper.TpointListener() {
                @Override
                public void onInvite() {
                }

                @Override
                public void onTaskList() {
                }

                @Override
                public void onNewUserAlert() {
                    Intent intent = new Intent(context, IncomeActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sends the URI to the one messaging-app package named below and launches only when exactly
     * one activity resolves.
     */
    private boolean openWhatsApp(Context context, Uri uri) {
        boolean ret = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.whatsapp");
        intent.setData(uri);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which
        // is why the flag is added only in that case. The same rule appears in the other launchers
        // below.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (infos != null && !infos.isEmpty()) {
            // Several matches make this report false without launching anything, and so do no
            // matches.
            if (infos.size() > 1) {
                ret = false;
            } else {
                context.startActivity(intent);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Invite data is saved only when the JSON has no fantasy_invite_code key. Malformed JSON is
     * printed and otherwise ignored.
     */
    public void saveInviteFromJson(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            if (!jsonObject.has("fantasy_invite_code")) {
                saveInviteInfo(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString returns an empty string for a missing key, so AppCore receives empty strings
     * rather than null.
     */
    private void saveInviteInfo(JSONObject response) {
        String inviterCode = response.optString("tpoints_user_id");
        String code = response.optString("tpoints_invite_code");
        AppCore.getInstance().saveInviter(inviterCode, code);
    }

    /**
     * 跳转market页
     */
    private boolean openMarket(Context context, Uri uri) {
        // If the store app is among the resolvers, the intent is pinned to that package. Otherwise
        // it launches unpinned and the system chooses.
        boolean ret;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (infos != null && !infos.isEmpty()) {
            for (ResolveInfo info : infos) {
                if ("com.android.vending".equals(info.activityInfo.packageName)) {
                    intent.setPackage(info.activityInfo.packageName);
                    break;
                }
            }
            context.startActivity(intent);
            ret = true;
        } else {
            // 打开web版本
            Uri webUri = Uri.parse(uri.toString().replace("market://details?id=",
                    "https://play.google.com/store/apps/details?id="));
            // With no resolver at all, the market details prefix is rewritten to the Play Store
            // web page prefix and opened in the in-app browser. A market URI without that prefix
            // stays unchanged.
            ret = openBrowser(context, webUri);
        }
        return ret;
    }

    private boolean openIntentUri(Context context, Uri uri) {
        boolean ok = false;
        Intent intent = new Intent();
        for (String part : uri.getFragment().split(";")) {
            if (part.startsWith("scheme=")) {
                // The substring offsets match the length of each key prefix: 7 for scheme= and
                // action=, 9 for category=, 8 for package= and 10 for component=.
                intent.setData(Uri.parse(part.substring(7) + "://" + uri.getHost() + uri.getPath()));
            } else if (part.startsWith("action=")) {
                intent.setAction(part.substring(7));
            } else if (part.startsWith("category=")) {
                intent.addCategory(part.substring(9));
            } else if (part.startsWith("package=")) {
                intent.setPackage(part.substring(8));
            } else if (part.startsWith("component=")) {
                // unflattenFromString expects package/class, for example a.b/.Main. Any other form
                // gives null, which clears the component.
                intent.setComponent(ComponentName.unflattenFromString(part.substring(10)));
            }
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // A launch happens only when at least one activity resolves and every resolver is
        // exported. Otherwise false is returned and nothing starts.
        if (resInfoList != null && resInfoList.size() > 0 && allExported(resInfoList)) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            ok = true;
        }
        return ok;
    }

    /**
     * Returns true for an empty list, which is why openIntentUri checks the size separately. A
     * null entry or one without activityInfo counts as not exported.
     */
    private static boolean allExported(List<ResolveInfo> infos) {
        for (ResolveInfo info : infos) {
            if (info == null || info.activityInfo == null || !info.activityInfo.exported) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the host is checked, so these three hosts match under any scheme.
     */
    public static boolean isFeedUri(Uri uri) {
        String host = uri.getHost();
        return "flow".equals(host) || "news".equals(host) || "catalog".equals(host);
    }

    private Intent buildMessageDetailIntent(Context context, String url, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.replace("message_detail", "detail");
        return buildNotificationIntent(context, url, extras);
    }

    private Intent buildMessageCommentIntent(Context context, String url, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.replace("message_comment_detail", "comment_detail");
        return buildNotificationIntent(context, url, extras);
    }

    private Intent buildMessageDiggIntent(Context context, String url, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.replace("message_comment_digg", "comment_detail");
        return buildNotificationIntent(context, url, extras);
    }

    /**
     * Reports a notification entrance click, sent both as the plain event and as its v3 form, then
     * opens NotificationActivity with the rewritten URL. The badge count is fixed at "0" and the
     * login status is 1 or 0.
     */
    private Intent buildNotificationIntent(Context context, String url, Bundle extras) {
        Intent intent = null;
        if (context != null && !TextUtils.isEmpty(url)) {
            ArticleEvents.NotifyEntranceClick event = new ArticleEvents.NotifyEntranceClick();
            event.mNotifyEntranceBadgeCount = "0";
            event.mLoginStatus = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
            event.mEnterBy = "interaction";
            try {
                // A missing impression id becomes "-1". A failure while reading extras is
                // swallowed, so the click is still reported.
                event.mImprId = String.valueOf(extras.getLong("message_impr_id", -1));
            } catch (Exception e) {
            }

            EventReporter.report(context, event);
            EventReporter.report(context, event.toV3Event(null));

            intent = new Intent(context, com.ss.android.application.article.notification.epoxy.list
                    .NotificationActivity.class);
            intent.putExtra("message_open_url", url);
            intent.putExtra("from_notification", true);
            intent.putExtras(extras);
        }

        return intent;
    }

    /**
     * group_id, item_id and comment_id must each be non-empty and digits only, or the method
     * returns null and nothing launches. hl_reply_id is optional and defaults to 0.
     */
    private Intent buildCommentDetailIntent(Context context, Uri uri) {
        Intent intent = null;
        String groupIdStr = uri.getQueryParameter("group_id");
        long groupId;
        if (TextUtils.isEmpty(groupIdStr) || !TextUtils.isDigitsOnly(groupIdStr)) {
            return intent;
        } else {
            // Digits alone do not guarantee the value fits in a long. An overflow throws, and
            // openUriWithOptions catches it and returns false.
            groupId = (long) Long.valueOf(groupIdStr);
        }

        String itemIdStr = uri.getQueryParameter("item_id");
        long itemId;
        if (TextUtils.isEmpty(itemIdStr) || !TextUtils.isDigitsOnly(itemIdStr)) {
            return intent;
        } else {
            itemId = (long) Long.valueOf(itemIdStr);
        }

        String commentIdStr = uri.getQueryParameter("comment_id");
        long commentId;
        if (TextUtils.isEmpty(commentIdStr) || !TextUtils.isDigitsOnly(commentIdStr)) {
            return intent;
        } else {
            commentId = (long) Long.valueOf(commentIdStr);
        }

        String replyIdStr = uri.getQueryParameter("hl_reply_id");
        long replyId;
        if (TextUtils.isEmpty(replyIdStr) || !TextUtils.isDigitsOnly(replyIdStr)) {
            replyId = 0;
        } else {
            replyId = (long) Long.valueOf(replyIdStr);
        }

        // Defaults to true when the parameter is absent. Boolean.valueOf is true only for "true"
        // in any case, so show_keyboard=1 gives false.
        String showKeyboardStr = uri.getQueryParameter("show_keyboard");
        boolean showKeyboard = true;
        try {
            if (showKeyboardStr != null) {
                showKeyboard = Boolean.valueOf(showKeyboardStr);
            }
        } catch (Exception e) {
        }

        String logExtra = NotifyMessage.getLogExtraFromUri(uri);

        intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("ext_from_where", "notification");
        intent.putExtra("ext_group_id", groupId);
        intent.putExtra("ext_item_id", itemId);
        intent.putExtra("ext_comment_id", commentId);
        intent.putExtra("ext_reply_id", replyId);
        intent.putExtra("show_keyboard", showKeyboard);
        intent.putExtra("log_extra", logExtra);
        // The source is serialised with Gson as a small JSON object whose source field is
        // "Message". The comment page reads it as ext_source_param.
        ArticleEvents.VideoOverEventEmpty sourceParam = new ArticleEvents.VideoOverEventEmpty();
        sourceParam.mSource = "Message";
        intent.putExtra("ext_source_param", GsonProvider.getGson().toJson(sourceParam));

        return intent;
    }

    /**
     * Always opens feedback limited to the user's own options. from_notification is copied on only
     * when the caller's extras set it.
     */
    private Intent buildFeedbackIntent(Context context, String url, Bundle extras) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("my_option_only", true);
        intent.putExtra("key_appkey",
                "YOUR_FEEDBACK_APPKEY");

        boolean fromNotification = extras != null && extras.getBoolean("from_notification", false);
        if (fromNotification) {
            intent.putExtra("from_notification", true);
        }

        return intent;
    }

    private Intent buildMainIntent(Context context, String url, Bundle extras) {
        Uri uri = Uri.parse(url);
        Intent intent;
        // With extras present but no msg_from key, getInt gives 0. Only a null Bundle gives -1.
        int msgFrom = extras == null ? -1 : extras.getInt("msg_from");
        String channelId = getStringParam(uri, "channel_id");
        String openTab = getStringParam(uri, "tab");
        String openFeature = getStringParam(uri, "open_feature_name");
        String enterFrom = getStringParam(uri, "enter_from");
        String position = getStringParam(uri, "position");
        intent = AppCore.getInstance().newBottomTabIntent();
        // CLEAR_TOP with SINGLE_TOP reuses an existing bottom-tab activity and drops everything
        // above it. The values below then arrive as a new intent instead of opening a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("open_category_name", channelId);
        intent.putExtra("msg_from", msgFrom);
        intent.putExtra("open_tab_name", openTab);
        intent.putExtra("open_feature_name", openFeature);
        intent.putExtra("enter_from", enterFrom);
        intent.putExtra("position", position);
        String log_extra = getStringParam(uri, "log_extra");
        if (!StringUtils.isEmpty(log_extra)) {
            intent.putExtra("log_extra", log_extra);
        }
        Logger.d("ChannelId", "AdsAppActivity: " + msgFrom + " " + log_extra);
        return intent;
    }

    /**
     * Resolves a cold-boot link in priority order: channel, then search, then article detail.
     * Campaign parameters are stored first, whichever target wins.
     */
    private Intent buildColdBootIntent(Context context, String url, Bundle extras) {
        Intent intent = null;
        Uri uri = Uri.parse(url);
        // Runs before the instant_execute check, so campaign info is saved even when nothing is
        // launched.
        tryFetchColdBootParams(uri);
        // instant_execute defaults to 1. Only an explicit 0 stops the launch and returns null; a
        // negative value such as -1 reads as missing and keeps the default.
        int instantExecute = getIntParamOr(uri, "instant_execute", 1);
        if (instantExecute == 0) {
            return intent;
        }
        long groupId = parseLongParam(uri, "group_id");
        String channelId = getStringParam(uri, "channel_id");
        String openTab = getStringParam(uri, "tab");
        String searchQuery = getStringParam(uri, "search_query");
        // category first
        if (!TextUtils.isEmpty(channelId)) {
            // The channel target reuses the main bottom-tab screen with the category and tab
            // preselected.
            intent = AppCore.getInstance().newBottomTabIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so it is added just on those
            // versions and the old task is discarded there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            intent.putExtra("open_category_name", channelId);
            intent.putExtra("open_tab_name", openTab);
        }
        // then search
        else if (!TextUtils.isEmpty(searchQuery)) {
            intent = new Intent(context, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("search_query_keyword", searchQuery);
        }
        // then detail
        else if (groupId > 0) {
            long item_id = getLongParamOr(uri, "item_id", 0);
            int aggr_type = getIntParamOr(uri, "aggr_type", 0);
            String log_extra = getStringParam(uri, "log_extra");
            int detail_type = getIntParamOr(uri, "detail_type", Article.DETAIL_SMARTVIEW);

            if (ArticleListUtils.isVideoType(detail_type)) {
                intent = DetailNavigator.getInstance().newVideoDetailIntent(context);
            } else {
                intent = DetailNavigator.getInstance().newDetailIntent(context);
            }

            intent.putExtra("view_single_id", true);
            intent.putExtra("group_id", groupId);
            intent.putExtra("item_id", item_id);
            intent.putExtra("aggr_type", aggr_type);
            intent.putExtra("detail_type", detail_type);
            if (!StringUtils.isEmpty(log_extra)) {
                intent.putExtra("log_extra", log_extra);
            }
        }
        // detail_source is a one-key JSON string. It uses the caller's detail_source extra, or
        // "Open Url" when that is empty. Example: no extras gives a Source value of "Open Url".
        // Failures here are swallowed.
        try {
            JSONObject detailSource = new JSONObject();
            String source = extras == null ? null : extras.getString("detail_source");
            detailSource.put("Source", StringUtils.isEmpty(source) ? "Open Url" : source);
            intent.putExtra("detail_source", detailSource.toString());
        } catch (Exception ex) {
        }
        // NEW_TASK is always added, because cold-boot links can arrive without an existing task.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens a category page using the category and name query values. The caller's detail_source
     * is passed on under a different key, channel_detail_source.
     */
    private Intent buildChannelIntent(Context context, String url, Bundle extras) {
        Intent intent = null;
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            intent = new Intent(context, CategoryActivity.class);
            String category = getStringParam(uri, "category");
            String name = getStringParam(uri, "name");
            intent.putExtra("category", category);
            intent.putExtra("channel_name", name);
            String channelDetailSource = extras == null ? null : extras.getString("detail_source");
            if (!StringUtils.isEmpty(channelDetailSource)) {
                intent.putExtra("channel_detail_source", channelDetailSource);
            }
        }

        return intent;
    }

    /**
     * Decides between a forced open, a prefilled search, and no search at all.
     */
    private Intent buildSearchIntent(Context context, String url) {
        Intent intent = null;
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            try {
                Set<String> names = uri.getQueryParameterNames();
                // getBooleanQueryParameter treats "false" and "0" as false and any other present
                // value as true. Example: force_open=1 opens the page with only category "0" set.
                boolean force_open = uri.getBooleanQueryParameter("force_open", false);
                if (force_open) {
                    intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("category", "0");
                } else if (names == null || names.contains("query") || names.contains(
                        "display_text")) {
                    // display_text takes precedence over query for the keyword. The full URI is
                    // passed as search_query_url as well.
                    intent = new Intent(context, SearchActivity.class);
                    String displayText = uri.getQueryParameter("display_text");
                    if (TextUtils.isEmpty(displayText)) {
                        displayText = uri.getQueryParameter("query");
                    }
                    intent.putExtra("search_query_keyword", displayText);
                    intent.putExtra("search_query_url", uri.toString());
                    intent.putExtra("category", "0");
                }
            } catch (Exception ex) {
            }
        }

        return intent;
    }

    /**
     * Explore always opens the subscribe category list, marked as started from an intent.
     */
    private Intent buildSubscribeIntent(Context context) {
        Intent intent = new Intent(context, SubscribeCategoryListActivity.class);
        intent.putExtra("from_intent", true);

        return intent;
    }

    /**
     * Builds the tracking extras for a notification tap, then routes the intent's data URI like
     * any other link. When from_notification is false, it routes with an empty Bundle.
     */
    public boolean openNotificationIntent(Context context, Intent intent) {
        boolean fromNotification = intent.getBooleanExtra("from_notification", false);
        Uri uri = intent.getData();
        Bundle extras = new Bundle();
        if (fromNotification) {
            try {
                int msgType;
                long groupId = intent.getLongExtra("message_group_id", 0);
                DelayShowStore msgStore = DelayShowStore.getInstance();
                // Drops any delayed, not yet shown message for the same group, so the tapped story
                // is not shown again later.
                msgStore.discardMessageByGroup(groupId);

                msgType = intent.getIntExtra("msg_from", -1);
                String push_extra = intent.getStringExtra("message_push_extra");
                long item_id = getLongParamOr(uri, "item_id", 0);
                int aggr_type = getIntParamOr(uri, "aggr_type", 0);
                long imprId = intent.getLongExtra("message_impr_id", -1);
                String log_extra = getStringParam(uri, "log_extra");

                boolean hasImage = intent.getBooleanExtra("has_image", false);
                boolean hasImageUrl = intent.getBooleanExtra("has_image_url", false);
                String mediaId = intent.getStringExtra("media_id");
                PushStatHelper.onNotificationClick(context, intent);
                JSONObject detail_source = new JSONObject();
                detail_source.put("Source", "Notification");
                // msg_from 1 and 4 are labelled Notify, 2 Alert and 3 Window. Any other value
                // leaves the type key out of detail_source.
                switch (msgType) {
                    case 1:
                    case 4:
                        detail_source.put("Source Notification Type", "Notify");
                        break;
                    case 2:
                        detail_source.put("Source Notification Type", "Alert");
                        break;
                    case 3:
                        detail_source.put("Source Notification Type", "Window");
                        break;
                    default:
                }
                detail_source.put("Source Aggr Type", aggr_type);
                detail_source.put("Source Group ID", String.valueOf(groupId));
                detail_source.put("Source Item ID", String.valueOf(item_id));
                // log_extra from the URI is merged into the source JSON through
                // AppUtils.mergeJson.
                if (!StringUtils.isEmpty(log_extra)) {
                    detail_source = AppUtils.mergeJson(detail_source, log_extra);
                }
                extras.putString("detail_source", detail_source.toString());
                extras.putString("message_push_extra", push_extra);
                extras.putBoolean("has_image", hasImage);
                extras.putBoolean("has_image_url", hasImageUrl);
                extras.putBoolean("from_notification", true);
                extras.putInt("msg_from", msgType);
                extras.putLong("message_impr_id", imprId);
                if (!TextUtils.isEmpty(mediaId)) {
                    extras.putString("media_id", mediaId);
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        return openUriWithExtras(context, uri.toString(), extras, null);
    }

    /**
     * Always reports true; the browser screen receives the whole URI as its data.
     */
    private boolean openBrowser(Context ctx, Uri uri) {
        Intent intent = new Intent(ctx, BrowserActivity.class);
        intent.setData(uri);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        return true;
    }

    /**
     * Needs a numeric user_id. A missing or non-numeric id throws inside the try, is printed, and
     * leads to null, so the router reports false.
     */
    private Intent buildUserProfileIntent(Context context, Uri uri, Bundle extras, EventParams eventParams) {
        Intent intent = null;
        if (context == null || uri == null) {
            return null;
        }
        try {
            long profileId = Long.parseLong(uri.getQueryParameter("user_id"));
            String defaultTab = uri.getQueryParameter("target_tab");
            String profilePb = uri.getQueryParameter("log_pb");
            EventParams params = eventParams == null ?
                    new EventParams(getClass()) : eventParams;
            // The params are changed in place before the follow event is reported. A
            // caller-supplied EventParams therefore keeps log_extra_v1 afterwards.
            params.putString("log_extra_v1", FollowRequester.buildEventJson(null, "0", 0, 0, null));
            FollowRequester.reportArticleEvent(params, null, "0", 0, 0, null);
            String userName = null;
            String avatarUrl = null;
            if (extras != null) {
                // The user name and avatar come only from caller extras, never from the URI.
                userName = extras.getString("user_name");
                avatarUrl = extras.getString("avatar_url");
            }
            intent = ProfileIntentBuilder.create(context)
                    .setUserId(profileId)
                    .setAvatarUrl(avatarUrl)
                    .setUserName(userName)
                    .setTargetTab(defaultTab)
                    .setLogPb(profilePb)
                    .buildIntent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Only msg_type 111 has a target, the follow list. Other types, or a missing or unparsable
     * msg_type, return null, and parse failures are logged to Crashlytics.
     */
    private Intent buildNotificationDetailIntent(Context context, Uri uri) {
        try {
            int msgType = Integer.parseInt(uri.getQueryParameter("msg_type"));
            switch (msgType) {
                case 111:
                    return buildFollowListIntent(context, uri);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /**
     * Parses msg_type again along with msg_id. A missing or bad msg_id returns null.
     */
    private Intent buildFollowListIntent(Context context, Uri uri) {
        try {
            int msgType = Integer.parseInt(uri.getQueryParameter("msg_type"));
            long msgId = Long.parseLong(uri.getQueryParameter("msg_id"));
            Intent intent = new Intent(context, FollowListActivity.class);
            intent.putExtra("notification_detail_msg_id", msgId);
            intent.putExtra("notification_detail_msg_type", msgType);
            return intent;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Opens the in-app browser on the url query value after one round of URL decoding. An empty
     * url, or any exception, returns false without launching.
     */
    public static boolean openWebView(Context context, Uri uri) {
        boolean ok = false;
        try {
            Intent intent = new Intent(context, BrowserActivity.class);
            String url = uri.getQueryParameter("url");

            if (!StringUtils.isEmpty(url)) {
                intent.setData(Uri.parse(URLDecoder.decode(url, "UTF-8")));
                intent.putExtra("hide_navigation_bar",
                        getIntParam(uri, "hide_navigation_bar") == 1);
                int hideInSettings = getIntParam(uri, "hide_more_button");
                intent.putExtra
                        ("bundle_user_webview_title", true);
                intent.putExtra("hide_more_button",
                        hideInSettings == 1);
                intent.putExtra("allows_custom_fragment",
                        getIntParam(uri, "allows_custom_fragment") == 1);
                String title = uri.getQueryParameter("title");
                if (!StringUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                String track_key = uri.getQueryParameter("webview_track_key");
                if (!StringUtils.isEmpty(track_key)) {
                    intent.putExtra("webview_track_key", track_key);
                }
                String bg_color = uri.getQueryParameter("background_color");
                if (!StringUtils.isEmpty(bg_color)) {
                    // The background_color value is passed on as the status bar colour extra.
                    intent.putExtra("status_bar_color", bg_color);
                }
                context.startActivity(intent);
                ok = true;
            }
        } catch (Exception ex) {
        }

        return ok;
    }

    /**
     * Always returns an answer-detail intent. Its extras are filled only when a positive group id
     * is found.
     */
    public Intent buildAnswerDetailIntent(Context context, String url, Bundle extras) {
        Intent startIntent = new Intent(context, NewAnswerDetailActivity.class);
        Uri uri = Uri.parse(url);
        String apiParam = getStringParam(uri, "api_param");
        String type = getStringParam(uri, "type");
        int wendaDetailType = parseIntParam(uri, "wenda_detail_type");
        int smartType = parseIntParam(uri, "smart_type");
        int isShowComment = parseIntParam(uri, "is_show_comment");
        long groupId = parseLongParam(uri, "ansid");
        // ansid takes precedence. groupid is read only when ansid is missing or malformed, since
        // parseLongParam returns -1 in those cases.
        if (groupId == -1) {
            groupId = parseLongParam(uri, "groupid");
        }
        String msgId = getStringParam(uri, "msg_id");
        int isWriteAnswer = parseIntParam(uri, "is_write_answer");
        boolean isJumpComment = uri != null && isTruthyParam(uri.getQueryParameter("showcomment"));
        boolean noHw = uri != null && isTruthyParam(uri.getQueryParameter("no_hw"));

        // Unset numeric flags arrive as -1 from parseIntParam. They are turned into false or 0
        // here so the detail screen never receives a negative type.
        if (groupId > 0) {
            Intent intent = new Intent();
            intent.putExtra("view_single_id", true);
            intent.putExtra("group_id", groupId);
            intent.putExtra("enter_from", getStringParam(uri, "enter_from"));
            intent.putExtra("is_show_comment", isShowComment > 0);
            intent.putExtra("type", type);
            intent.putExtra("msg_id", msgId);
            intent.putExtra("is_write_answer", isWriteAnswer > 0);
            intent.putExtra("wenda_detail_type", wendaDetailType >= 0 ? wendaDetailType : 0);
            intent.putExtra("smart_type", smartType >= 0 ? smartType : 0);
            String gdExtJson = getStringParam(uri, "gd_ext_json");
            String enterFrom = EventJsonUtils.getValue(gdExtJson, "enter_from");
            if (!TextUtils.isEmpty(enterFrom)) {
                // When gd_ext_json carries enter_from, a detail-load timing is started under that
                // value before the page opens.
                WendaMonitorHelper.startDetailLoad(enterFrom);
            }
            intent.putExtra("gd_ext_json", gdExtJson);

            if (noHw) {
                intent.putExtra("bundle_no_hw_acceleration", noHw);
            }
            if (isJumpComment) {
                intent.putExtra("is_jump_comment", isJumpComment);
            }

            // The extras are gathered on a scratch Intent and copied in one step. api_param is
            // added only when it is non-empty.
            startIntent.putExtras(intent.getExtras());

            if (!TextUtils.isEmpty(apiParam)) {
                startIntent.putExtra("api_param", apiParam);
            }
        }
        return startIntent;
    }

    /**
     * Opens the answer list for qid. scope and the entering answer id are written into gd_ext_json
     * first, so the list receives them inside that JSON.
     */
    public Intent buildAnswerListIntent(Context context, String url, Bundle extras) {
        Intent intent = new Intent(context, AnswerListActivity.class);

        Uri uri = Uri.parse(url);
        boolean fromNotification = extras != null && extras.getBoolean("from_notification", false);

        String ansId;
        String scope;
        ansId = getStringParam(uri, "enterfrom_answerid");
        scope = getStringParam(uri, "scope");

        String gdExtJson = getStringParam(uri, "gd_ext_json");
        gdExtJson = EventJsonUtils.putValue(gdExtJson, "scope", scope);
        gdExtJson = EventJsonUtils.putValue(gdExtJson, "ansid", ansId);
        // For notification taps, msg_from 1 sets enter_from only on the intent, while 3 sets it on
        // both the intent and the JSON. Any other value adds nothing.
        if (fromNotification) {
            int msgFrom = extras == null ? -1 : extras.getInt("msg_from");
            switch (msgFrom) {
                case 1:
                    intent.putExtra("enter_from", "click_news_notify");
                    break;
                case 3:
                    intent.putExtra("enter_from", "click_news_alert");
                    gdExtJson = EventJsonUtils.putValue(gdExtJson, "enter_from", "click_news_alert");
                    break;
            }
        }
        // The list-load timing starts only when the JSON ends up with an enter_from. Case 1 above
        // never writes to the JSON, so this depends on what the URI supplied.
        String enterFrom = EventJsonUtils.getValue(gdExtJson, "enter_from");
        if (!TextUtils.isEmpty(enterFrom)) {
            WendaMonitorHelper.startListLoad(enterFrom);
        }
        intent.putExtra("gd_ext_json", gdExtJson);
        intent.putExtra("api_param", getStringParam(uri, "api_param"));
        intent.putExtra("qid", getStringParam(uri, "qid"));

        return intent;
    }

    /**
     * Caller extras are copied first, so the URI values for qid, gd_ext_json and api_param replace
     * any extras with the same keys.
     */
    public Intent buildFoldAnswerIntent(Context context, String url, Bundle extras) {
        Intent intent = new Intent(context, FoldAnswerListActivity.class);
        Uri uri = Uri.parse(url);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("qid", getStringParam(uri, "qid"));
        intent.putExtra("gd_ext_json", getStringParam(uri, "gd_ext_json"));
        intent.putExtra("api_param", getStringParam(uri, "api_param"));

        return intent;
    }

    /**
     * Same order as the folded list: caller extras first, then URI values that replace same-named
     * keys, with the question title added.
     */
    public Intent buildAnswerEditorIntent(Context context, String url, Bundle extras) {
        Intent intent = new Intent(context, AnswerEditorActivity.class);
        Uri uri = Uri.parse(url);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("qid", getStringParam(uri, "qid"));
        intent.putExtra("qTitle", getStringParam(uri, "qTitle"));
        intent.putExtra("gd_ext_json", getStringParam(uri, "gd_ext_json"));
        intent.putExtra("api_param", getStringParam(uri, "api_param"));

        return intent;
    }

    /**
     * Builds an article detail intent from group_id and returns null when it is missing or not
     * positive.
     */
    public Intent buildDetailIntent(Context context, String url, Bundle extras) {
        if (Logger.isDebug()) {
            Logger.d("AdsAppActivity", "detail start");
        }
        Intent intent = null;
        Uri uri = Uri.parse(url);
        long groupId = parseLongParam(uri, "group_id");
        long item_id = getLongParamOr(uri, "item_id", 0);
        int aggr_type = getIntParamOr(uri, "aggr_type", 0);
        String log_extra = getStringParam(uri, "log_extra");
        int detail_type = getIntParamOr(uri, "detail_type", Article.DETAIL_SMARTVIEW);
        String section = getStringParam(uri, "section");
        boolean isJumpComment = uri != null && isTruthyParam(uri.getQueryParameter("showcomment"));
        boolean noHw = uri != null && isTruthyParam(uri.getQueryParameter("no_hw"));
        if (groupId > 0) {
            // Registers a start parameter for this group id before the detail screen is created,
            // so that screen can look it up on start.
            EventStartParamStore.register(new EventStartParamStore.EventStartParam(groupId));
            boolean is_message = extras != null && extras.getBoolean("from_notification", false);

            if (ArticleListUtils.isVideoType(detail_type)) {
                intent = DetailNavigator.getInstance().newVideoDetailIntent(context);
            } else {
                intent = DetailNavigator.getInstance().newDetailIntent(context);
            }
            intent.putExtra("view_single_id", true);
            intent.putExtra("group_id", groupId);
            intent.putExtra("item_id", item_id);
            intent.putExtra("aggr_type", aggr_type);
            intent.putExtra("detail_type", detail_type);
            intent.putExtra("section", section);
            if (!StringUtils.isEmpty(log_extra)) {
                intent.putExtra("log_extra", log_extra);
            }
            // The caller's detail_source is copied on by SourceTracker.
            SourceTracker.putDetailSource(extras, intent);

            if (noHw) {
                intent.putExtra("bundle_no_hw_acceleration", noHw);
            }
            if (isJumpComment) {
                intent.putExtra("is_jump_comment", isJumpComment);
            }

            if (is_message) {
                intent.putExtra("from_notification", true);
                intent.putExtra("message_push_extra",
                        extras == null ? null : extras.getString("message_push_extra"));
                intent.putExtra("message_group_id", groupId);

                // When AppCore's notify count is exactly 1, the same intent and extras are
                // retargeted to the main bottom-tab activity instead of the detail screen.
                if (AppCore.getInstance().getNotifyCount() == 1) {
                    intent.setClass(context, BottomTabMainActivity.class);
                }

                // The schema click is reported only for notification taps, using the original url
                // and extras.
                PushStatHelper.reportSchemaClick(context, url, extras);
            }
            if (Logger.isDebug()) {
                Logger.d("AdsAppActivity", "detail end");
            }
        }
        return intent;
    }

    /**
     * forum_id must parse to a positive long, or the method returns null. A missing forum_name is
     * left out of the extras.
     */
    private Intent buildShortVideoTopicIntent(Context context, Uri uri) {
        Intent intent = null;
        try {
            long forumId = Long.parseLong(uri.getQueryParameter("forum_id"));
            if (forumId > 0) {
                String forumName = uri.getQueryParameter("forum_name");
                int viewCount = 0;
                try {
                    // A missing or bad view_count keeps the value 0. Integer.parseInt throws
                    // NumberFormatException even for null, and it is caught right here.
                    viewCount = Integer.parseInt(uri.getQueryParameter("view_count"));
                } catch (NumberFormatException e) {
                    //Ignore
                }
                intent = new Intent(context, ShortVideoTopicDetailActivity.class);
                intent.putExtra("forum_id", forumId);
                if (!TextUtils.isEmpty(forumName)) {
                    intent.putExtra("forum_name", forumName);
                }
                intent.putExtra("view_count", viewCount);
            }
        } catch (Exception e) {
            //Ignore
        }
        return intent;
    }

    /**
     * Does nothing for a null context or intent. This is how branches whose builder returned null
     * end without a launch.
     */
    private void startIntent(Context context, Intent intent, boolean startNewTask, boolean stayTt) {
        if (context != null && intent != null) {
            if (startNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (context instanceof Activity) {
                // The task bundle is built only when the context is an Activity, since it needs
                // the caller's task to choose the stay_tt value and the previous-task extras.
                Bundle bundle = buildTaskBundle((Activity) context, stayTt);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            // Launch time in epoch milliseconds. It is overwritten here even when a branch already
            // set it.
            intent.putExtra("TIME_PUSH_CLICK", System.currentTimeMillis());
            context.startActivity(intent);
        }
    }

    /**
     * Starts for a result only from an Activity. Any other context has no result channel, so the
     * intent gets NEW_TASK and a plain start, and requestCode is dropped.
     */
    private void startIntentForResult(Context context, Intent intent, boolean startNewTask,
                                      int requestCode) {
        if (context != null && intent != null) {
            if (startNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * The app's own scheme is "snssdk" followed by the configured app id.
     */
    public static String getSchemeName() {
        return "snssdk" + AppSettingsManager.getAppId();
    }

    /**
     * Only "sslocal" or the exact configured app scheme count as own. Comparison is
     * case-sensitive, and an empty scheme is never own.
     */
    public static boolean isOwnScheme(String scheme) {
        boolean ok = false;
        if (!StringUtils.isEmpty(scheme)) {
            if ("sslocal".equals(scheme)) {
                ok = true;
            } else {
                String schemeName = getSchemeName();
                if (!StringUtils.isEmpty(schemeName) && schemeName.equals(scheme)) {
                    ok = true;
                }
            }
        }

        return ok;
    }

    /**
     * Example: aggr_type missing or non-numeric parses to -1, so the default is returned. An
     * explicit -1 in the URI also gives the default, because the two cases cannot be told apart.
     */
    public static long getLongParamOr(Uri uri, String paramName, long defValue) {
        long value = parseLongParam(uri, paramName);
        if (value != -1) {
            defValue = value;
        }

        return defValue;
    }

    /**
     * Any failure, including a missing parameter or overflow, gives -1.
     */
    public static long parseLongParam(Uri uri, String paramName) {
        long value = -1;
        try {
            value = Long.valueOf(uri.getQueryParameter(paramName));
        } catch (Exception ex) {
        }

        return value;
    }

    /**
     * Same rule as getLongParamOr: -1 from parsing, whether missing or real, means use the
     * default.
     */
    public static int getIntParamOr(Uri uri, String paramName, int defValue) {
        int value = parseIntParam(uri, paramName);
        if (value != -1) {
            defValue = value;
        }

        return defValue;
    }

    /**
     * Any parse failure gives -1, including a null value.
     */
    public static int parseIntParam(Uri uri, String paramName) {
        int value = -1;
        try {
            value = Integer.valueOf(uri.getQueryParameter(paramName));
        } catch (Exception ex) {
        }

        return value;
    }

    public static String getStringParam(Uri uri, String paramName) {
        return StringUtils.getParameterString(uri, paramName);
    }

    /**
     * Only the exact string "1" counts as true. "true" or "yes" count as false.
     */
    protected static boolean isTruthyParam(String param) {
        return (!StringUtils.isEmpty(param)) && "1".equals(param);
    }

    /**
     * Saves campaign info to AppCore when at least one of the five campaign parameters is
     * non-empty. Otherwise any earlier info is left untouched.
     */
    private void tryFetchColdBootParams(Uri uri) {
        Logger.d("cold boot", "tryFetchColdBootStreamParam()");
        String fetchGroupId = getStringParam(uri, "campaign_group_id");
        String fetchCategory = getStringParam(uri, "campaign_channel_id");
        String fetchSearch = getStringParam(uri, "campaign_search_query");
        String fetchTag = getStringParam(uri, "campaign_tag");
        String extra = getStringParam(uri, "campaign_extra");
        if (!StringUtils.isEmpty(fetchGroupId) || !StringUtils.isEmpty(fetchCategory)
                || !StringUtils.isEmpty(fetchSearch) || !StringUtils.isEmpty(fetchTag)
                || !StringUtils.isEmpty(extra)) {
            CampaignInfo campaignInfo = new CampaignInfo();
            campaignInfo.groupId = fetchGroupId;
            campaignInfo.channelId = fetchCategory;
            campaignInfo.searchQuery = fetchSearch;
            campaignInfo.tag = fetchTag;
            campaignInfo.extra = extra;
            AppCore.getInstance().setCampaignInfo(campaignInfo);
        }
    }

    /**
     * Unlike parseIntParam, the fallback here is 0, and the value comes from
     * StringUtils.getParameterString.
     */
    protected static int getIntParam(Uri uri, String paramName) {
        return parseIntParamOr(uri, paramName, 0);
    }

    protected static int parseIntParamOr(Uri uri, String paramName, int defValue) {
        String arg = getStringParam(uri, paramName);
        int value = defValue;
        try {
            value = Integer.valueOf(arg);
        } catch (Exception ex) {
        }

        return value;
    }

    /**
     * Sets stay_tt to 1 or 0 from the flag. Previous-task details are recorded only when the
     * calling activity's task started in this app and stay_tt is 0.
     */
    protected Bundle buildTaskBundle(Activity activity, boolean stayTt) {
        if (activity == null) {
            return null;
        }

        Bundle bundle = new Bundle();

        // For a task started by another app, only stay_tt is recorded and the recent-task list is
        // not read.
        if (isFromOtherApp(activity)) {
            if (stayTt) {
                bundle.putInt("stay_tt", 1);
            } else {
                bundle.putInt("stay_tt", 0);
            }
        } else {
            if (stayTt) {
                bundle.putInt("stay_tt", 1);
            } else {
                bundle.putInt("stay_tt", 0);
                try {
                    ActivityManager am = (ActivityManager) activity.getSystemService
                            (Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        // The second entry of the returned recent-task list is taken as the
                        // previous task. Its id and its base intent as an intent-scheme URI string
                        // are stored so the launched screen can refer to it.
                        List<ActivityManager.RecentTaskInfo> tasks = AppUtils.getRecentTasks(am, 2, 2);
                        ActivityManager.RecentTaskInfo previousTaskInfo =
                                (tasks == null || tasks.size() <= 1) ? null : tasks.get(1);
                        if (previousTaskInfo != null && previousTaskInfo.baseIntent != null) {
                            bundle.putInt("previous_task_id",
                                    previousTaskInfo.id);
                            bundle.putString("previous_task_intent",
                                    previousTaskInfo.baseIntent.toUri(
                                            Intent.URI_INTENT_SCHEME));
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }

        return bundle;
    }

    /**
     * Only a detail host with stay_tt=0 returns false. Every other host and value, including a
     * missing parameter, returns true.
     */
    protected boolean isStayTtAllowed(Uri uri) {
        boolean stayTt = true;
        if (uri != null && "detail".equals(uri.getHost())) {
            try {
                String arg = uri.getQueryParameter("stay_tt");
                if ("0".equals(arg)) {
                    stayTt = false;
                }
            } catch (Exception ex) {
            }
        }

        return stayTt;
    }

    /**
     * Looks up the calling activity's own task in the recent list. When that task's base component
     * belongs to another package, the activity counts as reached from another app.
     */
    protected boolean isFromOtherApp(Activity activity) {
        boolean fromOtherApp = false;
        if (activity != null) {
            try {
                ActivityManager am = (ActivityManager) activity.getSystemService(Activity
                        .ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.RecentTaskInfo> tasks = AppUtils.getRecentTasks(am, 2, 2);
                    if (tasks != null) {
                        for (ActivityManager.RecentTaskInfo task : tasks) {
                            // The loop stops at the first matching task that has a base component.
                            // If no match is found, the result stays false.
                            if (task.id == activity.getTaskId()) {
                                if (task != null && task.baseIntent != null && task.baseIntent
                                        .getComponent() != null) {
                                    fromOtherApp =
                                            !activity.getPackageName().equals(task.baseIntent
                                                    .getComponent().getPackageName());
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        return fromOtherApp;
    }
}
