/*
 * Checks push links against configured URLs and keeps the push client's notification state in line
 * with the app setting. isSupportedUri accepts a URI whose host and path both equal those of the
 * app, web or detail URL from PushConstants. syncNotifyState copies the JobModel flag into
 * PushClient when the two differ.
 */
package com.ss.android.application.app.notify.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.pushmanager.PushConstants;
import com.ss.android.pushmanager.client.PushClient;

public class PushLinkHelper {
    public static boolean isSupportedUri(String schemeUri) {
        try {
            // Any parse or comparison error, such as a URI without a host, makes it unsupported
            // instead of throwing.
            Uri uri = Uri.parse(schemeUri);
            if (uriMatches(uri, PushConstants.getAppUrl()) || uriMatches(uri, PushConstants.getWebUrl()) || uriMatches(uri, PushConstants.getDetailUrl())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean uriMatches(Uri target, String src) {
        if (target == null || TextUtils.isEmpty(src)) {
            return false;
        }
        Uri srcUri = Uri.parse(src);
        // Scheme, query and fragment are ignored: two URIs with the same host and path match even
        // if their schemes differ.
        if (!target.getHost().equals(srcUri.getHost()) || !target.getPath().equals(srcUri.getPath())) {
            return false;
        }
        return true;
    }

    public static void syncNotifyState(Context context) {
        try {
            // Writes only when the flags differ, so repeated calls change nothing once they agree;
            // JobModel's value always wins.
            if (JobModel.getInstance().isNotifyEnabled() != PushClient.getInstance().isEnabled(context)) {
                PushClient.getInstance().setNotifyEnabled(BaseApplication.getInstance(), JobModel.getInstance().isNotifyEnabled());
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }
}
