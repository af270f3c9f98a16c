/*
 * Records video in segments with the legacy Camera API. The camera opens once the preview surface
 * exists and closes on pause, release or loss of the surface. startSegment hands the unlocked
 * camera to a MediaRecorder that writes segment_N.mp4, and pauseSegment stops it and keeps the
 * file. beginRecording copies the kept list and muxes it on a thread, then fills videoFilePath and
 * audioFilePath before posting the result. startPreview, startSegment, pauseSegment,
 * deleteLastSegment and releaseCamera are synchronized on the recorder.
 */
package com.ss.android.media.recorder;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcEventLogger;
import com.ss.android.media.MediaPaths;
import com.ss.android.media.video.VideoCaptureCallback;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records a video in segments with the device camera: each press records one segment file, and
 * beginRecording joins the segments into one video (and its sound into one audio file) on a
 * background thread, then reports to VideoCaptureCallback.onRecordFinished.
 */
public class VideoRecorder implements SurfaceHolder.Callback {
    /**
     * Hears the recorder's events; every method is optional.
     */
    public interface RecorderCallback {
    }

    /**
     * True makes the first preview use the front camera.
     */
    public boolean sourceParam;

    private final VideoCaptureCallback captureCallback;
    private final RecorderCallback recorderCallback;
    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept segments in recording order; only the last one can be removed, so segment i stays at
     * segmentFile(i).
     */
    private final List<File> segments = new ArrayList<>();
    private final File workDir;

    private Camera camera;
    /**
     * -1 until the first preview picks a camera. It survives releaseCamera, so reopening uses the
     * same camera.
     */
    private int cameraId = -1;
    private MediaRecorder mediaRecorder;
    private File currentSegment;
    private boolean recording;
    private boolean audioEnabled = true;
    /**
     * Set from surface callbacks; startPreview does nothing while it is false.
     */
    private boolean surfaceReady;
    /**
     * The filter and beauty level are remembered so startPreview can apply them again to a freshly
     * opened camera.
     */
    private String filter = "";
    private int beautyLevel;
    /**
     * Written on the join thread and meant to be read after onRecordFinished reports 1.
     */
    private String videoFilePath;
    private String audioFilePath;

