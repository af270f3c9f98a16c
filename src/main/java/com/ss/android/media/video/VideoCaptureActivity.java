/*
 * Full-screen, keep-screen-on host for VideoCaptureFragment that closes at once when the device
 * has no camera. Before the fragment is added, it copies the topic extras from the launching
 * intent into TopicTagStore and passes every intent extra on as the fragment's arguments. The back
 * key is handed to the fragment, and permission results go to PermissionManager.
 */
package com.ss.android.media.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.media.R;
import com.ss.android.media.camera.CameraUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.AppUtils;

public class VideoCaptureActivity extends AppCompatActivity {

    private VideoCaptureFragment captureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView, so the first frame is
        // already full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediamaker_base_layout);
        // With no camera, a toast is shown and the activity finishes without adding the fragment,
        // so captureFragment stays null.
        if (CameraUtils.getCameraCount() <= 0) {
            ToastUtils.showWithIcon(R.drawable.ic_toast_post_fail, R.string.no_available_camera, Toast.LENGTH_SHORT);
            finish();
        } else {
            initFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mediamaker_base_layout, captureFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void initFragment() {
        Intent intent = getIntent();
        captureFragment = new VideoCaptureFragment();
        if (intent != null) {
            String topicName = intent.getStringExtra("topic_tag_name");
            long topicId = intent.getLongExtra("topic_tag_id", -1);
            // An empty name is stored as null. This keeps hasTopic false even when an id is
            // passed.
            TopicTagStore.getInstance().setTopic(TextUtils.isEmpty(topicName) ? null : topicName, topicId);
            captureFragment.setArguments(intent.getExtras());
        }
    }

    public void restartOrFinish() {
        // When this activity is the root of its task, the app's launch intent is started after
        // finishing, so closing it does not leave the task empty.
        Intent intent = isTaskRoot() ? AppUtils.getLaunchIntent(this, getPackageName()) : null;
        if (intent != null) {
            finish();
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses never reach the default handler. The fragment's exitCapture decides whether
        // and how to leave.
        if (captureFragment != null) {
            captureFragment.exitCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().handleResult(this, permissions, grantResults);
    }
}
