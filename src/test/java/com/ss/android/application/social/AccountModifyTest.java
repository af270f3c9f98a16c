/*
 * Tests the account editor, reached from the Me tab after signing in. `openAccount` is the shared
 * path: the user row, then the own profile, then its edit button, then the account screen. The
 * first test plays the parts of the phone's gallery and crop screens. It reads the intents the
 * editor starts for a result and answers each one through the shadow activity, after putting a
 * picture file and a media row in place. It then saves and checks the account manager, the
 * server's user record and the account screen. The second test builds the editor under a
 * controller so it can be recreated in landscape while the discard dialog is open.
 */
package com.ss.android.application.social;

import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.signIn;
import static com.ss.android.article.pagenewark.AppSteps.started;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.type;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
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
import com.ss.android.media.video.UgcPostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * From the Me tab, the user's row opens the own profile, its edit button the account
 * screen, whose header opens the editor; its photo dialog shows both rows; a new name and a picture
 * from the gallery, cropped, are saved: the server holds the new name and the uploaded avatar, and the account screen
 * shows the name back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountModifyTest {
    /** The account screen of the signed-in user: the Me tab's user row, then the profile's edit button. */
    public static AccountActivity openAccount(BottomTabMainActivity main) {
        // This row is the Me tab's view for a signed-in user, so `signIn` must come first.
        tap(main.findViewById(R.id.logged_in_layout));
        NativeProfileActivity profile = next(main, NativeProfileActivity.class);
        // The edit button can be absent or hidden while the profile loads, so the wait checks for
        // both.
        waitFor("the own profile", () -> profile.findViewById(R.id.profile_edit_btn) != null
                && profile.findViewById(R.id.profile_edit_btn).isShown());
        tap(profile.findViewById(R.id.profile_edit_btn));
        return next(profile, AccountActivity.class);
    }

    /** The screen that modify started for a result (plain starts, request code -1, share the list). */
    private static ShadowActivity.IntentForResult startedForResult(Activity modify) {
        // Plain starts share the started-for-result list with request code -1. The loop skips them
        // and consumes each entry it reads. `assertNotNull` fails the test if the list runs out
        // before a start for a result turns up.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(modify).getNextStartedActivityForResult();
            assertNotNull(started);
        } while (started.requestCode < 0);
        return started;
    }

    @Test
    public void newNameAndAvatarReachTheServerAndShowBack() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        signIn(main);
        AccountActivity account = openAccount(main);
        tap(account.findViewById(R.id.account_user_head));
        AccountModifyActivity modify = next(account, AccountModifyActivity.class);

        // Storage permissions are granted before the photo is tapped, so no permission request
        // comes between the tap and the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(modify.findViewById(R.id.account_head_image));
        waitFor("the photo dialog", () -> modify.getFragmentManager().findFragmentByTag("choose photo") != null);
        DialogFragment pick = (DialogFragment) modify.getFragmentManager().findFragmentByTag("choose photo");
        // Only the camera row is checked for showing whole; the gallery row is the one tapped.
        AppSteps.assertWhole(pick.getDialog().findViewById(R.id.pick_pic_camera));
        tap(pick.getDialog().findViewById(R.id.pick_pic_gallery));
        // The phone's gallery (the host's picker) answers with its picture's address in its media list.
        ShadowActivity.IntentForResult gallery = startedForResult(modify);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // `mkdirs` is needed because the pictures directory may not yet exist in the test's
        // external storage.
        File picture = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/park.png");
        picture.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/backend/media/green.png"), picture.toPath());
        // The `PhoneMedia` provider is registered under the media authority, so the insert below
        // and the editor's later lookups go to it.
        Robolectric.buildContentProvider(UgcPostTest.PhoneMedia.class).create(MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42);
        // Answers the gallery's start with `RESULT_OK` and the picked address as data, much as a
        // real picker would.
        shadowOf(modify).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The phone's crop screen (the host's) writes the square of the picture to the output it is given.
        ShadowActivity.IntentForResult crop = startedForResult(modify);
        // The second start for a result must be the crop, under request code 13.
        assertEquals(13, crop.requestCode);
        // The crop result carries no data, so the editor has to read the square back from the
        // `EXTRA_OUTPUT` file it named; writing the picture's bytes there comes first.
        Files.write(Paths.get(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                Files.readAllBytes(picture.toPath()));
        shadowOf(modify).receiveResult(crop.intent, Activity.RESULT_OK, null);

        type((EditText) modify.findViewById(R.id.account_name_text), "Ada Writer");
        tap(modify.findViewById(R.id.ss_change_account_save));
        // The avatar URL changes only once the upload is done, so waiting on the upload path also
        // orders the name check after the save.
        waitFor("the saved avatar", () -> SocialAccountManager.getInstance().getAvatarUrl().contains("/image/uploaded/"));
        assertEquals("Ada Writer", SocialAccountManager.getInstance().getUserName());

        // The server's own record of user 1001 must hold both the new name and the avatar URL the
        // app now uses.
        JsonObject user = BackendServer.get().state.user("1001");
        assertEquals("Ada Writer", user.get("name").getAsString());
        assertEquals(SocialAccountManager.getInstance().getAvatarUrl(), user.get("avatar_url").getAsString());
        TextView name = (TextView) account.findViewById(R.id.account_name_text);
        assertEquals("Ada Writer", name.getText().toString());
        // Exactly one image upload was made.
        assertTrue(BackendServer.get().calls("POST", "/api/584/image/upload").size() == 1);
    }

    @Test
    public void discardAfterTurningThePhoneClosesTheEditor() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        signIn(main);
        AccountActivity account = openAccount(main);
        tap(account.findViewById(R.id.account_user_head));
        // `started` gives the intent the account screen launched, and the controller rebuilds the
        // editor from it. `setup()` takes it through create, start and resume, so it can be
        // recreated later.
        ActivityController<AccountModifyActivity> screen =
                Robolectric.buildActivity(AccountModifyActivity.class, started(account, AccountModifyActivity.class)).setup();
        type((EditText) screen.get().findViewById(R.id.account_name_text), "Ada Editor");
        tap(screen.get().findViewById(R.id.ss_change_account_cancle));
        waitFor("the discard dialog", () -> screen.get().getFragmentManager().findFragmentByTag("Discard Modify") != null);
        // The person turns the phone: the screen and its dialog are made anew.
        RuntimeEnvironment.setQualifiers("+land");
        screen.recreate();
        AccountModifyActivity modify = screen.get();
        // The dialog comes back under the same tag in the new activity's fragment manager, so the
        // old `screen.get()` reference is no longer used.
        waitFor("the discard dialog again", () -> modify.getFragmentManager().findFragmentByTag("Discard Modify") != null);
        DialogFragment discard = (DialogFragment) modify.getFragmentManager().findFragmentByTag("Discard Modify");
        tap(discard.getDialog().findViewById(R.id.account_modify_discard));
        waitFor("the editor to close", modify::isFinishing);
    }
}
