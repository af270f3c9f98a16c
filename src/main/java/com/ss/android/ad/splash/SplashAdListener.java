package com.ss.android.ad.splash;

import android.view.View;

/**
 * 开屏广告监听回调接口
 */
public interface SplashAdListener {
    /**
     * 广告展示回调接口
     */
    void onSplashAdShow(View splash_view, SplashAd splashAd);

    /**
     * 广告消失回调接口
     */
    void onSplashAdEnd(View splash_view);
}
