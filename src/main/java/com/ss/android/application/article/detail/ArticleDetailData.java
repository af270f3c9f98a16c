/*
 * Holds the server-side detail state of one article, keyed by its group and item ids: counters,
 * the viewer's own digg, bury and repin choices, ads for the top, the bottom and after the video,
 * related items, keywords and subscription info. All of it sits in public mutable fields that
 * other classes fill in and read.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.inhouse.TimedAd;
import com.ss.android.application.article.ad.inhouse.VideoAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.subscribe.SubscribeSource;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailData {

    /**
     * Every count starts at -1 until a caller assigns one.
     */
    public int repinCount = -1;
    public int commentCount = -1;
    public int viewCount = -1;
    public int recommendCount = -1;
    public int readCount = -1;
    public VideoAd adInfo;

    /**
     * Fixed by the constructor. DetailFooterHelper.bindArticle compares groupId with the article's
     * group id to tell whether this data belongs to the article on screen.
     */
    final public long groupId;
    final public long itemId;

    public BaseAd topAd;
    public BaseAd bottomAd;

    public TimedAd postVideoAd;

    public int flags;
    public boolean showActions;
    public boolean showComments;
    public boolean showRelated;
    public boolean userLike = false;
    public List<Article> nextVideos;
    public KeywordInfo keywords;
    /**
     * Also starts at -1, while diggCount, buryCount and repinUserCount start at 0.
     */
    public int likeCount = -1;

    public boolean banComment = false;
    public int toolbarType = 0;
    public boolean deleted = false;
    /**
     * Final and created empty, so it is never null; callers add to it rather than replace it.
     */
    public final List<RelatedItem> relatedItems = new ArrayList<>();
    public int repinUserCount = 0;

    public String context;
    public String shareUrl = null;
    public String script;
    public String actionDesc = null;
    public long timestamp;
    public String infoDisplayUrl = null;
    public String infoDisplayTitle = null;
    public String source = null;
    public boolean userDigg;
    public boolean userBury;
    public boolean userRepin;
    public boolean isActivity = false;
    public boolean isSubscribed;
    public int diggCount = 0;
    public int buryCount = 0;
    /**
     * How many related items are shown before load more; 0 or less shows them all.
     */
    public int relatedFoldSize = 0;
    public int subscriptionBarDisplay = 0;
    public String webviewTrackKey = null;
    public String displayTitle;
    public String displayUrl;
    public SubscribeSource subscribeInfo;

    public ArticleDetailData(long groupId, long itemId) {
        this.groupId = groupId;
        this.itemId = itemId;
    }
}
