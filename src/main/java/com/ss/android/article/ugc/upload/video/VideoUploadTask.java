/*
 * Drives one video item through two stages: the file goes up through TTVideoUploader, then a
 * publish request goes out through PublishApi. Each stage change is written to the task status and
 * sent to the listeners. canExecute resumes a kept uploader, builds a new one through
 * VideoUploader, or skips straight to publishing when a video id already exists. The uploader
 * reports back through onStateChanged, and publish results reach PublishSubscriber. Both
 * PublishSubscriber handlers act only while the status is 4, so execute can make a pending publish
 * response be ignored.
 */
package com.ss.android.article.ugc.upload.video;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcErrorMapper;
import com.ss.android.article.ugc.callback.UgcEventLogger;
import com.ss.android.article.ugc.upload.BaseUploadTask;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.publish.PublishApi;
import com.ss.android.article.ugc.upload.publish.PublishRequest;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.ttuploader.TTVideoInfo;
import com.ss.ttuploader.TTVideoUploader;
import com.ss.ttuploader.UploadEventManager;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observer;

public class VideoUploadTask extends BaseUploadTask implements com.ss.ttuploader.TTVideoUploaderListener {
    /**
     * Set only after a successful start in canExecute and cleared by release; non-null means there
     * is an uploader to resume or stop.
     */
    private TTVideoUploader uploader;
    /**
     * One subscriber instance is reused for every publish call made by this task.
     */
    private final PublishSubscriber publishSubscriber = new PublishSubscriber();

    public VideoUploadTask(UgcUploadTask task) {
        super(task);
    }

    @Override
    public boolean canExecute(Context context) {
        // Only video items are handled; any other item info makes the task refuse to run.
        if (!VideoItemInfo.class.isInstance(task.getItemInfo())) {
            return false;
        }

        VideoItemInfo videoItem = (VideoItemInfo) task.getItemInfo();
        // An empty videoId means the file still needs uploading; a non-empty one bypasses the
        // uploader entirely.
        if (TextUtils.isEmpty(videoItem.videoId)) {
            if (uploader != null) {
                try {
                    // Resumes the uploader kept from an earlier run rather than configuring a new
                    // one.
                    uploader.start();
                    return true;
                } catch (Exception ex) {
                    // the old uploader cannot be restarted, a new one is created below
                    release();
                }
            }
            VideoUploader videoUploader = new VideoUploader(context).setVideoInfo(videoItem).setUploadListener(this);
            // startUpload returns false with no network, no cookie or no uploader; the status is
            // then left unchanged and the field stays null.
            boolean started = videoUploader.startUpload(context);
            if (started) {
                uploader = videoUploader.getUploader();
                updateStatus(1, null);
            }
            return started;
        } else { //already uploaded
            // handlePublishResult writes the article id into itemId, so 0 means publish has not
            // yet succeeded; otherwise the item is reported finished with status 5.
            if (videoItem.itemId == 0) {
                updateStatus(4, null);
                publish();
            } else {
                updateStatus(5, null);
            }
            return true;
        }
    }

    @Override
    public void execute() {
        if (uploader != null) {
            // The uploader object is kept after stopping so a later canExecute can call start on
            // it again.
            uploader.stop();
            updateStatus(2, null);
        } else if (task != null && task.getStatus() == 4) {
            updateStatus(2, null);
        }
    }

    /**
     * The field is nulled after closing, so a second call does nothing.
     */
    public void release() {
        if (uploader != null) {
            uploader.close();
            uploader = null;
        }
    }

    @Override
    public void onStateChanged(int action, long current, TTVideoInfo info) {
        if (action == 0) {
            final VideoItemInfo videoItem = (VideoItemInfo) task.getItemInfo();
            // A null info clears both fields, which then routes into the failure branch below.
            videoItem.videoId = info == null ? null : info.mVideoId;
            videoItem.coverUrl = info == null ? null : info.mCoverUrl;

            if (TextUtils.isEmpty(videoItem.videoId)) {
                // Failure category 1 marks uploader errors and 2 marks publish errors; the
                // uploader error code is included when info is present.
                task.recordFailure(1,
                        "uploader_complete_" + (info == null ? "error" : info.mErrcode),
                        "video_id:" + videoItem.videoId + ";cover_url" + videoItem.coverUrl);
                updateStatus(3, new RuntimeException("TTVideoUploader bad result"));
            } else {
                updateStatus(4, null);
                // publish only subscribes and returns, so the uploader is released before the
                // publish response arrives.
                publish();
                release();
            }
        } else if (action == 1) {
            // Status 1 is re-sent on every progress callback so listeners see each new progress
            // value.
            task.setProgress((int) current);
            updateStatus(1, null);
        } else if (action == 2) {
            task.recordFailure(1,
                    "uploader_" + (info == null ? "fail_error" : info.mErrcode), "");
            updateStatus(3, new RuntimeException("TTVideoUploader internal error"));
        }
    }

    @Override
    public void onLog(int bitrate, int step, String err) {
    }

    private void publish() {
        VideoItemInfo videoItem = (VideoItemInfo) task.getItemInfo();
        PublishRequest request = new PublishRequest(videoItem);
        // subscribeOn moves the request onto the shared scheduler; results and errors arrive in
        // publishSubscriber.
        PublishApi.getInstance().publish(request).subscribeOn(ThreadPools.getScheduler()).subscribe(publishSubscriber);
    }

    private void updateStatus(int status, Throwable error) {
        if (task != null) {
            task.setStatus(status);
        }

        // Every listener is called on each status change, with a null error for non-failure
        // states.
        for (UploadErrorListener listener : listeners) {
            listener.onError(this, error);
        }

        // On status 3 or 5, all events queued in UploadEventManager are popped and logged as
        // video_upload; an entry that fails to parse is printed and skipped.
        if (3 == status || 5 == status) {
            UgcEventLogger eventLogger = UgcComponents.getInstance().getEventLogger();
            if (eventLogger != null) {
                JSONArray array = UploadEventManager.instance.popAllEvents();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            eventLogger.logJsonEvent("video_upload", array.getJSONObject(i));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private class PublishSubscriber implements Observer {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // A task that was paused or has already finished keeps its status.
            if (task.getStatus() == 4) {
                UgcErrorMapper errorMapper = UgcComponents.getInstance().getErrorMapper();
                int code;
                // With no mapper, or a mapper result of -1, the exception's simple class name
                // becomes the code, e.g. publish_IOException.
                if (errorMapper == null || (code = errorMapper.mapError(e)) == -1) {
                    task.recordFailure(2, "publish_" + e.getClass().getSimpleName(), e.getMessage());
                } else {
                    task.recordFailure(2, "publish_" + code, e.getMessage());
                }

                updateStatus(3, e);
            }

        }

        @Override
        public void onNext(Object o) {
            handlePublishResult((PublishApi.PublishResponse) o);
        }

        public void handlePublishResult(PublishApi.PublishResponse result) {
            if (task.getStatus() == 4) {
                VideoItemInfo videoItem = (VideoItemInfo) task.getItemInfo();
                if (result.code == 0) {
                    // Storing the article id makes a later canExecute report status 5 instead of
                    // publishing again.
                    videoItem.itemId = result.articleItemId;
                    updateStatus(5, null);
                } else {
                    task.recordFailure(2, "publish_" + result.code, result.errorMsg);
                    updateStatus(3, new RuntimeException("publish_" + result.code));
                }
            }
        }
    }
}
