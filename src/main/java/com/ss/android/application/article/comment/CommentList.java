/*
 * Holds one pageable list of comments: the items, whether more remain, a paging cursor and a total
 * count. The copy constructor and copyFrom copy item references into this object's own list. clear
 * restores the initial state, which has more pages remaining and a cursor of -1.
 */
package com.ss.android.application.article.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentList {
    public final List<CommentItem> items = new ArrayList<CommentItem>();
    public boolean hasMore = true;
    public int cursor = -1;
    public int totalCount;

    public CommentList(CommentList other) {
        if (other != null) {
            items.addAll(other.items);
            totalCount = other.totalCount;
            hasMore = other.hasMore;
            cursor = other.cursor;
        }
    }

    public CommentList() {
        this(null);
    }

    /**
     * Unlike the copy constructor, this does not accept null and throws on a null list.
     */
    public void copyFrom(CommentList list) {
        this.hasMore = list.hasMore;
        this.totalCount = list.totalCount;
        this.cursor = list.cursor;
        items.clear();
        items.addAll(list.items);
    }

    public void clear() {
        items.clear();
        totalCount = 0;
        hasMore = true;
        cursor = -1;
    }
}
