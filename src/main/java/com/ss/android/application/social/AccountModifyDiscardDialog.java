/*
 * Shows a small untitled dialog asking whether to discard account edits. Its cancel button just
 * closes it, and its discard button reports the string "discard" to a result callback. The caller
 * sets that callback through setCallback after newInstance. The layout is inflated in onCreateView
 * and its buttons are wired in bindViews. Each time the dialog resumes, its window is resized to
 * fixed dimension resources.
 */
package com.ss.android.application.social;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

public class AccountModifyDiscardDialog extends DialogFragment {

    /**
     * Root of the inflated layout. bindViews looks up both buttons inside it, so onCreateView must
     * set it before bindViews runs.
     */
    View rootView;

    TextView cancelView;
    TextView discardView;

    /**
     * Held only in a field, so it is gone after the fragment is recreated; the discard handler
     * then falls back to the activity.
     */
    ResultCallback2 callback;

    public static AccountModifyDiscardDialog newInstance() {
        return new AccountModifyDiscardDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fragment's current theme and only drops the dialog's title area.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    public void setCallback(ResultCallback2 cb) {
        callback = cb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.account_modify_discard_dialog, container, false);
        bindViews();

        return rootView;
    }

    private void bindViews() {

        cancelView = (TextView) rootView.findViewById(R.id.account_modify_discard_cancel);
        discardView = (TextView) rootView.findViewById(R.id.account_modify_discard);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        discardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard does not dismiss the dialog; that is left to the callback. With no
                // callback set, as after the fragment is recreated, the host activity gets the
                // result when it takes one; otherwise the dialog just dismisses.
                if (callback != null) {
                    callback.onResult("discard");
                } else if (getActivity() instanceof ResultCallback2) {
                    ((ResultCallback2) getActivity()).onResult("discard");
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists by the time onResume runs, so its size is forced here from two
        // dimension resources, already converted to whole pixels.
        int width = getResources().getDimensionPixelSize(R.dimen.account_modify_dialog_commen_width);
        int height = getResources().getDimensionPixelSize(R.dimen
                .account_modify_dialog_discard_commen_height);
        getDialog().getWindow().setLayout(width, height);
    }


}
