package com.ss.android.application.article.article;

/**
 * The ids that name one item on the server: group id, item id, aggregation type and, for items
 * that point at a comment, the comment id.
 */
public class ItemIdInfo {
    public long mGroupId;
    public long mItemId;
    public int mAggrType;
    public long mCommentId;

    public ItemIdInfo(long groupId) {
        this(groupId, 0, 0);
    }

    public ItemIdInfo(long groupId, long itemId, int aggrType) {
        this(groupId, itemId, aggrType, 0);
    }

    public ItemIdInfo(long groupId, long itemId, int aggrType, long commentId) {
        mGroupId = groupId;
        mItemId = itemId;
        mAggrType = aggrType;
        mCommentId = commentId;
    }
}
