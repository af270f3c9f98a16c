/*
 * Drives the status line of one post row in the posts list. bind shows either the view count and
 * age of a published article or the server's status text for a post that is not yet playable. As
 * an upload callback, it also shows live progress for local uploads whose video info equals the
 * one it holds. Upload updates are posted to the status view's queue, and a finished upload posts
 * a MyPostsRefreshEvent on the default EventBus. Clicking the detail or share view opens a
 * MyPostActionDialog for the bound cell.
 */
package com.ss.android.application.article.myposts.upload;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.myposts.event.MyPostsRefreshEvent;
import com.ss.android.application.article.myposts.view.MyPostActionDialog;
import com.ss.android.application.article.myposts.view.MyPostProcessStatusView;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.article.ugc.upload.UploadCallback;
import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.TimeFormatter;

import org.greenrobot.eventbus.EventBus;

public class PostItemHolder extends UploadCallback.Stub implements View.OnClickListener {

    private CellRef cellRef;
    private Article article;
    private UgcUploadTask uploadTask;

    private TextView statusText;
    private TextView subStatusText;
    private View detailView;
    private View shareView;
    private MyPostProcessStatusView processStatusView;

    /**
     * cellRef and its article may be null, which leaves uploadTask null so that upload callbacks
     * are ignored; detailView and shareView must be non-null because listeners are set on them
     * here.
     */
    public PostItemHolder(CellRef cellRef,
                          TextView statusText,
                          TextView subStatusText,
                          View detailView,
                          View shareView,
                          MyPostProcessStatusView processStatusView) {
        this.cellRef = cellRef;
        if (this.cellRef != null) {
            this.article = this.cellRef.article;
            if (this.article != null) {
                this.uploadTask = article.ugcUploadTask;
            }
        }

        this.statusText = statusText;
        this.subStatusText = subStatusText;
        this.detailView = detailView;
        this.shareView = shareView;
        this.processStatusView = processStatusView;

        this.detailView.setOnClickListener(this);
        this.shareView.setOnClickListener(this);
    }

    /**
     * Rebinds the holder to a recycled row; article must be non-null because its upload task is
     * read right away.
     */
    public void bind(Article article, CellRef cellRef) {
        this.cellRef = cellRef;
        this.article = article;
        this.uploadTask = article.ugcUploadTask;
        // Covers non-PGC articles and playable PGC articles with articleStatus 10; any other PGC
        // article falls through to the status-text branch below.
        if (!article.isPgc || (article.isPgcCanPlay && article.articleStatus == 10)) {
            if (article.isLocalPgc) {
                // Local upload placeholders return without touching the texts, which are filled in
                // by updateUploadStatus.
                return;
            }

            Context context = statusText.getContext();
            String viewCountFormat = context.getString(R.string.view_count);
            String viewCountText = ArticleUtils.formatCount(context, article.mViewCount);
            TimeFormatter timeFormatter = new TimeFormatter(context);

            statusText.setTextColor(0xFF999999);
            // Both lines show the same text: formatted view count, a space, then the relative
            // display time.
            statusText.setText(String.format(viewCountFormat, viewCountText) + " "
                    + timeFormatter.formatTimeAgo(context, this.article.mDisplayTime));

            subStatusText.setTextColor(0xFF999999);
            subStatusText.setText(String.format(viewCountFormat, viewCountText) + " "
                    + timeFormatter.formatTimeAgo(context, this.article.mDisplayTime));
            return;
        }

        // Status text is blue by default and red when articleStatus is 102; the progress view is
        // reset because a server-side status replaces any upload progress.
        int statusTextColor = 0xFF3897F0;
        if (article.articleStatus == 102) {
            statusTextColor = 0xFFFF585B;
        }
        statusText.setTextColor(statusTextColor);
        statusText.setText(article.articleStatusText);

        subStatusText.setTextColor(statusTextColor);
        subStatusText.setText(article.articleStatusText);

        processStatusView.reset();
    }

    @Override
    public void onUploadTask(UgcUploadTask task) {
        // The update is applied only when the incoming task's VideoItemInfo equals the held one,
        // so callbacks for other rows' uploads are ignored.
        if (uploadTask == null ||
                task == null ||
                !((VideoItemInfo) uploadTask.getItemInfo()).equals((VideoItemInfo) task.getItemInfo())) {
            return;
        }
        updateUploadStatus(task);
    }

    private void updateUploadStatus(UgcUploadTask task) {
        if (task == null) {
            return;
        }
        // The field is set before posting, and the runnable reads the field when it runs, so if
        // several updates are queued each run shows the newest task.
        this.uploadTask = task;
        statusText.post(new Runnable() {
            @Override
            public void run() {
                if (uploadTask == null) {
                    return;
                }
                statusText.setVisibility(View.VISIBLE);
                subStatusText.setVisibility(View.VISIBLE);

                // Statuses of 1 or less show the percentage, e.g. progress 42 gives the uploading
                // string followed by " 42%".
                if (uploadTask.getStatus() <= 1) {
                    final String uploading = statusText.getContext().getString(R.string.video_uploading);
                    statusText.setTextColor(0xFF3897F0);
                    statusText.setText(uploading + " " + uploadTask.getProgress() + "%");
                    subStatusText.setTextColor(0xFF3897F0);
                    subStatusText.setText(uploading + " " + uploadTask.getProgress() + "%");
                } else if (uploadTask.getStatus() == 2) {
                    statusText.setTextColor(0xFFFF585B);
                    statusText.setText("Upload stopped");
                    subStatusText.setTextColor(0xFFFF585B);
                    subStatusText.setText("Upload stopped");
                } else if (uploadTask.getStatus() == 3) {
                    statusText.setTextColor(0xFFFF585B);
                    statusText.setText(R.string.video_upload_failed);
                    subStatusText.setTextColor(0xFFFF585B);
                    subStatusText.setText(R.string.video_upload_failed);
                    // On failure, the task's error message, if any, is also shown as a short
                    // toast.
                    if (!TextUtils.isEmpty(uploadTask.getErrorMessage())) {
                        ToastUtils.show(uploadTask.getErrorMessage(), Toast.LENGTH_SHORT);
                    }
                } else if (uploadTask.getStatus() == 4) {
                    statusText.setTextColor(0xFF3897F0);
                    statusText.setText(R.string.video_uploading);
                    subStatusText.setTextColor(0xFF3897F0);
                    subStatusText.setText(R.string.video_uploading);
                } else {
                    final String uploading = statusText.getContext().getString(R.string.video_uploading);
                    statusText.setTextColor(0xFF3897F0);
                    statusText.setText(uploading + " 100%");
                    subStatusText.setTextColor(0xFF3897F0);
                    subStatusText.setText(uploading + " 100%");
                    EventBus.getDefault().post(new MyPostsRefreshEvent());
                }
                // Runs after every branch, so the progress view always reflects the task just
                // shown.
                processStatusView.bindUploadTask(uploadTask);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the detail and share views open the same dialog, anchored at the clicked view; if
        // the view's context is not an Activity, nothing happens.
        if (v.getContext() instanceof Activity) {
            new MyPostActionDialog((Activity) v.getContext()).showAt(v, cellRef);
        }
    }
}
