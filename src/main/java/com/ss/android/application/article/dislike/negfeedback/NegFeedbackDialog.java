/*
 * Dislike dialog whose rows are the shared DislikeDialogManager options for this dialog's option
 * source, and which takes the adapter's item callbacks itself.
 */
package com.ss.android.application.article.dislike.negfeedback;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.application.article.dislike.DislikeDialogManager;
import com.ss.android.application.article.dislike.DislikeItem;

import java.util.List;

/**
 * NegFeedbackDialog:
 * A negative feedback Dialog that lists the dislike options for user interaction.
 */
public class NegFeedbackDialog extends BaseDislikeDialog implements FeedbackAdapter.FeedbackItemListener {

    public NegFeedbackDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<DislikeItem> loadItems() {
        // optionSource is inherited from the base dialog; the manager's options for that source
        // become the rows.
        return DislikeDialogManager.getInstance().getOptions(optionSource);
    }
}
