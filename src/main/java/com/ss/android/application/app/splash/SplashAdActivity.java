/*
 * Shows a splash ad on a screen of its own. A click routes through SplashAdHelper.handleAdClick
 * and then closes the screen, and the ad's end also closes it. The listener is set on the provider
 * before createView runs. When the provider yields no view, the activity finishes at once.
 */
package com.ss.android.application.app.splash;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.splash.SplashAd;
import com.ss.android.ad.splash.SplashAdListener;
import com.ss.android.ad.splash.SplashViewProvider;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;

public class SplashAdActivity extends AbsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transitionType = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_activity);
        SplashViewProvider splashViewProvider = SplashAdHelper.getSplashManager(getApplicationContext()).getViewProvider();
        splashViewProvider.setListener(new SplashAdListener() {
            @Override
            public void onSplashAdShow(View view, final SplashAd ad) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike BaseSplashActivity, the click result is ignored and the screen
                        // finishes either way.
                        SplashAdHelper.handleAdClick(SplashAdActivity.this, ad);
                        finish();
                    }
                });
            }

            @Override
            public void onSplashAdEnd(View view) {
                finish();
            }
        });
        ViewGroup v = splashViewProvider.createView(getBaseContext());
        if (v != null) {
            ((ViewGroup) findViewById(R.id.splash_main_root)).addView(v);
        } else {
            finish();
        }
    }

}
