/*
 * Pairs a card type code with the BaseFeedCard subclass that renders it.
 */
package com.ss.android.application.article.feed.card;

public class FeedCardInfo {
    public int type;
    public Class<? extends BaseFeedCard> cardClass;

    public FeedCardInfo(int type, Class<? extends BaseFeedCard> cardClass) {
        this.type = type;
        this.cardClass = cardClass;
    }
}
