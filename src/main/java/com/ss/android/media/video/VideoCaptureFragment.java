/*
 * Runs the in-app video recording screen: it gets camera and microphone permissions, drives a
 * segment-based VideoRecorder through press-and-release recording, and joins the segments before
 * handing the result to the video editor and then to upload. Touches on the recorder button start
 * and pause segments. A WeakHandler message polls every 100 ms while recording so
 * updateRecordState can enable finishing, or auto-finish once MediaPaths.timeoutMs is reached. The
 * segment durations and topic are saved as a JSON draft in onStop and can be restored on the next
 * visit. Album picking, editing and system settings all return through onActivityResult using
 * request codes 1 to 4.
 */
package com.ss.android.media.video;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcDraftStore;
import com.ss.android.article.ugc.callback.UgcEventLogger;
import com.ss.android.article.ugc.callback.UgcFragmentHost;
import com.ss.android.article.ugc.callback.UgcPublishState;
import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.permission.PermissionUtils;
import com.ss.android.media.MediaPaths;
import com.ss.android.media.R;
import com.ss.android.media.base.common.Attachment;
import com.ss.android.media.base.common.BaseMediaFragment;
import com.ss.android.media.camera.OrientationManager;
import com.ss.android.media.draft.DraftData;
import com.ss.android.media.recorder.BeautyResourceManager;
import com.ss.android.media.recorder.VideoRecorder;
import com.ss.android.media.util.ClickThrottle;
import com.ss.android.media.util.StorageUtils;
import com.ss.android.media.util.VideoUtils;
import com.ss.android.media.image.MediaChooserConfig;
import com.ss.android.media.image.VideoChooserActivity;
import com.ss.android.media.model.MediaAttachmentList;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.media.video.widget.ConfirmDialog;
import com.ss.android.media.video.widget.RecorderButton;
import com.ss.android.media.video.widget.RecordingProgressDialog;
import com.ss.android.media.video.widget.VideoRecodeProgressView;
import com.ss.android.mediamaker.video.VideoEditActivity;
import com.ss.android.mediamaker.video.widget.ManualFocusView;
import com.ss.android.mediamaker.video.widget.PermissionCoverView;
import com.ss.android.ugc.facade.UgcFacade;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the VideoCaptureCallback that VideoRecorder calls back into, as the WeakHandler target
 * for the progress poll, and as the callback for the permission cover view.
 */
