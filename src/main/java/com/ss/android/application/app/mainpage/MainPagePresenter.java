/*
 * Drives app-wide work for the bottom-tab main activity through page lifecycle callbacks. The
 * first onStart starts the batch action service and refreshes either the logged-in account or the
 * app settings. onBackPressed turns two back presses within 2000 ms into a full exit, which stops
 * the service, resets user state, syncs cookies, reloads categories and finishes all activities.
 * The started and destroyed flags are shared by these callbacks, so background work starts at most
 * once and no update dialog is shown after destruction. When AppFlags.debugEnabled is set,
 * onDestroy also posts a shutdown that releases storage and logging, broadcasts a kill action and
 * ends the process.
 */
package com.ss.android.application.app.mainpage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.BatchActionService;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.AppFlags;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.feedback.FeedbackManager;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.storage.db.DatabaseHelper;
import com.ss.android.framework.update.UpdateChecker;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;

public class MainPagePresenter implements PageLifecycle {
    /**
     * A Handler created on the constructing thread. onDestroy posts its shutdown work here, so
     * that work runs after the current callback returns.
     */
    private final Handler handler = new Handler();
    private BottomTabMainActivity activity;
    /**
     * Time of the back press that opened the exit window, where 0 means none. The first press
     * therefore yields a difference far above 2000 ms and never exits.
     */
    private long lastBackPressTime = 0;
    private boolean started;
    private boolean destroyed;
    public MainPagePresenter(BottomTabMainActivity activity) {
        this.activity = activity;
        started = false;
        destroyed = false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        // started is never reset, so the services start on the first onStart only, and not at all
        // once onDestroy has run.
        if (!started && !destroyed) {
            started = true;
            startBackgroundServices();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Only with debugEnabled does destruction tear down the process. Resources are released
        // first, then the kill action is broadcast, then the process kills itself.
        if (AppFlags.debugEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                    sendKillBroadcast();
                    Process.killProcess(Process.myPid());
                }
            });
        }
    }

    public boolean onBackPressed() {
        // With verboseEnabled set, a single back press exits at once.
        if (AppFlags.verboseEnabled) {
            exitApp();
        } else if (AppCore.getInstance().getBackPressMode() == 2) {
            // In back-press mode 2, the press first tries switchToFeatureTab(1). The double-press
            // check runs only if that returns false, and a first press in this mode also refreshes
            // the current tab and shows the toast above the bottom tabs.
            if (!activity.switchToFeatureTab(1)) {
                // Example: a press at 10000 ms stores 10000. A second press at 11500 gives 1500 <=
                // 2000 and exits, while one at 12500 gives 2500 and only restarts the window.
                if (System.currentTimeMillis() - lastBackPressTime <= 2000L) {
                    exitApp();
                    // Resetting to 0 makes the next press open a new window instead of pairing
                    // with this one.
                    lastBackPressTime = 0;
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    activity.refreshCurrentTab();
                    android.widget.Toast toast = android.widget.Toast.makeText(activity, R.string.back_pressed_continuous_tip_v2, android.widget.Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, activity.getResources().getDimensionPixelOffset(
                            com.ss.android.article.pagenewark.R.dimen.bottom_tab_height_for_toast));
                    toast.show();
                }
            }

        } else {
            if (System.currentTimeMillis() - lastBackPressTime <=
                    2000L) {
                exitApp();
                lastBackPressTime = 0;
            } else {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(R.string.back_pressed_continuous_tip, Toast.LENGTH_SHORT);
            }
        }
        // Returns false on every path.
        return false;
    }

    private void startBackgroundServices() {
        if (!(activity instanceof BottomTabMainActivity)) {
            fetchNotice();
        }

        Intent batchActionIntent = new Intent(activity, BatchActionService.class);
        activity.startService(batchActionIntent);
        // A logged-in user's account is refreshed; otherwise the app settings are refreshed
        // instead.
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            SocialAccountManager.getInstance().refresh((Context) activity);
        } else {
            AppSettingsManager.getInstance(BaseApplication.getInstance()).refresh(false);
        }
    }

    private void releaseResources() {
        ArticleDbHelper.release();
        FeedbackManager.clear();
        AppLog.shutdown();
        DatabaseHelper.closeDb();
    }

    private void clearSessionAndStopService() {
        Intent batchActionIntent = new Intent(activity, BatchActionService.class);
        activity.stopService(batchActionIntent);
        BatchActionService.stopRunningService();
        AppCore.getInstance().resetUserState();
        try {
            // Any throwable from the cookie sync is swallowed, so the category cache is still
            // cleared and reloaded.
            CookieSyncManager.getInstance().sync();
        } catch (Throwable throwable) {
        }
        AppCore.getInstance().clearCategoryCache();
        AppCore.getInstance().refreshAllCategories();
    }

    private void exitApp() {
        // Session and service cleanup runs before any activity is finished.
        clearSessionAndStopService();
        AppCore.getInstance().finishAll(activity);
        activity.finishActivity();
    }

    private void sendKillBroadcast() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.ss.android.article.news.killApplication");
        activity.sendBroadcast(intent);
    }

    public void fetchNotice() {
        if (NetworkUtils.isNetworkAvailable(activity) && activity != null) {
            UpdateChecker.getInstance(activity).checkAutoUpdate(new UpdateChecker.AutoUpdateListener
              () {
                @Override
                public void onUpdateAvailable(final UpdateChecker.UpdateInfo info, boolean manually) {
                    showNoticeDialog(info);
                }

                @Override
                public void onNoUpdate() {
                }
            });
        }
    }

    private void showNoticeDialog(final UpdateChecker.UpdateInfo info) {
        // Skipped once onDestroy has set destroyed.
        if (!destroyed) {
            AlertDialog.Builder builder = ViewUtils.createAlertDialog(activity);
            builder.setMessage(info.message);
            builder.setTitle(info.title);
            builder.setPositiveButton(info.confirmTitle, null);
            // A forced update gets no cancel button and cannot be dismissed by back or an outside
            // touch.
            if (!info.forceUpdate) {
                builder.setNegativeButton(info.cancelTitle, null);
            } else {
                builder.setCancelable(false);
            }
            final AlertDialog dialog = builder.create();
            // The positive button gets its listener only after the dialog shows, because getButton
            // needs a shown dialog. A button built with a null listener would otherwise dismiss
            // the dialog itself, so this keeps a forced update dialog open after the app store
            // opens.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface di) {
                    Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(info.url)) {
                            }

                            AppUtils.openAppStore(activity);

                            // Only a non-forced dialog closes after the click, and not after
                            // destruction.
                            if (!info.forceUpdate && !destroyed) {
                                dialog.dismiss();
                            }
                        }
                    });

                }
            });

            dialog.show();
        }
    }
}
