/*
 * Drives the signed-in app through Me → Settings and checks three outcomes against the test
 * backend and the device state. The first test turns off the comment notification switch and
 * checks that it stays off on a new page. It then checks that the next notification-list request
 * sends a filter and that the list leaves out the reply entry. The second test plants a file in
 * the image cache and expects it gone after Clear cache. The third switches to Português, follows
 * the restart to the main screen and restores the locale in a finally block. The helpers find
 * views by their shown text and taps move from screen to screen.
 */
package com.ss.android.application.app.mine;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.notifications.NotificationSettingActivity;
import com.ss.android.application.app.splash.SplashActivity;
import com.ss.android.application.article.notification.epoxy.list.NotificationActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/**
 * Me → Settings. A notification switch turned off holds and leaves that type out of the
 * notification list; clear cache empties the image cache; a language switch starts the app again
 * in that language.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Test
    public void notificationSwitchHoldsAndFiltersTheList() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        // openSettings returns the settings activity itself, so later rows are tapped on it rather
        // than on main.
        Activity settings = openSettings(main);
        AppSteps.picture(settings, "settings");

        tapRow(settings, "Notifications");
        NotificationSettingActivity page = next(settings, NotificationSettingActivity.class);
        SwitchCompat comments = commentSwitch(page);
        assertTrue(comments.isChecked());
        AppSteps.picture(page, "notification-settings");
        // the page names itself, and its back shows
        awaitText(page.getWindow().getDecorView(), "Notifications");
        awaitText(page.getWindow().getDecorView(), page.getString(R.string.video_back));
        // flip asserts the state inverted, so the later isChecked false proves only that it was
        // stored.
        flip(comments);
        AppSteps.back(page);
        // Reopening yields a fresh NotificationSettingActivity from next, so the switch state read
        // at the following line comes from storage, not the old view.
        tapRow(settings, "Notifications");
        assertFalse("the switch holds", commentSwitch(next(settings, NotificationSettingActivity.class)).isChecked());

        // The request count before opening the list lets awaitCalls wait for exactly one newer
        // request, making the last call the one this list opening sent.
        int before = BackendServer.get().calls("POST", "/api/584/notification/list").size();
        // This "Notifications" is on the main screen, not the settings row, and it opens the
        // notification list itself.
        tap(awaitText(main.getWindow().getDecorView(), "Notifications"));
        NotificationActivity list = next(main, NotificationActivity.class);
        List<BackendServer.Call> calls = AppSteps.awaitCalls("POST", "/api/584/notification/list", before + 1);
        // The filters array is checked as JSON text, so a 32 anywhere in it passes.
        assertTrue(calls.get(calls.size() - 1).json().getAsJsonArray("filters").toString().contains("32"));
        awaitText(list.getWindow().getDecorView(), "City Desk liked your comment");
        // shownText returns null when no view shows this text, so the reply entry the filter
        // removes must be absent while the like entry stays.
        assertNull("comments are left out", shownText(list.getWindow().getDecorView(), "City Desk replied to your comment", true));
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = AppSteps.start();
        File cached = new File(app.getCacheDir(), "hashedimages/cached-image.jpg");
        // createNewFile throws if the hashedimages directory is missing, so the parent is made
        // first.
        cached.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so asserting true shows this
        // test created it and the later exists check is meaningful.
        assertTrue(cached.createNewFile());

        AppSteps.openTab(main, -1);
        tapRow(openSettings(main), "Clear cache");
        // The toast is posted asynchronously after the tap, so the test polls until one exists
        // before reading its text.
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.toast_finish_clear), ShadowToast.getTextOfLatestToast());
        assertFalse("the cache is emptied", cached.exists());
    }

    @Test
    public void languageSwitchStartsTheAppAgainInThatLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = AppSteps.start();
        // The app locale is read before any change so finally can put it back whatever fails.
        Locale before = com.ss.android.application.app.core.AppCore.getInstance().getAppLocale();
        try {
            AppSteps.openTab(main, -1);
            Activity settings = openSettings(main);
            tapRow(settings, app.getString(R.string.setting_feed_language_dialog));
            // the language page's title names it
            TextView title = settings.findViewById(R.id.title);
            // The tap only changes the title in place on the same settings activity, so the test
            // waits for the title text rather than a new screen.
            waitFor("the language page's title", () -> title.getText().toString().equals(app.getString(R.string.setting_feed_language_dialog)));
            AppSteps.picture(settings, "language-settings");
            // The channel request count before the tap lets the later awaitCalls wait for the
            // request made after the restart.
            int asked = BackendServer.get().calls("GET", "/api/584/service/article_category").size();
            tap(awaitText(settings.getWindow().getDecorView(), "Português"));

            // the app starts again from its launcher screen
            SplashActivity splash = next(settings, SplashActivity.class);
            // without a launcher's flags on the intent, the splash starts itself again with them
            splash = next(splash, SplashActivity.class);
            BottomTabMainActivity again = next(splash, BottomTabMainActivity.class);
            // The language is read from the splash's resources, whose configuration the restart
            // built in the new locale.
            assertEquals("pt", splash.getResources().getConfiguration().locale.getLanguage());
            List<BackendServer.Call> calls = AppSteps.awaitCalls("GET", "/api/584/service/article_category", asked + 1);
            // The channel request's language parameter must carry the new locale, not just the UI.
            assertEquals("the app asks for its channels in Portuguese", "pt", calls.get(calls.size() - 1).param("language"));

            // back on the language page, Português, now the current language, shows its check
            AppSteps.openTab(again, -1);
            Activity page = openSettings(again);
            tapRow(page, app.getString(R.string.setting_feed_language_dialog));
            // The label's parent is its row, so the check icon is looked up only among Português's
            // own views.
            View row = (View) awaitText(page.getWindow().getDecorView(), "Português").getParent();
            AppSteps.picture(page, "language-settings-current");
            IconFontImageView check = assertOnScreen((IconFontImageView) row.findViewById(R.id.check_icon));
            // A drawable with positive intrinsic width means the icon font glyph actually
            // rendered, not just that the view exists.
            assertTrue("the check is drawn", check.getDrawable() != null && check.getDrawable().getIntrinsicWidth() > 0);
        } finally {
            // the app's locale outlives this test in the JVM: back to where it was
            LanguageSwitcher.switchLanguage(app, before);
        }
    }

    /** Me (the main screen on the Me tab) → Settings. */
    private static Activity openSettings(BottomTabMainActivity main) {
        tap(awaitText(main.getWindow().getDecorView(), "Settings"));
        return next(main, BaseSettingActivity.class);
    }

    /** Taps a row of the settings list by its label. */
    private static void tapRow(Activity settings, String label) {
        tap(awaitText(settings.getWindow().getDecorView(), label));
    }

    /** Taps a switch, which toggles. */
    public static void flip(SwitchCompat toggle) {
        boolean was = toggle.isChecked();
        tap(toggle);
        // Fails at once if the tap did not toggle, so callers know the state changed.
        assertEquals(!was, toggle.isChecked());
    }

    private static SwitchCompat commentSwitch(Activity page) {
        View label = awaitText(page.getWindow().getDecorView(), page.getString(R.string.settings_notification_comment));
        // The switch is searched within the label's parent row, so it is the comment row's toggle
        // rather than another type's.
        return assertOnScreen((SwitchCompat) ((View) label.getParent()).findViewById(R.id.toggle_button));
    }
}
