/*
 * Drives the email login flows through the AppSteps helpers against the stub BackendServer, and
 * each test starts the app anew from the launcher. openLogin is the shared entry: it switches the
 * main screen to its last bottom tab, taps the email row, then builds the EmailLoginActivity that
 * the tap started. The sign-in test depends on state that screens share: the SocialAccountManager
 * singleton's login flag, read after each step, and the main activity's views, which change once
 * the login or account screen finishes. The account page is reached through
 * AccountModifyTest.openAccount, so that step comes only after the sign-in.
 */
package com.ss.android.application.social.email;

import static com.ss.android.article.pagenewark.AppSteps.EMAIL;
import static com.ss.android.article.pagenewark.AppSteps.PASSWORD;
import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.openTab;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.type;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.social.AccountActivity;
import com.ss.android.application.social.AccountModifyTest;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the launcher, the Me tab's email row opens the email login; an empty password is
 * refused, a wrong one shows the server's error, the right one signs in and the Me tab shows the
 * user; the account page's Sign out signs out; the forgotten-password screen gets the server's answer,
 * and offline it says so and stops spinning.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmailLoginTest {
    /**
     * openTab with -1 picks the last tab because AppSteps counts negative positions from the end;
     * next fails through waitFor's timeout if no EmailLoginActivity is started.
     */
    private static EmailLoginActivity openLogin(BottomTabMainActivity main) {
        openTab(main, -1);
        tap(main.findViewById(R.id.login_with_email));
        return next(main, EmailLoginActivity.class);
    }

    @Test
    public void emailLoginSignsInAndTheAccountPageSignsOut() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        EmailLoginActivity login = openLogin(main);
        View button = login.findViewById(R.id.login_button);
        type(login, R.id.input_email, EMAIL);
        // Only the email has been typed at this point, so the disabled button reflects the missing
        // password.
        assertFalse("an empty password is refused", button.isEnabled());
        type(login, R.id.input_password, "wrong");
        tap(button);
        TextInputLayout password = (TextInputLayout) login.findViewById(R.id.input_password);
        // The error is set only after the server answers on another thread, so it is polled with
        // waitFor and not read at once.
        waitFor("the server's error", () -> password.getError() != null);
        assertEquals(login.getString(com.ss.android.ad.R.string.email_password_mismatched),
                password.getError().toString());
        assertFalse(SocialAccountManager.getInstance().isLoggedIn());

        // type taps the field and then calls setText, so the wrong password is replaced rather
        // than appended to.
        type(login, R.id.input_password, PASSWORD);
        tap(button);
        // Waiting on both conditions keeps this step from passing if the screen closes while the
        // manager still reports signed out.
        waitFor("the login to finish", () -> login.isFinishing() && SocialAccountManager.getInstance().isLoggedIn());
        TextView name = (TextView) main.findViewById(R.id.logged_in_user_name);
        // waitFor keeps idling the main looper, which gives the Me tab time to refresh after the
        // login screen finishes; String.valueOf keeps a null text from throwing.
        waitFor("the Me tab's user", () -> "Ada Reader".equals(String.valueOf(name.getText())));

        AccountActivity account = AccountModifyTest.openAccount(main);
        TextView logout = (TextView) account.findViewById(R.id.logout);
        assertEquals(account.getString(com.ss.android.ad.R.string.ss_logout_confirm1), logout.getText().toString());
        AppSteps.picture(account, "account-page");
        tap(logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // tap asserts that the button shows whole, so the dialog must be laid out on screen before
        // the positive button is pressed.
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // This only waits for the server to answer the logout call; the local signed-out state and
        // the finishing account page are checked next.
        awaitCall("GET", "/api/584/auth/logout");
        waitFor("the logout", () -> !SocialAccountManager.getInstance().isLoggedIn() && account.isFinishing());
        waitFor("the Me tab's sign-in row", () -> main.findViewById(R.id.log_in_layout).isShown());
    }

    @Test
    public void forgottenPasswordGetsTheServersAnswer() throws Exception {
        EmailLoginActivity login = openLogin(AppSteps.start());
        type(login, R.id.input_email, "nobody@mail.example");
        tap(login.findViewById(R.id.reset_email_password));
        // The reset screen is started by the login screen, not by main, so next watches login's
        // started activities.
        EmailLoginForgotPasswordActivity reset = next(login, EmailLoginForgotPasswordActivity.class);
        TextInputLayout email = (TextInputLayout) reset.findViewById(R.id.input_email);
        assertEquals("nobody@mail.example", email.getEditText().getText().toString());

        tap(reset.findViewById(R.id.submit_button));
        // Checking the length as well as null keeps an empty error text from passing.
        waitFor("the unknown email's error", () -> email.getError() != null && email.getError().length() > 0);
        // email_not_registered is a format string, filled here with the app's name.
        assertEquals(reset.getString(com.ss.android.ad.R.string.email_not_registered,
                reset.getString(com.ss.android.ad.R.string.app_name)), email.getError().toString());
        AppSteps.picture(reset, "reset-password");

        // The second submit uses the seed's address in place of the unknown one.
        type(reset, R.id.input_email, EMAIL);
        tap(reset.findViewById(R.id.submit_button));
        waitFor("the reminder to check the mail", () -> reset.findViewById(R.id.check_reminder).isShown());
        AppSteps.assertOnScreen(reset.findViewById(R.id.email_not_received));
        AppSteps.picture(reset, "reset-password-sent");
    }

    @Test
    public void forgottenPasswordOfflineSaysThereIsNoConnection() throws Exception {
        EmailLoginActivity login = openLogin(AppSteps.start());
        type(login, R.id.input_email, EMAIL);
        tap(login.findViewById(R.id.reset_email_password));
        EmailLoginForgotPasswordActivity reset = next(login, EmailLoginForgotPasswordActivity.class);
        // Clearing the active network makes the ConnectivityManager report no connection, while
        // the stub server itself stays up.
        shadowOf((ConnectivityManager) reset.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(reset.findViewById(R.id.submit_button));
        TextInputLayout email = (TextInputLayout) reset.findViewById(R.id.input_email);
        waitFor("the offline error", () -> email.getError() != null && email.getError().length() > 0);
        assertEquals(reset.getString(com.ss.android.ad.R.string.ss_error_no_connections), email.getError().toString());
        // This is read after the error has appeared, so the progress bar must already be hidden by
        // then.
        assertFalse("the button stops spinning", reset.findViewById(R.id.submit_button_progress_bar).isShown());
    }
}
