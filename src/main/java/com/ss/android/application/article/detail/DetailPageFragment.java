package com.ss.android.application.article.detail;

import android.os.Bundle;

/**
 * The page fragment that the detail activity shows: a DetailPage that also takes the comment,
 * report, dislike and share-channel actions of the bars, and may take a click for itself.
 */
public interface DetailPageFragment extends DetailPage {
    void setArguments(Bundle args);

    /**
     * True when the page used the click itself, e.g. to close an overlay.
     */
    boolean interceptClick();

    void onWriteCommentClick(String commentPosition);

    void onViewCommentClick(String commentPosition);

    void onReportClick();

    void onDislikeClick();

    /**
     * shareType is the ShareItem type of the channel.
     */
    void onShareChannelClick(int shareType);
}
