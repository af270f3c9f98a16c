/*
 * Callback through which a detail action dialog reports the chosen item, its anchor view and the
 * dialog itself.
 */
package com.ss.android.application.article.detail;

import android.view.View;

import com.ss.android.application.article.share.BaseDetailActionDialog;

public interface ActionDialogListener {
    public void onAction(final BaseDetailActionDialog.ActionItem action, final View anchor,
            BaseDetailActionDialog dialog);
}
