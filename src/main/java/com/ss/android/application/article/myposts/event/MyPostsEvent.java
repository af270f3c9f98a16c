package com.ss.android.application.article.myposts.event;

import com.ss.android.application.article.article.Article;

/**
 * A post is being deleted. isStart marks the start of a remote delete; the end event says whether
 * it succeeded, with the server's message on failure. A local post is matched by its article, a
 * remote one by its item id.
 */
public class MyPostsEvent {
    public boolean isStart;
    public boolean success;
    public String message;
    public boolean isLocal;
    public Article article;
    public String itemId;
}
