/*
 * A helper screen that another package launches through startTmpActivity to apply a lock setting
 * here. It stores setting_sync as the local switch (1 means on; any other value, or a missing
 * extra, means off), starts the daemon, and finishes at once with RESULT_OK and its own package
 * name.
 */
package com.ss.android.lockscreen.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.settings.SettingsManager;

public class TmpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean enabled = getIntent().getIntExtra("setting_sync", 0) == 1;
        // Uses the application context because this activity finishes immediately after onCreate.
        LockScreenManager.getInstance().init(getApplicationContext());
        SettingsManager.getLocalSettings().setLocalEnabled(enabled);
        LockScreenManager.getInstance().startDaemon();
        finishWithResult();
    }

    public void finishWithResult() {
        Intent data = new Intent();
        // The caller removes this package name from its pending list.
        data.putExtra("result", getPackageName());
        setResult(RESULT_OK, data);
        finish();
    }
}
