/*
 * Settings screen with a switch for the lock feature and a back button. On create it registers
 * itself with the host through attachActivity, shows the current lock state, and then wires the
 * switch to the inherited setLockEnabled. Every finish, including the one in onBackPressed,
 * unregisters it through detachActivity. When it is the root of its task, back also relaunches the
 * app's launch intent so the user does not end up outside the app.
 */
package com.ss.android.lockscreen.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.component.AbsLockSettingActivity;
import com.ss.android.lockscreen.utils.LockScreenIntents;

/**
 * 锁屏设置页面
 */
public class LockScreenSettingActivity extends AbsLockSettingActivity {

    private ImageView backButton;
    private SwitchCompat modeSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_setting);
        // Registered after the layout is set and before the views are bound; finish makes the
        // matching detach call.
        LockScreenDelegate.getInstance().attachActivity(this);
        initViews();
    }

    protected void initViews() {
        bindViews();
        bindListeners();
    }

    /**
     * The switch takes its initial state here, before bindListeners attaches the listener, so
     * setting it does not call setLockEnabled.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.lockscreen_back);
        modeSwitcher = (SwitchCompat) findViewById(R.id.setting_lockscreen_mode_switcher);

        boolean show = false;
        // Any failure while reading the lock state, of any Throwable type, leaves the switch off
        // rather than crashing the screen.
        try {
            show = LockScreenApi.getInstance().isLockOpen();
        } catch (Throwable ignored) {

        }

        modeSwitcher.setChecked(show);
    }

    private void bindListeners() {
        modeSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLockEnabled(isChecked);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A second back press while already finishing would otherwise finish again and start
        // another launch intent.
        if (isFinishing()) {
            return;
        }
        Intent intent = null;
        // Only as task root is there no screen underneath, so only then is the app's launch intent
        // fetched, before finish, to be started afterwards.
        if (isTaskRoot()) {
            String packageName = getPackageName();
            intent = LockScreenIntents.getLaunchIntent(this, packageName);
        }
        finish();
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Detaching in finish rather than in onBackPressed covers every way the screen is closed.
        LockScreenDelegate.getInstance().detachActivity(this);
    }

    @Override
    public void updateLockState(boolean value) {
        // Only changing the state when it differs avoids a redundant onCheckedChanged callback
        // into setLockEnabled.
        if (modeSwitcher.isChecked() != value) {
            modeSwitcher.setChecked(value);
        }
    }
}
