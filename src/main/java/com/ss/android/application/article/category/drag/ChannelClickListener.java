package com.ss.android.application.article.category.drag;

/**
 * Told when the user dragged a channel from previousPosition to currentPosition.
 */
public interface ChannelClickListener {
    void onItemMoved(int currentPosition, int previousPosition, String category);
}
