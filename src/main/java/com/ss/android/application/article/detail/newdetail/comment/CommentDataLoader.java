package com.ss.android.application.article.detail.newdetail.comment;

import com.ss.android.application.article.comment.CommentItem;

import java.util.List;

/**
 * Helpers for the comment lists loaded for a detail page.
 */
public class CommentDataLoader {

    /**
     * The number of real comments in the list, that is entries with a comment id. Entries
     * without one are not counted, and a null list counts 0.
     */
    public static int countComments(List<CommentItem> items) {
        int count = 0;
        if (items != null) {
            for (CommentItem item : items) {
                if (CommentItem.isValid(item)) {
                    count++;
                }
            }
        }
        return count;
    }
}
