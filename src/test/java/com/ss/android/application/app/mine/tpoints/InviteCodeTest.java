package com.ss.android.application.app.mine.tpoints;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.started;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.app.mine.tpoints.view.InviteFriendActivity;
import com.ss.android.article.pagenewark.AppSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * An invite code that a new user copied (11 characters and a 2-character check) is checked
 * with the server when the app starts: a code that the server refuses is not kept, so the next
 * start checks the next copied code; an accepted code is kept and opens the invite page.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {
    /** Copies text, starts the app and lets its deferred start work (5 s after it shows) run. */
    private static BottomTabMainActivity startWithCopied(String text) throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("invite", text));
        BottomTabMainActivity main = AppSteps.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return main;
    }

    /** The codes that the server was asked to check, in order. */
    private static List<String> checked() {
        List<String> codes = new ArrayList<>();
        for (BackendServer.Call call : BackendServer.get().calls("POST", "/api/584/tpoints/check_invite")) {
            codes.add(call.json().get("code").getAsString());
        }
        return codes;
    }

    @Test
    public void copiedInviteCodeIsCheckedAtStart() throws Exception {
        startWithCopied("NOSUCHCODE1cQ");
        awaitCall("POST", "/api/584/tpoints/check_invite");

        BottomTabMainActivity main = startWithCopied("CITYDESK002ca");
        waitFor("the next copied code's check", () -> checked().contains("CITYDESK002"));
        assertEquals("NOSUCHCODE1", checked().get(0));
        waitFor("the accepted code", () -> "CITYDESK002".equals(TPointPrefs.getInstance().inviteCodeValue.get()));
        started(main, InviteFriendActivity.class);
    }
}
