/*
 * Runs the launch screen. onCreate does one of three things: it relaunches its own intent into a
 * fresh task, jumps straight to the main screen on a quick launch, or attaches a preloaded splash
 * view and waits for ad callbacks. The splash view comes from a shared preloader that may still be
 * initializing, so onCreate waits briefly on its lock and goes to the main screen if no view can
 * be attached. Ad show clicks and ad end both converge on startMain, which mJumped guards so the
 * subclass's main intent is started at most once per instance, carrying extras copied from the
 * launch intent.
 */
package com.ss.android.application.app.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.splash.SplashAd;
import com.ss.android.ad.splash.SplashAdListener;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.preload.SplashPreloader;
import com.ss.android.application.app.mine.LanguageSwitcher;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.monitor.AppMonitor;
import com.ss.android.framework.page.BootSpeedLogger;
import com.ss.android.media.R;

public abstract class BaseSplashActivity extends Activity implements SplashAdListener, WeakHandler.IHandler {
    protected final String TAG = BaseSplashActivity.class.getSimpleName();
    /**
     * Cleared in onDestroy; handleMsg and startMain check it so messages or callbacks arriving
     * after destruction do nothing.
     */
    protected volatile boolean mAlive = true;
    protected boolean mSplashPending = true;

    /**
     * Set by the first startMain call, which makes later calls from onPostCreate, ad clicks or ad
     * end no-ops.
     */
    protected boolean mJumped = false;
    /**
     * Only ever cleared in the shown code; when set, onPause also unregisters this activity from
     * AppCore.
     */
    protected boolean mListening = false;

    protected boolean mReady = true;

    protected boolean mCreated = false;
    protected boolean mViewUpdateChecked = false;

    private boolean mViewUpdate = false;

    private int mSsoAuthExtValue = 0;

    private boolean mPromptUploadContacts = false;

    private long mStartTime;

    /**
     * Delivers messages to handleMsg through the IHandler interface; onDestroy removes pending
     * message 101 before the activity dies.
     */
    protected final Handler mHandler = new WeakHandler(this);

    public boolean isReady() {
        return mReady;
    }

    @Override
    public void handleMsg(Message msg) {
        if (!mAlive) {
            return;
        }
        switch (msg.what) {
            case 101:
                openHome();
                break;
        }
    }

