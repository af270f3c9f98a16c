package com.ss.android.media.video;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.ShortVideoTopicDetailActivity;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.application.article.video.page.VideoDetailTest;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;
import com.ss.android.article.ugc.upload.UgcUploadService;
import com.ss.android.media.image.VideoChooserActivity;
import com.ss.android.mediamaker.video.VideoEditLocalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Signed in, the Me tab shows the camera and My dashboard that the server's settings and
 * account turn on; a topic's Join opens the capture screen, whose album lists the phone's videos;
 * a tapped one goes through the app's editor to the upload; the server gets the video and the post,
 * titled with the topic, and My Posts shows the post's title, its author and the dashboard's
 * earnings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UgcPostTest {
    /** The phone's media store (Robolectric has none): the rows that the phone's scanner adds, newest first. */
    public static class PhoneMedia extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(0, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device: a camera, the granted permissions, and the upload service bound in process. */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UgcUploadService service = Robolectric.buildService(UgcUploadService.class).create().get();
        Intent bind = new Intent(app, UgcUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UgcUploadService.class), service.onBind(bind));
    }

    /** A video the phone took: its file, its row in the media store, and its length as the phone's decoder reads it. */
    private static void phoneVideo(String name, long millis) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        Files.copy(new File("stubs/backend/media/clip.mp4").toPath(), file.toPath());
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF2E7D32);
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), millis * 500, frame);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Video.Media.DURATION, millis);
        row.put(MediaStore.Video.Media.WIDTH, 320);
        row.put(MediaStore.Video.Media.HEIGHT, 180);
        row.put(MediaStore.Video.Media.SIZE, file.length());
        row.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Hands the result that a finished screen set back to the screen that started it, as the system does. */
    private static void returnResult(Activity to, Intent started, Activity finished) {
        waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void videoPostedFromATopicShowsInMyPostsWithItsTitle() throws Exception {
        device();
        // Robolectric has no media store: the phone's, with a 2 s clip and a 4 s walk, as its scanner fills it
        Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
        phoneVideo("clip.mp4", 2000);
        phoneVideo("walk.mp4", 4000);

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

        // the album lists the phone's videos of 3 s or more; the person taps the walk
        VideoChooserActivity album = AppSteps.next(capture, VideoChooserActivity.class);
        View walk = awaitText(album.getWindow().getDecorView(), "0:04");
        assertNull("the 2 s clip is left out", AppSteps.shownText(album.getWindow().getDecorView(), "0:02"));
        AppSteps.picture(album, "album");
        tap((View) walk.getParent());
        // the app's editor (its effects are a stand-in) hands the video on as it is
        VideoEditLocalActivity editor = AppSteps.next(album, VideoEditLocalActivity.class);
        returnResult(album, editor.getIntent(), editor);
        returnResult(capture, album.getIntent(), album);

        BackendServer server = BackendServer.get();
        AppSteps.awaitCall("POST", "/api/584/video/upload");
        AppSteps.awaitCall("POST", "/api/584/article/pgc/publish");
        JsonObject post = server.state.object("video").getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals("1001", post.get("user_id").getAsString());
        assertEquals("the topic names the post", "City in motion", post.get("title").getAsString());

        // the capture screen hands on to My Posts: the earnings, then the post with its author
        MyPostsActivity posts = AppSteps.next(capture, MyPostsActivity.class);
        assertOnScreen(awaitText(posts.getWindow().getDecorView(), "$12.75"));
        View[] card = new View[1];
        waitFor("the post's card", () -> (card[0] = VideoDetailTest.card(posts,
                cell -> cell.article.mGroupId == post.get("group_id").getAsLong())) != null);
        assertOnScreen(AppSteps.shownText(card[0], "City in motion"));
        assertOnScreen(AppSteps.shownText(card[0], "Ada Reader"));
        // its length, which the server reads from the uploaded file (the walk's file is clip.mp4, of 2 s)
        assertOnScreen(AppSteps.shownText(card[0], "00:02"));
        AppSteps.picture(posts, "my-posts");
    }
}
