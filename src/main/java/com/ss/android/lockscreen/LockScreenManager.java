/*
 * Holds the process-wide lock screen state: the application context, the collaborators the host
 * registers through LockScreenApi, and a few runtime flags. init stores the context, starts
 * SettingsManager, makes every settings change re-run startDaemon, and schedules the lock activity
 * launcher 200 ms later on a dedicated HandlerThread. The lock switches are written to
 * SettingsManager's local settings. startDaemon then starts or stops DaemonService on a new thread
 * according to isLockOpen. setLockEnabled and startDaemon throw a RuntimeException when init has
 * not run.
 */
package com.ss.android.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.ss.android.lockscreen.activity.lock.LockActivityLauncher;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.activity.lock.action.LockActionListener;
import com.ss.android.lockscreen.component.DaemonService;
import com.ss.android.lockscreen.receiver.registry.ReceiverRegistry;
import com.ss.android.lockscreen.settings.SettingsManager;
import com.ss.android.lockscreen.settings.server.ServerSettingsManager;

public class LockScreenManager {

    /**
     * Set once by init and null until then.
     */
    Context context;
    /**
     * Guards init, so later calls keep the first context and do not register a second listener or
     * start another thread.
     */
    boolean initialized = false;
    private static volatile LockScreenManager instance;
    /**
     * Optional replacement for the lock activity; while it is null, LockScreenActivity is used.
     */
    private Class activityClass;
    private LockScreenApi.HostDelegate hostDelegate = null;
    private LockScreenApi.LoginChecker loginChecker = null;
    private LockScreenApi.HttpClient httpClient = null;
    private LockScreenApi.ImageLoader imageLoader = null;
    private LockScreenApi.EventListener eventListener = null;
    /**
     * Runtime flags kept only in memory, so they return to these defaults in a new process:
     * keepAlive starts true and forceOpen starts false.
     */
    boolean screenLocked = false;
    boolean keepAlive = true;
    boolean forceOpen = false;

    public static LockScreenManager getInstance() {
        if (instance == null) {
            synchronized (LockScreenManager.class) {
                if (instance == null) {
                    instance = new LockScreenManager();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            // The application context is preferred so the singleton does not keep an activity
            // alive. The passed context is kept only when no application context is returned.
            this.context = context.getApplicationContext();
            if (this.context == null) {
                this.context = context;
            }

            SettingsManager.init(this.context);
            // Any settings change re-evaluates whether the daemon should be running.
            SettingsManager.addListener(new ServerSettingsManager.SettingsListener() {
                @Override
                public void onSettingsChanged() {
                    startDaemon();
                }
            });
            HandlerThread handlerThread = new HandlerThread("LockScreen.XX");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            // Runs 200 ms after init on the new thread rather than on the caller's thread. The
            // thread is started before its looper is requested, because getLooper needs a running
            // thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new LockActivityLauncher().launch(LockScreenManager.this.context);
                }
            }, 200);
        }
    }

    /**
     * The host app's switch (the user's own switch is the local one). Requires init first. The
     * setting is stored before startDaemon because the daemon decision reads it back through
     * isLockOpen.
     */
    public void setLockEnabled(boolean isEnabled) {
        if (context == null) {
            throw new RuntimeException("mContext is null");
        }

        SettingsManager.getLocalSettings().setAppEnabled(isEnabled);

        startDaemon();
    }

    /**
     * The host app's switch, as setLockEnabled stored it.
     */
    public boolean isLockEnabled() {
        return SettingsManager.isAppEnabled();
    }

    /**
     * Each call creates a new thread, and isLockOpen is read when that thread runs, so it sees the
     * value setLockEnabled stored just before.
     */
    public void startDaemon() {
        if (context == null) {
            throw new RuntimeException("mContext is null");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                startOrStopService(context, isLockOpen(), DaemonService.class);
            }
        }).start();
    }

    public boolean isLockOpen() {
        return SettingsManager.isLockScreenEnabled();
    }

    /**
     * Starts the service when start is true and stops it otherwise. Any throwable is swallowed,
     * such as the IllegalStateException that newer Android versions raise when a service is
     * started from the background, and the service state is then left unchanged.
     */
    private static void startOrStopService(Context context, boolean start, Class serviceClass) {
        try {
            if (Build.BRAND.equalsIgnoreCase("oppo") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (start) {
                    context.startService(new Intent(context, serviceClass));
                } else {
                    context.stopService(new Intent(context, serviceClass));
                }
            } else if (start) {
                context.startService(new Intent(context, serviceClass));
            } else {
                context.stopService(new Intent(context, serviceClass));
            }
        } catch (Throwable throwable) {
        }
    }

    public boolean isLoginRequired() {
        return SettingsManager.isServerEnabled();
    }

    /**
     * NEW_TASK is required because the given context may be the application context or a service
     * rather than an activity. Failures to start the activity are swallowed.
     */
    public void startLockActivity(Context context) {
        try {
            Intent intent = new Intent(context, activityClass == null ? LockScreenActivity.class : activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Uses the same fallback as startLockActivity, so both agree on which activity is meant.
     */
    public String getLockActivityName() {
        return activityClass == null ? LockScreenActivity.class.getName() : activityClass.getName();
    }

    /**
     * Unlike setLockEnabled, these local setters need no context check and do not restart the
     * daemon.
     */
    public void setLockType(int type) {
        SettingsManager.getLocalSettings().setLockType(type);
    }

    public void setLockStyle(int style) {
        SettingsManager.getLocalSettings().setLockStyle(style);
    }

    public void setLockVisible(boolean visible) {
        SettingsManager.getLocalSettings().setLockVisible(visible);
    }

    public LockScreenApi.HostDelegate getHostDelegate() {
        return hostDelegate;
    }

    public LockScreenManager setHostDelegate(LockScreenApi.HostDelegate hostDelegate) {
        this.hostDelegate = hostDelegate;
        return this;
    }

    public LockScreenApi.LoginChecker getLoginChecker() {
        return loginChecker;
    }

    public LockScreenManager setLoginChecker(LockScreenApi.LoginChecker loginChecker) {
        this.loginChecker = loginChecker;
        return this;
    }

    public LockScreenApi.HttpClient getHttpClient() {
        return httpClient;
    }

    public LockScreenManager setHttpClient(LockScreenApi.HttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public LockScreenApi.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public LockScreenManager setImageLoader(LockScreenApi.ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public LockScreenApi.EventListener getEventListener() {
        return eventListener;
    }

    public LockScreenManager setEventListener(LockScreenApi.EventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * In-memory flag that changes only through setScreenLocked; this class never derives it from
     * the device state.
     */
    public boolean isScreenLocked() {
        return screenLocked;
    }

    public void setScreenLocked(boolean locked) {
        screenLocked = locked;
    }

    /**
     * When set, the lock screen counts as enabled by the server whatever its settings say.
     */
    public boolean isForceOpen() {
        return forceOpen;
    }

    public void setForceOpen(boolean forceOpen) {
        this.forceOpen = forceOpen;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * A null context is a no-op and registration failures are swallowed, so callers get no signal
     * when the receiver is not registered.
     */
    public void startLockReceiver(Context context) {
        if (context != null) {
            try {
                ReceiverRegistry.getInstance().registerReceiver(context, new LockActionListener());
            } catch (Throwable throwable) {
            }
        }
    }
}
