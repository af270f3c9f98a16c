package com.ss.android.application.app.schema;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.ss.android.ad.R;
import com.ss.android.application.app.core.BaseApplication;

import java.util.List;
import java.util.Set;

public class AppIndexingUtils {
    public static transient boolean indexingEnabled;

    public static String stripHttpScheme(String url) {
        String scheme = "";
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https://")) {
                scheme = "https://";
            } else if (url.startsWith("http://")) {
                scheme = "http://";
            }
        }
        return url == null ? null : url.substring(scheme.length());
    }

    public static String buildAppIndexUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        if (!BaseApplication.getInstance().getString(R.string.app_indexing_host).equals(uri.getHost()) &&
                !BaseApplication.getInstance().getString(R.string.app_indexing_host_1).equals(uri.getHost())) {
            return null;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() == 0) {
            return null;
        }

        String seg1 = pathSegments.get(0);
        if (!BaseApplication.getInstance().getString(R.string.app_indexing_prefix).equals("/"+seg1+"/")) {
            return null;
        }

        String lastPathSeg = uri.getLastPathSegment();
        if (lastPathSeg == null || !lastPathSeg.startsWith("i")) {
            return null;
        }

        // Drops the leading "i", so the segment "i123" gives item id "123". The segment "i" alone
        // gives an empty id.
        String itemId = lastPathSeg.substring(1);

        Set<String> queryParamNames = uri.getQueryParameterNames();

        // Both parameters must be present; a present but empty gid still passes this check.
        if (!queryParamNames.contains("app_id") || !queryParamNames.contains("gid")) {
            return null;
        }

        String appid = uri.getQueryParameter("app_id");
        if (!"1193".equals(appid)) {
            return null;
        }

        String gid = uri.getQueryParameter("gid");

        return "snssdk1193://detail?item_id=" + itemId + "&group_id=" + gid;
    }

    /**
     * Marks the view as already completed; AdsAppBaseActivity passes this to AppIndexApi.start and
     * end with the same url.
     */
    public static Action buildViewAction(String title, String url) {
        Thing thing = new Thing.Builder()
                .setName(title)
                .setUrl(Uri.parse(url))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(thing)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
}
