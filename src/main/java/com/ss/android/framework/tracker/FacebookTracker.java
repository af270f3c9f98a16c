package com.ss.android.framework.tracker;

import android.view.View;

import com.ss.android.framework.applog.AppLogConfigModel;
import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The in-app session tracker: it follows which screen the user is on, keeps the views whose text
 * is private (a name, an email) so that a recording masks them, and takes the statistics events
 * whose names the remote config lists (appsee_white_list). It records only while enabled.
 */
public class FacebookTracker {

    private static final String TAG = "FacebookTracker";
    private static final FacebookTracker INSTANCE = new FacebookTracker();

    private static volatile boolean sEnabled;
    private static volatile String sCurrentPage;
    private static final Map<View, Boolean> sPrivateViews =
            Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    protected FacebookTracker() {
    }

    public static FacebookTracker getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return sEnabled;
    }

    public void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /** The user is now on the named screen. */
    public void trackPage(String page) {
        sCurrentPage = page;
        if (sEnabled) {
            Logger.d(TAG, "page: " + page);
        }
    }

    public String getCurrentPage() {
        return sCurrentPage;
    }

    /** The view shows private text: a recording must mask it. */
    public void track(View view) {
        if (view != null) {
            sPrivateViews.put(view, Boolean.TRUE);
        }
    }

    /** A statistics event: recorded when tracking is on and the event is on the white list. */
    public void onEvent(String eventName, JSONObject params) {
        if (!sEnabled || eventName == null) {
            return;
        }
        Set<String> whiteList = AppLogConfigModel.getInstance().appseeWhiteList.get();
        if (whiteList != null && whiteList.contains(eventName)) {
            Logger.d(TAG, "event: " + eventName + " on " + sCurrentPage + " " + params);
        }
    }
}
