package com.ss.android.application.article.category.drag;

/**
 * Told when a channel is added to or removed from the user's channels; action is "Add" or
 * "Remove".
 */
public interface ChannelChangeListener {
    void onChannelChanged(int position, String category, String action);
}
