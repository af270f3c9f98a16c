package com.ss.android.application.app.mine.tpoints;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.comeBack;
import static com.ss.android.article.pagenewark.AppSteps.leave;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.signIn;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.type;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Me tab shows the signed-in user's T-point balance from the server; a tap opens the
 * income page, whose links lead to cash out (the cash goes down) and through the task list to the
 * reading task, whose reward the server adds once the page was read (the points go up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TPointsTest {
    /** The screen that from starts: it comes up over from, which the person leaves. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        T screen = next(from, type);
        leave(from);
        return screen;
    }

    /** A screen that finished goes and the one under it comes back. */
    private static void closed(Activity finished, Activity under) {
        waitFor("the screen to finish", finished::isFinishing);
        leave(finished);
        // the host destroys a finished screen (AppSteps has no step for it)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(finished);
        comeBack(under);
    }

    /** The Back key on a screen, which closes it. */
    private static void back(Activity screen, Activity under) {
        AppSteps.back(screen);
        closed(screen, under);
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

    /**
     * A tap on the page's link that reads text. Robolectric's WebView renders no page to tap, so its
     * engine's part is done here: it asks the app's client about the link's address.
     */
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
        // the login screen was over the Me tab: the person comes back to it
        leave(main);
        comeBack(main);
        TextView balance = (TextView) main.findViewById(R.id.bottom_me_notice);
        waitFor("the balance", () -> shows(balance, "500", "$12.50"));
        View row = AppSteps.assertOnScreen(balance);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        IncomeActivity income = open(main, IncomeActivity.class);
        WebView incomePage = web(income);
        assertTrue(page(incomePage).contains("500 T-points"));

        tapLink(incomePage, "Cash out");
        CashOutActivity cashOut = open(income, CashOutActivity.class);
        TextView available = (TextView) cashOut.findViewById(R.id.notice);
        waitFor("the cash available", () -> available.getText().toString().contains("$12.50"));
        type((EditText) cashOut.findViewById(R.id.cashOutAmount), "5");
        AppSteps.picture(cashOut, "cash-out");
        tap(cashOut.findViewById(R.id.submit));
        closed(cashOut, income);
        assertTrue("the income page shows the lower cash", page(incomePage).contains("Cash $7.50"));

        tapLink(incomePage, "Earn T-points");
        TPointTaskListActivity tasks = open(income, TPointTaskListActivity.class);
        WebView taskPage = web(tasks);
        assertTrue(page(taskPage).contains("Read an article +10 (0/5)"));
        tapLink(taskPage, "Read");
        BrowserActivity reading = open(tasks, BrowserActivity.class);
        WebView about = web(reading);
        assertTrue(page(about).contains("Read an article: +10 T-points"));
        AppSteps.picture(reading, "reading-task");
        // Robolectric's WebView loads nothing: its engine tells the app's client that the page loaded
        shadowOf(about).getWebViewClient().onPageFinished(about, shadowOf(about).getLastLoadedUrl());
        // nor has it a page to scroll: its engine reports the reader's swipe to the page's end, where
        // its height (none here) puts it, as the view's scroll callback
        Method scrolled = View.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(about, 0, about.getScrollY(), 0, about.getScrollY() - 1);
        long opened = System.currentTimeMillis();
        waitFor("five seconds of reading", () -> System.currentTimeMillis() - opened > 5000);
        back(reading, tasks);
        awaitCall("POST", "/api/584/tpoints/do_task");
        waitFor("the task list with the task done", () -> page(taskPage).contains("Read an article +10 (1/5)"));
        back(tasks, income);
        assertTrue("the income page shows the reward", page(incomePage).contains("510 T-points"));
        back(income, main);
        waitFor("the new balance", () -> shows(balance, "510", "$7.50"));
        AppSteps.picture(main, "me-tab-balance");
    }
}
