package com.ss.android.lockscreen.activity.lock.listener;

import android.view.View;

import com.ss.android.lockscreen.http.data.ScreenCell;

/**
 * Told when the user opens a lock screen cell or dislikes it.
 */
public interface CellListener {

    void onCellClick(View view, ScreenCell cell);

    void onDislikeClick(View cellView, ScreenCell cell);
}
