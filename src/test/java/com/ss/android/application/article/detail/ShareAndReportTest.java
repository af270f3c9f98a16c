package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareProxyActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share and report: the page's action dialog opens from the toolbar, its share entry
 * sends the article's link to the app that takes shared text, and its report entry opens the
 * report sheet, whose chosen reason goes to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndReportTest {
    /** The action dialog, opened by the toolbar's star as a person opens it. */
    static Dialog openActions(NewDetailActivity detail) {
        AppSteps.tap(((ViewGroup) detail.findViewById(R.id.tool_bar)).getChildAt(3));
        AppSteps.waitFor("the action dialog", () -> ShadowDialog.getLatestDialog() instanceof BaseDetailActionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The cell of a dialog's list that reads text, tapped. */
    static void tapCell(Dialog dialog, String text) {
        View[] cell = new View[1];
        AppSteps.waitFor("\"" + text + "\" in the dialog", () -> {
            View label = AppSteps.shownText(dialog.getWindow().getDecorView(), text);
            for (cell[0] = label; cell[0] != null && !(cell[0].getParent() instanceof RecyclerView); ) {
                cell[0] = (View) cell[0].getParent();
            }
            return cell[0] != null;
        });
        AppSteps.tap(cell[0]);
    }

    @Test
    public void shareSendsTheLinkAndReportSendsTheReason() throws Exception {
        // the device has one app that takes shared text
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        NewDetailActivity detail = ArticleDetailTest.openCard(AppSteps.start(), 3);
        String group = String.valueOf(detail.getCurrentArticle().mGroupId);

        tapCell(openActions(detail), detail.getString(R.string.share_more));
        Activity proxy = AppSteps.next(detail, ShareProxyActivity.class);
        Intent[] sent = new Intent[1];
        AppSteps.waitFor("the share intent", () -> (sent[0] = shadowOf(proxy).getNextStartedActivity()) != null);
        Intent send = Intent.ACTION_CHOOSER.equals(sent[0].getAction())
                ? (Intent) sent[0].getParcelableExtra(Intent.EXTRA_INTENT) : sent[0];
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("www.apphost.example/a/" + group));

        // the system's chooser and the app that takes the text lie over the proxy; back from
        // them, it closes
        AppSteps.leave(proxy);
        AppSteps.comeBack(proxy);
        assertTrue(proxy.isFinishing());
        tapCell(openActions(detail), detail.getString(R.string.action_report));
        AppSteps.waitFor("the report sheet", () -> ShadowDialog.getLatestDialog() instanceof ReportDialog);
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = (RecyclerView) report.findViewById(R.id.recycler_list);
        AppSteps.waitFor("the reasons", () -> reasons.getChildCount() > 0);
        AppSteps.tap(reasons.getChildAt(0));
        AppSteps.picture(report.getWindow().getDecorView(), "report-ticked");
        AppSteps.tap(report.findViewById(R.id.submit_btn));
        JsonObject reported = AppSteps.awaitCall("POST", "/api/584/feedback/report_json").json();
        assertEquals(group, reported.get("group_id").getAsString());
        assertEquals(1, reported.getAsJsonArray("report_types").size());
    }
}
