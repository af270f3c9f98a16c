package com.ss.android.mediamaker.video;

/**
 * The video editor for a video picked from the device rather than recorded; see
 * VideoEditActivity.
 */
public class VideoEditLocalActivity extends VideoEditActivity {
}
