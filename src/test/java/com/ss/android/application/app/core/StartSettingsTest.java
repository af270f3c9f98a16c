package com.ss.android.application.app.core;

import static com.ss.android.article.pagenewark.AppSteps.awaitCalls;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnelin.job.JobModel;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.admob.AdMobAdProvider;
import com.ss.android.application.app.config.LocaleModel;
import com.ss.android.application.app.lockscreen.settings.LockScreenSettings;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mainpage.GifTab;
import com.ss.android.application.app.mainpage.HomeFragment;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.report.ReportReason;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.lockscreen.wrapper.LockScreenBridge;
import com.ss.android.wenda.utils.WendaSettings;
import com.ss.lockscreen.api.LockScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The start, from the launcher: the settings that the server sends reach the places that read them,
 * the shown tab's feed is the current page, the lock screen has its implementation, the main page
 * asks for an update and alerts and the splash for an ad, and the server's default tab opens on the
 * next start. The tests of this class share one JVM and one server: each counts the calls it awaits
 * from its own start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSettingsTest {
    private static final String UPDATE = "/api/584/service/app_update";

    @Test
    public void startHandsOnTheServerSettingsAndAsksForUpdateAlertsAndASplashAd() throws Exception {
        int updates = calls("GET", UPDATE);
        int alerts = calls("POST", "/api/584/service/check_alert");
        // an AdMob provider among the server's ad settings
        BackendServer.get().state.object("core").getAsJsonObject("settings").add("ad_config",
                new JsonParser().parse("[{\"provider\": \"admob\", \"provider_id\": 7}]"));
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.awaitCall("GET", "/api/584/service/settings");
        JsonObject sent = sentSettings();
        JsonArray reasons = sent.getAsJsonArray("report_options");
        JsonObject tpoint = sent.getAsJsonObject("tpoint_guide_setting");
        int showTimes = tpoint.get("tpoint_float_box_show_times").getAsInt();
        // T-points are the last to be handed the settings
        waitFor("the settings to reach T-points", () -> TPointPrefs.getInstance().getShowTimes() == showTimes);
        List<ReportReason> read = AppCore.getInstance().getArticleReportReasons();
        // the ad settings, handed on next: AdMob's provider is made as the others are
        waitFor("AdMob's provider", () -> AdManager.getInstance(main).getProviders().get(7) instanceof AdMobAdProvider);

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
        JsonObject wenda = sent.getAsJsonObject("wenda_settings");
        assertEquals(wenda.get("ask_min_words").getAsInt(), WendaSettings.getInstance().getAskMinWords());
        assertEquals(wenda.get("ask_max_words").getAsInt(), WendaSettings.getInstance().getAskMaxWords());

        // the shown tab's feed is the current page
        assertTrue(main.getCurrentTabFragment() instanceof HomeFragment);
        boolean currentPage = false;
        for (Fragment f : main.getCurrentTabFragment().getChildFragmentManager().getFragments()) {
            currentPage |= f instanceof ArticleFeedFragment && ((ArticleFeedFragment) f).isCurrentPage();
        }
        assertTrue("the shown feed counts as the current page", currentPage);

        // the lock screen runs on its implementation, which asks its server with the app's own values
        Field wrapper = LockScreenManager.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        assertTrue(wrapper.get(LockScreenManager.getInstance()) instanceof LockScreenBridge);
        BackendServer.Call asked = AppSteps.awaitCall("GET", "/lockscreen/settings/");
        assertEquals(((BaseApplication) main.getApplication()).getChannel(), asked.param("channel"));
        assertEquals(String.valueOf(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode),
                asked.param("version_code"));
        assertEquals(AppCore.getInstance().getAppLocale().getCountry().toLowerCase(), asked.param("region"));

        // the main page's deferred start work (5 s after its first resume) asks for an update and alerts;
        // the splash asks its own host for an ad (at most once an hour: an earlier start may have asked)
        awaitCalls("GET", UPDATE, updates + 1);
        awaitCalls("POST", "/api/584/service/check_alert", alerts + 1);
        assertEquals("i.splash-api.example", AppSteps.awaitCall("GET", "/api/ad/splash/v14/").host);
        // there is none of either: the feed goes on with the server's stories, and no notice shows
        RecyclerView list = (RecyclerView) main.findViewById(R.id.article_list);
        AppSteps.awaitText(list, "Sunrise over the harbour");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateNotice() throws Exception {
        JsonObject latest = BackendServer.get().state.object("core").getAsJsonObject("latest_version");
        JsonElement was = latest.get("version_code");
        synchronized (BackendServer.get().state) {
            latest.addProperty("version_code", was.getAsLong() + 1);
        }
        try {
            int updates = calls("GET", UPDATE);
            AppSteps.start();
            awaitCalls("GET", UPDATE, updates + 1);
            waitFor("the update notice", () -> ShadowDialog.getLatestDialog() != null);
            Dialog notice = ShadowDialog.getLatestDialog();
            TextView message = AppSteps.assertOnScreen((TextView) notice.findViewById(android.R.id.message));
            assertEquals(latest.get("message").getAsString(), message.getText().toString());
            AppSteps.picture(notice.getWindow().getDecorView(), "update-notice");
        } finally {
            synchronized (BackendServer.get().state) {
                latest.add("version_code", was);
            }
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
        synchronized (BackendServer.get().state) {
            feed.add("tabs", offered);
            feed.addProperty("default_tab", "gif");
        }
        try {
            int asked = calls("GET", "/api/584/service/article_category");
            newProcess();
            AppSteps.start();
            awaitCalls("GET", "/api/584/service/article_category", asked + 1);
            // the answer's default tab is stored for the next start
            waitFor("the stored default tab", () -> RuntimeEnvironment.getApplication()
                    .getSharedPreferences("category", 0).getString("default_bottom_tab", null) != null);

            newProcess();
            assertTrue(AppSteps.start().getCurrentTabFragment() instanceof GifTab);
        } finally {
            synchronized (BackendServer.get().state) {
                feed.add("tabs", tabs);
                feed.add("default_tab", was);
            }
            newProcess();
        }
    }

    private static int calls(String method, String path) {
        return BackendServer.get().calls(method, path).size();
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

    /**
     * A new process for the next start: the category lists, which the app keeps in memory for the
     * process's life, are read again from what the last start stored.
     */
    private static void newProcess() throws Exception {
        Field instance = CategoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
