/*
 * Pushes a lock-screen on/off choice to every package returned by
 * PackageUtils.getLockScreenPackages, so that each package stores the same local switch.
 * setLockEnabled shows a progress dialog, reports a lock_config event, and starts a worker thread
 * that writes setting_state through each package's content provider. A package whose update throws
 * or returns a negative count is reached instead by launching its TmpActivity for a result. Both
 * paths remove the package from pendingPackages and call checkCompletion, which closes the dialog
 * once nothing is pending. An 8-second timeout applies the requested state to the UI if completion
 * was never reached.
 */
package com.ss.android.lockscreen.component;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.utils.LockScreenInitializer;
import com.ss.android.lockscreen.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsLockSettingActivity extends FragmentActivity {
    private ProgressDialog progressDialog;
    /**
     * Packages still waiting for confirmation. The worker thread replaces it while the UI thread
     * reads it, so it is volatile and wrapped as a synchronized list. It stays null until a
     * setLockEnabled run reaches its assignment.
     */
    private volatile List<String> pendingPackages;
    /**
     * Set to true by checkCompletion once nothing is pending; the timeout reads it to decide
     * whether it still has to update the UI itself.
     */
    private boolean completed = false;
    /**
     * Runs the timeout on the looper of the thread that created the activity; its callbacks are
     * cleared in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockScreenInitializer.setup(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the real lock state on every resume, including the return from a TmpActivity
        // launched by startTmpActivity.
        updateLockState(LockScreenManager.getInstance().isLockOpen());
    }

    @Override
    protected void onDestroy() {
        // Drops a pending 8-second timeout so it cannot touch the dialog or call updateLockState
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setLockEnabled(final boolean enabled) {
        final List<String> packages = PackageUtils.getLockScreenPackages(this);
        final int count = packages.size();
        final String[] uris = new String[count];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = "content://" + packages.get(i) + ".lockscreen/" + "lockscreen/";
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.is_setting_hint));
        progressDialog.show();
        // After 8000 ms the dialog is closed in any case. If completion was not reached, the UI
        // shows the requested state and, when enabling, the lock activity is started anyway.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!completed) {
                    updateLockState(enabled);
                    if (enabled) {
                        LockScreenManager.getInstance().startLockActivity(AbsLockSettingActivity.this);
                    }
                }
            }
        }, 8000);
        // The event is sent only when the host has registered a listener; option is lock_on or
        // lock_off.
        LockScreenApi.EventListener listener = LockScreenManager.getInstance().getEventListener();
        if (listener != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("option", enabled ? "lock_on" : "lock_off");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onEvent("lock_config", object);
        }
        // Provider calls run off the UI thread because each may have to start another app's
        // process.
        new Thread() {
            @Override
            public void run() {
                boolean error = false;
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                try {
                    values.put("setting_state", enabled ? 1 : 0);
                    // A fresh copy of the package list replaces pendingPackages before any update,
                    // so confirmations left over from an earlier call are discarded.
                    List<String> pending = new ArrayList<>(3);
                    pending.addAll(packages);
                    pendingPackages = Collections.synchronizedList(pending);
                } catch (Exception e) {
                    error = true;
                }
                for (int i = 0; i < count; i++) {
                    // If setup failed, only the first package is reached through its TmpActivity;
                    // error is then cleared, so later packages go back to the provider path.
                    if (error) {
                        startTmpActivity(packages.get(i), enabled);
                        error = false;
                    } else {
                        try {
                            // LockScreenProvider.update returns -1 when the URI does not match or
                            // setting_state is missing. In that case every package except this
                            // app's own is retried through TmpActivity.
                            if (resolver.update
                                    (
                                            Uri.parse(uris[i]),
                                            values,
                                            "package_name = ?",
                                            new String[]{packages.get(i)}
                                    )
                                    < 0) {
                                if (!TextUtils.equals(packages.get(i), getPackageName())) {
                                    startTmpActivity(packages.get(i), enabled);
                                }
                            } else {
                                // A successful update removes the package and checks completion on
                                // the UI thread, because checkCompletion touches the dialog and
                                // calls updateLockState.
                                pendingPackages.remove(packages.get(i));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkCompletion();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception, for example when no provider answers the URI, falls
                            // back to launching that package's TmpActivity.
                            startTmpActivity(packages.get(i), enabled);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Puts the requested state in the setting_sync extra as 1 or 0, and uses request code 666 so
     * onActivityResult can recognise the reply. A failed launch is swallowed, which leaves that
     * package pending until the timeout.
     */
    public void startTmpActivity(String packageName, boolean enabled) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, "com.ss.android.lockscreen.component.TmpActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("setting_sync", enabled ? 1 : 0);
            this.startActivityForResult(intent, 666);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies with data from request 666 are handled; the result extra names
        // the package that applied the setting.
        if (requestCode == 666 && resultCode == RESULT_OK && data != null) {
            String packageName = data.getStringExtra("result");
            if (!TextUtils.isEmpty(packageName) && pendingPackages != null) {
                pendingPackages.remove(packageName);
            }
            checkCompletion();
        }
    }

    /**
     * Runs on the UI thread. A null or empty pending list counts as done: the dialog closes, the
     * switch is redrawn from the actual lock state rather than the requested one, and the lock
     * activity starts if the lock is now open.
     */
    private void checkCompletion() {
        completed = false;
        if (pendingPackages == null || pendingPackages.isEmpty()) {
            completed = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            updateLockState(LockScreenManager.getInstance().isLockOpen());
            if (LockScreenManager.getInstance().isLockOpen()) {
                LockScreenManager.getInstance().startLockActivity(this);
            }
        }
    }

    /**
     * Receives the state the switch should show; it is called on resume, on timeout and on
     * completion, each time on the UI thread.
     */
    public abstract void updateLockState(boolean isLockOpen);
}
