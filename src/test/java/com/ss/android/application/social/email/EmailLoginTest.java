package com.ss.android.application.social.email;

import static com.ss.android.application.social.SocialSteps.openTab;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.started;
import static com.ss.android.application.social.SocialSteps.type;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Job 18: from the launcher, the Me tab's email row opens the email login; an empty password is
 * refused, a wrong one shows the server's error, the right one signs in and the Me tab shows the
 * user, and logout signs out; the forgotten-password screen gets the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void emailLoginSignsInAndMeTabShowsTheUser() throws Exception {
        BottomTabMainActivity main = startMain();
        openTab(main, -1);
        View emailRow = main.findViewById(R.id.login_with_email);
        assertNotNull("the Me tab offers email login", emailRow);
        emailRow.performClick();
        Intent intent = started(main, EmailLoginActivity.class);
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, intent).setup().get();

        View button = login.findViewById(R.id.login_button);
        type(login, R.id.input_email, "ada@mail.example");
        assertFalse("an empty password is refused", button.isEnabled());
        type(login, R.id.input_password, "wrong");
        button.performClick();
        TextInputLayout password = (TextInputLayout) login.findViewById(R.id.input_password);
        waitFor("the server's error", () -> password.getError() != null);
        assertEquals(login.getString(com.ss.android.ad.R.string.email_password_mismatched),
                password.getError().toString());
        assertFalse(SocialAccountManager.getInstance().isLoggedIn());

        type(login, R.id.input_password, "secret123");
        button.performClick();
        waitFor("the login to finish", login::isFinishing);
        waitFor("the account", () -> SocialAccountManager.getInstance().isLoggedIn());
        assertEquals(1001L, SocialAccountManager.getInstance().getUserId());
        TextView name = (TextView) main.findViewById(R.id.logged_in_user_name);
        waitFor("the Me tab's user", () -> "Ada Reader".equals(String.valueOf(name.getText())));

        SocialAccountManager.getInstance().logout();
        waitFor("the logout", () -> !SocialAccountManager.getInstance().isLoggedIn());
        assertEquals(1, BackendServer.get().calls("GET", "/api/584/auth/logout").size());
        waitFor("the Me tab's login row", () -> main.findViewById(R.id.log_in_layout).isShown());
    }

    @Test
    public void forgottenPasswordGetsTheServersAnswer() throws Exception {
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.input_email, "nobody@mail.example");
        login.findViewById(R.id.reset_email_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(EmailLoginForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        EmailLoginForgotPasswordActivity reset =
                Robolectric.buildActivity(EmailLoginForgotPasswordActivity.class, intent).setup().get();
        TextInputLayout email = (TextInputLayout) reset.findViewById(R.id.input_email);
        assertEquals("nobody@mail.example", email.getEditText().getText().toString());

        reset.findViewById(R.id.submit_button).performClick();
        waitFor("the unknown email's error", () -> email.getError() != null && email.getError().length() > 0);
        assertEquals(reset.getString(com.ss.android.ad.R.string.email_not_registered,
                reset.getString(com.ss.android.ad.R.string.app_name)), email.getError().toString());

        type(reset, R.id.input_email, "ada@mail.example");
        reset.findViewById(R.id.submit_button).performClick();
        View reminder = reset.findViewById(R.id.check_reminder);
        waitFor("the reminder to check the mail", () -> reminder.getVisibility() == View.VISIBLE);
    }
}
