/*
 * Coordinates the app's alert dialogs on the main looper. Server alerts are kept in a queue sorted
 * by their style value, and the head alert fires once the estimated server time reaches it and a
 * resumed activity is in front. The class also shows a notice when there is new feedback, and
 * routes alert URLs: sslocal alert, rate and income links get their own handling and all other
 * URLs go to the generic opener. Background tasks (the alert fetch task and invite-code checks)
 * hand their results back through a WeakHandler, and handleMsg dispatches them by message code.
 * Activity resume and pause must be forwarded here, because they start and cancel the pending
 * queue check.
 */
package com.ss.android.application.app.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.ss.android.ad.R;
import com.ss.android.application.app.alert.dialog.AlertDialogBuilder;
import com.ss.android.application.app.alert.rate.AlertView;
import com.ss.android.application.app.alert.rate.StarRateDialog;
import com.ss.android.application.app.alert.rate.WhiteListPrompt;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.feedback.FeedbackActivity;
import com.ss.android.application.app.feedback.FeedbackRequest;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.mine.tpoints.InviteCodeThread;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.app.mine.tpoints.util.CodeValidator;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.app.splash.BaseSplashActivity;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.clipboard.ClipboardUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Implements the WeakHandler callback, so every message sent through the handler field arrives
     * in handleMsg.
     */
    public class AlertManager implements WeakHandler.IHandler {

    /**
     * Application context, so the manager does not hold on to an activity. It is used for network
     * checks, clipboard reads and event reporting.
     */
    private final Context appContext;
    /**
     * Bound to the main looper in the constructor, so posted runnables and dispatched messages run
     * on the UI thread.
     */
    private final WeakHandler handler;
    private final String appKey;
    private final LayoutInflater layoutInflater;
    /**
     * The most recent dialog built by showAlert. It is dismissed before a new one is shown, and
     * cleared by the dismiss listeners.
     */
    private WeakReference<Dialog> alertDialogRef;

    /**
     * The dialog that isDialogShowing reports on. It is set for queued alerts and for the feedback
     * dialog; a collected reference reads as not showing.
     */
    private WeakReference<Dialog> currentDialogRef;
    /**
     * Wall-clock time of the last pause, compared against a 30 second window on the next resume.
     */
    private long pausedAt;

    /**
     * Returns false when no dialog is recorded or the dialog has already been garbage collected.
     */
    public boolean isDialogShowing() {
        Dialog dialog = currentDialogRef != null ? currentDialogRef.get() : null;
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Passing null forgets the current dialog.
     */
    public void setCurrentDialog(Dialog dialog) {
        if (dialog != null) {
            currentDialogRef = new WeakReference<>(dialog);
        } else {
            currentDialogRef = null;
        }
    }

    /**
     * Every text field defaults to an empty string, so the builders' isEmpty checks skip any
     * button that was never set. parseAlertData overwrites these fields with the URI's query
     * values.
     */
    public static class AlertData {
        public String id = "";
        public String title = "";
        public String message = "";
        public String cancelTitle = "";
        public String cancelAction = "";
        public String cancelId = "";
        public String button0Title = "";
        public String button0Action = "";
        public String button0Id = "";
        public String button1Title = "";
        public String button1Action = "";
        public String button1Id = "";
        public String button2Title = "";
        public String logExtra = "";
        /**
         * AlertStyles.isCustomStyle decides whether buildCustomDialog or buildDialog is used.
         * Style 7 also resets the invite-dialog flag on a button click and adds invite data to the
         * show events.
         */
        public int customStyle;
        public String alertEventName = "";
    }

    /**
     * delay is passed straight to postDelayed in milliseconds. handleConfigJson leaves it at 0, so
     * that URL opens on the next pass of the looper.
     */
    public static class AlertConfig {
        public int delay;
        public String openUrl;
    }

    /**
     * Posted by scheduleDelayedShow. It counts one guide show and then opens the configured URL.
     * The null check covers a config that was replaced by a handler message.
     */
    private Runnable delayedShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (config != null) {
                GuideScheduler.getInstance().incrementShowCount();
                openAlertUrl(config.openUrl);
            }
        }
    };
    /**
     * Set when a config arrives by message and cleared only when showAlert actually shows an
     * alert. While it is set, a resume after a long pause posts the delayed URL again.
     */
    private boolean needReschedule = false;
    /**
     * Keyed by alert id. A button press stores false, so the dismiss listener that follows does
     * not log a second "_DISMISS". An id with no entry means the dialog closed without a button
     * press.
     */
    private ArrayMap<String, Boolean> dismissStates = new ArrayMap<>();
    private AlertConfig config = new AlertConfig();
    private long lastFetchTime = 0;

    /**
     * The handler uses the main looper, so handleMsg and every runnable posted through it run on
     * the UI thread.
     */
    public AlertManager(Context context, AppCore appCore) {
        appContext = context.getApplicationContext();
        this.appCore = appCore;
        handler = new WeakHandler(appContext.getMainLooper(), this);
        appKey = "article-pagenewark-android";
        layoutInflater = LayoutInflater.from(appContext);
    }

    /**
     * Splash screens are skipped. scheduleCheck(0) sets a 5 second default delay. lastFetchTime
     * moves forward at most once per 15 minutes, and only while a network is available. With
     * pausedAt still 0, the 30 second test passes on the first resume. Example: paused at t=0 and
     * resumed at t=40000 ms gives 40000 > 30000, so rescheduleIfNeeded runs.
     */
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseSplashActivity) {
            return;
        }

        long now = System.currentTimeMillis();
        scheduleCheck(0);
        final long INTERVAL_15_MIN = 15 * 60 * 1000;
        if (now - lastFetchTime > INTERVAL_15_MIN
                && NetworkUtils.isNetworkAvailable(appContext)) {
            lastFetchTime = now;
        }
        final long INTERVAL_OPEN_ACTIVE = 30 * 1000;
        if (now - pausedAt > INTERVAL_OPEN_ACTIVE) {
            Logger.d("AlertManager", "reset sessionStartTime");
            rescheduleIfNeeded();
        }
    }

    /**
     * Cancelling the check keeps a queued alert from firing while the app is in the background.
     * The recorded time feeds the 30 second test in onActivityResumed.
     */
    public void onActivityPaused(Activity activity) {
        handler.removeCallbacks(checkAlertRunnable);
        pausedAt = System.currentTimeMillis();
    }

    /**
     * Empties the queue and cancels any pending delayed URL alert. A check that is already posted
     * still runs, but checkAlert returns early on an empty queue.
     */
    public void reset() {
        lastFetchTime = 0;
        alertQueue.clear();
        handler.removeCallbacks(delayedShowRunnable);
    }


    @Override
    public void handleMsg(Message msg) {
        // Nothing is dispatched when the AppCore singleton is absent or the message is null.
        if (AppCore.getInstance() == null || msg == null) {
            return;
        }

        boolean result = false;
        // Code 10004 passes a failure, which onAlertsFetched ignores, so the current queue stays
        // as it is.
        if (msg.what == 10004) {
            onAlertsFetched(false, null);
        } else if (msg.what == 10003) {
            try {
                // msg.obj is cast to a list without a check; any exception from the cast or the
                // processing is swallowed.
                onAlertsFetched(true, (List<AlertInfo>) msg.obj);
            } catch (Exception e) {
            }
        } else if (msg.what == 10) {
            // Code 10 carries a FeedbackRequest. The notice is shown only if at least one item has
            // status 1; an empty or null item list does nothing.
            if (msg.obj instanceof FeedbackRequest) {
                FeedbackRequest fr = (FeedbackRequest) msg.obj;
                if (fr.items != null && fr.items.size() > 0) {
                    for (int i = 0, size = fr.items.size(); i < size; i++) {
                        if (fr.items.get(i).status == 1) {
                            result = true;
                            break;
                        }
                    }
                    if (result) {
                        checkFeedbackNotice();
                    }
                }
            }
        } else if (msg.what == 10012) {
            // Code 10012 comes from AlertFetchTask and handleConfigJson. The new config waits
            // config.delay before its URL is opened.
            if (msg.obj instanceof AlertConfig) {
                config = (AlertConfig) msg.obj;
                needReschedule = true;
                scheduleDelayedShow();
            }
        } else if (msg.what == 10013) {
            // Code 10013 also carries an AlertConfig, but goes straight to the invite path with no
            // delay.
            if (msg.obj instanceof AlertConfig) {
                config = (AlertConfig) msg.obj;
                needReschedule = true;
                if (config != null) {
                    handleTpointAlert(config.openUrl);
                }
            }
        }
    }

    /**
     * Kept sorted in ascending order by getStyle, so index 0 is always the next candidate
     * checkAlert looks at.
     */
    private final List<AlertInfo> alertQueue = new ArrayList<>(8);

    /**
     * Null and invalid entries are skipped. Because count is tested after each add, 21 alerts are
     * kept at most: the 21st add makes count 21, which breaks the loop. An empty filtered list
     * leaves the old queue in place. A non-empty list replaces the queue and cancels the pending
     * check.
     */
    private void onAlertsFetched(boolean success, List<AlertInfo> alertInfoList) {

        if (success && alertInfoList != null && alertInfoList.size() > 0) {
            List<AlertInfo> list = new ArrayList<>();
            int count = 0;
            for (AlertInfo ai : alertInfoList) {
                if (ai == null || !ai.isValid()) {
                    continue;
                }
                list.add(ai);
                if (++count > 20) {
                    break;
                }
            }
            Logger.v("AlertManager", "alert count " + list.size());
            if (list.size() > 0) {
                Collections.sort(list, priorityComparator);
                alertQueue.clear();
                handler.removeCallbacks(checkAlertRunnable);
                alertQueue.addAll(list);
                // if we are during resuming, have found alert, then schedule it now.
                if (appCore.currentActivityRef != null && appCore.currentActivityRef.get() != null) {
                    // The check is scheduled at once only when an activity is current; otherwise
                    // the next onActivityResumed schedules it.
                    scheduleCheck(0);
                }
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks in scheduleCheck and onActivityPaused cancels
     * exactly the pending check.
     */
    private final Runnable checkAlertRunnable = new Runnable() {
        @Override
        public void run() {
            checkAlert();
        }
    };

    /**
     * A delay of zero or less becomes 5000 ms. If the head alert is still in the future, the wait
     * becomes (alertTime - baseServerTimeSec) seconds, but only when that is at least the delay.
     * Example: alertTime 1000, baseServerTimeSec 990, serverTimeSec 995 gives 10000 ms. With
     * alertTime 992 it would give 2000 ms, so 5000 is kept. Negative alert times count as 0.
     */
    private void scheduleCheck(long delay) {
        if (alertQueue.isEmpty()) {
            return;
        }
        long alertTime = alertQueue.get(0).getStyle();
        alertTime = (alertTime < 0 ? 0 : alertTime);
        if (delay <= 0) {
            delay = 5000;
        }
        if (appCore.serverTimeSec < alertTime) {
            long authorizedTime = ((alertTime - appCore.baseServerTimeSec)) * 1000;
            if (authorizedTime >= delay) {
                delay = authorizedTime;
            }
        }
        // Removing the earlier post first keeps at most one check pending.
        handler.removeCallbacks(checkAlertRunnable);
        handler.postDelayed(checkAlertRunnable, delay);
        Logger.d("AlertManager", "schedule alert " + alertQueue.size() + " with delay " + delay);
    }

    /**
     * Needs a non-empty queue, a live current activity and, for an AbsActivity, a resumed page.
     * The current server time is estimated as serverTimeSec plus the whole seconds since
     * serverTimeUpdatedAtMs, clamped to 1..3600. Example: an update 90.5 s ago adds 90; one two
     * hours ago adds only 3600; a clock behind the update time adds 1.
     */
    private void checkAlert() {
        Logger.v("AlertManager", "check alert " + alertQueue.size());
        if (alertQueue.isEmpty()) {
            return;
        }
        if (appCore.currentActivityRef == null) {
            return;
        }
        Activity a = appCore.currentActivityRef.get();
        if (a == null) {
            return;
        }
        if (a instanceof AbsActivity && !((AbsActivity) a).isPageResumed()) {
            return;
        }
        AlertInfo ai = alertQueue.get(0);
        long alertTime = ai.getStyle();
        long delta = (System.currentTimeMillis() - appCore.serverTimeUpdatedAtMs) / (long) 1000;
        delta = (delta <= 0 ? 1 : delta);
        long diff =
                delta > 3600 ? 3600 : delta;
        long now = appCore.serverTimeSec + diff;
        Logger.d("AlertManager",
                "check past time " + appCore.serverTimeSec + " " + diff + " " + alertTime);
        // A titled alert that cannot be cancelled stays at the head and is rechecked after 5 s, so
        // the alerts behind it wait as well.
        if (!StringUtils.isEmpty(ai.getTitle()) && !ai.isCancelable()) {
            // only allow cancelable dialog
            scheduleCheck(0);
        } else if (now >= alertTime) {
            // The alert is removed before its dialog is built, so it is not retried even if
            // createDialog returns null. In that case no further check is posted until the next
            // resume or fetch.
            alertQueue.remove(0);
            Logger.d("AlertManager", "fire alert " + ai.getDelay());
            Dialog alert = ai.createDialog(a, layoutInflater);
            if (alert != null) {
                setCurrentDialog(alert);
                // A 20 second gap is left before the next queued alert may fire.
                scheduleCheck(20000);
            }
        } else {
            scheduleCheck(0);
        }
    }

    /**
     * Orders alerts by ascending getStyle. Explicit comparisons are used instead of subtraction,
     * so large values cannot overflow. Collections.sort is stable, so alerts with equal values
     * keep the order they were fetched in.
     */
    private final Comparator<AlertInfo> priorityComparator = new Comparator<AlertInfo>() {
        @Override
        public int compare(AlertInfo o1, AlertInfo o2) {
            return compareAlerts(o1, o2);
        }

        public int compareAlerts(AlertInfo a1, AlertInfo a2) {
            // higher the value is, the later it fired.
            int t1 = a1.getStyle();
            int t2 = a2.getStyle();
            return (t1 == t2 ? 0 : (t1 < t2 ? -1 : 1));
        }
    };
    /**
     * Created lazily on the first button press in onAlertButtonPressed.
     */
    private ActionSender actionSender;
    private final AppCore appCore;

    /**
     * Returns without setting the new-feedback flag when the feedback screen is already in front.
     * Otherwise the flag is always set, and the dialog appears only on a resumed AbsActivity when
     * canShowFeedbackAlert allows it.
     */
    public void checkFeedbackNotice() {
        Activity a = null;
        if (appCore.currentActivityRef != null) {
            a = appCore.currentActivityRef.get();
        }
        if (a instanceof FeedbackActivity) {
            return;
        }

        if (a instanceof AbsActivity && ((AbsActivity) a).isPageResumed()
                && canShowFeedbackAlert((Context) a)) {
            showFeedbackDialog((Context) a);
        }
        appCore.setHasNewFeedback(true);
    }

    /**
     * True when feedback alerts are enabled or at least one feedback is unread.
     */
    private boolean canShowFeedbackAlert(Context context) {
        boolean result = appCore.isFeedbackAlertEnabled();
        return result || (appCore.getUnreadFeedbackCount() > 0);
    }

    /**
     * Readiness is checked on the top activity, while the dialog is built on the context passed
     * in. The positive button opens FeedbackActivity with the app key, the my_option_only flag and
     * enter_from set to click_news_alert. The negative button only dismisses.
     */
    void showFeedbackDialog(final Context context) {
        if (!isActivityReady()) {
            return;
        }
        final DialogInterface.OnClickListener okListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, FeedbackActivity.class);
                        intent.putExtra("key_appkey", appKey);
                        intent.putExtra("my_option_only", true);
                        EventParams params = new EventParams(AlertManager.class);
                        params.putString("enter_from", "click_news_alert");
                        intent.putExtras(params.attachToBundle(null));
                        context.startActivity(intent);
                    }
                };

        AlertDialog.Builder b = ViewUtils.createAlertDialog(context);
        b.setTitle(R.string.info_has_new_feedback)
                .setPositiveButton(R.string.view,
                        okListener).setNegativeButton(R.string.cancel, null);
        // Recording the dialog lets isDialogShowing report it.
        setCurrentDialog(b.show());
    }

    /**
     * Does nothing until a config has arrived through a handler message and has not yet produced a
     * shown alert.
     */
    public void rescheduleIfNeeded() {
        if (isReschedulePending()) {
            scheduleDelayedShow();
        }
    }

    private boolean isReschedulePending() {
        return needReschedule;
    }

    /**
     * Sends the registration time and active counts as a UTF-8 JSON body on an AlertFetchTask. Any
     * failure while building the body is printed, and nothing is sent.
     */
    public void reportAppStats() {
        AppCore appCore = AppCore.getInstance();
        double registerTime = appCore.getRegisterTime();
        long active = appCore.getActiveCount();
        long activeCur = appCore.getCurrentVersionActiveCount();
        JSONObject data = new JSONObject();
        try {
            data.put("app_register_time", registerTime);
            data.put("app_active_count", active);
            data.put("app_current_version_active_count", activeCur);
            byte[] body = data.toString().getBytes("UTF-8");
            new AlertFetchTask(body).start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * run() posts the body to the check-alert endpoint and expects data.alert to hold delay and
     * open_url. A missing key or a failed request ends it silently. On success it sends code
     * 10012, so handleMsg applies the config on the main looper.
     */
    class AlertFetchTask extends AbsApiThread {

        private byte[] body;

        public AlertFetchTask(byte[] body) {
            this.body = body;
        }

        @Override
        public void run() {
            try {
                String resp = RetrofitApiClient.getInstance().post(ApiPaths.SERVICE_CHECK_ALERT,
                        new String(body, "UTF-8"));
                JSONObject jobj = new JSONObject(resp);

                JSONObject data = jobj.getJSONObject("data");
                JSONObject alert = data.getJSONObject("alert");

                AlertConfig config = new AlertConfig();
                config.delay = alert.getInt("delay");
                config.openUrl = alert.getString("open_url");

                Message msg = handler.obtainMessage();
                msg.what = 10012;
                msg.obj = config;
                handler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns early unless the invite dialog is allowed and no user is logged in. A stored invite
     * schema is opened directly. Otherwise the first clipboard text that passes isValidCode, while
     * the check alert may show, has its first 11 characters checked by InviteCodeThread. This
     * relies on isValidCode accepting only strings of at least 11 characters, or substring throws.
     */
    public void checkClipboardInvite() {
        if (!TPointPrefs.getInstance().shouldShowInviteDialog()) {
            return;
        }

        if (SocialAccountManager.getInstance().isLoggedIn()) {
            return;
        }
        String inviteSchema = TPointPrefs.getInstance().inviteSchema.get();

        if (!StringUtils.isEmpty(inviteSchema)) {
            openAlertUrl(inviteSchema);
            return;
        }
        List<String> clipboardStrings = ClipboardUtils.getClipboardTexts(appContext);
        if (clipboardStrings == null || clipboardStrings.size() == 0) {
            return;
        }
        for (int i = 0; i < clipboardStrings.size(); i++) {
            String clip = clipboardStrings.get(i);
            if (CodeValidator.isValidCode(clip)
                    && TPointPrefs.getInstance().isCheckAlertShow()) {
                String inviteCode = clip.substring(0, 11);
                InviteCodeThread checkCode = new InviteCodeThread(inviteCode, handler);
                checkCode.start();
                return;
            }
        }
    }

    /**
     * Same check as the clipboard path, but gated by isWellFormed. openUrl is handed to the thread
     * along with the 11 character code.
     */
    public void handleInviteCode(String openUrl, String inviteCode) {
        if (!StringUtils.isEmpty(inviteCode) && CodeValidator.isWellFormed(inviteCode)) {
            inviteCode = inviteCode.substring(0, 11);

            InviteCodeThread checkCode = new InviteCodeThread(inviteCode, handler, openUrl);
            checkCode.start();
        }
    }


    /**
     * Skips when there is no URL or the guide scheduler refuses. Any earlier post is replaced, so
     * only the latest config is pending.
     */
    private void scheduleDelayedShow() {
        if (config != null && !StringUtils.isEmpty(config.openUrl) &&
                GuideScheduler.getInstance().canShowGuide()) {
            Logger.d("AlertManager", "reschedule alert!!");
            handler.removeCallbacks(delayedShowRunnable);
            handler.postDelayed(delayedShowRunnable, config.delay);
        }
    }

    /**
     * The guide show count goes up even when the invite prefs then block the URL. When the invite
     * dialog is allowed, it marks the dialog shown if inviteFriendDialogShow is set, marks today
     * shown, and opens the URL.
     */
    private void handleTpointAlert(String openUrl) {
        if (!StringUtils.isEmpty(openUrl)) {
            GuideScheduler.getInstance().incrementShowCount();

            if (TPointPrefs.getInstance().shouldShowInviteDialog()) {
                if (TPointPrefs.getInstance().inviteFriendDialogShow.get()) {
                    TPointPrefs.getInstance().markInviteDialogShown();
                }

                TPointPrefs.getInstance().markInviteTodayShown();
                openAlertUrl(openUrl);
            }
        }
    }

    /**
     * A title with no message is shown as the message. Cancel maps to the negative button, button0
     * to positive and button1 to neutral; button2 is not used here. The dialog is created but not
     * shown, because showAlert shows it.
     */
    private Dialog buildDialog(final Activity a, final AlertData alert) {
        AlertDialog.Builder b = AppCore.getInstance().createAlertDialogBuilder(a);
        if (!StringUtils.isEmpty(alert.title) && StringUtils.isEmpty(alert.message)) {
            b.setMessage(alert.title);
        } else {
            b.setTitle(alert.title).setMessage(alert.message);
        }
        b.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // if no button is pressed during dialog is displayed, this
                // means cancel
                if (dismissStates.get(alert.id) == null
                        || dismissStates.get(alert.id) == Boolean.TRUE) {
                    onAlertButtonPressed(alert, "_DISMISS");
                }
                // The reference is cleared only while it still resolves to a dialog.
                if (alertDialogRef != null && alertDialogRef.get() != null) {
                    alertDialogRef = null;
                }
            }
        });

        if (!StringUtils.isEmpty(alert.cancelTitle)) {
            b.setNegativeButton(alert.cancelTitle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onButtonClicked(dialog, alert, alert.cancelAction, alert.cancelId);
                        }
                    });
        }
        if (!StringUtils.isEmpty(alert.button0Title)) {
            b.setPositiveButton(alert.button0Title,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onButtonClicked(dialog, alert, alert.button0Action, alert.button0Id);
                        }
                    });
        }
        if (!StringUtils.isEmpty(alert.button1Title)) {
            b.setNeutralButton(alert.button1Title,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onButtonClicked(dialog, alert, alert.button1Action, alert.button1Id);
                        }
                    });
        }
        return b.create();
    }

    /**
     * Title and message are set only when non-empty. button1 is not used. The close button from
     * button2Title only dismisses, so its listener records no press and the dismiss listener
     * reports "_DISMISS".
     */
    private Dialog buildCustomDialog(final Activity a, final AlertData alert) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(a);
        if (!StringUtils.isEmpty(alert.title)) {
            dialogBuilder.setTitle(alert.title);
        }
        if (!StringUtils.isEmpty(alert.message)) {
            dialogBuilder.setMessage(alert.message);
        }
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // if no button is pressed during dialog is displayed, this
                // means cancel
                if (dismissStates.get(alert.id) == null
                        || dismissStates.get(alert.id) == Boolean.TRUE) {
                    onAlertButtonPressed(alert, "_DISMISS");
                }
                if (alertDialogRef != null && alertDialogRef.get() != null) {
                    alertDialogRef = null;
                }
            }
        });
        dialogBuilder.setStyle(alert.customStyle);

        if (!StringUtils.isEmpty(alert.cancelTitle)) {
            dialogBuilder.setNegativeButton(alert.cancelTitle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onButtonClicked(dialog, alert, alert.cancelAction, alert.cancelId);
                        }
                    });
        }
        if (!StringUtils.isEmpty(alert.button0Title)) {
            dialogBuilder.setPositiveButton(alert.button0Title,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onButtonClicked(dialog, alert, alert.button0Action, alert.button0Id);
                        }
                    });
        }
        if (!StringUtils.isEmpty(alert.button2Title)) {
            dialogBuilder.setCloseButton(alert.button2Title,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }

        dialogBuilder.setCancelable(true);
        return dialogBuilder.create();
    }

    private void onButtonClicked(DialogInterface dialog, AlertData alert, String action, String id) {
        if (!isActivityReady()) {
            return;
        }
        if (alert.customStyle == 7) {
            TPointPrefs.getInstance().inviteFriendDialogShow.set(false);
        }
        onAlertButtonPressed(alert, id);
        dialog.dismiss();

        final Activity a = AppCore.getInstance().getTopActivity();

        if ("gp://show_prompt".equals(action)) {
            new AlertView().showPrompt(a);
            action = "gp://";
        } else if ("sslocal://white_list_prompt".equals(action)) {
            new WhiteListPrompt().showPrompt(a);
        }

        if (!StringUtils.isEmpty(action)) {
            openAlertUrl(action);
        }

        // A second click event, separate from the one reported in onAlertButtonPressed.
        StatEventLabels.AlertClickEvent alertClickEvent = new StatEventLabels.AlertClickEvent();
        alertClickEvent.mAlertId = alert.id;
        EventReporter.report(appContext, alertClickEvent);
    }

    /**
     * Ready means a top activity exists and, if it is PageVisibilityAware, its view has been
     * created.
     */
    private boolean isActivityReady() {
        Activity activity = AppCore.getInstance().getTopActivity();
        if (activity == null) {
            return false;
        } else if (activity instanceof PageVisibilityAware
                && !((PageVisibilityAware) activity).isViewCreated()) {
            return false;
        } else {
            return true;
        }
    }

    public void openAlertUrl(final String openUrl) {
        if (!StringUtils.isEmpty(openUrl)) {
            final Activity activity = AppCore.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            final Uri uri = Uri.parse(openUrl);
            if ("sslocal".equals(uri.getScheme())) {
                if ("alert".equals(uri.getHost())) {
                    showAlertFromUri(uri);
                    return;
                } else if ("rate".equals(uri.getHost())) {
                    showRateDialog(uri);
                    return;
                } else if ("income".equals(uri.getHost())) {
                    // open income tab schema
                    SchemeRouter.getInstance().openUri(appCore.getTopActivity(), openUrl, new EventParams(AlertManager.class));
                    return;
                }
            }
            AdsAppBaseActivity.openUrl(activity, openUrl);
        }
    }

    /**
     * The star rating dialog is shown as a fragment tagged "star_rate", and only on a resumed
     * AbsActivity; otherwise the request is dropped.
     */
    private void showRateDialog(Uri uri) {
        Activity ac = AppCore.getInstance().getTopActivity();
        if (ac != null && ac instanceof AbsActivity) {
            AbsActivity activity = (AbsActivity)ac;
            if (activity != null && activity.isPageResumed()) {
                StarRateDialog dlg = StarRateDialog.newInstance(uri);
                dlg.show(activity.getSupportFragmentManager(), "star_rate");
            }
        }
    }

    /**
     * parseAlertData returns null for hosts other than alert, and showAlert ignores a null alert.
     */
    public void showAlertFromUri(Uri uri) {
        AlertData alert = parseAlertData(uri);
        showAlert(alert);
    }

    /**
     * Stops when there is no top activity or an AbsActivity is not resumed. Clearing
     * needReschedule keeps a later resume from posting the same URL alert again. Any earlier alert
     * dialog is dismissed first, and a failure to dismiss it is ignored.
     */
    public void showAlert(AlertData alert) {
        Logger.d("AlertManager", "showAlert() called");
        Activity ac = AppCore.getInstance().getTopActivity();
        if (ac == null) {
            Logger.d("AlertManager", "currentActivity is null, stop show");
            return;
        }
        if (ac instanceof AbsActivity && !((AbsActivity) ac).isPageResumed()) {
            // no activity is active now.
            Logger.d("AlertManager", "No activity is active, stop show");
            return;
        }
        if (alert != null) {
            // do show alert
            needReschedule = false;
            if (alertDialogRef != null && alertDialogRef.get() != null) {
                Dialog dialog = alertDialogRef.get();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            Dialog dialog;
            if (AlertStyles.isCustomStyle(alert.customStyle)) {
                dialog = buildCustomDialog(ac, alert);
            } else {
                dialog = buildDialog(ac, alert);
            }
            // Stored before show() so a later showAlert can dismiss this dialog.
            alertDialogRef = new WeakReference(dialog);
            dialog.show();
            final StatEventLabels.AlertShowEvent alertShowEventOld =
                    new StatEventLabels.AlertShowEvent();
            // Style 7 reports an extra show event and adds the invite code and alert type to the
            // standard one.
            if (alert.customStyle == 7) {
                ArticleEvents.AlertShow eventLabelsAlertShow = new ArticleEvents.AlertShow();
                eventLabelsAlertShow.mAlertId = alert.alertEventName;
                EventReporter.report(appContext, eventLabelsAlertShow);

                alertShowEventOld.inviteCode = TPointPrefs.getInstance().inviteCodeValue.get();
                alertShowEventOld.mAlert_type = alert.alertEventName;
            }
            alertShowEventOld.mAlertId = alert.id;
            EventReporter.report(appContext, alertShowEventOld);

            Logger.d("AlertManager", "show alert!!");
        }
    }

    private String getStringParam(Uri uri, String key) {
        return StringUtils.getParameterString(uri, key);
    }

    /**
     * Returns -1 when the parameter is missing or is not an integer. For example,
     * "custom_style=abc" gives -1.
     */
    private int getIntParam(Uri uri, String key) {
        int value = -1;
        try {
            String val = getStringParam(uri, key);
            value = Integer.valueOf(val);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Copies the query parameters into a new AlertData. button2Title is not read, so alerts from a
     * URI keep the empty default and get no close button.
     */
    private AlertData parseAlertData(Uri uri) {
        AlertData ai = null;
        if (uri.getHost().equals("alert")) {
            ai = new AlertData();
            ai.id = getStringParam(uri, "id");
            ai.title = getStringParam(uri, "title");
            ai.message = getStringParam(uri, "message");
            ai.cancelId = getStringParam(uri, "cancel_id");
            ai.cancelTitle = getStringParam(uri, "cancel_title");
            ai.cancelAction = getStringParam(uri, "cancel_action");
            ai.button0Id = getStringParam(uri, "button0_id");
            ai.button0Action = getStringParam(uri, "button0_action");
            ai.button0Title = getStringParam(uri, "button0_title");
            ai.button1Id = getStringParam(uri, "button1_id");
            ai.button1Action = getStringParam(uri, "button1_action");
            ai.button1Title = getStringParam(uri, "button1_title");
            ai.logExtra = getStringParam(uri, "log_extra");
            ai.customStyle = getIntParam(uri, "custom_style");
            ai.alertEventName = getStringParam(uri, "alert_event_name");
        }
        return ai;
    }

    /**
     * Storing false suppresses the later "_DISMISS". The click event merges logExtra into its
     * JSON, and the action is also sent through the lazily created ActionSender. Any error is
     * printed and swallowed, so dialog handling goes on.
     */
    private void onAlertButtonPressed(AlertData ai, String buttonId) {
        try {
            dismissStates.put(ai.id, false);
            ArticleEvents.AlertClick eventLabelsAlertClickOld
                    = new ArticleEvents.AlertClick();
            eventLabelsAlertClickOld.mAlertButtonId = buttonId;
            eventLabelsAlertClickOld.mAlertId = ai.id;
            eventLabelsAlertClickOld.combineJsonObject(ai.logExtra);
            EventReporter.report(appContext, eventLabelsAlertClickOld);

            if (actionSender == null) {
                actionSender = new ActionSender(appContext, appCore);
            }
            actionSender.sendAlertAction(19, ai.id, buttonId, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only open_url is read, and delay stays 0. The config goes through the same 10012 path as a
     * fetched alert. A missing open_url is printed, and no message is sent.
     */
    public void handleConfigJson(JSONObject data) {
        if (data != null) {
            try {
                AlertConfig config = new AlertConfig();
                config.openUrl = data.getString("open_url");
                Message msg = handler.obtainMessage();
                msg.what = 10012;
                msg.obj = config;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
