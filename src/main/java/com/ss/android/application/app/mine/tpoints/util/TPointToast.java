/*
 * Shows a Snackbar anchored to the first child of the activity's content view, filled with a
 * custom layout that holds a label and a content line with a leading drawable. Nothing is shown
 * when the activity is null or the content view has no child.
 */
package com.ss.android.application.app.mine.tpoints.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public class TPointToast {
    public static void show(Activity activity, Drawable drawable, String label, String content, int duration) {
        View parentViewGroup = null;
        if (activity != null) {
            parentViewGroup = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content))
                    .getChildAt(0);
        }

        if (parentViewGroup != null) {
            // The Snackbar's own text is empty; everything visible comes from the inflated view
            // added below.
            Snackbar snackbar = Snackbar.make(parentViewGroup, "", duration);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.snackbar_toast_custom_layout, null);

            // set the count of T points
            TextView itemTextView = (TextView) view.findViewById(R.id.snackbar_tpoint_count);

            TextView labelTextView = (TextView) view.findViewById(R.id.snackbar_label);
            labelTextView.setText(label);

            itemTextView.setText(content);
            // setCompoundDrawables draws with the drawable's existing bounds, so the caller must
            // set those bounds first or the icon is not shown.
            itemTextView.setCompoundDrawables(drawable, null, null, null);

            // The custom view goes into the Snackbar's layout at a fixed height of 44 dp,
            // converted to pixels for the current density.
            snackbarLayout.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                   (int) ViewUtils.dp2px(activity, 44.0F)));
            snackbar.show();
        }
    }
}
