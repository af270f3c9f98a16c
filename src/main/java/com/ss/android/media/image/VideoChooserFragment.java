/*
 * Lists the device's local videos in a single-select grid and sends the picked one to the local
 * video editor, then hands the outcome back to the host activity. After the views are bound,
 * initData builds the config and adapter and asks for permission. On grant, loadVideos queries and
 * filters the videos in the background, and loadThumbnails then validates the entries in two
 * batches. A click on a usable item builds a VideoAttachment and opens VideoEditLocalActivity.
 * When the editor returns OK, the attachment is placed in the shared MediaAttachmentManager and in
 * the result intent. The destroyed flag lets the background loops stop after onDestroy.
 */
package com.ss.android.media.image;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.media.MediaAttachmentManager;
import com.ss.android.media.R;
import com.ss.android.media.base.common.BaseMediaFragment;
import com.ss.android.media.util.ClickThrottle;
import com.ss.android.media.util.VideoUtils;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.mediamaker.video.VideoEditLocalActivity;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.async.AsyncTaskRunner;
import com.ss.android.utils.kit.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoChooserFragment extends BaseMediaFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View backButton;
    private TextView titleView;
    private GridView gridView;
    private View noDataHint;
    private View noDataHintTakingTime;
    private View noDataIcon;

    private View pageSwitchLayout;
    private View videoSwitchCapture;

    private MediaGridAdapter adapter;
    /**
     * Backing list shared by the adapter and both background tasks. It is cleared and refilled
     * only in loadVideos' onPostExecute, while loadThumbnails reads it on a worker and changes
     * each entry's valid flag.
     */
    private final ArrayList<AlbumHelper.MediaInfo> mediaList = new ArrayList<>();

    private MediaChooserConfig config;
    private MediaAttachmentManager mediaSelection;
    /**
     * Set only by onItemClick. buildSelectedAttachment, onActivityResult and finishWithResult read
     * it, so they depend on a prior click on a valid item.
     */
    private AlbumHelper.VideoInfo selectedVideo;

    /**
     * Set in onDestroy and polled by the background loops so they stop work for a fragment that is
     * gone.
     */
    private boolean destroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_chooser_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.back_btn);
        titleView = (TextView) rootView.findViewById(R.id.video_chooser_title);
        gridView = (GridView) rootView.findViewById(R.id.image_gridview);
        noDataHint = rootView.findViewById(R.id.no_data_hint);
        noDataHintTakingTime = rootView.findViewById(R.id.no_data_hint_taking_time);
        noDataIcon = rootView.findViewById(R.id.no_data_icon);
        backButton.setOnClickListener(this);
        pageSwitchLayout = rootView.findViewById(R.id.page_switch_layout);
        videoSwitchCapture = rootView.findViewById(R.id.video_switch_capture);
        videoSwitchCapture.setOnClickListener(this);
        ViewUtils.setPressedAlphaEffect(videoSwitchCapture);
    }

    private void initData() {
        Bundle bundle = getArguments();
        config = (MediaChooserConfig) bundle.getParcelable("media_chooser_config");
        // When no config is passed, a default one is built, so the adapter and the video filter
        // always get a non-null config.
        if (config == null) {
            config = MediaChooserConfig.Builder.create().setType(3).build();
        }

        // Hiding the capture bar adds a bottom margin of (screen width minus 3dp) / 4. For
        // example, with a 1080px screen and 3dp equal to 9px, the margin is (1080 - 9) / 4 =
        // 267px.
        if (bundle.getBoolean("hide_capture_bar", false)) {
            ViewUtils.setVisibility(pageSwitchLayout, View.GONE);
            int width = ViewUtils.getScreenWidth(getContext());
            int spaceWidth = (int) ViewUtils.dp2px(getContext(), 3);
            int bottomMargin = (width - spaceWidth) / 4;
            ViewUtils.setMargins(gridView, 0, 0, 0, bottomMargin);
        }

        mediaSelection = MediaAttachmentManager.getInstance();
        adapter = new MediaGridAdapter(getActivity(), config);
        adapter.setMultiSelectEnabled(false);
        adapter.setLoadAsync(false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // The grid is set up before the permission request, so a grant can fill it and a denial
        // only has to reveal the empty-state views.
        PermissionHelper.requestPermissions(getActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
                loadVideos();
            }

            @Override
            public void onDenied(List<String> permissions) {
                showNoData();
            }
        }, new int[]{5});
    }

    private void showNoData() {
        ViewUtils.setVisibility(noDataHint, View.VISIBLE);
        ViewUtils.setVisibility(noDataHintTakingTime, View.VISIBLE);
        ViewUtils.setVisibility(noDataIcon, View.VISIBLE);
        ViewUtils.setVisibility(titleView, View.GONE);
    }

    private void loadVideos() {
        AsyncTaskRunner.execute(new AsyncTask<Void, Void, List<AlbumHelper.MediaInfo>>() {
            @Override
            protected List<AlbumHelper.MediaInfo> doInBackground(Void... params) {
                List<AlbumHelper.MediaInfo> videoInfos = null;
                try {
                    videoInfos = AlbumHelper.BucketType.VIDEO_ALL.getBucketData(getActivity(), 4097);
                    // Uses the iterator's remove to drop videos the config rejects while
                    // iterating. If destroyed turns true, the loop breaks and returns the list
                    // only partly filtered.
                    for (Iterator<AlbumHelper.MediaInfo> it = videoInfos.iterator(); it.hasNext(); ) {
                        if (destroyed) {
                            break;
                        }
                        AlbumHelper.MediaInfo info = it.next();
                        if (info instanceof AlbumHelper.VideoInfo) {
                            if (!AlbumHelper.isVideoAccepted(config, (AlbumHelper.VideoInfo) info)) {
                                it.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    videoInfos = null;
                }

                return videoInfos;
            }

            @Override
            protected void onPostExecute(List<AlbumHelper.MediaInfo> videoInfos) {
                super.onPostExecute(videoInfos);
                // The empty state is shown for a failed query, an empty list, or a view that is no
                // longer valid.
                if (videoInfos == null || !isViewValid() || videoInfos.size()==0) {
                    showNoData();
                } else {
                    mediaList.clear();
                    mediaList.addAll(videoInfos);
                    // The first validation pass starts before setData, so the grid appears at once
                    // and refreshes through notifyDataSetChanged when the checks finish.
                    loadThumbnails(1);
                    adapter.setData(mediaList);
                }
            }
        }, new Void[0]);
    }

    private void loadThumbnails(final int type) {
        AsyncTaskRunner.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mediaList == null || mediaList.isEmpty() || destroyed) {
                    return null;
                }

                // Type 1 covers indexes 0 to 11, and any other type covers index 12 to the end.
                // With 30 videos, the first pass checks 0 to 11 and the -1001 pass checks 12 to
                // 29. With 10 videos, the first pass checks 0 to 9 and no second pass runs.
                int from = type == 1 ? 0 : 12;
                int to = mediaList.size();
                if (mediaList.size() > 12 && type == 1) {
                    to = 12;
                }

                for (int i = from; i < to; i++) {
                    AlbumHelper.MediaInfo info = mediaList.get(i);
                    if (info instanceof AlbumHelper.VideoInfo && info.isValid()) {
                        if (destroyed) {
                            return null;
                        }
                        // Only entries still marked valid are re-checked, and the result of
                        // checkVideo becomes the entry's new valid flag.
                        info.setValid(AlbumHelper.checkVideo(getContext(), (AlbumHelper.VideoInfo) info, false));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adapter.notifyDataSetChanged();
                // The tail pass is chained only after the first batch finishes, and only when more
                // than 12 items exist.
                if (!destroyed && type == 1 && mediaList != null && mediaList.size() > 12) {
                    loadThumbnails(-1001);
                }
            }
        }, new Void[0]);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button and the capture switch both close the activity but set different
            // result codes, so the caller can tell the two exits apart.
            getActivity().setResult(4104);
            closeActivity();
        } else if (videoSwitchCapture == v) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            closeActivity();
        }
    }

    private VideoAttachment buildSelectedAttachment() {
        // An invalid selection shows the entry's own reason message and returns null, which makes
        // openEditor do nothing.
        if (!selectedVideo.isValid()) {
            ToastUtils.show(selectedVideo.getInvalidResId(), Toast.LENGTH_SHORT);
            return null;
        }

        VideoAttachment result = VideoAttachment.createVideoAttachment(selectedVideo);
        if (result != null) {
            result.setCreateType("localfile");
        }

        return result;
    }

    private void openEditor(VideoAttachment videoAttachment) {
        if (videoAttachment == null) {
            return;
        }

        // The shared attachment list is emptied before the editor opens. finishWithResult later
        // refills it with the single selected video.
        mediaSelection.clearAttachments();
        try {
            Intent intent = new Intent(getActivity(), VideoEditLocalActivity.class);
            intent.putExtra("video_edit_from", "Upload");
            intent.putExtra("video_attachment", (Parcelable) videoAttachment);
            VideoUtils.prepareVideo(getContext(), videoAttachment.getVideoPath());
            // Request code 102 is matched in onActivityResult, where an OK result finishes with
            // hasVideoPublished set to true.
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            // A failure while preparing or starting the editor throws only in debug builds.
            // Otherwise it is swallowed and the chooser stays open.
            if (Logger.isDebug()) {
                throw new IllegalStateException("需要传入录制完成后跳转的Activity的全类名");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 100 result carries a new path and duration for the selected video before finishing.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            selectedVideo.setVideoPath(data.getStringExtra("video_path"));
            selectedVideo.setDuration(data.getIntExtra("video_duration", 0));
            finishWithResult(false);
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            finishWithResult(true);
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
            }
            // For code 101, the data is forwarded as the result only on OK with data present. The
            // activity finishes on OK or on 4104, and any other code leaves the chooser open.
            if (resultCode == Activity.RESULT_OK ||
                    resultCode == 4104) {
                getActivity().finish();
            }
        }
    }

    private void finishWithResult(boolean hasVideoPublished) {
        // Replaces the shared selection with exactly one attachment, built from selectedVideo, and
        // returns that list in the result intent.
        mediaSelection.clearAttachments();
        mediaSelection.addAttachment(VideoAttachment.createVideoAttachment(selectedVideo));
        Intent intent = new Intent();
        intent.putExtra("media_attachment_list", mediaSelection.getAttachments());
        intent.putExtra("has_video_published", hasVideoPublished);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void closeActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the list, such as clicks arriving before the data is loaded.
        if (mediaList.size() == 0 || mediaList.size() <= position) {
            return;
        }
        // Throttles repeated taps so the editor is not opened twice.
        if (!ClickThrottle.allowClick()) {
            return;
        }

        AlbumHelper.MediaInfo clickedVideo = mediaList.get(position);
        if (!clickedVideo.isValid()) {
            ToastUtils.show(((AlbumHelper.VideoInfo) clickedVideo).getInvalidResId(), Toast.LENGTH_SHORT);
        } else {
            // The thumbnail file must exist on disk before the item is selected. Otherwise a
            // not-found toast is shown and selectedVideo is left unchanged.
            if (new File(clickedVideo.getShowImagePath()).exists()) {
                selectedVideo = (AlbumHelper.VideoInfo) clickedVideo;
                VideoAttachment videoAttachment = buildSelectedAttachment();
                openEditor(videoAttachment);
                adapter.setSelectedPosition(position);
            } else {
                ToastUtils.show(R.string.video_not_exist, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment as gone so the running background tasks can return early.
        destroyed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's permission result to PermissionManager, which drives the callback
        // registered in initData.
        PermissionManager.getInstance().handleResult(getActivity(), permissions, grantResults);
    }
}
