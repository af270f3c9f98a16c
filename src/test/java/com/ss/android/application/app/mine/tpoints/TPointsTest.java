package com.ss.android.application.app.mine.tpoints;

import static com.ss.android.application.social.SocialSteps.openTab;
import static com.ss.android.application.social.SocialSteps.returnToMain;
import static com.ss.android.application.social.SocialSteps.signIn;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.tpoints.actions.TaskRunner;
import com.ss.android.application.app.mine.tpoints.managers.TaskFactory;
import com.ss.android.application.app.mine.tpoints.models.TaskCompletion;
import com.ss.android.application.app.mine.tpoints.view.CashOutActivity;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import backend.BackendServer;

/**
 * Job 22: the Me tab shows the signed-in user's T-point balance from the server; a cash out lowers
 * the cash, a finished task raises the points, and the Me tab shows both back.
 */
@RunWith(RobolectricTestRunner.class)
public class TPointsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    private static String balance(BottomTabMainActivity main) {
        TextView notice = (TextView) main.findViewById(R.id.bottom_me_notice);
        return notice == null || !notice.isShown() ? null : notice.getText().toString();
    }

    /** The balance line holds the server's points and cash, as its words put them. */
    private static boolean shows(BottomTabMainActivity main, String points, String cash) {
        String shown = balance(main);
        return shown != null && shown.contains(points) && shown.contains(cash);
    }

    @Test
    public void balanceShowsAndCashOutAndTaskChangeIt() throws Exception {
        BottomTabMainActivity main = startMain();
        signIn(main);
        openTab(main, -1);
        waitFor("the balance", () -> shows(main, "500", "$12.50"));

        // the income page's cash link opens the cash out screen (SchemaHandler.openCashOut)
        CashOutActivity cashOut = Robolectric.buildActivity(CashOutActivity.class,
                new Intent(main, CashOutActivity.class)).setup().get();
        waitFor("the cash available", () -> ((TextView) cashOut.findViewById(R.id.notice)).getText().toString().contains("$12.50"));
        ((EditText) cashOut.findViewById(R.id.cashOutAmount)).setText("5");
        cashOut.findViewById(R.id.submit).performClick();
        waitFor("the cash out", cashOut::isFinishing);

        // the about page's reading task, as the browser claims it when the page closes
        TaskRunner runner = ((TaskRunner) TaskFactory.getInstance().createTask(0)).runAction(3);
        TaskCompletion read = new TaskCompletion();
        read.completed = true;
        read.rewarded = true;
        read.startTime = System.currentTimeMillis() - 6000;
        read.endTime = System.currentTimeMillis();
        runner.getTask(2).setCompletion(read);
        runner.claimReward(10);
        waitFor("the task", () -> !BackendServer.get().calls("POST", "/api/584/tpoints/do_task").isEmpty());

        JsonObject account = BackendServer.get().state.object("social").getAsJsonObject("tpoints")
                .getAsJsonObject("accounts").getAsJsonObject("1001");
        assertEquals("7.50", account.get("cash").getAsString());
        assertEquals(510, account.get("points").getAsInt());
        returnToMain();
        waitFor("the new balance", () -> shows(main, "510", "$7.50"));
    }
}
