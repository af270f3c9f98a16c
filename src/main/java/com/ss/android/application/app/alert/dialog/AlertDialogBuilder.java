/*
 * Wraps the support AlertDialog.Builder in a fluent API: each setter forwards to it and returns
 * this, so calls chain until create(). The style is only stored so callers can read it back;
 * nothing in this class uses it to change the dialog. The close button takes the builder's neutral
 * slot, so a neutral button cannot be set separately.
 */
package com.ss.android.application.app.alert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builds the dialog of a custom-style server alert: title, message, the negative and positive
 * buttons, and a close button (placed as the neutral button).
 */
public class AlertDialogBuilder {
    private final AlertDialog.Builder builder;
    /**
     * Starts at 0, which AlertStyles treats as the plain default style.
     */
    private int style;

    public AlertDialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public AlertDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public int getStyle() {
        return style;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setCloseButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public Dialog create() {
        // Each call builds a new Dialog from the settings made so far.
        return builder.create();
    }
}
