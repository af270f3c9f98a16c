package com.ss.android.application.article.feed.model;

import com.ss.android.application.article.article.CellRef;

import java.util.List;

/**
 * Plain holder for a feed's cells and a loaded flag; the fields are public and nothing checks
 * them.
 */
public class FeedData {
    public List<CellRef> articles;
    public boolean loaded;
}
