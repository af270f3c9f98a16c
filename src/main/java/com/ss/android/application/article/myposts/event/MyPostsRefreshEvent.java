package com.ss.android.application.article.myposts.event;

/**
 * The list of my posts should be loaded again.
 */
public class MyPostsRefreshEvent {
}
