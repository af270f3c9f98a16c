/*
 * Receives broadcasts, acts on install-referrer ones, then passes every broadcast to receivers
 * listed in its own manifest meta-data. For the referrer action, only the first broadcast per
 * process is handled: its referrer is split on & into parameters. A scheme parameter is
 * URL-decoded and opened through SchemeRouter, and an amp_extra parameter is saved as invite data.
 * When the splash screen is on top, the scheme is also stored as pending in AppCore and opened
 * with instant_execute=0 appended. Forwarding runs after referrer handling.
 */
package com.ss.android.application.app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.app.splash.BaseSplashActivity;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = InstallBroadcastReceiver.class.getSimpleName();

    /**
     * Cleared on the first referrer broadcast and never set back, so later referrer broadcasts in
     * the same process are ignored.
     */
    private static boolean sRefGuard = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        handleInstallReferrer(context, intent);
        forwardToReceivers(context, intent);
    }

    private void handleInstallReferrer(Context context, Intent intent) {
        Logger.d("bbc", intent.getAction());
        if("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Logger.d(TAG, "handleDeepLink called");
            if(sRefGuard) {
                sRefGuard = false;

                String referrer = intent.getStringExtra("referrer");
                Logger.d(TAG, "referrer-->" + referrer);
                if (!TextUtils.isEmpty(referrer)) {
                    String[] params = referrer.split("&");
                    String scheme = null;
                    String ampExtra = null;
                    for (String param : params) {
                        // The value starts one character after the name, skipping the separator:
                        // scheme=abc gives abc. A later matching parameter overwrites an earlier
                        // one.
                        if (param.startsWith("scheme") && (param.length() > "scheme".length())) {
                            scheme = param.substring("scheme".length() + 1);
                        }

                        if (param.startsWith("amp_extra") && (param.length() > "amp_extra".length())) {
                            ampExtra = param.substring("amp_extra".length() + 1);
                        }
                    }

                    if (!StringUtils.isEmpty(scheme)) {
                        Logger.d(TAG, "scheme-->" + scheme);
                        // Decoding turns, for example, a%3Fb%3D1 into a?b=1.
                        scheme = URLDecoder.decode(scheme);
                        Activity topActivity = AppCore.getInstance().getTopActivity();
                        if (topActivity instanceof BaseSplashActivity) {
                            AppCore.getInstance().setPendingSchemeUrl(scheme);
                            scheme += (scheme.contains("?") ? "&" : "?") + "instant_execute=0";
                        }
                        SchemeRouter.getInstance().openUri(context, scheme, (EventParams) null);
                    }
                    if (!StringUtils.isEmpty(ampExtra)) {
                        SchemeRouter.getInstance().saveInviteFromJson(ampExtra);
                    }
                }
            }
        }
    }

    private void forwardToReceivers(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ActivityInfo reInfo;
        try {
            reInfo = pm.getReceiverInfo(new ComponentName(context, InstallBroadcastReceiver.class.getName()),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Reads keys INSTALL_ACTION_FORWARD_0, _1 and so on in order. It stops at the first index
        // whose value is missing or empty, so a gap in the numbering ends forwarding.
        if (reInfo != null && reInfo.metaData != null) {
            int index = 0;
            while(true) {
                String forwardClass = reInfo.metaData.getString("INSTALL_ACTION_FORWARD_"+(index++));
                if(forwardClass != null && forwardClass.contains("|")) {
                    ComponentName cc = ComponentName.unflattenFromString(forwardClass);
                    forwardClass = cc.getClassName();
                }
                if(TextUtils.isEmpty(forwardClass)) {
                    break;
                }
                try {
                    Class<?> classToForward = Class.forName(forwardClass);
                    // Each receiver is built with its no-argument constructor and called directly
                    // rather than through the system. A lookup or construction failure is printed,
                    // and the loop moves on to the next index.
                    BroadcastReceiver receiver = (BroadcastReceiver)classToForward.newInstance();
                    // Each receiver gets a fresh copy, so one receiver changing extras does not
                    // affect the next.
                    Intent i = new Intent(intent);
                    receiver.onReceive(context, i);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
