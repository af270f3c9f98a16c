package com.ss.android.application.article.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.webkit.CookieManager;

import com.ss.android.framework.retrofit.BaseApiClient;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.article.pagenewark.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** The start from the launcher and the sign-in a person makes before the jobs that need a user. */
final class SignIn {
    private SignIn() {
    }

    /** The main screen, as the launcher starts it. */
    static BottomTabMainActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = ArticleDetailTest.open(launch);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        BottomTabMainActivity main = Robolectric.buildActivity(BottomTabMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The main screen, as the launcher starts it, on its Me tab. */
    static BottomTabMainActivity launchOnMeTab() throws Exception {
        BottomTabMainActivity main = launch();
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        tabs.getTab(tabs.getTabCount() - 1).getItemView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Signs in as the seed's reader through the Me tab's email login. */
    static BottomTabMainActivity asReader() throws Exception {
        BottomTabMainActivity main = launchOnMeTab();
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            // still signed in from an earlier test in this JVM: the app's own email login renews the session
            com.ss.android.application.social.SocialSteps.signIn(main);
        } else {
            main.findViewById(R.id.login_with_email).performClick();
            ArticleDetailTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ((TextInputLayout) login.findViewById(R.id.input_email)).getEditText().setText("ada@mail.example");
            ((TextInputLayout) login.findViewById(R.id.input_password)).getEditText().setText("secret123");
            login.findViewById(R.id.login_button).performClick();
        }
        ArticleDetailTest.idleUntil(() -> SocialAccountManager.getInstance().isLoggedIn()
                && BaseApiClient.getCookieManager().getCookie("https://isub.apphost.example/") != null);
        assertTrue("signed in", SocialAccountManager.getInstance().isLoggedIn());
        // The session cookie names the domain .apphost.example, which the platform's CookieManager
        // sends to each of its hosts; Robolectric's keeps a cookie for the one host that set it.
        // (The app's client keeps the cookie manager it first got for the whole JVM.)
        CookieManager cookies = BaseApiClient.getCookieManager();
        String session = cookies.getCookie("https://isub.apphost.example/");
        for (String host : new String[] {"i", "ichannel"}) {
            for (String cookie : session.split(";\\s*")) {
                cookies.setCookie("https://" + host + ".apphost.example/", cookie);
            }
        }
        return main;
    }
}
