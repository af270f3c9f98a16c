package com.ss.android.lockscreen;

import static com.ss.android.application.app.mine.SettingsTest.flip;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.component.DaemonService;
import com.ss.android.lockscreen.wrapper.LockScreenSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
/**
 * The app's settings (enable_lock_screen) and the lock-screen host enable the lock screen
 * at start; its daemon (started as the host starts services) shows it when the screen goes off,
 * with cards of the server's newest articles, the first higher than the rest; its settings button
 * leads to its switch, which turns it off and holds; a disliked card goes and the server hears of
 * it; a tapped card opens its article.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    static final String NEWEST = "City council opens the new riverside park";

    @Test
    public void screenOffShowsTheServersArticlesAndATapOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = AppSteps.start();
        waitFor("the lock screen enabled", () -> LockScreenManager.getInstance().isLockOpen());
        Intent[] daemon = new Intent[1];
        waitFor("the daemon's start", () -> {
            for (Intent started : shadowOf(app).getAllStartedServices()) {
                if (started.getComponent() != null
                        && DaemonService.class.getName().equals(started.getComponent().getClassName())) {
                    daemon[0] = started;
                }
            }
            return daemon[0] != null;
        });
        Robolectric.buildService(DaemonService.class, daemon[0]).create().startCommand(0, 1);

        // the screen goes off: the system's ordered broadcast
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_SCREEN_OFF), null);
        LockScreenActivity lock = next(main, LockScreenActivity.class);
        View root = lock.getWindow().getDecorView();
        awaitText(root, NEWEST);
        awaitText(root, "Sunrise over the harbour");
        ImageView picture = (ImageView) lock.findViewById(R.id.img_wallpaper_standard);
        waitFor("the first card's picture", () -> picture.getDrawable() != null);
        ViewGroup cells = (ViewGroup) lock.findViewById(R.id.lockscreen_cells);
        assertTrue("the first card is higher than the next", cells.getChildAt(0).getHeight() > cells.getChildAt(1).getHeight());
        // drawn once now and again below: the pictures fade in from the first draw
        picture(lock, "lock-screen");

        // its settings: the switch turns it off, and holds when the settings open again
        tap(lock.findViewById(R.id.lockscreen_settings));
        LockScreenSettingActivity settings = next(lock, LockScreenSettingActivity.class);
        AppSteps.assertOnScreen(settings.findViewById(R.id.lockscreen_back));
        SwitchCompat toggle = (SwitchCompat) settings.findViewById(R.id.setting_lockscreen_mode_switcher);
        assertTrue(toggle.isChecked());
        picture(settings, "lock-screen-settings");
        flip(toggle);
        waitFor("the lock screen off", () -> !LockScreenManager.getInstance().isLockOpen());
        tap(settings.findViewById(R.id.lockscreen_back));
        assertTrue(settings.isFinishing());
        tap(lock.findViewById(R.id.lockscreen_settings));
        assertFalse("the switch holds", ((SwitchCompat) next(lock, LockScreenSettingActivity.class)
                .findViewById(R.id.setting_lockscreen_mode_switcher)).isChecked());

        // a disliked card leaves the lock screen, and the server hears of it
        View card = awaitText(root, "Sunrise over the harbour");
        while (card.getId() != R.id.cell_root) {
            card = (View) card.getParent();
        }
        tap(card.findViewById(R.id.dislike));
        assertNull(AppSteps.shownText(root, "Sunrise over the harbour"));
        waitFor("the dislike on the server", () -> BackendServer.get().calls("POST", "/user/action/batch/").stream()
                .anyMatch(call -> call.json().get("id").getAsLong() == 6100000000000000201L));

        // a tapped card opens its article
        picture(lock, "lock-screen");
        tap(lock.findViewById(R.id.cell_root));
        assertTrue("the lock screen closes", lock.isFinishing());
        NewDetailActivity detail = next(lock, NewDetailActivity.class);
        waitFor("the article's detail from the server", () -> detail.getCurrentArticle() != null);
        assertEquals(6100000000000000001L, detail.getCurrentArticle().mGroupId);
        picture(detail, "lock-screen-article");
    }
}
