package com.ss.android.wenda.model;

import com.ss.android.framework.statistic.event.StatisticEvents;

import java.util.List;

/**
 * A question card of the feed, as the feed JSON carries it.
 */
public class FeedBuzzQA {
    public String group_id;
    public String impr_id;
    public String log_pb;
    public String article_class;
    public String source;
    public String schema;
    public String wenda_log_extra;
    public int display_type;
    public int layout_type;
    public Question question;
    public List<String> thumb_image_list;

    /** Set once the card was opened; kept only on the client. */
    public transient boolean mHasClicked;

    /**
     * The card's ids as statistics fields.
     */
    public StatisticEvents.ArticleEvent toStatItem() {
        StatisticEvents.ArticleEvent event = new StatisticEvents.ArticleEvent();
        event.mLogPb = log_pb;
        event.mImprId = impr_id;
        event.mArticleClass = article_class;
        return event;
    }
}
