/*
 * Groups a comment list with a loaded flag and a total; it has no behaviour.
 */
package com.ss.android.application.article.comment;

public class CommentState {
    public CommentList list;
    public boolean loaded;
    public int total;
}
