/*
 * Holds the fixed inputs for loading one article's comments, which are the type, counts, group id,
 * source, timestamp and enabled flag. It also carries mutable paging state: the loaded comment
 * list, the loading and finished flags, a position and a page index.
 */
package com.ss.android.application.article.comment;

import com.ss.android.application.article.article.SpipeItem;

public class ArticleCommentParams {
    public CommentList commentList;
    public boolean loading = false;
    public boolean finished = false;
    public final int type;
    public final int commentCount;
    public final int replyCount;
    public final long groupId;
    public final SpipeItem article;
    public final int source;
    public final long timestamp;
    public final boolean enabled;
    public int position;
    public int pageIndex;

    public ArticleCommentParams(int type, SpipeItem article, int source, int comment, int reply,
                                long time, boolean enable) {
        super();
        this.type = type;
        this.commentCount = comment;
        this.replyCount = reply;
        // The group id is read from the article itself, so passing a null article throws here.
        this.groupId = article.mGroupId;
        this.article = article;
        this.source = source;
        this.timestamp = time;
        this.enabled = enable;
    }
}
