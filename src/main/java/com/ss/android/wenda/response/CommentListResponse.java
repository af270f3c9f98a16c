package com.ss.android.wenda.response;

import com.ss.android.wenda.model.Comment;

import java.util.List;

/**
 * One page of the comments of an answer.
 */
public class CommentListResponse {
    public List<Comment> comments;
    public int comment_count;
    public int has_more;
    public int offset;
}
