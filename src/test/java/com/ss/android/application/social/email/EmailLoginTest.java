package com.ss.android.application.social.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Job 18: from the launcher, the Me tab's email row opens the email login; a wrong password shows
 * the server's error, the right one signs in and the Me tab shows the user.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The main screen, started as the launcher starts it, on its Me tab (the last). */
    static BottomTabMainActivity openMeTab() throws Exception {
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
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        tabs.getTab(tabs.getTabCount() - 1).getItemView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    @Test
    public void emailLoginSignsInAndMeTabShowsTheUser() throws Exception {
        BottomTabMainActivity main = openMeTab();
        View emailRow = main.findViewById(R.id.login_with_email);
        assertNotNull("the Me tab offers email login", emailRow);
        emailRow.performClick();
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EmailLoginActivity.class.getName(), intent.getComponent().getClassName());
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, intent).setup().get();

        View button = login.findViewById(R.id.login_button);
        type(login, R.id.input_email, "ada@mail.example");
        assertFalse("an empty password is refused", button.isEnabled());
        type(login, R.id.input_password, "wrong");
        button.performClick();
        TextInputLayout password = (TextInputLayout) login.findViewById(R.id.input_password);
        waitFor("the server's error", () -> password.getError() != null);
        assertEquals(login.getString(com.ss.android.ad.R.string.email_password_mismatched), password.getError().toString());

        type(login, R.id.input_password, "secret123");
        button.performClick();
        waitFor("the login to finish", login::isFinishing);
        waitFor("the account", () -> SocialAccountManager.getInstance().isLoggedIn());
        assertEquals(1001L, SocialAccountManager.getInstance().getUserId());
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) main.findViewById(R.id.logged_in_user_name);
        waitFor("the Me tab's user", () -> "Ada Reader".equals(String.valueOf(name.getText())));

    }
}
