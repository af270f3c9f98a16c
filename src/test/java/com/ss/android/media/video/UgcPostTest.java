package com.ss.android.media.video;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.ShortVideoTopicDetailActivity;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.application.article.video.page.VideoDetailTest;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.article.ugc.upload.UgcUploadService;
import com.ss.android.media.MediaAttachmentManager;
import com.ss.android.media.image.VideoChooserActivity;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.mediamaker.video.VideoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

/**
 * Job 17: signed in, the Me tab shows the camera and My dashboard that the server's settings and
 * account turn on; a topic's Join opens the capture screen, whose album hands a video through the
 * app's editor to the upload; the server gets the video and the post, titled with the topic, and
 * My Posts shows the post's title and the dashboard's earnings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UgcPostTest {
    /** Hands the result that a finished screen set back to the screen that started it, as the system does. */
    private static void returnResult(Activity to, Intent started, Activity finished) {
        waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void videoPostedFromATopicShowsInMyPostsWithItsTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device: a camera, the granted permissions, and the upload service bound in process
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UgcUploadService service = Robolectric.buildService(UgcUploadService.class).create().get();
        Intent bind = new Intent(app, UgcUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UgcUploadService.class), service.onBind(bind));

        BottomTabMainActivity main = AppSteps.start();
        AppSteps.signIn(main);
        assertOnScreen(main.findViewById(R.id.me_tab_camera));
        awaitText(main.getWindow().getDecorView(), main.getString(com.ss.android.ad.R.string.bottom_tab_me_my_dashboard));
        AppSteps.picture(main, "me-tab");

        AppSteps.openTab(main, 0);
        View[] topicCard = new View[1];
        waitFor("the topic's card", () -> (topicCard[0] = VideoDetailTest.card(main, cell -> cell.forumData != null)) != null);
        tap(topicCard[0]);
        ShortVideoTopicDetailActivity topic = AppSteps.next(main, ShortVideoTopicDetailActivity.class);
        tap(topic.findViewById(R.id.join_video_topic));
        VideoCaptureActivity capture = AppSteps.next(topic, VideoCaptureActivity.class);
        AppSteps.picture(capture, "capture");
        tap(capture.findViewById(com.ss.android.media.R.id.video_switch_chooser));
        Intent chooser = AppSteps.started(capture, VideoChooserActivity.class);

        // the chooser answers as it does once the person picked the clip from the device
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.copy(new File("stubs/backend/media/clip.mp4").toPath(), clip.toPath());
        VideoAttachment picked = new VideoAttachment();
        picked.setVideoPath(clip.getAbsolutePath());
        picked.setDuration(2000);
        MediaAttachmentManager.getInstance().clearAttachments();
        MediaAttachmentManager.getInstance().addAttachment(picked);
        shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("media_attachment_list", MediaAttachmentManager.getInstance().getAttachments()));
        Intent editing = AppSteps.started(capture, VideoEditActivity.class);
        returnResult(capture, editing, Robolectric.buildActivity(VideoEditActivity.class, editing).setup().get());

        BackendServer server = BackendServer.get();
        AppSteps.awaitCall("POST", "/api/584/video/upload");
        AppSteps.awaitCall("POST", "/api/584/article/pgc/publish");
        JsonObject post = server.state.object("video").getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals("1001", post.get("user_id").getAsString());
        assertEquals("the topic names the post", "City in motion", post.get("title").getAsString());

        // the capture screen hands on to My Posts
        MyPostsActivity posts = AppSteps.next(capture, MyPostsActivity.class);
        View[] card = new View[1];
        waitFor("the post's card", () -> (card[0] = VideoDetailTest.card(posts,
                cell -> cell.article.mGroupId == post.get("group_id").getAsLong())) != null);
        assertOnScreen(AppSteps.shownText(card[0], "City in motion"));
        ((RecyclerView) card[0].getParent()).scrollToPosition(0);
        assertOnScreen(awaitText(posts.getWindow().getDecorView(), "$12.75"));
        AppSteps.picture(posts, "my-posts");
    }
}