    public VideoRecorder(VideoCaptureCallback captureCallback, RecorderCallback recorderCallback, SurfaceView surfaceView) {
        this.captureCallback = captureCallback;
        this.recorderCallback = recorderCallback;
        this.surfaceView = surfaceView;
        this.workDir = new File(MediaPaths.ssVideoCacheDir);
        this.surfaceView.getHolder().addCallback(this);
        // A surface that already exists will not deliver surfaceCreated to a newly added callback,
        // so the preview is started here instead, posted to the main thread.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            surfaceReady = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            });
        }
    }

    /**
     * Sends an error of the recorder to the app's event log.
     */
    public static void reportError(String errorCode) {
        UgcEventLogger logger = UgcComponents.getInstance().getEventLogger();
        // Nothing is logged when no event logger is installed.
        if (logger != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("error_code", errorCode);
            logger.logEvent("ugc_record_error", params);
        }
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    /**
     * Shows filter a, or b once the swipe between them passed half way (progress 0..1).
     */
    public void blendFilter(String a, String b, float progress) {
        // For example, progress 0.3 shows a, while 0.5 and above shows b.
        applyFilter(progress < 0.5f ? a : b);
    }

    /**
     * Applies the filter as the camera's color effect when the camera offers one of that name; an
     * empty name removes it.
     */
    public void applyFilter(String name) {
        // Stored even without a camera so startPreview can apply it later.
        filter = name == null ? "" : name;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> effects = params.getSupportedColorEffects();
            // An empty name maps to EFFECT_NONE. A name the camera does not offer leaves the
            // effect unchanged, although it is still stored.
            String effect = TextUtils.isEmpty(filter) ? Camera.Parameters.EFFECT_NONE : filter;
            if (effects != null && effects.contains(effect)) {
                params.setColorEffect(effect);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            // the camera refused the setting, the preview goes on unchanged
        }
    }

    /**
     * 0 turns smoothing off; above 0 the camera's scene mode for portraits is used where offered.
     */
    public void setBeautyLevel(int level) {
        beautyLevel = level;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedSceneModes();
            // Any positive level picks the same mode, so levels 1 and 5 behave alike here.
            String mode = level > 0 ? Camera.Parameters.SCENE_MODE_PORTRAIT : Camera.Parameters.SCENE_MODE_AUTO;
            if (modes != null && modes.contains(mode)) {
                params.setSceneMode(mode);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            // the camera refused the setting
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Checks that count segment files of an earlier recording are still there: 0 when they are
     * (they are taken over), -1 otherwise.
     */
    public int validateSegments(int count) {
        // Checks segmentFile(0) to segmentFile(count - 1). The first missing or empty file returns
        // -1 and leaves segments untouched. A count of 0 empties segments and returns 0.
        List<File> found = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = segmentFile(i);
            if (!file.isFile() || file.length() == 0) {
                return -1;
            }
            found.add(file);
        }
        segments.clear();
        segments.addAll(found);
        return 0;
    }

    public synchronized void startPreview() {
        // Called again from surfaceCreated, so an early call without a surface is simply retried
        // later.
        if (camera != null || !surfaceReady) {
            return;
        }
        try {
            int count = Camera.getNumberOfCameras();
            if (count <= 0) {
                return;
            }
            if (cameraId < 0) {
                // findCamera returns 0 when no camera faces the wanted way.
                cameraId = findCamera(sourceParam ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // A newly opened Camera starts with default parameters, so the remembered filter and
            // beauty level are applied again.
            applyFilter(filter);
            setBeautyLevel(beautyLevel);
            if (captureCallback != null) {
                captureCallback.bindRecorderListeners();
            }
        } catch (Exception e) {
            // Any failure closes a partly opened camera; cameraId is kept for the next attempt.
            releaseCamera();
            reportError("open_camera_failed");
        }
    }

    public void pause() {
        if (recording) {
            pauseSegment();
        }
        // The running segment is stopped first so its file is kept, and then the camera is closed.
        releaseCamera();
    }

    public void release() {
        pause();
        // Removing the callback stops later surface events from reopening the camera.
        surfaceView.getHolder().removeCallback(this);
    }

    public void switchCamera() {
        // Switching is refused while recording, because the MediaRecorder holds the unlocked
        // camera.
        if (recording || Camera.getNumberOfCameras() < 2) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Picks the opposite facing of the current camera, then closes it and reopens with the new
        // id.
        cameraId = findCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        releaseCamera();
        startPreview();
    }

    /**
     * Focuses on the touched point of the preview.
     */
    public void focusAt(float x, float y) {
        // An unmeasured view would give a zero scale below, and that matrix cannot be inverted.
        if (camera == null || surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0) {
                return;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Matrix matrix = new Matrix();
            // Maps the camera's focus space (-1000 to 1000 on each axis) to view pixels: mirror
            // for the front camera, rotate like the preview, scale 2000 units to the view size,
            // and move the origin to the centre. The inverse maps the touch back. For a 1080x1920
            // view with a back camera at 90 degrees, a touch at (540, 960) maps to (0, 0).
            matrix.setScale(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
            matrix.postRotate(displayOrientation());
            matrix.postScale(surfaceView.getWidth() / 2000f, surfaceView.getHeight() / 2000f);
            matrix.postTranslate(surfaceView.getWidth() / 2f, surfaceView.getHeight() / 2f);
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            int cx = (int) point[0];
            int cy = (int) point[1];
            // Each edge is clamped into the focus range, so near a border the box shrinks; for
            // example cx 950 gives left 850 and right 1000.
            Rect area = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
            params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            // focusing is best effort
        }
    }

    /**
     * Starts recording the next segment; 0 on success, -100 without a camera, -3003 when the
     * recorder cannot start (e.g. no microphone permission). The speed is recorded as given.
     */
    public synchronized Integer startSegment(double speed) throws IOException {
        // A call while already recording returns 0 without starting another segment.
        if (recording) {
            return 0;
        }
        if (camera == null) {
            return -100;
        }
        if (!workDir.isDirectory() && !workDir.mkdirs()) {
            throw new IOException("cannot create " + workDir);
        }
        // The name comes from the count of kept segments, so after deleteLastSegment the next
        // segment reuses the freed name.
        currentSegment = segmentFile(segments.size());
        // The camera must be unlocked before MediaRecorder can take it. Every failure path locks
        // it again at the catch below.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs its sources set before the output format or profile, then the
            // encoders and output file, then prepare and start.
            if (audioEnabled) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses 720p when this camera offers it and QUALITY_HIGH otherwise.
            CamcorderProfile profile = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)
                    ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P)
                    : CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
            if (audioEnabled) {
                // setProfile also sets audio encoding, which needs an audio source, so without
                // sound the video values are set one by one.
                mediaRecorder.setProfile(profile);
            } else {
                mediaRecorder.setOutputFormat(profile.fileFormat);
                mediaRecorder.setVideoEncoder(profile.videoCodec);
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            }
            // Tells players how to rotate the stored frames; see recordOrientation.
            mediaRecorder.setOrientationHint(recordOrientation());
            mediaRecorder.setOutputFile(currentSegment.getPath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            return 0;
        } catch (Exception e) {
            releaseMediaRecorder();
            camera.lock();
            return -3003;
        }
    }

    public synchronized void pauseSegment() {
        if (!recording) {
            return;
        }
        // The flag is cleared before stop, so it is false even if stop throws.
        recording = false;
        try {
            // stop throws when no data was captured. That file is then deleted and not added to
            // segments.
            mediaRecorder.stop();
            segments.add(currentSegment);
        } catch (RuntimeException e) {
            // a segment too short to hold a frame is dropped
            currentSegment.delete();
        } finally {
            releaseMediaRecorder();
            if (camera != null) {
                // Locked again so the preview or the next segment can use the camera.
                camera.lock();
            }
        }
    }

    public synchronized void deleteLastSegment() {
        if (!segments.isEmpty()) {
            // Removes the newest segment from the list and deletes its file.
            segments.remove(segments.size() - 1).delete();
        }
    }

    /**
     * Joins the segments on a background thread and reports 1 (ready) or a negative error to
     * onRecordFinished on the main thread.
     */
    public void beginRecording() {
        if (recording) {
            pauseSegment();
        }
        // A copy, so segment changes made on the main thread during the join cannot affect the
        // thread.
        final List<File> parts = new ArrayList<>(segments);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    File video = new File(workDir, "record_" + System.currentTimeMillis() + ".mp4");
                    File audio = new File(workDir, "record_" + System.currentTimeMillis() + ".m4a");
                    // With no segments the result is -1 and no join is attempted.
                    result = parts.isEmpty() ? -1 : join(parts, video, audio);
                    if (result > 0) {
                        videoFilePath = video.getPath();
                        // audioFilePath is null when no audio file was written, for example when
                        // the first segment had no sound.
                        audioFilePath = audio.exists() ? audio.getPath() : null;
                    }
                } catch (Exception e) {
                    reportError("concat_failed");
                    // -2 marks an exception during the join; -1 comes from join itself or from an
                    // empty list.
                    result = -2;
                }
                final int finalResult = result;
                // The result is posted to the main thread, where onRecordFinished runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (captureCallback != null) {
                            captureCallback.onRecordFinished(finalResult);
                        }
                    }
                });
            }
        }, "video-recorder-join").start();
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    /**
     * Appends the segments' tracks one after the other into video (all tracks) and audio (the
     * sound only). Returns 1 when the video was written.
     */
    private static int join(List<File> parts, File video, File audio) throws IOException {
        MediaMuxer videoMuxer = new MediaMuxer(video.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaMuxer audioMuxer = null;
        int videoTrackOut = -1;
        int soundTrackOut = -1;
        int audioOnlyTrackOut = -1;
        long offsetUs = 0;
        // One reusable 2 MiB buffer holds each sample while it is copied.
        ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean started = false;
        try {
            for (File part : parts) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(part.getPath());
                    int videoIn = -1;
                    int audioIn = -1;
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime != null && mime.startsWith("video/") && videoIn < 0) {
                            videoIn = i;
                            // Output tracks come only from the first part's formats; later parts'
                            // samples go into those same tracks.
                            if (!started) {
                                videoTrackOut = videoMuxer.addTrack(format);
                            }
                        } else if (mime != null && mime.startsWith("audio/") && audioIn < 0) {
                            audioIn = i;
                            if (!started) {
                                soundTrackOut = videoMuxer.addTrack(format);
                                // The audio-only file is created only when the first part has
                                // sound.
                                audioMuxer = new MediaMuxer(audio.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                                audioOnlyTrackOut = audioMuxer.addTrack(format);
                            }
                        }
                    }
                    if (!started) {
                        // MediaMuxer needs every track added before start, so start waits until
                        // the first part's tracks are all known.
                        videoMuxer.start();
                        if (audioMuxer != null) {
                            audioMuxer.start();
                        }
                        started = true;
                    }
                    long partEndUs = offsetUs;
                    int[] inputs = {videoIn, audioIn};
                    for (int input : inputs) {
                        // Skips a track the part lacks, or one with no output track, such as sound
                        // in a later part when the first part had none.
                        if (input < 0 || (input == audioIn && soundTrackOut < 0) || (input == videoIn && videoTrackOut < 0)) {
                            continue;
                        }
                        extractor.selectTrack(input);
                        while (true) {
                            int size = extractor.readSampleData(buffer, 0);
                            if (size < 0) {
                                break;
                            }
                            info.offset = 0;
                            info.size = size;
                            // Timestamps are shifted by the running offset: if part 1 ends at
                            // 2,000,000 µs, the offset becomes 2,033,000 and part 2's first sample
                            // at 0 is written at 2,033,000.
                            info.presentationTimeUs = offsetUs + extractor.getSampleTime();
                            // Sync samples from the extractor are marked as key frames for the
                            // muxer.
                            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            partEndUs = Math.max(partEndUs, info.presentationTimeUs);
                            if (input == videoIn) {
                                videoMuxer.writeSampleData(videoTrackOut, buffer, info);
                            } else {
                                videoMuxer.writeSampleData(soundTrackOut, buffer, info);
                                audioMuxer.writeSampleData(audioOnlyTrackOut, buffer, info);
                            }
                            extractor.advance();
                        }
                        extractor.unselectTrack(input);
                    }
                    // the next part starts one frame (about 33 ms) after this one's last sample
                    offsetUs = partEndUs + 33000;
                } finally {
                    extractor.release();
                }
            }
        } finally {
            // Stopping a muxer that never started throws, so stop is only called after start.
            if (started) {
                videoMuxer.stop();
                if (audioMuxer != null) {
                    audioMuxer.stop();
                }
            }
            videoMuxer.release();
            if (audioMuxer != null) {
                audioMuxer.release();
            }
        }
        // Returns 1 only when the muxer started and the video file is not empty.
        return started && video.length() > 0 ? 1 : -1;
    }

    /**
     * Fixed names let validateSegments find segments from an earlier session.
     */
    private File segmentFile(int index) {
        return new File(workDir, "segment_" + index + ".mp4");
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // Returns 0 when no camera faces the wanted way.
        return 0;
    }

    private int screenRotationDegrees() {
        Activity activity = captureCallback != null ? captureCallback.hostActivity() : null;
        // With no host activity, rotation 0 is assumed.
        int rotation = activity != null ? activity.getWindowManager().getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = screenRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the angle is taken in the other
            // direction. For example, orientation 270 at rotation 0 gives 90, and a back camera at
            // 90 with rotation 90 gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int recordOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = screenRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Recorded frames are not mirrored, so the front camera adds the angles: orientation
            // 270 at rotation 90 gives 0.
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private static int clamp(int value) {
        // Keeps a value inside the camera's -1000 to 1000 area range.
        return Math.max(-1000, Math.min(1000, value));
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // reset comes before release, so the recorder is returned to its idle state first.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private synchronized void releaseCamera() {
        // The recorder is released first because it may still hold the camera.
        releaseMediaRecorder();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // already stopped
            }
            // release runs even when stopPreview threw.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Losing the surface stops any segment and closes the camera; surfaceCreated opens it
        // again.
        pause();
    }
}
