/*
 * Maps integer view types to feed card classes and builds instances of them by reflection. Two
 * static tables feed two lookups: holderTypes, a list of ViewTypeEntry, backs createItem, and
 * cellTypes, a list of FeedCardInfo, backs createCell. Each table is indexed into a SparseArray by
 * a static initializer, and initializers run in textual order, so each array is declared before
 * the block that reads it. createItem calls a twelve-parameter constructor and falls back to
 * DefaultFeedItem, so it never returns null. createCell calls a five-parameter constructor and
 * returns null when the type is unknown or construction fails.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.article.cell.ArticleFeedCell;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.application.article.feed.FeedItemCard;
import com.ss.android.application.article.feed.card.AdFeedCard;
import com.ss.android.application.article.feed.card.BaseFeedCard;
import com.ss.android.application.article.feed.card.DoubleListFeedCard;
import com.ss.android.application.article.feed.card.FeedCardInfo;
import com.ss.android.application.article.feed.card.HeaderFeedCard;
import com.ss.android.application.article.feed.card.LastReadHolder;
import com.ss.android.application.article.feed.card.ListPanelHolder;
import com.ss.android.application.article.feed.card.TopicEntranceCard;
import com.ss.android.application.fantasy.cell.FantasyCardCell;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.utils.app.TimeFormatter;

/**
 * Util for creating view holder, or cell.
 */
public class FeedViewFactory {
    /**
     * Each class listed here must declare a constructor with exactly the twelve-parameter
     * signature used in createItem; if it doesn't, that type silently becomes a DefaultFeedItem.
     * Types 2 and 4 both map to MultiImageItem.
     */
    private static ViewTypeEntry[] holderTypes = new ViewTypeEntry[]{
            new ViewTypeEntry(3, ArticleLargeImageItem.class),
            new ViewTypeEntry(4, MultiImageItem.class),
            new ViewTypeEntry(2, MultiImageItem.class),
            new ViewTypeEntry(5, RightImageCard.class),
            new ViewTypeEntry(7, GifLargeItem.class),
            new ViewTypeEntry(6, VideoLargeHolder.class),
            new ViewTypeEntry(14, StaggeredFeedCard.class),
            new ViewTypeEntry(18, PureTextCard.class),
            new ViewTypeEntry(17, ThumbnailFeedCard.class),
            new ViewTypeEntry(19, TopImageFeedCard.class),
            new ViewTypeEntry(27, ShortVideoTopicCard.class)
    };

    private static SparseArray<ViewTypeEntry> holderTypeMap;

    static {
        // SparseArray.append accepts keys in any order, falling back to put when a key is not
        // larger than the last one, so a repeated viewType would keep only the later entry.
        holderTypeMap = new SparseArray<>();
        for (ViewTypeEntry entry : holderTypes) {
            holderTypeMap.append(entry.viewType, entry);
        }
    }

    /**
     * Each class here needs a (ViewGroup, Context, ArticleListAdapter, CellActionListener,
     * EventParams) constructor. None of these keys (8–12, 24–26) appears in holderTypes, so each
     * type goes to only one of the two factory methods.
     */
    private static FeedCardInfo[] cellTypes = new FeedCardInfo[]{
            new FeedCardInfo(8, LastReadHolder.class),
            new FeedCardInfo(12, AdFeedCard.class),
            new FeedCardInfo(9, HeaderFeedCard.class),
            new FeedCardInfo(10, ArticleFeedCell.class),
            new FeedCardInfo(11, ListPanelHolder.class),
            new FeedCardInfo(24, DoubleListFeedCard.class),
            new FeedCardInfo(25, FantasyCardCell.class),
            new FeedCardInfo(26, TopicEntranceCard.class)
    };
    private static SparseArray<FeedCardInfo> cellTypeMap;

    static {
        cellTypeMap = new SparseArray<>();
        for (FeedCardInfo entry : cellTypes) {
            cellTypeMap.append(entry.type, entry);
        }
    }