    /**
     * True only when the launch intent's extras unparcel without error and carry
     * quick_launch=true; getLaunchIntent returns null otherwise, which reads as false.
     */
    protected boolean isQuickLaunch() {
        Intent intent = getLaunchIntent(true);
        return intent != null && intent.getBooleanExtra("quick_launch", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanguageSwitcher.restartApp(this);
        super.onCreate(savedInstanceState);

        ArticleQueryThread.prefetchDefaultList(this);

        TPointPrefs.getInstance().incrementStartCount();

        boolean isLaunched = false;
        Intent intent = getIntent();
        int flags = intent != null ? intent.getFlags() : 0;
        // Keeps only the reset-task bit. When it is absent, the same intent is restarted with
        // reset-task and new-task flags and this instance finishes without showing anything.
        flags = flags & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        if (intent != null && flags == 0) {
            // Relaunch the same intent with reset-task and new-task flags
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setPackage(null);
            finish();
            startActivity(intent);
        } else {
            mStartTime = System.currentTimeMillis();
            AppMonitor monitor = AppMonitor.getInstance();
            monitor.setStartTime(System.currentTimeMillis());
            monitor.setFirstFrameTime(System.currentTimeMillis());
            if (System.currentTimeMillis() - monitor.getLaunchTime() > 5000) {
                // Reset stale timings when the last launch is more than 5 seconds old
                monitor.setEndTime(0);
                monitor.setResumeTime(0);
                monitor.setPauseTime(0);
            }

            if (isQuickLaunch()) {
                startMain();
            } else {
                // Exposes this activity through the preloader's static field only for the attach
                // attempt; clearSplashActivity below removes it again.
                SplashPreloader.splashActivity = this;

                if (SplashPreloader.initialized) {
                    isLaunched = attachSplashView();
                } else {
                    // Waits at most 300 ms on the preloader lock, and wait releases the lock
                    // meanwhile. If it times out, attachSplashView still runs and returns false
                    // when no view is ready. An interruption or other exception is logged and
                    // leaves isLaunched false, so either way startMain runs below.
                    synchronized (SplashPreloader.lock) {
                        try {
                            // In case there is a chance of callback before wait(), need to check status once.
                            if (!SplashPreloader.initialized) {
                                SplashPreloader.lock.wait(300);
                            }
                            isLaunched = attachSplashView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }
                SplashPreloader.clearSplashActivity();
                mSplashPending = true;
                mJumped = false;
                setReady();
                mCreated = true;
                // Copies the launch intent's view_update extra into mViewUpdate once, so
                // buildMainIntent can forward it.
                ensureViewUpdateChecked();

                // No view was attached (none preloaded, already parented, or timed out), so go
                // straight to the main screen.
                if (!isLaunched) {
                    startMain();
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On a quick launch onCreate has already called startMain, so this second call returns
        // early on mJumped.
        if (isQuickLaunch()) {
            startMain();
        } else {
            BootSpeedLogger.markBootStage("Splash.onPostCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the pending flag on the first resume unless startMain has already run.
        if (mSplashPending && !mJumped) {
            mSplashPending = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Measures from mStartTime, which is set only on the non-relaunch path of onCreate.
        AppMonitor.getInstance().reportDuration("splash_create_to_stop", mStartTime, 10 * 1000.0f);
    }

    private void setReady() {
        mReady = true;
    }

    /**
     * Only bumps the feedback counter; this is what message 101 triggers, and subclasses can
     * override it.
     */
    protected void openHome() {
        AppCore.getInstance().incrementFeedbackCounter();
    }

    @Override
    public void onSplashAdShow(View view, final SplashAd splashAd) {
        // If handleAdClick opened a target, the activity simply finishes without opening the main
        // screen; otherwise it moves on to startMain.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SplashAdHelper.handleAdClick(BaseSplashActivity.this, splashAd)) {
                    finish();
                } else {
                    startMain();
                }
            }
        });
    }

    @Override
    public void onSplashAdEnd(View view) {
        startMain();
    }

    private boolean attachSplashView() {
        // Only a preloaded view with no parent is attached, since a view can have just one parent;
        // a view already attached elsewhere makes this return false.
        if (SplashPreloader.splashView != null && SplashPreloader.splashView.getParent() == null) {
            boolean isLaunched = true;

            // Inflates the splash layout only when the container is not already present.
            if (findViewById(R.id.fragment_container) == null) {
                setContentView(com.ss.android.article.pagenewark.R.layout.splash_activity);
            }
            ((ViewGroup) this.findViewById(R.id.fragment_container)).addView(SplashPreloader.splashView);
            return isLaunched;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mListening) {
            AppCore.getInstance().removeListener(this);
            mListening = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startMain() {
        if (mJumped) {
            return;
        }

        // Marked before the mAlive check, so a call after destruction still counts as the one
        // jump.
        mJumped = true;

        if (!mAlive) {
            return;
        }

        if (mListening) {
            mListening = false;
        }

        startActivity(buildMainIntent());
        // Avoids a second finish when the activity is already finishing, for example after an ad
        // click.
        if (!isFinishing()) {
            finish();
        }
    }

    protected abstract Intent createMainIntent();

    /**
     * createMainIntent may return null; that null is returned unchanged without any extras.
     */
    protected final Intent buildMainIntent() {
        Intent intent = createMainIntent();
        if (intent != null) {
            if (mViewUpdate) {
                intent.putExtra("view_update", true);
            }
            // The SSO value is forwarded only when positive, so the default 0 adds nothing.
            if (mSsoAuthExtValue > 0) {
                intent.putExtra("sso_auth_ext_value", mSsoAuthExtValue);
            }
            if (mPromptUploadContacts) {
                intent.putExtra("prompt_upload_contacts", true);
            }
        }
        return intent;
    }

    protected void ensureViewUpdateChecked() {
        if (!mViewUpdateChecked) {
            checkViewUpdate();
            mViewUpdateChecked = true;
        }
    }

    protected void checkViewUpdate() {
        // When the extras fail to unparcel the intent is null, and view_update stays false.
        Intent intent = getLaunchIntent(true);
        if (intent != null) {
            if (intent.getBooleanExtra("view_update", false)) {
                mViewUpdate = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // back press is ignored on the splash screen
    }

    @Override
    protected void onDestroy() {
        // Drops a pending message 101 before marking the activity dead.
        mHandler.removeMessages(101);
        mAlive = false;
        super.onDestroy();
    }

    /**
     * With excludeActionView true, reading any string forces the extras Bundle to unparcel. A
     * BadParcelableException, or missing extras or intent, throws and makes this return null
     * instead of the intent.
     */
    private Intent getLaunchIntent(boolean excludeActionView) {
        Intent intent = null;
        if (excludeActionView) {
            try {
                Bundle extras = getIntent().getExtras();
                // here will get the BadParcelableException
                extras.getString("Check BadParcelableException");
            } catch (Exception e) {
                return intent;
            }
        }
        intent = getIntent();
        return intent;
    }


}
