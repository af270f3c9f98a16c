package com.ss.android.application.article.dislike.negfeedback;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ss.android.application.article.dislike.DislikeItem;

import java.util.List;

/**
 * A dialog listing dislike options. Checks and unchecks stay in the adapter; the confirm button
 * reports the checked options through onItemsChanged and closes the dialog. An option that leads
 * on (an arrow row) is reported through onItemChanged and closes the dialog.
 */
public abstract class BaseDislikeDialog extends Dialog implements FeedbackAdapter.FeedbackItemListener {
    // The activity the options are built for (their strings follow its locale).
    protected final Activity optionSource;
    protected FeedbackListener feedbackListener;
    protected FeedbackAdapter adapter;

    public BaseDislikeDialog(Activity activity) {
        super(activity);
        this.optionSource = activity;
    }

    public void setFeedbackListener(FeedbackListener listener) {
        this.feedbackListener = listener;
    }

    protected abstract List<DislikeItem> loadItems();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FeedbackAdapter(getContext(), loadItems());
        adapter.setItemListener(this);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(getContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Shows the dialog unless its activity is going away.
     */
    public void showDialog() {
        if (!optionSource.isFinishing()) {
            show();
        }
    }

    protected void submit() {
        if (feedbackListener != null && adapter != null) {
            feedbackListener.onItemsChanged(adapter.getCheckedItems());
        }
        dismiss();
    }

    @Override
    public void onItemSelected(DislikeItem item, int position) {
        if (feedbackListener != null) {
            feedbackListener.onItemChanged(item);
        }
        dismiss();
    }

    @Override
    public void onItemChecked(DislikeItem item, int position, int checkedCount) {
    }

    @Override
    public void onItemUnchecked(DislikeItem item, int position, int uncheckedCount) {
    }
}