    /**
     * Create a new instance of {@link FeedItemCard} with the specific type.
     *
     * @param viewType           type
     * @param adapter            the adapter
     * @param context            the context of the {@link FeedItemCard}
     * @param connectivityMonitor Connectivity monitor.
     * @param actionSender       actionSender
     * @return A {@link FeedItemCard} instance.
     */
    public static FeedItemCard createItem(ViewGroup root,
                                          int viewType,
                                          ArticleListAdapter adapter,
                                          Context context,
                                          ConnectivityMonitor connectivityMonitor,
                                          CellActionListener cellActionListener,
                                          ActionSender actionSender,
                                          int cardStyle,
                                          TimeFormatter timeFormatter,
                                          int screenWidth,
                                          int itemWidth,
                                          int imageWidth,
                                          int imageHeight) {
        FeedItemCard itemHolder = null;
        // An unregistered type gives null here, for example 8, which exists only in cellTypeMap,
        // and then goes straight to the DefaultFeedItem fallback.
        ViewTypeEntry entry = holderTypeMap.get(viewType);
        if (entry != null) {
            Class<? extends FeedItemCard> holderClass = entry.holderClass;
            try {
                // getDeclaredConstructor looks only at constructors declared on the class itself
                // and matches parameter types exactly, so int.class must stay the primitive and
                // the order must match the holder's constructor.
                Constructor<? extends FeedItemCard> constructor =
                        holderClass.getDeclaredConstructor(ViewGroup.class, ArticleListAdapter.class, Context.class,
                                ConnectivityMonitor.class, CellActionListener.class, ActionSender.class, int.class,
                                TimeFormatter.class, int.class, int.class, int.class, int.class);
                // Any failure leaves itemHolder null and the exception is dropped, so the fallback
                // below is used. This covers a missing constructor, an inaccessible one, or an
                // exception thrown inside the constructor, which arrives wrapped in
                // InvocationTargetException.
                itemHolder = constructor.newInstance(root, adapter, context, connectivityMonitor, cellActionListener,
                        actionSender, cardStyle, timeFormatter, screenWidth, itemWidth, imageWidth, imageHeight);
            } catch (Exception e) {
            }
        }
        // Covers both an unknown viewType and a failed reflective call, so every caller gets a
        // usable holder.
        if (itemHolder == null) {
            itemHolder = new DefaultFeedItem(root, adapter, context, connectivityMonitor, cellActionListener,
                    actionSender, cardStyle, timeFormatter, screenWidth, itemWidth, imageWidth, imageHeight);
        }
        // The delete stub is inflated only when the adapter is present and ensureTracker() returns
        // true.
        if (adapter != null && adapter.ensureTracker()) {
            itemHolder.inflateDeleteStub();
        }
        // Select mode is taken from adapter.editable at creation time; later changes to that flag
        // do not reach this holder through this method.
        itemHolder.setSelectMode(adapter.editable);
        return itemHolder;
    }

    /**
     * Create a new instance of {@link BaseFeedCard} with the specific type.
     *
     * @param viewType      type
     * @param root          the parent of the {@link BaseFeedCard}.
     * @param context       the context of the {@link BaseFeedCard}
     * @param adapter       the adapter
     * @param eventParamHelper eventParamHelper
     * @return A {@link BaseFeedCard} instance.
     */
    public static BaseFeedCard createCell(int viewType, ViewGroup root, Context context, ArticleListAdapter adapter,
                                          CellActionListener listener, EventParams eventParamHelper) {
        BaseFeedCard itemHolder = null;
        // Unlike createItem there is no default card, so callers must handle null for unknown
        // types.
        FeedCardInfo entry = cellTypeMap.get(viewType);
        if (entry != null) {
            Class<? extends BaseFeedCard> holderClass = entry.cardClass;
            try {
                Constructor<? extends BaseFeedCard> constructor =
                        holderClass.getDeclaredConstructor(ViewGroup.class, Context.class, ArticleListAdapter.class,
                                CellActionListener.class, EventParams.class);
                itemHolder = constructor.newInstance(root, context, adapter, listener, eventParamHelper);
            } catch (Exception e) {
                // The stack trace is printed and itemHolder stays null, so the failure shows up as
                // a null return.
                e.printStackTrace();
            }
        }

        return itemHolder;
    }
}
