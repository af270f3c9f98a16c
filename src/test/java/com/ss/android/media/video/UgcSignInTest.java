/*
 * A signed-out person taps the feed's camera. The test waits for the feed to load, taps the
 * camera, and finds the sign-in dialog through Robolectric's latest dialog, with no screen started
 * yet. It then signs in by email, typing the shared test account into the login screen and tapping
 * its button. Once the account is logged in, it expects the capture screen to open from the main
 * screen.
 */
package com.ss.android.media.video;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signed out (a class of its own: the app's sign-in lasts for the JVM): the feed title
 * bar's camera asks for sign-in before a post; signed in through that dialog, the capture screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UgcSignInTest {
    @Test
    public void signedOutTheTitleBarsCameraAsksForSignInFirst() throws Exception {
        // Registers a camera, grants the camera and storage permissions and binds the upload
        // service in process, as the post test does.
        UgcPostTest.device();
        BottomTabMainActivity main = AppSteps.start();
        // Waits for a seeded story, so the feed has loaded before its title bar's camera is found
        // and tapped.
        AppSteps.awaitText(main.getWindow().getDecorView(), "Sunrise over the harbour");
        View camera = main.findViewById(R.id.icon_ugc_video);
        AppSteps.picture(main, "title-bar-camera");
        tap(camera);

        // Checks isShowing as well, so a dialog that was built but never shown does not count.
        waitFor("the sign-in dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Peeking leaves the queue untouched; null means the tap started no screen.
        assertNull("no capture screen before the sign-in", shadowOf(main).peekNextStartedActivity());
        Dialog signIn = ShadowDialog.getLatestDialog();
        AppSteps.picture(signIn.getWindow().getDecorView(), "post-sign-in");
        tap(signIn.findViewById(R.id.email_btn));
        EmailLoginActivity login = AppSteps.next(main, EmailLoginActivity.class);
        AppSteps.type(login, R.id.input_email, AppSteps.EMAIL);
        AppSteps.type(login, R.id.input_password, AppSteps.PASSWORD);
        tap(login.findViewById(R.id.login_button));
        // Waits for both the account and the finished login screen before taking the next screen
        // started from main.
        waitFor("the login", () -> SocialAccountManager.getInstance().isLoggedIn() && login.isFinishing());

        // signed in, the post goes on: the capture screen opens
        VideoCaptureActivity capture = AppSteps.next(main, VideoCaptureActivity.class);
        assertOnScreen(capture.findViewById(com.ss.android.media.R.id.video_switch_chooser));
    }
}
