package com.ss.android.application.article.feed.model;

import com.ss.android.application.article.article.CellRef;

import java.util.List;

/**
 * Plain holder for a feed's cells, a loaded flag and the loader that asked for them; the fields
 * are public.
 */
public class FeedData {
    public List<CellRef> articles;
    public boolean loaded;
    public Object loader;
}
