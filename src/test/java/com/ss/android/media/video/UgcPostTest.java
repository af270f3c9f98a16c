package com.ss.android.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ss.android.application.article.video.page.VideoDetailTest.laidOut;
import static com.ss.android.application.article.video.page.VideoDetailTest.started;
import static com.ss.android.application.article.video.page.VideoDetailTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.ShortVideoTopicDetailActivity;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.feed.FeedItemCard;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.application.social.SocialSteps;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.article.pagenewark.R;
import com.ss.android.article.ugc.upload.UgcUploadService;
import com.ss.android.media.image.VideoChooserActivity;
import com.ss.android.media.model.MediaAttachmentList;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.media.MediaAttachmentManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Job 17: a signed-in user joins a short-video topic, chooses a video, and once it is posted it is
 * uploaded to the server and shows in My Posts, whose header shows the server's earnings.
 */
@RunWith(RobolectricTestRunner.class)
public class UgcPostTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /** Whether the list shows the post's cell: the server's post, with the topic's name. */
    static boolean postShown(View root, long groupId) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.article_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof FeedItemCard.FeedItemViewHolder) {
                Article article = ((FeedItemCard.FeedItemViewHolder) holder).getOwner().article.article;
                if (article.mGroupId == groupId && "City in motion".equals(article.mTitle)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view of the id that answers a tap. */
    static View clickable(View view, int id) {
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void chosenVideoIsUploadedPostedAndShownInMyPosts() throws Exception {
        com.ss.android.application.article.video.page.VideoDetailTest.reopenClickGate();
        Application app = RuntimeEnvironment.getApplication();
        // the host: a camera, the granted permissions, and the upload service bound in process
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UgcUploadService service = Robolectric.buildService(UgcUploadService.class).create().get();
        Intent bind = new Intent(app, UgcUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UgcUploadService.class), service.onBind(bind));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomTabMainActivity main = Robolectric.buildActivity(BottomTabMainActivity.class,
                started(splash, BottomTabMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        tabs.getTab(tabs.getTabCount() - 1).getItemView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // sign in through the app's email login (an earlier test of this JVM may have left the
        // account signed in: the app's own login call then renews the session)
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            SocialSteps.signIn(main);
        } else {
            main.findViewById(R.id.login_with_email).performClick();
            EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class,
                    started(main, EmailLoginActivity.class)).setup().get();
            ((TextInputLayout) login.findViewById(R.id.input_email)).getEditText().setText("ada@mail.example");
            ((TextInputLayout) login.findViewById(R.id.input_password)).getEditText().setText("secret123");
            login.findViewById(R.id.login_button).performClick();
        }
        waitFor("the sign-in", () -> SocialAccountManager.getInstance().isLoggedIn()
                && BaseApiClient.getCookieManager().getCookie("https://isub.apphost.example/") != null);
        // the platform's cookie store sends the session cookie (Domain=.apphost.example) to every
        // host of the app; Robolectric's keeps a cookie to the host that set it
        CookieManager cookies = BaseApiClient.getCookieManager();
        for (String pair : cookies.getCookie("https://isub.apphost.example/").split(";")) {
            cookies.setCookie("https://i.apphost.example/", pair.trim());
        }

        // a short-video topic's "join" opens the capture screen; its album button opens the chooser
        SchemeRouter.getInstance().openUri(main, "sslocal://short_video_topic?forum_id=7001", null);
        ShortVideoTopicDetailActivity topic = Robolectric.buildActivity(ShortVideoTopicDetailActivity.class,
                started(main, ShortVideoTopicDetailActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickable(laidOut(topic), R.id.join_video_topic).performClick();
        Intent captureIntent = started(topic, VideoCaptureActivity.class);
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, captureIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the capture screen stays open", capture.isFinishing());
        capture.findViewById(com.ss.android.media.R.id.video_switch_chooser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooserIntent = started(capture, VideoChooserActivity.class);

        // the chooser answers as it does once the person picked a video and its editor returned
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.copy(new File("stubs/backend/media/clip.mp4").toPath(), clip.toPath());
        VideoAttachment picked = new VideoAttachment();
        picked.setVideoPath(clip.getAbsolutePath());
        picked.setDuration(2000);
        MediaAttachmentManager.getInstance().clearAttachments();
        MediaAttachmentManager.getInstance().addAttachment(picked);
        Intent chosen = new Intent().putExtra("media_attachment_list", MediaAttachmentManager.getInstance().getAttachments())
                .putExtra("has_video_published", true);
        shadowOf(capture).receiveResult(chooserIntent, Activity.RESULT_OK, chosen);
        shadowOf(Looper.getMainLooper()).idle();

        BackendServer server = BackendServer.get();
        waitFor("the upload", () -> !server.calls("POST", "/api/584/video/upload").isEmpty());
        waitFor("the publish", () -> !server.calls("POST", "/api/584/article/pgc/publish").isEmpty());
        JsonArray allPosts = server.state.object("video").getAsJsonArray("posts");
        JsonObject post = allPosts.get(allPosts.size() - 1).getAsJsonObject();
        assertEquals("1001", post.get("user_id").getAsString());
        assertEquals("the topic names the post", "City in motion", post.get("title").getAsString());

        // the capture screen hands on to My Posts, which lists the post and the earnings
        Intent myPosts = started(capture, MyPostsActivity.class);
        MyPostsActivity posts = Robolectric.buildActivity(MyPostsActivity.class, myPosts).setup().get();
        waitFor("my posts", () -> !server.calls("GET", "/api/584/stream/my_posts").isEmpty());
        waitFor("the dashboard's earnings", () -> findText(laidOut(posts), "$12.75"));
        waitFor("the post in the list", () -> postShown(laidOut(posts), post.get("group_id").getAsLong()));
    }
}
