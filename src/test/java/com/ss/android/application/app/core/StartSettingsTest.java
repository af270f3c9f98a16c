package com.ss.android.application.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnelin.job.JobModel;
import com.ss.android.application.app.config.LocaleModel;
import com.ss.android.application.app.lockscreen.settings.LockScreenSettings;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mainpage.GifTab;
import com.ss.android.application.app.mainpage.HomeFragment;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.report.ReportReason;
import com.ss.android.lockscreen.wrapper.LockScreenBridge;
import com.ss.android.wenda.utils.WendaSettings;
import com.ss.lockscreen.api.LockScreenManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The start, from the launcher with the server running: the settings that the server sends reach
 * the places that read them, the shown tab's feed is the current page, the lock screen has its
 * implementation.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /** Launcher → splash → main screen, as AppStartTest starts it. */
    static BottomTabMainActivity startFromLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        BottomTabMainActivity main = Robolectric.buildActivity(BottomTabMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void serverSettingsReachTheirReaders() throws Exception {
        BottomTabMainActivity main = startFromLauncher();
        assertFalse(BackendServer.get().await("GET", "/api/584/service/settings", 10000).isEmpty());
        JsonObject sent = sentSettings();
        JsonArray reasons = sent.getAsJsonArray("report_options");
        JsonObject tpoint = sent.getAsJsonObject("tpoint_guide_setting");
        // T-points are the last to be handed the settings
        long end = System.currentTimeMillis() + 10000;
        while (TPointPrefs.getInstance().getShowTimes() != tpoint.get("tpoint_float_box_show_times").getAsInt()
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ReportReason> read = AppCore.getInstance().getArticleReportReasons();

        // AppCore: report reasons for the detail's report dialog, the badge interval
        assertEquals(reasons.size(), read.size());
        assertEquals(reasons.get(0).getAsJsonObject().get("reasonText").getAsString(), read.get(0).reasonText);
        assertEquals(sent.get("update_badge_interval").getAsLong(), AppCore.getInstance().getBadgeUpdateInterval());
        // push and job settings, lock screen switch
        assertEquals(sent.get("enable_local_push").getAsBoolean(), JobModel.getInstance().mEnableLocalPull.get());
        assertEquals(sent.get("default_local_push_interval").getAsLong(),
                (long) JobModel.getInstance().mDefaultLocalPullInterval.get());
        assertEquals(sent.get("enable_lock_screen").getAsBoolean(), LockScreenSettings.getInstance().enableLockScreen.get());
        // languages, T-points, Q&A
        assertEquals(sent.getAsJsonArray("locales").size(), LocaleModel.getInstance().getLocales().size());
        assertEquals(tpoint.get("task_enable").getAsBoolean(), TPointPrefs.getInstance().isEnableTask());
        assertEquals(tpoint.get("tpoint_float_box_show_times").getAsInt(), TPointPrefs.getInstance().getShowTimes());
        JsonObject wenda = sent.getAsJsonObject("wenda_settings");
        assertEquals(wenda.get("ask_min_words").getAsInt(), WendaSettings.getInstance().getAskMinWords());
        assertEquals(wenda.get("ask_max_words").getAsInt(), WendaSettings.getInstance().getAskMaxWords());

        // the shown tab's feed is the current page
        assertNotNull(main.getCurrentTabFragment());
        assertTrue(main.getCurrentTabFragment() instanceof HomeFragment);
        boolean currentPage = false;
        for (Fragment f : main.getCurrentTabFragment().getChildFragmentManager().getFragments()) {
            currentPage |= f instanceof ArticleFeedFragment && ((ArticleFeedFragment) f).isCurrentPage();
        }
        assertTrue("the shown feed counts as the current page", currentPage);

        // the lock screen runs on its implementation
        Field wrapper = LockScreenManager.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        assertTrue(wrapper.get(LockScreenManager.getInstance()) instanceof LockScreenBridge);
        // which asks its server with the app's own values
        BackendServer.Call asked = BackendServer.get().await("GET", "/lockscreen/settings/", 10000).get(0);
        assertEquals(((BaseApplication) main.getApplication()).getChannel(), asked.param("channel"));
        assertEquals(String.valueOf(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode),
                asked.param("version_code"));
        assertEquals(AppCore.getInstance().getAppLocale().getCountry().toLowerCase(), asked.param("region"));
    }

    @Test
    public void startAsksForUpdateAlertAndSplashAdAndShowsNoneWhenThereIsNone() throws Exception {
        int updates = BackendServer.get().calls("GET", "/api/584/service/app_update").size();
        int alerts = BackendServer.get().calls("POST", "/api/584/service/check_alert").size();
        BottomTabMainActivity main = startFromLauncher();
        runDeferredStartWork("GET", "/api/584/service/app_update", updates);
        awaitNewCall("POST", "/api/584/service/check_alert", alerts);
        // the splash ad is asked for at most once an hour (an earlier start in this run may have)
        assertFalse(BackendServer.get().await("GET", "/api/ad/splash/v14/", 10000).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateNotice() throws Exception {
        JsonObject latest = BackendServer.get().state.object("core").getAsJsonObject("latest_version");
        JsonElement was = latest.get("version_code");
        latest.addProperty("version_code", was.getAsLong() + 1);
        try {
            int updates = BackendServer.get().calls("GET", "/api/584/service/app_update").size();
            startFromLauncher();
            runDeferredStartWork("GET", "/api/584/service/app_update", updates);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertNotNull(notice);
            assertTrue(notice.isShowing());
            TextView message = (TextView) notice.findViewById(android.R.id.message);
            assertEquals(latest.get("message").getAsString(), message.getText().toString());
        } finally {
            latest.add("version_code", was);
        }
    }

    @Test
    public void serverDefaultTabOpensOnTheNextStart() throws Exception {
        // the server offers the video and GIF tabs and opens on GIFs
        JsonObject feed = BackendServer.get().state.object("feed");
        JsonElement tabs = feed.get("tabs");
        JsonElement was = feed.get("default_tab");
        JsonArray offered = new JsonArray();
        offered.add("video");
        offered.add("gif");
        feed.add("tabs", offered);
        feed.addProperty("default_tab", "gif");
        try {
            int asked = BackendServer.get().calls("GET", "/api/584/service/article_category").size();
            newProcess();
            startFromLauncher();
            awaitNewCall("GET", "/api/584/service/article_category", asked);
            long end = System.currentTimeMillis() + 10000;
            // the answer's default tab is stored for the next start
            while (RuntimeEnvironment.getApplication().getSharedPreferences("category", 0)
                    .getString("default_bottom_tab", null) == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            newProcess();
            BottomTabMainActivity second = startFromLauncher();
            assertTrue(second.getCurrentTabFragment() instanceof GifTab);
        } finally {
            feed.add("tabs", tabs);
            feed.add("default_tab", was);
            newProcess();
        }
    }

    /** The app settings as the server sends them: core's, with each other part's on top. */
    private static JsonObject sentSettings() {
        JsonObject sent = BackendServer.get().state.object("core").getAsJsonObject("settings").deepCopy();
        for (Map.Entry<String, JsonElement> part : BackendServer.get().state.data.entrySet()) {
            if (!part.getKey().equals("core") && part.getValue().isJsonObject()
                    && part.getValue().getAsJsonObject().has("settings")) {
                for (Map.Entry<String, JsonElement> e
                        : part.getValue().getAsJsonObject().getAsJsonObject("settings").entrySet()) {
                    sent.add(e.getKey(), e.getValue());
                }
            }
        }
        return sent;
    }

    /** A new process: the category lists start again from what the last run stored. */
    private static void newProcess() throws Exception {
        Field instance = CategoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The main page's deferred start work runs 5 s after its first resume; waits for its call. */
    private static void runDeferredStartWork(String method, String path, int before) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        awaitNewCall(method, path, before);
    }

    private static void awaitNewCall(String method, String path, int before) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (BackendServer.get().calls(method, path).size() <= before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(method + " " + path, BackendServer.get().calls(method, path).size() > before);
        // the answer goes back through the main thread
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
