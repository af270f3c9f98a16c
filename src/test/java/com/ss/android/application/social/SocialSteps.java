package com.ss.android.application.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.article.pagenewark.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Steps that the social part's tests share: waiting, the start from the launcher, signing in. */
public final class SocialSteps {
    private SocialSteps() {
    }

    /** Idles the main looper until condition holds (background threads are real), at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The main screen, started as the launcher starts it. */
    public static BottomTabMainActivity startMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        mainController = Robolectric.buildActivity(BottomTabMainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }

    private static ActivityController<BottomTabMainActivity> mainController;

    /** Leaves the main screen and comes back to it (pause, resume). */
    public static void returnToMain() {
        mainController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a bottom tab by its position; the last is Me. */
    public static void openTab(BottomTabMainActivity main, int position) {
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        tabs.getTab(position < 0 ? tabs.getTabCount() + position : position).getItemView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the app's own email login (the server's seed account of Ada). */
    public static void signIn(Activity activity) throws InterruptedException {
        final boolean[] done = new boolean[1];
        SocialAccountManager.getInstance().loginWithEmail(activity, "ada@mail.example", "secret123",
                new EmailLoginActivity.EmailLoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onLoginError(String errorMessage) {
                        throw new AssertionError("login failed: " + errorMessage);
                    }
                });
        waitFor("the login", () -> done[0] && SocialAccountManager.getInstance().isLoggedIn());
        // The server's cookie names Domain .apphost.example; Robolectric's CookieManager keeps a
        // cookie for the host that set it alone, so the session is handed to the other hosts here
        // as a device's cookie store would (in the app's own store: its API client keeps the cookie
        // manager it first got for the whole JVM, while each later test gets a new one).
        CookieManager cookies = com.ss.android.framework.retrofit.BaseApiClient.getCookieManager();
        for (String pair : cookies.getCookie("https://isub.apphost.example/").split(";")) {
            for (String host : new String[] {"i", "ichannel"}) {
                cookies.setCookie("https://" + host + ".apphost.example/", pair.trim());
            }
        }
    }

    /** Types into the edit text of a TextInputLayout. */
    public static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    /** Waits for the activity to start a screen of this class (other starts are passed over). */
    public static Intent started(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The shown view under root whose text is this, or null. */
    public static View shownText(View root, String text) {
        return shownText(root, text, false);
    }

    /** The shown view under root whose text is or (part) holds this, or null. */
    public static View shownText(View root, String text, boolean part) {
        if (root instanceof TextView && root.isShown() && (part ? String.valueOf(((TextView) root).getText()).contains(text)
                : text.equals(String.valueOf(((TextView) root).getText())))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownText(((ViewGroup) root).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
