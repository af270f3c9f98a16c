package com.ss.android.mediamaker.video;

import android.content.Intent;
import android.os.Bundle;

import com.ss.android.framework.page.AbsActivity;

/**
 * Stand-in for the media maker's video editor, which this build leaves out: the video comes back
 * unedited. It finishes at once with RESULT_OK and the extras it was given (video_attachment,
 * video_file_path, audio_file_path, video_edit_from).
 */
public class VideoEditActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent result = new Intent();
        if (getIntent() != null && getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
