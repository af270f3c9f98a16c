package com.ss.android.application.app.bus;

import com.ss.android.application.article.article.Article;

/** From the debug menu: add the article to the debug channel, or remove it. */
public class DebugChannelEvent {
    public final Article item;
    public final boolean add;

    public DebugChannelEvent(Article item, boolean add) {
        this.item = item;
        this.add = add;
    }
}
