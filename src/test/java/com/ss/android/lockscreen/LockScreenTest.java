package com.ss.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.notify.PushShownTest;
import com.ss.android.article.pagenewark.R;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.component.DaemonService;
import com.ss.android.lockscreen.wrapper.LockScreenSettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

/**
 * Job 27: when the app's settings (enable_lock_screen) and the lock-screen host both enable it, the lock screen is
 * loaded at start, its daemon (started as the host starts services) shows LockScreenActivity when
 * the screen goes off, and its settings screen's switch turns it off and holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Test
    public void enabledLockScreenShowsOnScreenOffAndItsSwitchHolds() throws Exception {
        JsonObject settings = server.state.object("notify").getAsJsonObject("settings");
        synchronized (server.state) {
            settings.addProperty("enable_lock_screen", true);
        }
        try {
            enabledBySettings();
        } finally {
            synchronized (server.state) {
                settings.addProperty("enable_lock_screen", false);
            }
        }
    }

    private void enabledBySettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BottomTabMainActivity main = PushShownTest.startApp();
        assertTrue(server.await("GET", "/lockscreen/settings/", 10000).size() > 0);
        for (int i = 0; i < 200 && !LockScreenManager.getInstance().isLockOpen(); i++) {
            PushShownTest.idle();
            Thread.sleep(50);
        }
        assertTrue("the app's settings and the lock-screen host enable it", LockScreenManager.getInstance().isLockOpen());
        Thread.sleep(300);

        // the host starts the daemon service that the lock screen asked for
        Intent daemon = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && DaemonService.class.getName().equals(started.getComponent().getClassName())) {
                daemon = started;
            }
        }
        assertNotNull("the daemon is started", daemon);
        Robolectric.buildService(DaemonService.class, daemon).create().startCommand(0, 1);

        // the screen goes off: the system's ordered broadcast
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_SCREEN_OFF), null);
        PushShownTest.idle();
        Intent lock = nextStarted(app, LockScreenActivity.class);
        LockScreenActivity shown = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertTrue(LockScreenActivity.isLaunched);
        assertNotNull("it shows its cell", shown.findViewById(R.id.cell_root));

        // its settings screen, from the intent that the app builds
        com.ss.lockscreen.api.LockScreenManager.getInstance().bindActivity(main);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(LockScreenSettingActivity.class.getName(), settings.getComponent().getClassName());
        ActivityController<LockScreenSettingActivity> screen = Robolectric.buildActivity(LockScreenSettingActivity.class, settings).setup();
        SwitchCompat toggle = (SwitchCompat) screen.get().findViewById(R.id.setting_lockscreen_mode_switcher);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        for (int i = 0; i < 200 && LockScreenManager.getInstance().isLockOpen(); i++) {
            PushShownTest.idle();
            Thread.sleep(50);
        }
        assertFalse("the switch turns it off", LockScreenManager.getInstance().isLockOpen());
        screen.pause().stop().destroy();

        SwitchCompat reopened = (SwitchCompat) Robolectric.buildActivity(LockScreenSettingActivity.class, settings)
                .setup().get().findViewById(R.id.setting_lockscreen_mode_switcher);
        assertFalse("the switch holds", reopened.isChecked());
    }

    private static Intent nextStarted(Application app, Class<?> of) {
        List<Intent> seen = new java.util.ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            seen.add(next);
            if (next.getComponent() != null && of.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(of.getSimpleName() + " was not started; started: " + seen);
    }
}
