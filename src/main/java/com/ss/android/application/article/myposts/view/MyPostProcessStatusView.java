/*
 * A vertical view that shows an upload task's progress as a percentage label above a progress bar.
 * bindUploadTask turns the task's status into text, progress and a success or failure drawable.
 * reset returns the view to its idle, hidden state.
 */
package com.ss.android.application.article.myposts.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.uilib.util.ViewUtils;

public class MyPostProcessStatusView extends LinearLayout {
    private View rootView;
    private TextView statusText;
    private ProgressBar progressBar;

    public MyPostProcessStatusView(Context context) {
        this(context, null);
    }

    public MyPostProcessStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // find the children inside it.
        rootView = inflate(getContext(), R.layout.my_post_process_status_layout, this);
        statusText = (TextView) rootView.findViewById(R.id.pgc_upload_status_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pgc_upload_progressbar);
    }

    public void setStatusTextHeight(int height){
        ViewGroup.LayoutParams layoutParams = statusText.getLayoutParams();
        // The text height is the given height minus 3dp. For example, 60px at density 2 becomes
        // 60-6=54px.
        layoutParams.height = height - (int)ViewUtils.dp2px(getContext(), 3.0f);
        statusText.setLayoutParams(layoutParams);
    }

    /**
     * A null task leaves the view unchanged. Statuses 2 and below show the percentage with the
     * success drawable. Status 3 shows "Failed" on a full bar with the failure drawable. Any other
     * status clears the text and hides the bar.
     */
    public void bindUploadTask(UgcUploadTask task) {
        if(task != null) {
            progressBar.setVisibility(View.VISIBLE);
            if(task.getStatus() <= 1){
                statusText.setText(task.getProgress() + "%");
                progressBar.setProgress(task.getProgress());
                setProgressBarDrawable(R.drawable.pgc_video_progress_success_bg);
            }else if(task.getStatus() == 2){
                statusText.setText(task.getProgress() + "%");
                progressBar.setProgress(task.getProgress());
                setProgressBarDrawable(R.drawable.pgc_video_progress_success_bg);
            }else if(task.getStatus() == 3){
                statusText.setText("Failed");
                progressBar.setProgress(task.getProgress());
                // This replaces the progress set just above, so a failed task always shows a full
                // bar.
                progressBar.setProgress(100);
                setProgressBarDrawable(R.drawable.pgc_video_progress_failed_bg);
            }else {
                statusText.setText("");
                progressBar.setVisibility(View.GONE);
            }
        }
    }


    public void reset(){
        statusText.setText("");
        progressBar.setVisibility(View.GONE);
    }

    private void setProgressBarDrawable(int drawableRes){
        progressBar.setProgressDrawable(ContextCompat.getDrawable(progressBar.getContext(), drawableRes));
    }
}
