package com.ss.android.application.social;

import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.openTab;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * From the launcher, each sign-in service button that the Me tab shows opens SSOActivity
 * for that service; the services are stand-ins that never sign in, so the screen finishes
 * cancelled, the server is never asked to finish a login and the app stays signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInServicesTest {
    @Test
    public void serviceButtonsOpenSignInThatNeverSignsIn() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        openTab(main, -1);
        int[] buttons = {R.id.login_with_facebook, R.id.login_with_twitter, R.id.login_with_google, R.id.login_with_phone};
        String[] platforms = {"facebook", "twitter", "google", "phone"};
        List<String> tapped = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            View button = main.findViewById(buttons[i]);
            if (!button.isShown()) {
                continue;
            }
            tap(button);
            SSOActivity sso = next(main, SSOActivity.class);
            assertEquals(platforms[i], sso.getIntent().getStringExtra("platform"));
            tapped.add(platforms[i]);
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
        assertTrue("the Me tab shows Facebook and Twitter", tapped.contains("facebook") && tapped.contains("twitter"));
        assertEquals(0, BackendServer.get().calls("GET", "/api/584/auth/sso_callback").size());
    }

    @Test
    public void signInScreenTurnedDuringSignInStillFinishes() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        openTab(main, -1);
        tap(main.findViewById(R.id.login_with_facebook));
        ActivityController<SSOActivity> controller =
                Robolectric.buildActivity(SSOActivity.class, AppSteps.started(main, SSOActivity.class)).setup();
        ShadowActivity.IntentForResult facebook = shadowOf(controller.get()).getNextStartedActivityForResult();
        // the phone is turned while the Facebook screen is up
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = controller.get().getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        SSOActivity sso = controller.get();
        shadowOf(sso).callOnActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, null);
        waitFor("the turned screen to finish", sso::isFinishing);
        // the Me tab's click gate (static) reopens before the next test taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
