package com.ss.android.application.social;

import static com.ss.android.application.social.SocialSteps.openTab;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.started;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

/**
 * Job 18: from the launcher, the Me tab's Facebook, Twitter and Google rows open SSOActivity for
 * that service; the services are stand-ins that never sign in, so the screen finishes cancelled,
 * the server is never asked to finish a login and the app stays signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInServicesTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void serviceRowsOpenSignInThatNeverSignsIn() throws Exception {
        // A new process starts with the rows' click gate open; in this JVM a tap of an earlier
        // test whose looper never ran the gate's reset may have left it closed.
        Field gate = DebouncedClickListener.class.getDeclaredField("canClick");
        gate.setAccessible(true);
        gate.setBoolean(null, true);
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            // An earlier test of this JVM left its account signed in.
            SocialAccountManager.getInstance().logout();
            waitFor("the logout", () -> !SocialAccountManager.getInstance().isLoggedIn());
        }
        BottomTabMainActivity main = startMain();
        openTab(main, -1);
        int[] rows = {R.id.login_with_facebook, R.id.login_with_twitter, R.id.login_with_google};
        String[] platforms = {"facebook", "twitter", "google"};
        for (int i = 0; i < rows.length; i++) {
            // The rows' click gate reopens 400 ms after a tap, as a person's next tap comes later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            main.findViewById(rows[i]).performClick();
            Intent intent = started(main, SSOActivity.class);
            assertEquals(platforms[i], intent.getStringExtra("platform"));
            SSOActivity sso = Robolectric.buildActivity(SSOActivity.class, intent).setup().get();
            if ("facebook".equals(platforms[i])) {
                // The Facebook SDK opens its own screen; with the placeholder app id no sign-in
                // comes back from it, as when a person leaves it.
                ShadowActivity.IntentForResult facebook = shadowOf(sso).getNextStartedActivityForResult();
                assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
                shadowOf(sso).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
            }
            waitFor(platforms[i] + "'s screen to finish", sso::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(sso).getResultCode());
            assertFalse(SocialAccountManager.getInstance().isLoggedIn());
        }
        assertEquals(0, BackendServer.get().calls("GET", "/api/584/auth/sso_callback").size());
    }
}
