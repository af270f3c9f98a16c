package com.ss.android.application.app.splash;

import android.content.Intent;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;

/**
 * The launcher activity: shows the splash, then opens the main page with the bottom tabs.
 */
public class SplashActivity extends BaseSplashActivity {
    @Override
    protected Intent createMainIntent() {
        return new Intent(this, BottomTabMainActivity.class);
    }
}
