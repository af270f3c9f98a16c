/*
 * Configures the push client and its channels from PushSettingModel, and re-runs push registration
 * when AppLog reports a config change or the app language changes. A lazily created process-wide
 * singleton holds the application context. onConfigUpdate, onRemoteConfigUpdate and
 * handleAppLanguageChanged each start a BackgroundThread that calls tryConfigPush. tryConfigPush
 * hands AppLog's SSIDs to MessageAppManager. A language change also resets the stored token upload
 * time first and forces re-registration.
 */
package com.jalnelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.common.utility.concurrent.BackgroundThread;
import com.jalnelin.setting.PushSettingModel;
import com.jalnelin.token.SendGCMTokenThread;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.pushmanager.PushChannelManager;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.pushmanager.client.PushClient;
import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.Map;

public class MessageConfig implements AppLog.ConfigUpdateListener {

    private static final String TAG = "MessageConfig";

    /**
     * volatile so that the double-checked null test in getInst sees a fully constructed instance
     * when called from other threads.
     */
    private static volatile MessageConfig sInstance;

    private SharedPreferences mAppSettingSp;

    private Context mContext;

    private MessageConfig() {
        mContext = BaseApplication.getInstance();
    }
    public static MessageConfig getInst() {
        if (null == sInstance) {
            synchronized (MessageConfig.class) {
                if (null == sInstance) {
                    sInstance = new MessageConfig();
                }
            }
        }

        return sInstance;
    }

    /**
     * 设置 开关和参数
     */
    public void configSetting() {
        // The shut-push flag is always passed as true whatever the settings hold; the other
        // switches are copied from PushSettingModel.
        PushSettingModel pushSettingModel = PushSettingModel.getInstance();
        //是否关闭Push
        PushClient.getInstance().setShutPush(mContext, true);

        //在onStop或者service销毁时，是否关闭Push
        PushClient.getInstance().setShutPushOnStopService(mContext, pushSettingModel.mShutPushOnStopService.get());

        //是否使用JobScheduler
        PushClient.getInstance().setAllowPushJobService(mContext, pushSettingModel.mAllowPushJobService.get());

        //是否使用后台守护进程
        PushClient.getInstance().setAllowPushDaemonMonitor(mContext, pushSettingModel.mAllowPushDaemonMonitor.get());

        //是否强杀下自动拉活
        PushClient.getInstance().setAllowOffAlive(mContext, pushSettingModel.mAllowOffAlive.get());

        //是否使用前台唤醒
        PushClient.getInstance().setAllowStartNotifyService(mContext, pushSettingModel.mAllowStartNotifyService.get());


        //sender 循环请求间隔（秒）
        if (pushSettingModel.mUpdateSenderIntervalTimeSecond.get() > 0) {
            // Zero or negative setting values are not passed on, so the push client keeps its
            // current interval.
            PushClient.getInstance().setUpdateSenderIntervalTimeSecond(BaseApplication.getInstance(), pushSettingModel.mUpdateSenderIntervalTimeSecond.get());
        }

        //更新token间隔（秒）
        if (pushSettingModel.mUpdateTokenIntervalTimeSecond.get() > 0) {
            PushClient.getInstance().setUpdateTokenIntervalTimeSecond(BaseApplication.getInstance(), pushSettingModel.mUpdateTokenIntervalTimeSecond.get());
        }


    }

    /**
     * Turns off three of the switches that configSetting copies from settings. Calling
     * configSetting afterwards would set them from PushSettingModel again, so this has to run
     * after it to take effect.
     */
    public void forceCloseSomeSetting() {
        //是否使用后台守护进程
        PushClient.getInstance().setAllowPushDaemonMonitor(mContext, false);

        //是否强杀下自动拉活
        PushClient.getInstance().setAllowOffAlive(mContext, false);

        //是否使用前台唤醒
        PushClient.getInstance().setAllowStartNotifyService(mContext, false);
    }

    /**
     * 配置各个Channel的开关
     */
    public void configChannels() {
        PushChannelManager.getInstance().setMainChannelEnabled(true);
        PushChannelManager.getInstance().setExtraChannelEnabled(false);
        PushChannelManager.getInstance().setOptionalChannelEnabled(false);
    }

    /**
     * Opened on the first call and reused after that for the singleton's lifetime.
     */
    public SharedPreferences getAppSettingSp() {
        if (null == mAppSettingSp) {
            mAppSettingSp = mContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        }
        return mAppSettingSp;
    }

    @Override
    public void onConfigUpdate() {
        Log.e(TAG, "onConfigUpdate: ");
        // Runs off the calling thread so the callback returns without waiting for registration;
        // registration is not forced.
        new BackgroundThread() {
            @Override
            public void run() {
                tryConfigPush(false);
            }
        }.start();
    }

    @Override
    public void onRemoteConfigUpdate(boolean b) {
        // The success flag is only logged; the push config is retried the same way either way.
        Log.d(TAG, "onRemoteConfigUpdate() called with: success = [" + b + "]");
        new BackgroundThread() {
            @Override
            public void run() {
                tryConfigPush(false);
            }
        }.start();
    }

    /**
     * forceReturnRegister reaches MessageAppManager only in the first branch; the other branch
     * passes AppLog's allow-push list JSON instead.
     */
    public void tryConfigPush(boolean forceReturnRegister) {
        Map<String, String> ssidMap = new HashMap<>();
        AppLog.getSSIDs(ssidMap);
        Logger.d("MessageAppManager", "tryConfigPush getSSidMap == " + ssidMap.toString());
        Logger.d(TAG, "tryConfigPush:  AppLog.getAllowPushListJsonStr() = " + AppLog.getAllowPushListJsonStr());
        // The flag is initialized to true and never reassigned in this class, so the first branch
        // is the one taken.
        if (isNotApplogRequestPushSender) {
            MessageAppManager.inst().handleAppLogUpdate(mContext, ssidMap, forceReturnRegister);
        } else {
            MessageAppManager.inst().handleAppLogUpdate(mContext, AppLog.getAllowPushListJsonStr(), ssidMap);
        }
    }

    public void handleAppLanguageChanged() {
        // The upload time is reset before the thread starts, so the next uploadGcmToken call
        // passes its interval check; registration is then forced with true.
        SendGCMTokenThread.resetTokenSendTime();
        new BackgroundThread() {
            @Override
            public void run() {
                tryConfigPush(true);
            }
        }.start();
    }

    /**
     * 是否自带請求push sender 给服务器，否则为业务增加sender再次请求push sender
     */
    private boolean isNotApplogRequestPushSender = true;

    public boolean isNotApplogRequestPushSender() {
        return isNotApplogRequestPushSender;
    }
}
