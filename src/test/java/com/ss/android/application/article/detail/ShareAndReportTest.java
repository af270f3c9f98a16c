package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import backend.BackendServer;

/**
 * Share and report (job 12): the page's action dialog opens from the toolbar, its share entry
 * sends a share intent, its report entry opens the report sheet, and the reason chosen there goes
 * to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndReportTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /** A person's tap: a while after the one before, as the debounced buttons expect. */
    static void tap(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static void layout(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
    }

    /** The cell of the action dialog whose label reads text. */
    static View cell(Dialog dialog, String text) {
        layout(dialog);
        View found = find(dialog.getWindow().getDecorView(), text);
        if (found == null) {
            dump(dialog.getWindow().getDecorView(), "");
        }
        assertNotNull("the dialog offers " + text, found);
        return found;
    }

    static void dump(View v, String indent) {
        System.out.println("dump: " + indent + v + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    static View find(View v, String text) {
        if (v.getParent() instanceof RecyclerView && findText(v, text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static boolean findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static NewDetailActivity openArticle() throws Exception {
        SignIn.launchOnMeTab();
        ArticleDetailTest.idleUntil(() -> !BackendServer.get().calls("GET", "/api/584/service/settings").isEmpty());
        String g = ArticleDetailTest.GROUP;
        NewDetailActivity detail = ArticleDetailTest.openFromAppLink("group_id=" + g + "&item_id=" + g
                + "&aggr_type=1&detail_type=0");
        ArticleDetailTest.idleUntil(() -> detail.getDefaultFragment() != null
                && detail.getDefaultFragment().getView() != null);
        return detail;
    }

    /** The action dialog, opened by the toolbar's favourite button as the page does. */
    static Dialog openActions(NewDetailActivity detail) throws Exception {
        // a person's taps are more than the dialog's 350 ms apart
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((ViewGroup) detail.findViewById(R.id.tool_bar)).getChildAt(3).performClick();
        ArticleDetailTest.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDetailActionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the action dialog opens", dialog instanceof BaseDetailActionDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void shareSendsItsIntentAndReportSendsTheReason() throws Exception {
        // the device has one app that takes shared text
        android.content.pm.ResolveInfo messages = new android.content.pm.ResolveInfo();
        messages.activityInfo = new android.content.pm.ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        NewDetailActivity detail = openArticle();
        Dialog actions = openActions(detail);
        cell(actions, detail.getString(R.string.share_more)).performClick();
        ArticleDetailTest.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(detail).peekNextStartedActivity() != null);
        Intent share = shadowOf(detail).getNextStartedActivity();
        if (share == null) {
            share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("share goes to the share screen", share);
        android.app.Activity proxy = ArticleDetailTest.open(share);
        ArticleDetailTest.idleUntil(() -> shadowOf(proxy).peekNextStartedActivity() != null);
        Intent send = shadowOf(proxy).getNextStartedActivity();
        assertNotNull("which sends the share intent", send);
        if (Intent.ACTION_CHOOSER.equals(send.getAction())) {
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        System.out.println("share: " + send + " " + send.getExtras());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getStringExtra(Intent.EXTRA_TEXT)).contains("www.apphost.example/a/" + ArticleDetailTest.GROUP));

        actions = openActions(detail);
        cell(actions, detail.getString(R.string.action_report)).performClick();
        ArticleDetailTest.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.ss.android.application.article.report.ReportDialog);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue("the report sheet opens", report instanceof com.ss.android.application.article.report.ReportDialog);
        layout(report);
        RecyclerView reasons = (RecyclerView) report.findViewById(R.id.recycler_list);
        assertTrue("it lists reasons", reasons.getChildCount() > 0);
        tap(reasons.getChildAt(0));
        tap(report.findViewById(R.id.submit_btn));
        assertFalse(BackendServer.get().await("POST", "/api/584/feedback/report_json", 10000).isEmpty());
        JsonObject sent = BackendServer.get().calls("POST", "/api/584/feedback/report_json").get(0).json();
        System.out.println("report: " + sent);
        assertEquals(ArticleDetailTest.GROUP, sent.get("group_id").getAsString());
        assertEquals(1, sent.getAsJsonArray("report_types").size());
    }
}
