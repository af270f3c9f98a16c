package com.ss.android.application.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.notifications.NotificationSettingActivity;
import com.ss.android.application.app.notify.PushShownTest;
import com.ss.android.application.article.notification.epoxy.list.NotificationActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.retrofit.BaseApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import backend.BackendServer;
import backend.State;

import static com.ss.android.application.article.notification.epoxy.list.NotificationsTest.clickable;
import static com.ss.android.application.article.notification.epoxy.list.NotificationsTest.findText;

/**
 * Job 28: Me → Settings. A notification switch turned off holds and leaves that type out of the
 * notification list; clear cache empties the image cache; a language switch starts the app again
 * in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Test
    public void notificationSwitchHoldsAndFiltersTheList() throws Exception {
        String token = server.state.openSession("1001");
        BaseApiClient.getCookieManager().setCookie("https://i.apphost.example/",
                State.SESSION_COOKIE + "=" + token + "; Domain=.apphost.example; Path=/");
        BottomTabMainActivity main = PushShownTest.startApp();
        Activity settings = openSettings(main);

        clickRow(settings, 0);
        Intent switches = PushShownTest.nextStartedActivity(settings.getApplication(), NotificationSettingActivity.class);
        Activity page = Robolectric.buildActivity(NotificationSettingActivity.class, switches).setup().get();
        SwitchCompat comments = commentSwitch(page);
        assertTrue(comments.isChecked());
        comments.performClick();
        assertFalse(comments.isChecked());

        assertFalse("the switch holds", commentSwitch(
                Robolectric.buildActivity(NotificationSettingActivity.class, switches).setup().get()).isChecked());

        int before = server.calls("POST", "/api/584/notification/list").size();
        Activity list = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(main, NotificationActivity.class)).setup().get();
        for (int i = 0; i < 200 && server.calls("POST", "/api/584/notification/list").size() == before; i++) {
            Thread.sleep(50);
        }
        List<BackendServer.Call> calls = server.calls("POST", "/api/584/notification/list");
        assertTrue(calls.get(calls.size() - 1).json().getAsJsonArray("filters").toString().contains("32"));
        View root = list.getWindow().getDecorView();
        com.ss.android.application.article.notification.epoxy.list.NotificationsTest.waitFor(list,
                () -> findText(root, "City Desk liked your comment"));
        assertNull("comments are left out", findText(root, "City Desk replied to your comment"));

        // the switch back on: the setting outlives this test in the JVM
        commentSwitch(Robolectric.buildActivity(NotificationSettingActivity.class, switches).setup().get()).performClick();
        assertTrue(com.ss.android.application.app.config.AppLocalSettingModel.getInstance().showSettingsNotificationComment.get());
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = PushShownTest.startApp();
        File cached = new File(app.getCacheDir(), "hashedimages/cached-image.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        Activity settings = openSettings(main);
        clickRow(settings, 2);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            PushShownTest.idle();
            Thread.sleep(50);
        }
        assertEquals(app.getString(R.string.toast_finish_clear), ShadowToast.getTextOfLatestToast());
        assertFalse("the cache is emptied", cached.exists());
    }

    @Test
    public void languageSwitchStartsTheAppAgainInThatLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = PushShownTest.startApp();
        java.util.Locale before = com.ss.android.application.app.core.AppCore.getInstance().getAppLocale();
        try {
            switchToPortuguese(app, main);
        } finally {
            // the app's locale outlives this test in the JVM: back to where it was
            LanguageSwitcher.switchLanguage(app, before);
        }
    }

    private void switchToPortuguese(Application app, BottomTabMainActivity main) throws Exception {
        Activity settings = openSettings(main);
        clickRow(settings, 1);
        PushShownTest.idle();
        View portuguese = com.ss.android.application.article.notification.epoxy.list.NotificationsTest.waitFor(settings,
                () -> clickable(findText(settings.getWindow().getDecorView(), "Português")));
        int before = server.calls("GET", "/api/584/service/article_category").size();
        portuguese.performClick();
        PushShownTest.idle();

        Intent restart = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            restart = next;
        }
        assertNotNull("the app starts again", restart);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), restart.getComponent());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(restart.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, restart).setup().get();
        PushShownTest.idle();
        Robolectric.buildActivity(BottomTabMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        PushShownTest.idle();
        assertEquals("pt", splash.getResources().getConfiguration().locale.getLanguage());
        for (int i = 0; i < 200 && server.calls("GET", "/api/584/service/article_category").size() == before; i++) {
            Thread.sleep(50);
        }
        List<BackendServer.Call> calls = server.calls("GET", "/api/584/service/article_category");
        assertEquals("the app asks for its channels in Portuguese", "pt", calls.get(calls.size() - 1).param("language"));
    }

    private static Activity openSettings(BottomTabMainActivity main) throws Exception {
        View row = clickable(com.ss.android.application.article.notification.epoxy.list.NotificationsTest.meRow(main, "Settings"));
        row.performClick();
        Intent open = PushShownTest.nextStartedActivity(main.getApplication(), BaseSettingActivity.class);
        return Robolectric.buildActivity(BaseSettingActivity.class, open).setup().get();
    }

    private static void clickRow(Activity settings, int position) {
        ListView rows = findList(settings.getWindow().getDecorView());
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SwitchCompat commentSwitch(Activity page) throws Exception {
        String label = page.getString(R.string.settings_notification_comment);
        View text = com.ss.android.application.article.notification.epoxy.list.NotificationsTest.waitFor(page,
                () -> findText(page.getWindow().getDecorView(), label));
        return (SwitchCompat) ((View) text.getParent()).findViewById(R.id.toggle_button);
    }
}
