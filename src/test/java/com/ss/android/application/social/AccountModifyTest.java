package com.ss.android.application.social;

import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.signIn;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Job 19: from the Me tab, the user's row opens the own profile, its edit button the account
 * screen, whose header opens the editor; a new name and a photo from the camera,
 * cropped, are saved: the server holds the new name and the uploaded avatar, and the account screen
 * shows the name back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountModifyTest {
    /** The account screen of the signed-in user: the Me tab's user row, then the profile's edit button. */
    public static AccountActivity openAccount(BottomTabMainActivity main) {
        tap(main.findViewById(R.id.logged_in_layout));
        NativeProfileActivity profile = next(main, NativeProfileActivity.class);
        waitFor("the own profile", () -> profile.findViewById(R.id.profile_edit_btn) != null
                && profile.findViewById(R.id.profile_edit_btn).isShown());
        tap(profile.findViewById(R.id.profile_edit_btn));
        return next(profile, AccountActivity.class);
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
        BottomTabMainActivity main = AppSteps.start();
        signIn(main);
        AccountActivity account = openAccount(main);
        tap(account.findViewById(R.id.account_user_head));
        AccountModifyActivity modify = next(account, AccountModifyActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(modify.findViewById(R.id.account_head_image));
        waitFor("the photo dialog", () -> modify.getFragmentManager().findFragmentByTag("choose photo") != null);
        DialogFragment pick = (DialogFragment) modify.getFragmentManager().findFragmentByTag("choose photo");
        tap(pick.getDialog().findViewById(R.id.pick_pic_camera));
        // the camera takes the photo, then the crop screen writes the square to its output
        ShadowActivity.IntentForResult camera = answer(modify, new File(AvatarStorage.getAvatarDir(modify), "avatar01.jpeg"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        ShadowActivity.IntentForResult crop = shadowOf(modify).peekNextStartedActivityForResult();
        assertEquals(13, crop.requestCode);
        answer(modify, new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));

        ((EditText) modify.findViewById(R.id.account_name_text)).setText("Ada Writer");
        tap(modify.findViewById(R.id.ss_change_account_save));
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
