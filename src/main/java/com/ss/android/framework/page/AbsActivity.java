/*
 * Base activity that carries statistics parameters from its launching intent or saved state into
 * the intents it starts and the fragments it wraps. It reports foreground and background changes,
 * passes each lifecycle callback to registered PageLifecycle listeners, and applies slide
 * animations when it opens and finishes. attachBaseContext runs first and sets up the preferences
 * wrapper. onCreate then builds the parameters, registers a local exit receiver that onDestroy
 * unregisters, and plays the enter transition chosen by transitionType. The MENU key is swallowed
 * and permission results go to PermissionManager.
 */
package com.ss.android.framework.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.ss.android.application.app.core.compat.CompatContextWrapper;
import com.ss.android.application.app.core.startup.ActivityTracker;
import com.ss.android.application.app.core.startup.StartupConfig;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.config.InitCallbackHolder;
import com.ss.android.framework.monitor.AppMonitor;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.collection.ListenerList;

import java.util.List;

public abstract class AbsActivity extends ActionBarActivity
        implements PageVisibilityAware, PageLifecycleRegistry {

    /**
     * Transition kinds read by overrideEnterTransition and overrideExitTransition; any other value
     * takes their default branch.
     */
    public final static int TRANSITION_TYPE_ENTER_HORIZONTAL = 0;
    public final static int TRANSITION_TYPE_ENTER_VERTICAL = 1;
    /**
     * Animation resources shared by every activity; they are not final, so assigning one changes
     * the transitions of all activities that read these statics.
     */
    public static int enterFromLeftAnim = R.anim.slide_in_left;
    public static int exitToRightAnim = R.anim.slide_out_right;
    public static int enterFromRightAnim = R.anim.slide_in_right;
    public static int exitToLeftAnim = R.anim.slide_out_left;
    public static int noneEnterAnim = R.anim.none;
    public static int noneExitAnim = R.anim.none;
    public static int noneEnterAnimAlt = R.anim.none;
    public static int noneExitAnimAlt = R.anim.none;
    public static int stayAnim = R.anim.stay;
    /**
     * Registered in onCreate and unregistered in onDestroy; finishes this activity when the exit
     * action is broadcast.
     */
    private BroadcastReceiver exitReceiver;
    /**
     * True when onCreate received saved state; it is only sent with the onStart crash report.
     */
    private boolean wasRestored;
    /**
     * Built in attachBaseContext; only getSharedPreferences goes through it.
     */
    private Context contextWrapper;
    /**
     * Null until onCreate runs, so setEnterFrom, wrapFragment and attachParams do nothing before
     * then.
     */
    protected EventParams eventParamHelper;
    /**
     * Set true in onResume and false in onPause and onStop; returned by isPageResumed.
     */
    protected boolean resumed = false;
    /**
     * Set once in onDestroy; isViewCreated returns its negation, so that method reports true even
     * before onCreate.
     */
    protected boolean destroyed = false;
    /**
     * Listeners receive every lifecycle callback in registration order; null entries are skipped,
     * and the list is emptied after onDestroy is delivered.
     */
    private ListenerList<PageLifecycle> lifecycleListeners = new ListenerList<>();
    /**
     * Read in onCreate for the enter animation and in finish for the exit animation, so a subclass
     * must change it before super.onCreate for the enter animation to follow.
     */
    protected int transitionType = TRANSITION_TYPE_ENTER_HORIZONTAL;

    @Override
    public void addLifecycleListener(PageLifecycle listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    public void removeLifecycleListener(PageLifecycle listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * Whether lifecycle changes of this activity are reported to statistics.
     *
     * @return true to report, default is true
     */
    protected boolean isResumeTrackingEnabled() {
        return true;
    }

    /**
     * Whether the init listener is notified when this activity is created.
     *
     * @return true to notify, default is true
     */
    protected boolean shouldReportOnCreate() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedState) {

        // Built before super.onCreate from the intent extras plus any saved state;
        // startActivityForResult below dereferences it without a null check.
        eventParamHelper = new EventParams(getIntent().getExtras(), savedState,
                getClass());
        super.onCreate(savedState);
        wasRestored = savedState != null;

        AppMonitor appMonitor = AppMonitor.getInstance();
        // A positive resume time is reported once and then reset to 0, so only the first activity
        // created afterwards reports the application_to_any_create duration.
        if (appMonitor.getResumeTime() > 0) {
            appMonitor.reportDuration("application_to_any_create",
                    appMonitor.getResumeTime(), 5000);
            appMonitor.setResumeTime(0);
        }
        InitCallbackHolder.InitListener initListener = InitCallbackHolder.getInitListener();
        // Subclasses that return false from shouldReportOnCreate keep the init listener from
        // hearing about them.
        if (initListener != null && shouldReportOnCreate()) {
            initListener.onInit(this);
        }
        // The receiver only hears in-process local broadcasts; the isFinishing check stops a
        // repeated exit broadcast from calling finish again.
        exitReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!AbsActivity.this.isFinishing()) {
                    AbsActivity.this.finish();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
                new IntentFilter("com.ss.android.common.app.action.exit_app"));

        // Plays the enter animation chosen by transitionType; see overrideEnterTransition for the
        // mapping.
        overrideEnterTransition(this, transitionType);
        com.appsflyer.ActivityTracker.getInstance().reportActivity(this);
        if (!lifecycleListeners.isEmpty()) {
            for (PageLifecycle listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onCreate();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // A fixed boolean entry, so the saved bundle is never empty.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        if (eventParamHelper != null) {
            // Saved here so that a re-created activity rebuilds the same parameters from
            // savedState in onCreate.
            eventParamHelper.saveToBundle(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Foreground is reported only if tracking is enabled and either the startup config has not
        // loaded or ActivityTracker.exiting is set; onPause reports background without that extra
        // condition.
        if (this.isResumeTrackingEnabled()
                && (!StartupConfig.getInstance().isLoaded() || ActivityTracker.exiting)) {
            StatisticManager.onAppForeground(this);
        }

        ActivityListenerHolder.ActivityListener activityListener = ActivityListenerHolder.getListener();
        if (activityListener != null) {
            activityListener.onActivityShown(this);
        }

        if (!lifecycleListeners.isEmpty()) {
            for (PageLifecycle listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
        }

        // Same condition as above; clearing the launcher badge is best effort and any exception is
        // ignored.
        if (!StartupConfig.getInstance().isLoaded() || ActivityTracker.exiting) {
            try {

                me.leolin.shortcutbadger.ShortcutBadger.removeCount(this);
            } catch (Exception t) {
            }
        }
    }

    @Override
    protected void onStart() {
        // Any Throwable from super.onStart or a listener is caught. The activity finishes, the
        // throwable goes to CrashReporter, and an event is reported naming the activity, whether
        // it was restored, and its fragments' class names, each followed by ';', for example
        // 'a.B;a.C;'.
        try {
            super.onStart();
            if (!lifecycleListeners.isEmpty()) {
                for (PageLifecycle listener : lifecycleListeners) {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            }
        } catch (Throwable t) {
            this.finish(); //先结束该界面
            CrashReporter.logException(t);

            //上报相关信息
            StatEventLabels.ActivityOnStartCrashEvent event = new StatEventLabels.ActivityOnStartCrashEvent();
            event.mSaveInstanceState = wasRestored;
            event.mActivityName = AbsActivity.this.getClass().getName();
            // getFragments can return null, which leaves the fragment name as an empty string.
            List<Fragment> fragmentList = this.getSupportFragmentManager().getFragments();
            StringBuilder stringBuilder = new StringBuilder();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    stringBuilder.append(fragment.getClass().getName()).append(";");
                }
            }
            event.mFragmentName = stringBuilder.toString();
            EventReporter.report(this, event);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // On stop, tracking calls StatisticManager.warmUp rather than a background report.
        if (this.isResumeTrackingEnabled()) {
            StatisticManager.warmUp(this);
        }
        if (!lifecycleListeners.isEmpty()) {
            for (PageLifecycle listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (this.isResumeTrackingEnabled()) {
            StatisticManager.onAppBackground(this);
        }

        ActivityListenerHolder.ActivityListener activityListener = ActivityListenerHolder.getListener();
        if (activityListener != null) {
            activityListener.onActivityHidden(this);
        }

        if (!lifecycleListeners.isEmpty()) {
            for (PageLifecycle listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no exit broadcast reaches this activity from
        // this point of teardown on.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        super.onDestroy();
        destroyed = true;
        if (!lifecycleListeners.isEmpty()) {
            for (PageLifecycle listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
            // Cleared after onDestroy is delivered, so listeners are not held past destruction.
            lifecycleListeners.clear();
        }
        AppUtils.onActivityDestroy(this);
    }

    /* ---------------------------- app stat ------------------------ */
    public void setEnterFrom(String enterFrom, boolean override) {
        // Sets enter_from only when override is true or no value exists yet; does nothing before
        // onCreate.
        if (eventParamHelper != null) {
            if (override || !eventParamHelper.hasParam("enter_from")) {
                eventParamHelper.putString("enter_from", enterFrom);
            }
        }
    }

    /**
     * Attaches this activity's parameters to the fragment's existing arguments and returns the
     * same fragment; a null fragment is returned as is.
     */
    public Fragment wrapFragment(PageFragment fragment) {
        if (fragment != null && eventParamHelper != null) {
            Bundle bundle = eventParamHelper.attachToBundle(fragment.getArguments());
            fragment.setArguments(bundle);
        }
        return fragment;

    }

    public Intent attachParams(Intent intent) {
        // A null intent is replaced by a new empty one, so the result is never null.
        if (intent == null) {
            intent = new Intent();
        }
        if (eventParamHelper != null) {
            intent.putExtras(eventParamHelper.attachToBundle((Bundle) null));
        }
        return intent;
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish, because overridePendingTransition
        // applies to the transition that finish starts.
        super.finish();
        overrideExitTransition(this, transitionType);
    }

    @Override
    public boolean isPageResumed() {
        return resumed;
    }

    /**
     * True until onDestroy, including before onCreate.
     */
    @Override
    public boolean isViewCreated() {
        return !destroyed;
    }

    public boolean isFinishedFlag() {
        return destroyed;
    }

    /**
     * Horizontal: the new activity slides in from the right while the old one stays. Vertical: the
     * alternate none animations. Any other value: in from the right, out to the left. The switch
     * always replaces the initial values.
     */
    public static void overrideEnterTransition(Activity activity, int transitionType) {
        if (activity != null) {
            int enterAnim = enterFromRightAnim;
            int exitAnim = stayAnim;
            switch (transitionType) {
                case TRANSITION_TYPE_ENTER_HORIZONTAL:
                    enterAnim = AbsActivity.enterFromRightAnim;
                    exitAnim = AbsActivity.stayAnim;
                    break;
                case TRANSITION_TYPE_ENTER_VERTICAL:
                    enterAnim = AbsActivity.noneEnterAnimAlt;
                    exitAnim = AbsActivity.noneExitAnimAlt;
                    break;
                default:
                    enterAnim = AbsActivity.enterFromRightAnim;
                    exitAnim = AbsActivity.exitToLeftAnim;
                    break;
            }
            // AbsActivity instances go through overridePendingTransitionCompat so subclasses can
            // override it; other activities call the platform method directly.
            if (activity instanceof AbsActivity) {
                ((AbsActivity) activity).overridePendingTransitionCompat(
                        enterAnim, exitAnim);
            } else {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }

    /**
     * Horizontal: no enter animation, slide out to the right. Vertical: no animation in or out.
     * Any other value: in from the left, out to the right.
     */
    public static void overrideExitTransition(Activity activity, int transitionType) {
        if (activity != null) {
            int enterAnim = enterFromLeftAnim;
            int exitAnim = exitToRightAnim;
            switch (transitionType) {
                case TRANSITION_TYPE_ENTER_HORIZONTAL:
                    enterAnim = AbsActivity.noneEnterAnim;
                    exitAnim = AbsActivity.exitToRightAnim;
                    break;
                case TRANSITION_TYPE_ENTER_VERTICAL:
                    enterAnim = AbsActivity.noneEnterAnim;
                    exitAnim = AbsActivity.noneExitAnim;
                    break;
                default:
                    enterAnim = AbsActivity.enterFromLeftAnim;
                    exitAnim = AbsActivity.exitToRightAnim;
                    break;
            }
            if (activity instanceof AbsActivity) {
                ((AbsActivity) activity).overridePendingTransitionCompat(
                        enterAnim, exitAnim);
            } else {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }

    public void overridePendingTransitionCompat(int enterAnim, int exitAnim) {
        // Calls the superclass method, so a subclass that overrides overridePendingTransition is
        // bypassed here.
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    // 屏蔽MENU键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events for MENU are consumed by returning true, so they never reach the
        // superclass's dispatch.
        return KeyEvent.KEYCODE_MENU == event.getKeyCode() ?
                true : super.dispatchKeyEvent(event);
    }

    public Fragment getDefaultFragment() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapper is built around newBase, while the activity's own base context stays
        // newBase; only getSharedPreferences uses the wrapper.
        contextWrapper = new CompatContextWrapper(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Falls back to the activity's own preferences when called before attachBaseContext has
        // set the wrapper.
        return contextWrapper != null ? contextWrapper.getSharedPreferences(name, mode)
                : super.getSharedPreferences(name, mode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager receives every result after the superclass has dispatched it.
        PermissionManager.getInstance().handleResult(this, permissions, grantResults);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Parameters are added only when the intent lacks them, merged onto its existing extras;
        // launches through startActivity that reach this overload get them too.
        if (!EventParams.hasParamsInIntent(intent)) {
            intent.putExtras(eventParamHelper.attachToBundle(intent.getExtras()));
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        // Uses the launching fragment's own eventParamHelper, so its parameters rather than the
        // activity's are attached; fragments that are not PageFragment pass through unchanged.
        if (PageFragment.class.isInstance(fragment) && !EventParams.hasParamsInIntent(intent)) {
            intent.putExtras(((PageFragment) fragment).eventParamHelper.attachToBundle(intent.getExtras()));
        }
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    /**
     * Null before onCreate.
     */
    public EventParams getEventParamHelper() {
        return this.eventParamHelper;
    }
}
