package com.ss.android.application.social;

import static com.ss.android.application.social.SocialSteps.signIn;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Job 19: the account screen's header opens the editor; a new name and a photo from the camera,
 * cropped, are saved: the server holds the new name and the uploaded avatar, and the account screen
 * shows the name back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountModifyTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    private static ShadowActivity.IntentForResult answer(Activity activity, File output) throws Exception {
        ShadowActivity.IntentForResult started;
        do { // plain starts (request code -1) are kept in the same list
            started = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(started);
        } while (started.requestCode < 0);
        Files.write(output.toPath(), Files.readAllBytes(Paths.get("stubs/backend/media/avatar.png")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        return started;
    }

    @Test
    public void newNameAndAvatarReachTheServerAndShowBack() throws Exception {
        BottomTabMainActivity main = startMain();
        signIn(main);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                new Intent(main, AccountActivity.class)).setup().get();
        account.findViewById(R.id.account_user_head).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(AccountModifyActivity.class.getName(), intent.getComponent().getClassName());
        AccountModifyActivity modify = Robolectric.buildActivity(AccountModifyActivity.class, intent).setup().get();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        modify.findViewById(R.id.account_head_image).performClick();
        waitFor("the photo dialog", () -> modify.getFragmentManager().findFragmentByTag("choose photo") != null);
        DialogFragment pick = (DialogFragment) modify.getFragmentManager().findFragmentByTag("choose photo");
        pick.getDialog().findViewById(R.id.pick_pic_camera).performClick();
        // the camera takes the photo, then the crop screen writes the square to its output
        ShadowActivity.IntentForResult camera = answer(modify, new File(AvatarStorage.getAvatarDir(modify), "avatar01.jpeg"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        ShadowActivity.IntentForResult crop = shadowOf(modify).peekNextStartedActivityForResult();
        assertEquals(13, crop.requestCode);
        answer(modify, new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));

        ((EditText) modify.findViewById(R.id.account_name_text)).setText("Ada Writer");
        modify.findViewById(R.id.ss_change_account_save).performClick();
        waitFor("the saved avatar", () -> SocialAccountManager.getInstance().getAvatarUrl().contains("/image/uploaded/"));
        assertEquals("Ada Writer", SocialAccountManager.getInstance().getUserName());

        JsonObject user = BackendServer.get().state.user("1001");
        assertEquals("Ada Writer", user.get("name").getAsString());
        assertEquals(SocialAccountManager.getInstance().getAvatarUrl(), user.get("avatar_url").getAsString());
        TextView name = (TextView) account.findViewById(R.id.account_name_text);
        assertEquals("Ada Writer", name.getText().toString());
        assertTrue(BackendServer.get().calls("POST", "/api/584/image/upload").size() == 1);
    }
}
