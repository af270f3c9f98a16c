/*
 * Tracks how long the app stays in the foreground and how long each activity stays resumed, using
 * activity lifecycle callbacks, and supplies the Dagger application component. On resume,
 * onCreate's callbacks cancel any pending exit message; on a background-to-foreground change they
 * also mark the app foreground and report an enter event. On pause they post a delayed exit
 * message and report how long that activity stayed. The delayed message reaches reportPageExit,
 * which reports an exit only if nothing resumed in between. The callbacks and the handler share
 * the flags inBackground and paused, plus resumeTime and activityTimes, and all run on the main
 * thread.
 */
package com.ss.android.framework.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.crashlytics.android.Crashlytics;
import com.jalnelin.GcmTokenUtils;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DaggerAppComponent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.config.ProcessCheck;
import com.ss.android.framework.statistic.ActivityTracker;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

public class AbsApplication extends DaggerApplication {

    /**
     * Set by the constructor, so getInstance returns null until the application object has been
     * constructed, and afterwards the most recently constructed instance.
     */
    protected static AbsApplication instance;
    /**
     * Resume timestamps from SystemClock.elapsedRealtime, keyed by the string form of an
     * activity's hashCode; an entry is added on resume and removed on pause after its stay is
     * reported.
     */
    protected ArrayMap<String, Long> activityTimes = new ArrayMap<>();
    /**
     * Created with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the application. Message code 100 carries the exit page name;
     * onActivityPaused posts it and onActivityResumed removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                String mExitPage = (String) msg.obj;
                reportPageExit(mExitPage);
            }
        }
    };
    /**
     * Starts true so that the first resumed activity counts as entering the foreground; stays
     * false from that entry until reportPageExit runs with no activity resumed.
     */
    private boolean inBackground = true;
    /**
     * Set on every tracked pause and cleared on every tracked resume; reportPageExit checks it so
     * an exit is reported only while no activity is resumed.
     */
    private boolean paused = true;
    /**
     * elapsedRealtime when the app last entered the foreground, reset to 0 when an exit is
     * reported.
     */
    private long resumeTime = 0;

    public static AbsApplication getInstance() {
        return instance;
    }

    public AbsApplication() {
        instance = this;
    }

