/*
 * Shows a comment detail screen as a full-screen dialog that hosts a CommentDetailFragment as a
 * child fragment, passing on this dialog's own arguments. A window animation is applied once the
 * activity is created, and the child's cleanup runs when the dialog is dismissed. The lifecycle
 * and dismissal overrides swallow WindowManager.BadTokenException, which Android throws when the
 * dialog's window token is no longer valid.
 */
package com.ss.android.application.article.video.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.article.pagenewark.R;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailFragment;
import com.ss.android.framework.page.BaseDialogFragment;

public class CommentDialogFragment extends BaseDialogFragment {

    CommentDetailFragment commentFragment;

    public static CommentDialogFragment newInstance(Intent intent) {
        return new CommentDialogFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, and the fullscreen no-title theme makes the dialog cover the
        // whole screen.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.comment_dialog_fragment, container, false);
        CommentDetailFragment fragment = CommentDetailFragment.create();
        // The child gets this dialog's argument bundle as is, so it reads whatever the caller put
        // into the dialog.
        fragment.setArguments(getArguments());
        // Kept so that onDismiss can call cleanup on the child.
        commentFragment = fragment;
        getChildFragmentManager().beginTransaction()
                .replace(com.ss.android.media.R.id.fragment_container, fragment).commit();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The dialog or its window can be null here; any exception is logged, and the window
            // keeps its default animation.
            getDialog().getWindow().setWindowAnimations(R.style.AppTheme_Card_WindowAnim_Vertical);
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }


    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // Cleanup shares this try block, so it is skipped if the base dismissal throws
            // BadTokenException.
            super.onDismiss(dialog);
            if (commentFragment != null) {
                commentFragment.cleanup();
            }
        } catch (WindowManager.BadTokenException e) {
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
        } catch (WindowManager.BadTokenException e) {
        }
    }
}
