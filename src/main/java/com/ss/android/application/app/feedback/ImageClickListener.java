/*
 * Callback the feedback adapter calls when a message image is tapped.
 */
package com.ss.android.application.app.feedback;

import android.view.View;

public interface ImageClickListener {
    public void onImageClick(String imgUrl, String backupImgs, View imgView);
}