    /**
     * DaggerApplication calls this to get the injector for this application; the component is
     * built from DaggerAppComponent's builder with this instance passed to create.
     */
    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerAppComponent.builder().create(this);

    }

    /**
     * Runs 800 ms after the last pause unless a resume removed the message first. Stay time is
     * measured up to when this runs, so it includes that delay: foreground at 5,000 ms and a pause
     * at 65,000 ms gives (65,800 - 5,000) / 1000 = 60.8 seconds.
     */
    private void reportPageExit(String mExitPage) {
        if (!inBackground && paused) {
            // Setting the flag before reporting means a later exit message with no resume in
            // between finds inBackground true and reports nothing.
            inBackground = true;
            ForegroundMonitor.getInstance().setForeground(false, mExitPage);
            long startResume = resumeTime;
            resumeTime = 0;
            StatisticEvents.AppExitEvent appExit = new StatisticEvents.AppExitEvent();
            appExit.mExitPage = mExitPage;
            appExit.mStayTime = (SystemClock.elapsedRealtime() - startResume) / 1000D;
            EventReporter.report(this, appExit);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate() {
        // super.onCreate runs DaggerApplication's injection before the callbacks below are
        // registered, so injected members exist before any activity callback fires.
        super.onCreate();

        // Callbacks are registered only when ProcessCheck.isPush() is false; otherwise none of the
        // tracking in this class runs.
        if (!ProcessCheck.isPush()) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                                                   @Override
                                                   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                                       // Every callback ignores activities for which
                                                       // AppLogHelper.shouldSkip is true, so they neither
                                                       // change the foreground flags nor get stay times.
                                                       if (AppLogHelper.shouldSkip(activity)) {
                                                           return;
                                                       }

                                                       ActivityTracker.getInstance().onActivityCreated(activity);
                                                       AppLogHelper.onStart(activity);
                                                       GcmTokenUtils.enableSendToken(true);
                                                   }

                                                   @Override
                                                   public void onActivityStarted(Activity activity) {
                                                       if (AppLogHelper.shouldSkip(activity)) {
                                                           return;
                                                       }


                                                   }

                                                   @Override
                                                   public void onActivityResumed(Activity activity) {
                                                       if (AppLogHelper.shouldSkip(activity)) {
                                                           return;
                                                       }


                                                       // Removing the pending exit message first keeps
                                                       // moves between activities inside one session: A
                                                       // paused and B resumed within 800 ms produce no exit
                                                       // and no new enter event, because inBackground stays
                                                       // false.
                                                       handler.removeMessages(100);
                                                       paused = false;
                                                       // Only a background-to-foreground change reports an
                                                       // enter event and restarts resumeTime; a null
                                                       // activity is reported with an empty page name.
                                                       if (inBackground) {
                                                           boolean first = inBackground;
                                                           inBackground = false;
                                                           String mEnterPage = null;
                                                           if (activity != null) {
                                                               mEnterPage = activity.getClass().getSimpleName();
                                                           }
                                                           if (first) {
                                                               if (mEnterPage == null) {
                                                                   mEnterPage = "";
                                                               }
                                                               ForegroundMonitor.getInstance().setForeground(true, mEnterPage);
                                                               resumeTime = SystemClock.elapsedRealtime();
                                                               StatisticEvents.AppEnterEvent appEnter = new StatisticEvents.AppEnterEvent();
                                                               appEnter.mEnterPage = mEnterPage;
                                                               EventReporter.report(AbsApplication.this, appEnter);
                                                           }
                                                       }

                                                       if (activity != null) {
                                                           try {
                                                               // Keyed by hashCode so onActivityPaused can find
                                                               // this instance's resume time; exceptions here are
                                                               // swallowed so that recording a time cannot
                                                               // interrupt the resume.
                                                               String activityName = String.valueOf(activity.hashCode());
                                                               activityTimes.put(activityName, SystemClock.elapsedRealtime());
                                                           } catch (Exception e) {
                                                           }
                                                       }
                                                       AppCore.getInstance().onActivityResumed(activity);
                                                       // Failures in AppLogHelper.onResume are sent to
                                                       // Crashlytics instead of propagating.
                                                       try {
                                                           AppLogHelper.onResume(activity);
                                                       } catch (Exception e) {
                                                           Crashlytics.logException(e);
                                                       }

                                                   }

                                                   @Override
                                                   public void onActivityPaused(Activity activity) {
                                                       if (AppLogHelper.shouldSkip(activity)) {
                                                           return;
                                                       }


                                                       AppCore.getInstance().onActivityPaused(activity);
                                                       // Only marks paused; the actual background change
                                                       // waits for the delayed message so that a following
                                                       // resume can cancel it.
                                                       paused = true;
                                                       String mExitPage = null;
                                                       if (activity != null) {
                                                           mExitPage = activity.getClass().getSimpleName();
                                                       }
                                                       Message message = handler.obtainMessage(100);
                                                       // A null activity posts an empty page name, so
                                                       // reportPageExit always receives a String.
                                                       message.obj = mExitPage == null ? "" : mExitPage;
                                                       handler.sendMessageDelayed(message, 800);

                                                       if (activity != null) {
                                                           try {
                                                               String activityName = String.valueOf(activity.hashCode());
                                                               String activitySimpleName = activity.getClass().getSimpleName();
                                                               // A missing entry leaves resumedAt at 0, which
                                                               // reportPageStay ignores; resumed at 12,000 ms and
                                                               // paused at 15,500 ms reports 3.5 seconds. The entry
                                                               // is removed afterwards, so each resume is reported
                                                               // once.
                                                               Long tmp = activityTimes.get(activityName);
                                                               long resumedAt = 0;
                                                               if (tmp != null) {
                                                                   resumedAt = tmp.longValue();
                                                               }
                                                               reportPageStay(resumedAt, activitySimpleName);
                                                               activityTimes.remove(activityName);
                                                           } catch (Exception e) {
                                                           }
                                                       }

                                                       try {
                                                           AppLogHelper.onPause(activity);
                                                       } catch (Exception e) {
                                                           Crashlytics.logException(e);
                                                       }

                                                   }

                                                   @Override
                                                   public void onActivityStopped(Activity activity) {
                                                       if (AppLogHelper.shouldSkip(activity)) {
                                                           return;
                                                       }


                                                   }

                                                   @Override
                                                   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                                                       if (AppLogHelper.shouldSkip(activity)) {
                                                           return;
                                                       }


                                                   }

                                                   @Override
                                                   public void onActivityDestroyed(Activity activity) {
                                                       if (AppLogHelper.shouldSkip(activity)) {
                                                           return;
                                                       }
                                                       // Destroyed activities are passed on to
                                                       // ActivityTracker and ImageLoader; the foreground
                                                       // flags do not change here.
                                                       ActivityTracker.getInstance().onActivityDestroyed(activity);
                                                       ImageLoader.getInstance().onActivityDestroyed(activity);

                                                   }
                                               }

            );
        }

    }

    /**
     * Reports nothing when time is 0 or negative, which happens when no resume was recorded for
     * the activity; otherwise the stay is the seconds elapsed since time, as a fractional double.
     */
    private void reportPageStay(long time, String mPage) {
        if (time > 0) {
            StatisticEvents.PageStayEvent pageStay = new StatisticEvents.PageStayEvent();
            pageStay.mPage = mPage;
            pageStay.mStayTime = (SystemClock.elapsedRealtime() - time) / 1000D;
            EventReporter.report(this, pageStay);
        }
    }

}