public class VideoCaptureFragment extends BaseMediaFragment implements View.OnClickListener, WeakHandler.IHandler,
        VideoCaptureCallback, PermissionCoverView.Callback {
    /**
     * Message code for the progress poll; while recording it is re-posted every 100 ms and removed
     * by pauseRecord.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;

    private static final String TAG = VideoCaptureFragment.class.getSimpleName();
    /**
     * Created in the constructor, so the progress poll and bindRecorderListeners can post to it
     * before any view exists.
     */
    private WeakHandler handler;
    private View rootView;
    private View pageSwitchLayout;
    private ImageView backButton;
    private SurfaceView surfaceView;
    private ManualFocusView manualFocusView;
    private ImageView deleteButton;

    // 录制与暂停按钮
    private RecorderButton controlButton;
    private ImageView finishButton;
    private VideoRecodeProgressView progressView;
    // 切换到相册选择
    private View videoSwitchChooser;
    private View toolsLayout;
    private ImageView cameraOrientationButton;
    private ImageView beautyIcon;
    private ImageView countDownIcon;

    private TextView countDownText; // 倒计时

    private RecordingProgressDialog progressDialog; // 录制“正在拼装视频”的对话框

    /**
     * Tells whether the last join was started by the finish button ("manual") or by reaching the
     * time limit ("auto"); it is sent with the done-record and end-upload events.
     */
    private String doneBy = "manual";
    private UgcDraftStore draftStore;
    private UgcPublishState ugcConfig;
    private Gson gson = new Gson();

    // record
    private VideoRecorder recorder;
    /**
     * Passed to every VideoRecorder this fragment builds; it overrides nothing.
     */
    private VideoRecorder.RecorderCallback recorderListener = new VideoRecorder.RecorderCallback() {
    };
    /**
     * Index of the filter currently applied by the swipe gesture: 0 means no filter, and i means
     * BeautyResourceManager.filterNames.get(i - 1). Only the surface touch listener changes it.
     */
    private int segmentIndex = 0;

    private CountDownTimer countDownTimer; // 倒计时记录
    /**
     * True from the moment startRecording begins a join until onRecordFinished or a join failure;
     * it blocks a second join and stops manual focus during the join.
     */
    private boolean recordStarting = false;
    private boolean autoRecordPending = false; // 录满时是否自动拼装视频
    private boolean countingDown; // 倒计时标志
    private boolean wasRecording; // 拼装前是否正在录制
    /**
     * Built in onViewCreated, started when the last segment is deleted, stopped when a segment
     * starts recording and in onDestroy.
     */
    private OrientationManager shutterSound;
    private PermissionCoverView permissionCoverView;

    /**
     * The handler holds this fragment through WeakHandler, so pending messages don't pin a
     * destroyed fragment; handleMsg still checks for a detached state.
     */
    public VideoCaptureFragment() {
        handler = new WeakHandler(this);
    }

    /**
     * Returns null whenever the fragment is not attached.
     */
    @Override
    public Activity hostActivity() {
        return getActivity();
    }

    //#region 生命周期回调

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_capture_fragment, container, false);
    }

    /**
     * Order matters: the publish state must be read before bindViews (the beauty icon state comes
     * from it), and checkPermissions may create the recorder that recoverDraft needs, so it runs
     * before the recover dialog can appear.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        shutterSound = new OrientationManager(getContext());
        ugcConfig = UgcComponents.getInstance().getPublishState();
        draftStore = UgcComponents.getInstance().getDraftStore();
        bindViews(view);
        checkPermissions();
        if (draftStore != null) {
            if (draftStore.setDraftEnabled(true)) {
                showRecoverDialog();
            }
        }
    }

    /**
     * Chooses one of four paths from the current camera (code 3) and microphone (code 6) grants.
     * The flags for "asked before" and "rationale shown" are read before requesting, so they
     * describe the state prior to this request.
     */
    private void checkPermissions() {
        boolean hasCameraPermission = PermissionHelper.hasPermissions(3);
        boolean hasMicPermission = PermissionHelper.hasPermissions(6);
        boolean cameraCheckedBefore = ugcConfig != null && ugcConfig.hasRequestedCameraPermission();
        boolean micCheckedBefore = ugcConfig != null && ugcConfig.hasRequestedMicPermission();
        boolean cameraCheckByUser = PermissionUtils.shouldShowRationale((Activity) getContext(),
                PermissionHelper.toPermissionNames(3)[0]);
        boolean micCheckByUser = PermissionUtils.shouldShowRationale((Activity) getContext(),
                PermissionHelper.toPermissionNames(6)[0]);
        // With both grants the preview starts at once through applyPermissionState(4); the null
        // value means no permission-click event is logged.
        if (hasCameraPermission && hasMicPermission) {
            // 全有
            applyPermissionState(4, null);
            trackRecordPageEnter("ugc_entrance");
        } else if (hasCameraPermission) {
            // 缺麦
            initRecorder();
            // The tracking value is kept only if the system would show a rationale or the app
            // never asked before; otherwise it is null and trackPermissionClick logs nothing. For
            // example, a microphone grant that was denied earlier with no rationale gives null.
            PermissionCallback listener = createPermissionListener(false, micCheckByUser || !micCheckedBefore ? "microphone" : null);
            PermissionHelper.requestPermissions(getActivity(), listener, false, new int[]{6});
            // The "asked before" flags are written after the request, so the next visit sees this
            // one.
            if (ugcConfig != null) {
                ugcConfig.setRequestedMicPermission(true);
            }
        } else if (hasMicPermission) {
            // 缺相机
            ViewUtils.setVisibility(surfaceView, View.GONE);
            PermissionCallback listener = createPermissionListener(false, cameraCheckByUser || !cameraCheckedBefore ? "camera" : null);
            PermissionHelper.requestPermissions(getActivity(), listener, false, new int[]{3});
            if (ugcConfig != null) {
                ugcConfig.setRequestedCameraPermission(true);
            }
        } else {
            // 全缺
            ViewUtils.setVisibility(surfaceView, View.GONE);
            // With both missing, the surface stays hidden and the listener is told camera was
            // requested too, so onDenied can still start the preview if only the camera was
            // granted.
            PermissionCallback listener = createPermissionListener(true,
                    (micCheckByUser || cameraCheckByUser) || (!micCheckedBefore && !cameraCheckedBefore) ?
                            "camera_microphone" : null);
            PermissionHelper.requestPermissions(getActivity(), listener, false, new int[]{3, 6});
            if (ugcConfig != null) {
                ugcConfig.setRequestedMicPermission(true);
                ugcConfig.setRequestedCameraPermission(true);
            }
        }
    }

    /**
     * Builds the result listener for a camera or microphone request; value is the permission name
     * to log, or null to log nothing.
     */
    private PermissionCallback createPermissionListener(final boolean cameraRequestedOnce, final String value) {
        return new PermissionCallback() {
            @Override
            public void onDenied(List<String> permissions) {
                // Any denial shows the cover view. If this request included the camera and the
                // camera was granted while the microphone was refused, the preview still starts.
                showPermissionCover();
                if (cameraRequestedOnce && PermissionHelper.hasPermissions(3)) {
                    ViewUtils.setVisibility(surfaceView, View.VISIBLE);
                    initRecorder();
                }
                trackPermissionClick("deny", value);
            }

            @Override
            public void onGranted() {
                // Either grant is enough here to hide the cover and start or resume the preview
                // through applyPermissionState(4).
                if (PermissionHelper.hasPermissions(3) ||
                        PermissionHelper.hasPermissions(6)) {
                    applyPermissionState(4, null);
                    trackRecordPageEnter("permission_guide_page");
                    trackPermissionClick("allow_access", value);
                }
            }
        };
    }


    /**
     * Inflates the cover from its ViewStub, makes this fragment its callback, and hides the back
     * button while the cover is up.
     */
    private void showPermissionCover() {
        permissionCoverView = (PermissionCoverView) ((ViewStub) rootView.findViewById(R.id.permission_cover_stub)).inflate();
        permissionCoverView.setCallback(this);
        permissionCoverView.show();
        ViewUtils.setVisibility(permissionCoverView, View.VISIBLE);
        ViewUtils.setVisibility(backButton, View.GONE);
    }

    /**
     * Does nothing when detached. Cancelling the dialog, like the button that carries the cancel
     * text, clears the stored draft, so a dismissed offer is not made again.
     */
    private void showRecoverDialog() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
            builder.setTitle(getResources().getString(R.string.unfinished_video_to_recover_title));
            builder.setMessage(getResources().getString(R.string.unfinished_video_to_recover));
            // The positive button carries the cancel text and discards the draft, logging "no".
            builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (draftStore != null) {
                        draftStore.clearDraft();
                    }
                    trackRecoverResult("no");
                }
            });
            // The negative button carries the confirm text and restores the draft before
            // dismissing, logging "yes".
            builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recoverDraft();
                    dialog.dismiss();
                    trackRecoverResult("yes");
                }
            });
            ConfirmDialog dialog = builder.build();
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 默认为取消
                    if (draftStore != null) {
                        draftStore.clearDraft();
                    }
                    trackRecoverResult("no");
                }
            });
        }
    }

    /**
     * Restores the recorded segment durations from the stored JSON. It returns without changes
     * when there is no store, the JSON yields null, or the list is empty. If the recorder has not
     * been created (no camera grant yet), nothing is restored and the draft is kept.
     */
    private void recoverDraft() {
        if (draftStore != null) {
            String draftJson = draftStore.getDraft();
            DraftData data = gson.fromJson(draftJson, DraftData.class);
            if (data == null || data.segmentDurations == null || data.segmentDurations.size() <= 0) {
                return;
            }
            if (recorder != null) {
                // The recorder checks its saved segments against the draft's count; only a result
                // of 0 lets the progress bar take the durations, and any other value clears the
                // draft.
                int result = recorder.validateSegments(data.segmentDurations.size());
                if (result == 0) {
                    progressView.setSegments(data.segmentDurations);
                    updateRecordState();
                    // A stored topic is applied only when no topic is set now and the draft has a
                    // non-empty name with an id above 0.
                    if (!TopicTagStore.getInstance().hasTopic() && !TextUtils.isEmpty(data.topicName) && data.topicId > 0L) {
                        // 没有话题才恢复
                        TopicTagStore.getInstance().setTopic(data.topicName, data.topicId);
                    }
                } else {
                    // 草稿失效了
                    ToastUtils.show(getResources().getString(R.string.parse_error), Toast.LENGTH_SHORT);
                    draftStore.clearDraft();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Restarts the preview on return. It resets wasRecording so a join is allowed again, and hides
     * the delete button when no segment exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRecordState();
        if (recorder != null) {
            recorder.startPreview();
            wasRecording = false;
            if (progressView.getSegmentSize() == 0) {
                ViewUtils.setVisibility(deleteButton, View.GONE);
            }
        }
    }

    /**
     * Pausing here closes the running segment before the fragment leaves the foreground, so
     * updateRecordState's polling stops as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseRecord();
    }

    /**
     * Pauses the recorder, cancels a running countdown, and puts back the controls the countdown
     * hid, so a return never finds a half-finished countdown.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.pause();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countingDown) {
            countingDown = false;
            ViewUtils.setVisibility(countDownText, View.GONE);
            ViewUtils.setVisibility(finishButton, View.VISIBLE);
            ViewUtils.setVisibility(backButton, View.VISIBLE);
            ViewUtils.setVisibility(toolsLayout, View.VISIBLE);
            ViewUtils.setVisibility(deleteButton, View.VISIBLE);
        }
        // Saves a draft only when at least one segment exists; the JSON holds the durations plus
        // the topic, if one is set. With no segments it clears any older draft, so recoverDraft
        // never sees an empty one.
        if (draftStore != null) {
            ArrayList<Integer> segments = progressView.getSegmentDurations();
            if (segments != null && segments.size() > 0) {
                DraftData data = new DraftData();
                data.segmentDurations = segments;
                if (TopicTagStore.getInstance().hasTopic()) {
                    data.topicName = TopicTagStore.getInstance().getTopicName();
                    data.topicId = TopicTagStore.getInstance().getTopicId();
                }
                draftStore.saveDraft(gson.toJson(data));
            } else {
                // 没有录制的视频，不需要缓存
                draftStore.clearDraft();
            }
        }
    }

    /**
     * Releases the recorder and nulls it before super, so later callbacks that check recorder !=
     * null do nothing.
     */
    @Override
    public void onDestroy() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (shutterSound != null) {
            shutterSound.stop();
        }
        super.onDestroy();
    }

    /**
     * Forwards the grant results to PermissionManager, which runs the callbacks passed to
     * PermissionHelper.requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().handleResult(getActivity(), permissions, grantResults);
    }

    //#endregion

    //#region View点击事件
    @Override
    public void onClick(View v) {
        // Routes by view identity; the finish button starts a manual join, and the recorder button
        // is not listed here because it uses its own listener from bindRecorderListeners.
        if (v == backButton) {
            exitCapture();
        } else if (v == cameraOrientationButton) {
            switchCamera();
        } else if (v == videoSwitchChooser) {
            chooseFromAlbum();
        } else if (v == beautyIcon) {
            toggleBeauty();
        } else if (v == countDownIcon) {
            startCountDown();
        } else if (v == deleteButton) {
            confirmDeleteClick();
        } else if (v == finishButton) {
            startRecording("manual");
        }
    }

    /**
     * The chosen state is saved through setShowBeautyRedDot, which bindViews reads to preselect
     * the icon on the next visit.
     */
    private void toggleBeauty() {
        boolean toBeautyState = !beautyIcon.isSelected();

        ToastUtils.show(toBeautyState ? R.string.beauty_on : R.string.beauty_off,
                Toast.LENGTH_SHORT);

        beautyIcon.setSelected(toBeautyState);
        setBeauty(toBeautyState);

        if (ugcConfig != null) {
            ugcConfig.setShowBeautyRedDot(toBeautyState);
        }
    }

    /**
     * Starts a five-second countdown that ends by pressing the recorder button in code. While it
     * runs, the button is set to touchable status 2 and the other controls are hidden; onStop
     * undoes this if the screen leaves first.
     */
    private void startCountDown() {
        ViewUtils.setVisibility(countDownText, View.VISIBLE);
        if (countDownTimer == null) {
            // The timer is created once and reused, so a later countdown reuses the same
            // callbacks; onStop nulls it so the next one gets a fresh timer.
            countDownTimer = new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // 处理显示的延时
                    int showTime = ((int) (millisUntilFinished / 1000)) - 1;
                    // Worked numbers: 4200 ms left gives 4 - 1 = 3, shown as "3"; anything from
                    // 1000 to 1999 ms gives 0 and starts recording; below 1000 ms gives -1 and
                    // nothing happens. The countingDown check makes the start happen at most once
                    // per countdown.
                    if (showTime > 0) {
                        countDownText.setText(String.valueOf(showTime));
                    } else if (showTime == 0) {
                        if (countingDown) {
                            countingDown = false;
                            controlButton.setOnTouchableStatus(0);
                            ViewUtils.setVisibility(countDownText, View.GONE);
                            ViewUtils.setVisibility(finishButton, View.VISIBLE);
                            // Sends a synthetic down and up pair through the button's own touch
                            // handling, after resetting it to touchable status 0, so recording
                            // starts on the path a real tap takes.
                            long downTime = SystemClock.uptimeMillis();
                            MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                                    MotionEvent.ACTION_DOWN, 0, 0, 0);
                            controlButton.dispatchTouchEvent(downEvent);
                            long upTime = SystemClock.uptimeMillis();
                            MotionEvent upEvent = MotionEvent.obtain(upTime, upTime,
                                    MotionEvent.ACTION_UP, 0, 0, 0);
                            controlButton.dispatchTouchEvent(upEvent);
                        }
                    }
                }

                // Only hides the number; recording was already started on the tick that reached 0.
                public void onFinish() {
                    ViewUtils.setVisibility(countDownText, View.GONE);
                }
            };
        }
        // countingDown is set after start, and onStop clears it, so a timer stopped early cannot
        // fire the synthetic tap.
        countDownTimer.start();
        countingDown = true;

        controlButton.setOnTouchableStatus(2);
        ViewUtils.setVisibility(backButton, View.GONE);
        ViewUtils.setVisibility(finishButton, View.INVISIBLE);
        ViewUtils.setVisibility(toolsLayout, View.GONE);
        ViewUtils.setVisibility(deleteButton, View.GONE);
        ViewUtils.setVisibility(pageSwitchLayout, View.GONE);
    }

    //#endregion

    private void bindViews(View parent) {
        // Looks up the views and attaches the click listener to each, then sets the starting
        // state: finish inactive, delete hidden, and the progress bar capped at
        // MediaPaths.getTimeout().
        if (parent != null) {
            backButton = (ImageView) parent.findViewById(R.id.back_btn);
            backButton.setOnClickListener(this);
            surfaceView = (SurfaceView) parent.findViewById(R.id.video_capture_surface_view);
            manualFocusView = (ManualFocusView) parent.findViewById(R.id.video_capture_manual_focus_view);
            deleteButton = (ImageView) parent.findViewById(R.id.video_capture_delete_btn);
            controlButton = (RecorderButton) parent.findViewById(R.id.video_capture_control_btn);
            finishButton = (ImageView) parent.findViewById(R.id.video_capture_finish_btn);
            progressView = (VideoRecodeProgressView) parent.findViewById(R.id.video_capture_progress_view);
            deleteButton.setOnClickListener(this);
            videoSwitchChooser = parent.findViewById(R.id.video_switch_chooser);
            ViewUtils.setPressedAlphaEffect(videoSwitchChooser);
            pageSwitchLayout = parent.findViewById(R.id.page_switch_layout);
            videoSwitchChooser.setOnClickListener(this);
            toolsLayout = parent.findViewById(R.id.tools_layout);
            cameraOrientationButton = (ImageView) parent.findViewById(R.id.camera_orientation_btn);
            cameraOrientationButton.setOnClickListener(this);
            beautyIcon = (ImageView) parent.findViewById(R.id.video_capture_beauty_icon);
            beautyIcon.setSelected(ugcConfig != null && ugcConfig.shouldShowBeautyRedDot());
            beautyIcon.setOnClickListener(this);
            countDownIcon = (ImageView) parent.findViewById(R.id.video_capture_count_down_icon);
            countDownIcon.setOnClickListener(this);
            countDownText = (TextView) parent.findViewById(R.id.video_capture_count_down);

            // Focus taps are refused while a join runs. A focus start shows the page switch row,
            // and each focus point is passed to the recorder when one exists.
            manualFocusView.setListener(new ManualFocusView.FocusListener() {
                @Override
                public boolean canFocus() {
                    return !recordStarting;
                }

                @Override
                public void onFocusStart(float x, float y) {
                    ViewUtils.setVisibility(pageSwitchLayout, View.VISIBLE);
                }

                @Override
                public void onFocusChanged(float x, float y) {
                    if (recorder != null) {
                        recorder.focusAt(x, y);
                    }
                }
            });

            // initialize view state
            finishButton.setActivated(false);
            finishButton.setOnClickListener(this);
            ViewUtils.setVisibility(deleteButton, View.GONE);
            progressView.setMaxDuration(MediaPaths.getTimeout());
        }
    }

    /**
     * Creates the recorder on the surface and installs the swipe gesture that blends between
     * neighbouring filters. prepareResources runs on its own thread, and the recorder is built
     * without waiting for it.
     */
    private void initRecorder() {
        prepareResources();
        recorder = new VideoRecorder(this, recorderListener, surfaceView);
        recorder.sourceParam = false;
        // Audio is turned on only when a publish state exists and hardware encoding is off.
        recorder.setAudioEnabled(ugcConfig != null && !ugcConfig.isHardwareEncodeEnabled());
        // Starts with no filter, which matches segmentIndex 0.
        recorder.applyFilter("");
        // The gesture uses N + 1 slots, where N is the size of filterNames: slot 0 is no filter
        // and slot i is filterNames.get(i - 1). Vertical drags are ignored, and the listener
        // consumes every event.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            float x1, y1;
            String aFilter;
            String bFilter;
            float d;
            int aIndex, bIndex;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x1 = event.getX();
                    y1 = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float dx = Math.abs(x1 - event.getX());
                    float dy = Math.abs(y1 - event.getY());
                    if (dx > dy) {
                        // Dragging left: a is the current slot and b is the next one, wrapping
                        // past the last. For example, with N = 3 and slot 3, b is (3 + 1) % 4 = 0,
                        // meaning no filter.
                        if (x1 - event.getX() > 0) {
                            aIndex = segmentIndex;
                            if (aIndex == 0) {
                                aFilter = "";
                            } else {
                                aFilter = BeautyResourceManager.filterNames.get(aIndex - 1);
                            }
                            bIndex = (segmentIndex + 1) % (BeautyResourceManager.filterNames.size() + 1);
                            if (bIndex == 0) {
                                bFilter = "";
                            } else {
                                bFilter = BeautyResourceManager.filterNames.get(bIndex - 1);
                            }
                            // Left drag: d falls from 1 as the finger moves. With width 1000, a
                            // 300 px drag gives d = 0.7, which keeps the current filter; a 600 px
                            // drag gives 0.4, which switches to the next one.
                            d = 1.0f - (x1 - event.getX()) / surfaceView.getWidth();
                        } else {
                            // Dragging right: b is the current slot and a is the previous one.
                            // From slot 0 it wraps to slot N, which is filterNames.get(N - 1), and
                            // from slot 1 it goes back to no filter.
                            bIndex = segmentIndex;
                            if (bIndex == 0) {
                                bFilter = "";
                            } else {
                                bFilter = BeautyResourceManager.filterNames.get(bIndex - 1);
                            }
                            if (segmentIndex == 0) {
                                aIndex = BeautyResourceManager.filterNames.size();
                                aFilter = BeautyResourceManager.filterNames.get(aIndex - 1);
                            } else if (segmentIndex == 1) {
                                aIndex = 0;
                                aFilter = "";
                            } else {
                                aIndex = segmentIndex - 1;
                                aFilter = BeautyResourceManager.filterNames.get(aIndex - 1);
                            }
                            // Right drag: d grows from 0, so only a drag of at least half the
                            // width (d >= 0.5) switches to the previous filter.
                            d = Math.abs(x1 - event.getX()) / surfaceView.getWidth();
                        }
                        recorder.blendFilter(aFilter, bFilter, d);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, the side with weight d decides: at 0.5 or more the a filter is
                    // applied and its slot stored, otherwise the b filter is applied.
                    if (d >= 0.5) {
                        recorder.applyFilter(aFilter);
                        segmentIndex = aIndex;
                    } else {
                        recorder.applyFilter(bFilter);
                        segmentIndex = bIndex;
                    }
                }

                return true;
            }
        });


        // 延时500ms后把对焦视图的背景设为透明
        if (manualFocusView != null) {
            // After 500 ms the focus view's background is made transparent, unless the activity is
            // gone or finishing by then.
            manualFocusView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(getActivity() == null || getActivity().isFinishing())) {
                        if (manualFocusView != null) {
                            manualFocusView.setBackgroundColor(getResources().getColor(R.color.transparent));
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Unpacks the beauty assets once per install: it only runs while the stored init version is
     * below 3. It creates the folders, unzips two assets and copies the lookup image when its
     * source exists, on a background thread.
     */
    private void prepareResources() {
        if (ugcConfig != null && ugcConfig.getResInitVersion() < 3) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // create directory
                        BeautyResourceManager.ensureDirectory(MediaPaths.ssVideoCacheDir);
                        BeautyResourceManager.ensureDirectory(BeautyResourceManager.rootDir);
                        BeautyResourceManager.ensureDirectory(BeautyResourceManager.beautyDir);
                        BeautyResourceManager.ensureDirectory(BeautyResourceManager.beauty12Dir);
                        BeautyResourceManager.ensureDirectory(BeautyResourceManager.beautifyDir);
                        // unzip beauty asset
                        BeautyResourceManager.unzipAsset(getContext(), "Beauty_12.zip", BeautyResourceManager.beauty12Dir);
                        BeautyResourceManager.unzipAsset(getContext(), "beautify_filter.zip", BeautyResourceManager.beautifyDir);
                        // copy lookup
                        File lookupImage = new File(BeautyResourceManager.lookupSourcePath);
                        if (lookupImage.exists()) {
                            BeautyResourceManager.ensureDirectory(BeautyResourceManager.lookupDir);
                            BeautyResourceManager.copyFile(BeautyResourceManager.lookupSourcePath,
                                    BeautyResourceManager.lookupDir, "lookup.png");
                        }
                        // Written only after every step succeeds; when a step throws, the error is
                        // logged and reported and the version stays below 3, so the next recorder
                        // setup tries again.
                        ugcConfig.setResInitVersion(3); // 作为标志位
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        VideoRecorder.reportError("init_res_failed");
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Shows a message whose confirm button finishes the host activity.
     */
    private void showMessageAndFinish(int messageId) {
        final AlertDialog.Builder builder = ViewUtils.createAlertDialog(getActivity());
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        builder.show();
    }

    /**
     * Pauses a running segment first. If segments exist it asks before leaving with result 4104;
     * otherwise it sets 4104 at once and lets VideoCaptureActivity restart or finish.
     */
    public void exitCapture() {
        if (recorder != null && recorder.isRecording()) {
            pauseRecord();
        }
        if (recorder != null && progressView.getSegmentSize() > 0) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.check_delete_video));
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().setResult(4104);
                    getActivity().finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.build().show();
        } else {
            getActivity().setResult(4104);
            if (getActivity() instanceof VideoCaptureActivity) {
                ((VideoCaptureActivity) getActivity()).restartOrFinish();
            }
        }
        // Runs as soon as the dialog is shown, whatever the answer, so the stored draft is dropped
        // on any exit attempt from this path.
        if (draftStore != null) {
            // 退出时，不缓存
            draftStore.clearDraft();
        }
    }

    /**
     * 前置视图：后置视图
     */
    private void switchCamera() {
        // No-op until the recorder exists; ClickThrottle drops rapid repeat taps.
        if (recorder == null) {
            return;
        }
        if (ClickThrottle.allowClick()) {
            recorder.switchCamera();
        }
    }

    /**
     * 从相册中打开视频
     */
    private void chooseFromAlbum() {
        // Logs the upload-page entry, then opens the chooser directly when permission code 5 is
        // granted, or asks for it first.
        if (ClickThrottle.allowClick()) {
            trackEvent("ugc_enter_upload_page", null);
            // 打开相册
            if (PermissionHelper.hasPermissions(5)) {
                openVideoChooser();
            } else {
                // Read before the request, so the tracking value reflects the state before asking:
                // "storage" is logged only if a rationale was due or storage was never requested.
                final boolean rationaleBefore = PermissionUtils.shouldShowRationale((Activity) getContext(),
                        PermissionHelper.toPermissionNames(5)[0]);
                final boolean storageCheckedBefore = ugcConfig != null && ugcConfig.hasRequestedStoragePermission();
                PermissionCallback listener = new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions) {
                        trackPermissionClick("deny", rationaleBefore || !storageCheckedBefore ? "storage" : null);
                    }

                    @Override
                    public void onGranted() {
                        openVideoChooser();
                        trackPermissionClick("allow_access", rationaleBefore || !storageCheckedBefore ? "storage" : null);
                    }
                };

                // The third argument sends the user to the app's settings with request code 4;
                // onActivityResult reopens the chooser from there once code 5 is granted. The
                // fourth argument does nothing.
                PermissionHelper.requestPermissions(getActivity(),
                        listener,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings(4, "storage");
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, new int[]{5});
                // Marks the storage request as made, which hasRequestedStoragePermission reads on the
                // next attempt.
                if (ugcConfig != null) {
                    ugcConfig.setRequestedStoragePermission(true);
                }
            }
        }
    }

    /**
     * Skips when the activity is gone or finishing; the result returns with request code 1.
     */
    private void openVideoChooser() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Limits the pick to 1 to 2 items, videos from 3000 to 600000 ms long and at most 250 *
        // 1024 * 1024 bytes, with no camera entry and no compression.
        MediaChooserConfig config = MediaChooserConfig.Builder.create().setMaxCount(2).setShowCamera(false)
                .setMinCount(1).setCompress(false).setMaxDuration(600000).setMinDuration(3000)
                .setMaxSize(250 * 1024 * 1024).build();
        Intent intent = new Intent(activity, VideoChooserActivity.class);
        intent.putExtra("media_chooser_config", config);
        startActivityForResult(intent, 1);
    }

    /**
     * Deletes the last segment, asking first only when it is the last one left or when the
     * reminder has not been shown before. Example: with 3 segments and no reminder yet, a dialog
     * appears and the reminder is marked shown; the next delete, at 2 segments, happens at once;
     * the final one asks again.
     */
    private void confirmDeleteClick() {
        if (recorder == null) {
            return;
        }
        int step = ugcConfig != null && ugcConfig.getDeleteSegmentReminderShownTimes() > 0 ? 1 : 0;
        if (progressView.getSegmentSize() == 1 || step == 0) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
            builder.setTitle(progressView.getSegmentSize() == 1 ? getString(R.string.check_delete_video)
                    : getString(R.string.check_delete_last_clip));
            builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteLastSegment();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // The dialog can't be dismissed by back or outside taps, so only its two buttons close
            // it.
            builder.setCancelable(false);
            builder.build().show();
            if (step == 0 && ugcConfig != null) {
                ugcConfig.setDeleteSegmentReminderShownTimes(1);
            }
        } else {
            deleteLastSegment();
        }
    }

    /**
     * The recorder drops the segment before the progress bar does, and the state is recomputed
     * from the shorter total. When nothing is left, the screen returns to its starting controls.
     */
    private void deleteLastSegment() {
        recorder.deleteLastSegment();
        trackEvent("ugc_delete_record", null);
        progressView.deleteLastSegment();
        updateRecordState();
        deleteButton.setSelected(false);
        if (progressView.getSegmentSize() <= 0) {
            ViewUtils.setVisibility(deleteButton, View.GONE);
            finishButton.setActivated(false);
            ViewUtils.setVisibility(toolsLayout, View.VISIBLE);
            ViewUtils.setVisibility(pageSwitchLayout, View.VISIBLE);
            if (shutterSound != null) {
                shutterSound.start();
            }
        }
    }

    //#region 录制控制

    private void checkRecordPrerequisites() {
        // Checks run in order: SD card, free space, camera, audio. The first failure shows its
        // message, and the permission failures also end the activity. Only when all pass and
        // nothing is recording does it request codes 3 and 6, starting the segment on grant.
        if (!StorageUtils.isSdCardAvailable()) {
            ToastUtils.show(R.string.unavailable_sdcard, Toast.LENGTH_SHORT);
        } else if (!VideoUtils.hasEnoughSpace()) {
            ToastUtils.show(R.string.sdcard_no_enough_space, Toast.LENGTH_SHORT);
        } else if (!PermissionManager.getInstance().checkPermission(getActivity(),
                Manifest.permission.CAMERA)) {
            showMessageAndFinish(R.string.video_camera_permission_deny);
        } else if (!PermissionManager.getInstance().checkPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)) {
            showMessageAndFinish(R.string.video_audio_permission_deny);
        } else if (!recorder.isRecording()) {
            PermissionHelper.requestPermissions(getActivity(), new PermissionCallback() {
                @Override
                public void onDenied(List<String> permissions) {

                }

                @Override
                public void onGranted() {
                    startRecord();
                }
            }, new int[]{3, 6});
        }
    }

    /**
     * Starts one segment and returns early if one is already running. A null result from
     * startSegment does nothing further; 0 starts the progress bar and polling and hides the
     * controls, and any other code is logged as a failure with that code.
     */
    private void startRecord() {
        if (recorder == null || recorder.isRecording()) {
            return;
        }
        notifyRecordStart();
        try {
            Integer result = recorder.startSegment(1.0);
            if (result != null) {
                Map<String, Object> settings = new HashMap<>();
                if (result == 0) {
                    settings.put("result", "success");
                    trackEvent("ugc_record_result", settings);
                    progressView.beginSegment();
                    updateRecordState();
                    // Begins the 100 ms poll that handleMsg keeps re-posting until pauseRecord
                    // removes it.
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_PROGRESS), 100);
                    ViewUtils.setVisibility(deleteButton, View.GONE);
                    ViewUtils.setVisibility(toolsLayout, View.GONE);
                    ViewUtils.setVisibility(backButton, View.GONE);
                    ViewUtils.setVisibility(pageSwitchLayout, View.GONE);
                    if (shutterSound != null) {
                        shutterSound.stop();
                    }
                } else {
                    settings.put("result", "fail");
                    settings.put("error_code", result);
                    trackEvent("ugc_record_result", settings);
                }
            }
        } catch (Throwable e) {
            // Release builds log and report the throwable; debug builds rethrow it wrapped in
            // IllegalStateException.
            if (!Logger.isDebug()) {
                Crashlytics.logException(e);
                VideoRecorder.reportError("start_record_failed");
            } else {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The poll is removed even when nothing is recording, so no stale update arrives after a
     * pause. The progress bar closes its segment before the recorder does, and the controls come
     * back.
     */
    private void pauseRecord() {
        if (recorder != null) {
            handler.removeMessages(MSG_REFRESH_PROGRESS);
            if (recorder.isRecording()) {
                progressView.pauseSegment();
                ViewUtils.setVisibility(backButton, View.VISIBLE);
                ViewUtils.setVisibility(toolsLayout, View.VISIBLE);
                ViewUtils.setVisibility(deleteButton, View.VISIBLE);
                trackEvent("ugc_pause_record", null);
                try {
                    recorder.pauseSegment();
                    updateRecordState();
                } catch (Throwable e) {
                    if (!Logger.isDebug()) {
                        Crashlytics.logException(e);
                        VideoRecorder.reportError("stop_record_failed");
                    } else {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    // 开始拼装视频
    private void startRecording(String by) {
        // Refuses with a toast until the finish button is activated, which updateRecordState does
        // once the total reaches 3000 ms.
        if (!finishButton.isActivated()) {
            ToastUtils.show(R.string.record_reminder_min_duration, Toast.LENGTH_SHORT);
            return;
        }
        // Recorded even when the guards below return early, so the next done event uses this
        // caller's source.
        doneBy = by;
        if (recorder == null || recordStarting) {
            return;
        }
        // wasRecording blocks re-entry after recording was paused for assembly. It is reset by
        // onResume, by a failed result in onRecordFinished, or when joining throws.
        if (wasRecording) {
            return;
        }
        recordStarting = true;
        // Recording is paused first so the running segment is closed before the join; wasRecording
        // then blocks another join.
        if (recorder.isRecording()) {
            wasRecording = true;
            pauseRecord();
        }
        if (progressDialog == null) {
            progressDialog = new RecordingProgressDialog();
        }
        progressDialog.setCancelable(false);
        progressDialog.show(getActivity());
        // The dialog is not cancellable, so it stays until onRecordFinished or the failure branch
        // below dismisses it.
        controlButton.setRecorderStatus(2);
        notifyRecordDone();
        try {
            // The joined result comes back later through onRecordFinished, which clears
            // recordStarting.
            recorder.beginRecording();
        } catch (Throwable e) {
            // The flags are cleared and the dialog dismissed on failure so the user can retry.
            // Debug builds rethrow instead of only reporting.
            recordStarting = false;
            wasRecording = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!Logger.isDebug()) {
                Crashlytics.logException(e);
                VideoRecorder.reportError("concat_failed");
            } else {
                ToastUtils.show("concat error", Toast.LENGTH_SHORT);
                throw new IllegalStateException(e);
            }
        }
    }


    /**
     * Derives the button states from the total recorded time, clamped to MediaPaths.timeoutMs. It
     * is called after each start, pause, delete or restore and on every 100 ms poll.
     */
    private void updateRecordState() {
        if (recorder == null) {
            return;
        }
        int min = 3000;
        int total = progressView.getTotalRecordingTime();
        if (total > MediaPaths.timeoutMs) {
            total = MediaPaths.timeoutMs;
        }
        // Under 3000 ms the finish button stays inactive. For example, 2500 ms shows delete only
        // when not recording; autoRecordPending is set true so that reaching the limit can
        // auto-finish.
        if (total < min) {
            finishButton.setActivated(false);
            autoRecordPending = true;
            controlButton.setOnTouchableStatus(0);
            if (total > 0 && !recorder.isRecording()) {
                ViewUtils.setVisibility(deleteButton, View.VISIBLE);
                controlButton.setRecorderStatus(2);
            }
        } else if (total < MediaPaths.timeoutMs) {
            finishButton.setActivated(true);
            ViewUtils.setVisibility(finishButton, View.VISIBLE);
            autoRecordPending = true;
            controlButton.setOnTouchableStatus(0);
            if (total > 0 && !recorder.isRecording()) {
                ViewUtils.setVisibility(deleteButton, View.VISIBLE);
                controlButton.setRecorderStatus(2);
            }
        } else {// 录满直接跳走
            // At the limit the recorder button is set to status 1. The first time, pending is
            // cleared and the join starts with "auto"; later calls only pause.
            finishButton.setActivated(true);
            controlButton.setOnTouchableStatus(1);
            ViewUtils.setVisibility(finishButton, View.VISIBLE);
            ViewUtils.setVisibility(deleteButton, View.VISIBLE);
            if (autoRecordPending) {
                autoRecordPending = false;
                startRecording("auto");
            } else {
                pauseRecord();
            }
        }
    }

    //#endregion

    @Override
    public void handleMsg(Message msg) {
        // Drops messages that arrive after the fragment has detached, which also ends the poll
        // because nothing is re-posted.
        if (getActivity() == null || getContext() == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REFRESH_PROGRESS:
                // Re-posted before updating, so the poll continues unless updateRecordState or
                // pauseRecord removes it.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_PROGRESS), 100);
                updateRecordState();
                break;
            default:
                break;
        }
    }

    //#region onActivityResult

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the album chooser, 2 the editor, 3 a settings visit for camera or
        // microphone, and 4 a settings visit for storage.
        super.onActivityResult(requestCode, resultCode, data);
        // If the chooser reports the video was already published, the screen finishes. Otherwise
        // the first video attachment goes to the editor as "localfile", and nothing happens if the
        // list has none.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            boolean success = data.getBooleanExtra("has_video_published", false);
            // 视频投稿成功了，该页面finish
            if (success) {
                onVideoPublished(data);
            } else {
                // 跳转到视频编辑器
                MediaAttachmentList list = (MediaAttachmentList) data.getSerializableExtra("media_attachment_list");
                VideoAttachment videoAttachment = findVideoAttachment(list);
                if (videoAttachment != null) {
                    videoAttachment.setCreateType("localfile");
                    openVideoEditor(videoAttachment, "Upload");
                }
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            onVideoPublished(data);
        } else if (requestCode == 3) {
            // Either grant restores the screen through onPermissionGranted, and the cover view's
            // show() is called afterwards when a cover exists.
            if (PermissionHelper.hasPermissions(3) ||
                    PermissionHelper.hasPermissions(6)) {
                onPermissionGranted(null);
                trackRecordPageEnter("system_settings_page");
            }
            if (permissionCoverView != null) {
                permissionCoverView.show();
            }
        } else if (requestCode == 4 && PermissionHelper.hasPermissions(5)) {
            openVideoChooser();
        }
    }

    /**
     * Takes the "video_attachment" extra if present, otherwise the first video in the attachment
     * list, and submits its path with the topic name as title, or an empty title. A null intent
     * skips the submit. The host then gets this fragment and the activity finishes.
     */
    private void onVideoPublished(Intent intent) {
        // The edited video (the editor's, or the one the chooser had edited) is handed to the
        // upload service, which uploads and publishes it.
        VideoAttachment edited = intent == null ? null : intent.hasExtra("video_attachment")
                ? (VideoAttachment) intent.getParcelableExtra("video_attachment")
                : findVideoAttachment((MediaAttachmentList) intent.getSerializableExtra("media_attachment_list"));
        if (edited != null) {
            VideoItemInfo itemInfo = new VideoItemInfo();
            itemInfo.videoPath = edited.getVideoPath();
            itemInfo.title = TopicTagStore.getInstance().hasTopic() ? TopicTagStore.getInstance().getTopicName() : "";
            try {
                UgcFacade.getInstance().submitItem(itemInfo, intent.getStringExtra("video_edit_from"));
            } catch (RemoteException e) {
                Crashlytics.logException(e);
            }
        }
        UgcFragmentHost host = UgcComponents.getInstance().getFragmentHost();
        if (host != null) {
            host.attachFragment(this);
        }
        getActivity().finish();
    }

    /**
     * Returns the first VideoAttachment in the list, or null for a null, empty or video-free list.
     */
    private VideoAttachment findVideoAttachment(MediaAttachmentList list) {
        if (list != null && list.size() > 0) {
            List<Attachment> mediaAttachments = list.getMediaAttachments();
            for (Attachment attachment : mediaAttachments) {
                if (attachment instanceof VideoAttachment) {
                    return (VideoAttachment) attachment;
                }
            }
        }
        return null;
    }

    /**
     * Logs the end of the local upload with doneBy, then opens the editor with request code 2. It
     * passes the recorder's video and audio file paths along with the attachment.
     */
    private void openVideoEditor(VideoAttachment videoAttachment, String videoEditFrom) {
        if (videoAttachment != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("auto_done", doneBy);
            trackEvent("ugc_end_local_upload", param);
            try {
                Intent openVideoEditIntent = new Intent(getActivity(), VideoEditActivity.class);
                openVideoEditIntent.putExtra("video_edit_from", videoEditFrom);
                openVideoEditIntent.putExtra("video_file_path", recorder.getVideoFilePath());
                openVideoEditIntent.putExtra("audio_file_path", recorder.getAudioFilePath());
                openVideoEditIntent.putExtra("video_attachment", (Parcelable) videoAttachment);
                startActivityForResult(openVideoEditIntent, 2);
            } catch (Exception e) {
                // Any exception while building or starting the editor is dropped in release builds
                // and rethrown in debug builds.
                if (Logger.isDebug()) {
                    throw new IllegalStateException("需要传入录制完成后跳转的Activity的全类名");
                }
            }
        }
    }

    /**
     * Finishes the host activity if the fragment is still attached.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    //#endregion

    //#region VideoCaptureCallback

    @Override
    public void bindRecorderListeners() {
        // Posted through handler so the listeners are attached on the handler's thread rather than
        // the thread of the calling recorder.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (beautyIcon != null) {
                    beautyIcon.setOnClickListener(VideoCaptureFragment.this);
                }

                if (controlButton != null) {
                    // Press and long press both start a segment through checkRecordPrerequisites
                    // when idle; release pauses it when recording, giving hold-to-record.
                    controlButton.setListener(new RecorderButton.Listener() {
                        @Override
                        public void onPress() {
                            if (recorder != null && !recorder.isRecording()) {
                                checkRecordPrerequisites();
                            }
                        }

                        @Override
                        public void onRelease(boolean normalRelease) {
                            if (recorder != null && recorder.isRecording()) {
                                pauseRecord();
                            }
                        }

                        @Override
                        public void onLongPress() {
                            if (recorder != null && !recorder.isRecording()) {
                                checkRecordPrerequisites();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setBeauty(boolean open) {
        if (recorder != null) {
            if (open) {
                // The beauty level is 0 when off. When on, it is 3 or 4 depending on
                // ugcConfig.isHardwareEncodeEnabled().
                if (ugcConfig != null && ugcConfig.isHardwareEncodeEnabled()) {
                    recorder.setBeautyLevel(3);
                } else {
                    recorder.setBeautyLevel(4);
                }
            } else {
                recorder.setBeautyLevel(0);
            }
        }
    }


    @Override
    public void onRecordFinished(int result) {
        // Cleared first so a new join is possible whatever the outcome; the dialog from
        // startRecording is closed.
        recordStarting = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A positive result opens the editor with a "shooting" attachment. It carries the
        // recorder's file path, the progress bar's total as duration and the surface size as width
        // and height. wasRecording stays set until onResume.
        if (result > 0) {
            VideoAttachment videoAttachment = new VideoAttachment();
            videoAttachment.setVideoPath(recorder.getVideoFilePath());
            videoAttachment.setDuration(progressView.getTotalRecordingTime());
            videoAttachment.setCreateType("shooting");
            videoAttachment.setWidth(surfaceView.getWidth());
            videoAttachment.setHeight(surfaceView.getHeight());
            openVideoEditor(videoAttachment, "Record");
        } else if (result == -100 || result == -3003) {
            ToastUtils.show(R.string.video_camera_audio_permission_missing, Toast.LENGTH_LONG);
            wasRecording = false;
        } else {
            ToastUtils.show(R.string.parse_error, Toast.LENGTH_LONG);
            wasRecording = false;
        }
    }

    @Override
    public int getSegmentCount() {
        // Returns 0 before the views are bound.
        return progressView != null ? progressView.getSegmentSize() : 0;
    }

    //#endregion

    //#region 埋点

    private void notifyRecordStart() {
        // Logged through the activity-level call rather than logEvent, and only when an event
        // logger is registered.
        UgcEventLogger logger = UgcComponents.getInstance().getEventLogger();
        if (logger != null) {
            logger.logActivityEvent(getActivity(), "ugc_start_record");
        }
    }

    /**
     * Sends doneBy, so startRecording must set it before calling this.
     */
    private void notifyRecordDone() {
        UgcEventLogger logger = UgcComponents.getInstance().getEventLogger();
        if (logger != null) {
            HashMap<String, Object> settings = new HashMap<>();
            settings.put("done_by", doneBy);
            logger.logEvent("ugc_done_record", settings);
        }
    }

    /**
     * Every event in this class goes through here; with no registered logger, events are silently
     * dropped.
     */
    private void trackEvent(String tag, Map<String, Object> params) {
        UgcEventLogger logger = UgcComponents.getInstance().getEventLogger();
        if (logger != null) {
            logger.logEvent(tag, params);
        }
    }

    private void trackPermissionClick(String btnType, String permission) {
        // A null or empty permission name skips the event, which is how the null values chosen in
        // checkPermissions and chooseFromAlbum suppress tracking.
        if (!TextUtils.isEmpty(permission)) {
            Map<String, Object> settings = new HashMap<>();
            settings.put("button_type", btnType);
            settings.put("permission", permission);
            trackEvent("ugc_permission_click", settings);
        }
    }


    private void trackRecordPageEnter(String click_by) {
        Map<String, Object> settings = new HashMap<>();
        settings.put("click_by", click_by);
        trackEvent("ugc_record_page_enter", settings);
    }

    private void trackRecoverResult(String result) {
        Map<String, Object> settings = new HashMap<>();
        settings.put("result", result);
        trackEvent("ugc_recover_record", settings);
    }

    //#endregion

    //#region PermissionCoverView.Callback

    @Override
    public void onPermissionGranted(String value) {
        // Both grants remove the cover and start the preview; camera only (type 2) starts the
        // preview behind the cover; microphone only (type 1) changes no view. With neither grant
        // nothing happens, not even tracking.
        boolean hasCameraPermission = PermissionHelper.hasPermissions(3);
        boolean hasMicPermission = PermissionHelper.hasPermissions(6);
        if (hasCameraPermission && hasMicPermission) {
            applyPermissionState(4, value);
        } else if (hasCameraPermission) {
            applyPermissionState(2, value);
        } else if (hasMicPermission) {
            applyPermissionState(1, value);
        }
    }

    @Override
    public void onPermissionDenied(String value) {
        trackPermissionClick("deny", value);
    }

    @Override
    public void onPermissionDismissed(String value) {
        trackPermissionClick("dismiss", value);
        finishActivity();
    }

    /**
     * Type 2 shows the surface and creates the recorder or restarts its preview. Type 4 does the
     * same and also hides the cover and shows the back button. Any other type changes no view;
     * every type then logs "allow_access" when value is non-empty.
     */
    private void applyPermissionState(int type, String value) {
        switch (type) {
            case 2:
                ViewUtils.setVisibility(surfaceView, View.VISIBLE);
                if (recorder == null) {
                    initRecorder();
                } else {
                    recorder.startPreview();
                }
                break;
            case 4:
                ViewUtils.setVisibility(permissionCoverView, View.GONE);
                ViewUtils.setVisibility(backButton, View.VISIBLE);
                ViewUtils.setVisibility(surfaceView, View.VISIBLE);
                if (recorder == null) {
                    initRecorder();
                } else {
                    recorder.startPreview();
                }
                break;
            default:
                break;
        }
        if (!StringUtils.isEmpty(value)) {
            trackPermissionClick("allow_access", value);
        }
    }

    @Override
    public void openAppSettings(int requestCode, String value) {
        trackPermissionClick("open_settings", value);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, requestCode);
    }
    //#endregion
}
