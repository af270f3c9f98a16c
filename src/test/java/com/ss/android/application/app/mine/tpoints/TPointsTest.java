package com.ss.android.application.app.mine.tpoints;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.signIn;
import static com.ss.android.article.pagenewark.AppSteps.started;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.tpoints.view.CashOutActivity;
import com.ss.android.application.app.mine.tpoints.view.IncomeActivity;
import com.ss.android.application.app.mine.tpoints.view.TPointTaskListActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.retrofit.RetrofitApiClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 22: the Me tab shows the signed-in user's T-point balance from the server; a tap opens the
 * income page, whose links lead to cash out (the cash goes down) and through the task list to the
 * reading task, whose reward the server adds once the page was read (the points go up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TPointsTest {
    /** The screen that from starts, as the system opens it: from pauses and stops under it. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type, started(from.get(), type));
        from.pause();
        screen.setup();
        from.stop();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The main screen comes back when a screen that it started (the login, the income page) closes:
     * the system pauses and resumes it (AppSteps builds the screens that main starts on their own).
     */
    private static void comeBack(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen that finished goes, and the one under it comes back. */
    private static void back(ActivityController<?> finished, ActivityController<?> under) {
        waitFor("the screen to finish", finished.get()::isFinishing);
        finished.pause();
        under.restart().resume();
        finished.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Me tab's balance line holds the server's points and cash, as its words put them. */
    private static boolean shows(TextView balance, String points, String cash) {
        String shown = balance.isShown() ? balance.getText().toString() : "";
        return shown.contains(points) && shown.contains(cash);
    }

    private static WebView web(Activity screen) {
        WebView web = (WebView) screen.findViewById(R.id.ss_webview);
        waitFor("the page's address", () -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /** What the WebView shows: the server's page at its address, asked with the app's cookies. */
    private static String page(WebView web) {
        try {
            return RetrofitApiClient.getInstance().resolveStaticDns(shadowOf(web).getLastLoadedUrl());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A tap on the page's link that reads text: the WebView asks the app's client about its address. */
    private static void tapLink(WebView web, String text) {
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(page(web));
        assertTrue("the page shows " + text, link.find());
        String address = link.group(1).replace("&amp;", "&");
        assertTrue("the app takes " + address,
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void balanceLeadsToCashOutAndTheReadingTask() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        signIn(main);
        comeBack(main);
        TextView balance = (TextView) main.findViewById(R.id.bottom_me_notice);
        waitFor("the balance", () -> shows(balance, "500", "$12.50"));
        View row = AppSteps.assertOnScreen(balance);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        ActivityController<IncomeActivity> income = Robolectric.buildActivity(IncomeActivity.class,
                started(main, IncomeActivity.class)).setup();
        WebView incomePage = web(income.get());
        assertTrue(page(incomePage).contains("500 T-points"));

        tapLink(incomePage, "Cash out");
        ActivityController<CashOutActivity> cashOut = open(income, CashOutActivity.class);
        TextView available = (TextView) cashOut.get().findViewById(R.id.notice);
        waitFor("the cash available", () -> available.getText().toString().contains("$12.50"));
        ((EditText) cashOut.get().findViewById(R.id.cashOutAmount)).setText("5");
        AppSteps.picture(cashOut.get(), "cash-out");
        tap(cashOut.get().findViewById(R.id.submit));
        back(cashOut, income);
        assertTrue("the income page shows the lower cash", page(incomePage).contains("Cash $7.50"));

        tapLink(incomePage, "Earn T-points");
        ActivityController<TPointTaskListActivity> tasks = open(income, TPointTaskListActivity.class);
        WebView taskPage = web(tasks.get());
        assertTrue(page(taskPage).contains("Read an article +10 (0/5)"));
        tapLink(taskPage, "Read");
        ActivityController<BrowserActivity> reading = open(tasks, BrowserActivity.class);
        WebView about = web(reading.get());
        assertTrue(page(about).contains("Read an article: +10 T-points"));
        AppSteps.picture(reading.get(), "reading-task");
        // the page loads (the WebView tells the app's client, as its engine does), the reader swipes
        // down and the page comes to rest at its end, where its height (as the WebView gives it)
        // puts it, and reads on for the task's five seconds
        shadowOf(about).getWebViewClient().onPageFinished(about, shadowOf(about).getLastLoadedUrl());
        about.scrollBy(0, 1);
        about.scrollTo(0, (int) (about.getContentHeight() * about.getScale()) - about.getHeight());
        long opened = System.currentTimeMillis();
        waitFor("five seconds of reading", () -> System.currentTimeMillis() - opened > 5000);
        reading.get().onBackPressed();
        back(reading, tasks);
        awaitCall("POST", "/api/584/tpoints/do_task");
        waitFor("the task list with the task done", () -> page(taskPage).contains("Read an article +10 (1/5)"));
        tasks.get().onBackPressed();
        back(tasks, income);
        assertTrue("the income page shows the reward", page(incomePage).contains("510 T-points"));
        income.get().onBackPressed();
        waitFor("the income page to close", income.get()::isFinishing);
        comeBack(main);
        waitFor("the new balance", () -> shows(balance, "510", "$7.50"));
        AppSteps.picture(main, "me-tab-balance");
    }
}
