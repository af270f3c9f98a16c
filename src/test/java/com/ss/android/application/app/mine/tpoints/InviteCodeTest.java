package com.ss.android.application.app.mine.tpoints;

import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/**
 * Job 22: an invite code that a new user copied (11 characters and a 2-character check) is checked
 * with the server when the app starts, and the accepted code is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void copiedInviteCodeIsCheckedAtStart() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "CITYDESK002ca"));
        startMain();
        // the main screen's deferred start work (5 s after it shows) looks at the clipboard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor("the invite check", () -> !BackendServer.get().calls("POST", "/api/584/tpoints/check_invite").isEmpty());
        waitFor("the accepted code", () -> "CITYDESK002".equals(TPointPrefs.getInstance().inviteCodeValue.get()));
    }
}
