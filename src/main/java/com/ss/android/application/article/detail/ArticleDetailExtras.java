package com.ss.android.application.article.detail;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.image.ImageInfo;

import java.util.List;

/**
 * Plain data bag for the detail page. Every field is public and starts as null, zero or false.
 */
public class ArticleDetailExtras {
    public long groupId;
    public long itemId;
    public int aggrType;
    /**
     * The cached detail: its html, the token the server gave with it, when it was stored and for
     * how many seconds it stays valid.
     */
    public String content;
    public String cacheToken;
    public long timestamp;
    public long expireSeconds;
    public String url;
    public List<ImageInfo> imageDetailList;
    public List<ImageInfo> thumbImageList;
    public long commentCount;
    public long sourceId;
    public String title;
    public Article article;
    public int index;
    public boolean isEmpty;
    public long startTime;
    public long endTime;
    public boolean isLiked;
    public boolean isFavorite;
    public List<DetailGalleryItem> galleryItems;
}
