/*
 * Fills the area around an article body with data from one detail response: digg and bury counts,
 * keyword chips, a follow card, top and bottom ads, the comment header, and a list of related
 * items. The constructor looks up every view once from the two roots, and bindArticle and bindInfo
 * then fill them. bindInfo filters and trims the related items before addRelatedItems appends one
 * child per item into a RelativeLayout, as a single column or as a two-column grid. The current
 * child count serves as the index of the next item, so a different list starts from index zero
 * only after clearRelated has removed the old children. The event reporter is held weakly and
 * shared by the keyword, load-more and ad paths, and refreshAds and bindSubscribe rely on bindInfo
 * having run first.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.app.view.DigAnimator;
import com.ss.android.application.article.ad.view.DetailAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.fragment.DetailDataListener;
import com.ss.android.application.article.detail.newdetail.NatantViewUtils;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.application.article.video.bitrate.BitRateManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.HorizontalFlowLayout;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleInfoHolder {
    /**
     * Log tag for changes to the related list's visibility.
     */
    private static final String COMMENT_TAG = "CommentRelated";
    final int imageWidth;
    final int imageType;
    /**
     * Every related-item ad view created by addRelatedItems, kept so releaseAds can destroy them;
     * the top and bottom ad views are tracked by their own fields.
     */
    private final ListenerList<DetailAdView> adViews = new ListenerList<>();
    public Article article;
    /**
     * Detail data from the last bindInfo call; null until then, and most update methods return
     * early or skip work while it is null.
     */
    public ArticleDetailData info;
    public final View rootView;
    public final View commentRootView;
    final LayoutInflater inflater;
    final Activity activity;
    final ConnectivityMonitor networkHelper;
    ColorFilter colorFilter;
    final int mode;
    final int itemWidth;
    final int itemHeight;
    boolean initialized = false;
    public View likeShareLayout;
    public View footerDivider;
    public TextView commentTitleText;
    public View commentTitleBottomLine;
    final AppCore appCore;
    /**
     * Fixed at construction; it selects which AppCore flag turns on the two-column related layout,
     * and when true it stops keyword chips from being bound.
     */
    private boolean nightMode;
    public HorizontalFlowLayout keywordsLayout;
    public DetailActionItemView digView;
    public DetailActionItemView buryView;
    public ViewGroup relatedNewsLayout;
    public RelativeLayout relatedNewsList;
    public TextView loadMoreText;
    public RelativeLayout loadMoreSection;
    public View relatedHeaderDivider;
    public ViewGroup topAdContainer;
    public DetailAdView topAdView;
    public ViewGroup bottomAdContainer;
    public DetailAdView bottomAdView;
    public View subscribeLayout;
    public TextView followSourceText;
    public SSImageView subscribeIcon;
    public TextView subscribeTitle;
    public TextView subscribeDesc;
    public TextView subscribeFollow;
    /**
     * Assigned only when the constructor is told not to show the comment input; otherwise left
     * null.
     */
    private View sofaImage;
    /**
     * Held weakly so the holder does not keep the reporter alive; bindInfo sets it, and refreshAds
     * and the ad branch of addRelatedItems read it directly, so they rely on bindInfo having run.
     */
    private WeakReference<ArticleEventReporter> listenerRef;

    private DigAnimator diggAnimator;
    private TextView sofaText;
    /**
     * Either the spacer below the comment entry or the sofa layout, depending on showCommentInput;
     * it may be null when the view is absent, which bindArticle and setBottomSpaceVisible check.
     */
    public View bottomSpace;
    public SSImageView avatarIcon;
    public View commentHeadEntry;
    /**
     * Hint shown in the comment entry: the configured top-comment tip, or the write-comment string
     * when that tip is empty.
     */
    private String commentHint;

    /**
     * Looks up each view once from rootView and commentRootView, so later binds only set content;
     * the like-share block is inflated into its container and shown right away.
     */
    public ArticleInfoHolder(Activity activity, ConnectivityMonitor networkHelper,
        LayoutInflater inflater, View rootView, View commentRootView, int itemWidth,
            int itemHeight, int imageWidth, int imageType, int mode, boolean nightMode,
            boolean showCommentInput) {
        this.activity = activity;
        this.appCore = AppCore.getInstance();
        this.inflater = inflater;
        this.rootView = rootView;
        this.commentRootView = commentRootView;
        this.mode = mode;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.imageWidth = imageWidth;
        this.imageType = imageType;
        this.colorFilter = AppCore.getColorFilterStatic();
        this.networkHelper = networkHelper;
        this.nightMode = nightMode;

        this.keywordsLayout = (HorizontalFlowLayout) rootView
                .findViewById(R.id.relevant_keywords);
        this.likeShareLayout = NatantViewUtils
                .inflateNatant((LinearLayout) rootView
                        .findViewById(R.id.like_share_layout_container));

        this.digView = (DetailActionItemView) rootView.findViewById(R.id.detail_dig_view);
        this.buryView = (DetailActionItemView) rootView
                .findViewById(R.id.detail_bury_view);

        this.relatedNewsLayout = (ViewGroup) rootView
                .findViewById(R.id.related_news_layout);
        this.relatedNewsList = (RelativeLayout) rootView.findViewById(R.id.related_news);
        this.loadMoreText = (TextView) rootView.findViewById(R.id.footer_load_more);
        this.loadMoreSection = (RelativeLayout) rootView
                .findViewById(R.id.footer_load_more_section);
        this.topAdContainer = (ViewGroup) rootView.findViewById(R.id.ad_container_top);
        this.topAdView = (DetailAdView) rootView.findViewById(R.id.detail_ad_holder);
        this.bottomAdContainer = (ViewGroup) rootView
                .findViewById(R.id.ad_container_bottom);
        this.bottomAdView = (DetailAdView) rootView
                .findViewById(R.id.detail_ad_holder_bottom);
        this.subscribeLayout = rootView.findViewById(R.id.subscribe_layout);
        this.followSourceText = (TextView) rootView.findViewById(R.id.view_click_to_follow_source);
        this.subscribeIcon = (SSImageView) rootView.findViewById(R.id.subscribe_icon);
        this.subscribeTitle = (TextView) rootView.findViewById(R.id.subscribe_title);
        this.subscribeDesc = (TextView) rootView.findViewById(R.id.subscribe_desc);
        this.subscribeFollow = (TextView) rootView.findViewById(R.id.subscribe_follow);
        this.relatedHeaderDivider = rootView.findViewById(R.id.related_header_divider);
        this.footerDivider = rootView.findViewById(R.id.footer_divider);

        // With comment input, the entry header is shown and bottomSpace becomes its spacer;
        // without it, the sofa layout takes that role and commentHeadEntry and avatarIcon stay
        // null.
        if (showCommentInput) {
            this.commentHint = DisplaySettings.getInstance().topCommentTip.get();
            if (TextUtils.isEmpty(this.commentHint)) {
                this.commentHint = activity.getString(com.ss.android.ad.R.string.write_comment);
            }
            this.commentHeadEntry = commentRootView.findViewById(R.id.comment_head_entry);
            commentHeadEntry.setVisibility(View.VISIBLE);
            TextView hintView = (TextView) commentHeadEntry.findViewById(R.id.text_hint);
            hintView.setText(this.commentHint);

            this.avatarIcon = (SSImageView) commentHeadEntry.findViewById(R.id.avatar_icon);
            // The avatar is requested only for a logged-in account; otherwise no image is loaded.
            if (SocialAccountManager.getInstance().isLoggedIn()) {
                ImageLoader.loadImage(this.activity, SocialAccountManager.getInstance().getAvatarUrl(), this.avatarIcon, R.drawable.headportrait_loading);
            }
            this.bottomSpace = commentRootView.findViewById(R.id.comment_head_entry_bottom_space);
        } else {
            this.bottomSpace = commentRootView.findViewById(R.id.sofa_layout);
            this.sofaText = (TextView) bottomSpace.findViewById(R.id.sofa_text);
            this.sofaImage = bottomSpace.findViewById(R.id.sofa_image);

        }
        this.commentTitleText = (TextView) commentRootView.findViewById(R.id.comment_title_text);
        this.commentTitleBottomLine = commentRootView.findViewById(R.id.comment_title_bottom_line);

        NatantViewUtils.show(this.likeShareLayout);
        this.diggAnimator = new DigAnimator(activity);

    }

    /**
     * Stores the article, and when the bound info is missing or carries another group id, hides
     * the related list and bottom space so data from a different article is not shown with this
     * one. Counts are refreshed only if info is present too.
     */
    public void bindArticle(Article article) {
        this.article = article;
        if (info == null || article == null || info.groupId != article.mGroupId) {
            relatedNewsLayout.setVisibility(View.GONE);
            if (bottomSpace != null) {
                bottomSpace.setVisibility(View.GONE);
            }
        }
        updateDiggCounts(false);
    }

    public void setBottomSpaceVisible(boolean isVisible) {
        if (bottomSpace != null) {
            bottomSpace.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the user's digg and bury state and both counts. The animator plays only when
     * isAnimator is true and the user has dugg. A count of zero or less shows the empty-state
     * string, so 0 reads as that label while 1200 goes through ArticleUtils.formatCount.
     */
    public void updateDiggCounts(boolean isAnimator) {
        if (info == null || article == null) {
            return;
        }
        digView.setSelectedState(article.mUserDigg, article.mUserDigg && isAnimator);
        if (article.mUserDigg && isAnimator) {
            diggAnimator.play(activity);
        }
        buryView.setSelected(article.mUserBury);
        int digCount = article.mDiggCount;
        digView.setText(
                digCount > 0 ? ArticleUtils.formatCount(activity, digCount) : activity.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
        int buryCount = article.mBuryCount;
        buryView.setText(buryCount > 0 ? ArticleUtils.formatCount(activity, buryCount)
                : activity.getString(com.ss.android.ad.R.string.action_forall_bury_empty));
    }

    /**
     * Shows or hides both action buttons by info.showActions, and the like-share block follows the
     * digg button, so hiding the actions also hides the block.
     */
    private void updateActionVisibility() {
        if (info != null) {
            int visible = info.showActions ? View.VISIBLE : View.GONE;
            ViewUtils.setVisibility(digView, visible);
            ViewUtils.setVisibility(buryView, visible);
            updateDiggCounts(false);

            if (digView.getVisibility() != View.VISIBLE) {
                likeShareLayout.setVisibility(View.GONE);
            } else {
                likeShareLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRelatedNewsVisibility(boolean isVisible) {
        Logger.i(COMMENT_TAG, "ArticleInfoHolder setRelatedNewsVisibility: " + isVisible);
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(relatedNewsLayout, visibility);

    }

    /**
     * Rewrites info.relatedItems in place, keeping only articles and ads in their original order;
     * every other kind of item is dropped before trimming and layout.
     */
    private void filterRelatedNews(ArticleDetailData info) {
        List<RelatedItem> tempRelated = new ArrayList<>();
        for (RelatedItem item : info.relatedItems) {
            if (item.isArticle() || item.isAd()) {
                tempRelated.add(item);
            }
        }

        info.relatedItems.clear();
        info.relatedItems.addAll(tempRelated);
    }

    /**
     * Runs only in the two-column layout. It drops items that getRelatedItemType marks -1, then
     * removes the last image item if the image count is odd. For example, image, ad, image, image
     * gives mixed 3 and lastNoAdIndex 3, so the final image goes and two images plus the ad
     * remain.
     */
    private void trimRelatedNews(ArticleDetailData info) {
        if (isV40LayoutEnabled()) {
            List<RelatedItem> tempRelated = new ArrayList<>();
            // Index into tempRelated, not the source list, because skipped items shift positions.
            int lastNoAdIndex = -1;

            int nCount = 0;
            // Sum of the item types, which equals the number of image items because ads add 0.
            int mixed = 0;
            for (int i = 0; i < info.relatedItems.size(); ++i) {
                RelatedItem item = info.relatedItems.get(i);
                int type = getRelatedItemType(item);
                if (-1 != type) {
                    tempRelated.add(item);
                    ++nCount;
                    mixed += type;
                    if (0 != type) {
                        lastNoAdIndex = nCount - 1;
                    }
                }
            }

            // keep an even number of image items for the two-column layout
            if (mixed % 2 != 0) {
                if (lastNoAdIndex >= 0 && lastNoAdIndex < tempRelated.size()) {
                    tempRelated.remove(lastNoAdIndex);
                }
            }
            info.relatedItems.clear();
            info.relatedItems.addAll(tempRelated);
            Logger.d("MY_TEST", "relatedNews.size() ==" + info.relatedItems.size());
        }
    }

    /**
     * Binds detail data and lays out the related list, showing at most relatedFoldSize items at
     * first with a load-more row for the rest. The list is filtered and trimmed before it is
     * handed to detailDataListener and laid out, so the listener and the views see the same final
     * list. A null info only records the reporter and hides the related section.
     */
    public void bindInfo(final ArticleDetailData info, final OnClickListener recomendListener,
        final OnClickListener loadMoreListener, ArticleEventReporter listener,
            DetailDataListener detailDataListener) {
        this.info = info;

        this.listenerRef = new WeakReference<>(listener);
        // Hidden up front; addRelatedItems shows it again once it has at least one item to add.
        setRelatedNewsVisibility(false);
        if (info == null) {
            return;
        }
        // Keyword chips are left untouched in night mode.
        if (!nightMode) {
            bindKeywords(info.keywords);
        }
        updateActionVisibility();
        filterRelatedNews(info);

        int maxRelatedNewsCount;
        // A positive relatedFoldSize caps how many related items show at first. Zero or less means
        // no cap.
        if (info.relatedFoldSize > 0) {
            maxRelatedNewsCount = info.relatedFoldSize;
        } else {
            maxRelatedNewsCount = Integer.MAX_VALUE;
        }

        Logger.d("MY_TEST", "info.relatedNews.size() ==" + info.relatedItems.size());
        trimRelatedNews(info);
        // The listener gets the data only when at least one related item survives filtering and
        // trimming.
        if (detailDataListener != null && info.relatedItems != null && info.relatedItems.size() > 0) {
            detailDataListener.setDetailData(info);
        }
        addRelatedItems(info, recomendListener, maxRelatedNewsCount);
        // Load more appears only when something was added and the cap hides items: with
        // relatedFoldSize 3 and 7 items, 3 are shown, and the click appends items 3 through 6.
        if ((this.relatedNewsList.getChildCount() > 0)
                && (maxRelatedNewsCount < info.relatedItems.size())) {
            String text = activity.getResources().getString(com.ss.android.ad.R.string.related_load_more);
            this.loadMoreText.setText(text);
            this.loadMoreSection.setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    ArticleEventReporter listener = listenerRef != null ? listenerRef.get() : null;
                    if (listener != null) {
                        listener.reportArticleEvent(
                            new ArticleEvents.ArticleRelatedUnfold(), null, null);
                    }
                    // Integer.MAX_VALUE makes targetCount the full list size, and since
                    // addRelatedItems starts from the current child count, only the hidden items
                    // are added.
                    addRelatedItems(info, recomendListener, Integer.MAX_VALUE);
                    loadMoreText.setVisibility(View.GONE);
                    // Posted so the caller's listener runs after this click handler has finished,
                    // with the new rows already added.
                    v.post(new Runnable() {
                        public void run() {
                            if (loadMoreListener != null) {
                                loadMoreListener.onClick(v);
                            }
                        }
                    });
                }
            });
            this.loadMoreText.setVisibility(View.VISIBLE);
        } else {
            this.loadMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the keyword chips from scratch on each call; a null info, null list or empty list
     * hides the layout instead. Sizes are given in dp and converted to pixels: 14dp text, 12dp
     * horizontal padding and 6dp vertical padding.
     */
    private void bindKeywords(KeywordInfo keywordInfo) {
        if (keywordInfo == null || keywordInfo.keywords == null || keywordInfo.keywords.size() <= 0) {
            ViewUtils.setVisibility(keywordsLayout, View.GONE);
        } else {
            keywordsLayout.removeAllViews();
            keywordsLayout.setMaxLine(keywordInfo.maxLines);
            for (final KeywordInfo.ArticleKeyword keyword : keywordInfo.keywords) {
                final TextView keywordText = new TextView(activity);
                keywordText.setText(keyword.content);
                keywordText.setTextColor(activity.getResources().getColor(R.color.c2));
                keywordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ViewUtils.dp2px(activity, 14.f));
                keywordText.setBackgroundResource(R.drawable.bg_article_keyword);
                keywordText.setPadding((int) ViewUtils.dp2px(activity, 12.f), (int) ViewUtils.dp2px(activity, 6.f),
                        (int) ViewUtils.dp2px(activity, 12.f), (int) ViewUtils.dp2px(activity, 6.f));
                keywordText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Routing happens first, and the click is reported only if the weakly held
                        // reporter is still alive.
                        SchemeRouter.getInstance().openUri(activity, keyword.openUrl, (EventParams) null);

                        ArticleEventReporter listener =
                                listenerRef != null ? listenerRef.get() : null;
                        if (listener != null) {
                            listener.reportArticleEvent(
                                new ArticleEvents.ArticleEntityClick(), null, null);
                        }
                    }
                });
                keywordsLayout.addView(keywordText);
            }
            ViewUtils.setVisibility(keywordsLayout, View.VISIBLE);
        }
    }

    /**
     * Sets the follow card's visibility even when source is null. With a source it fills the name
     * and icon, and the button's text, selection and colour follow info.isSubscribed, so info must
     * already be bound when source is non-null.
     */
    public void bindSubscribe(boolean shouldShow, SubscribeSource source) {
        ViewUtils.setVisibility(subscribeLayout, shouldShow ? View.VISIBLE : View.GONE);
        if (source != null) {
            subscribeTitle.setText(source.getSourceName());
            if (!StringUtils.isEmpty(source.getDescription())) {
                subscribeDesc.setVisibility(View.GONE);
            } else {
                subscribeDesc.setVisibility(View.GONE);
            }
            subscribeFollow.setText(info.isSubscribed ? com.ss.android.ad.R.string.subscribe_following : com.ss.android.ad.R.string.subscribe_follow);
            subscribeFollow.setSelected(info.isSubscribed);
            subscribeFollow.setTextColor(ContextCompat.getColor(activity, info.isSubscribed ? R.color.c1 : R.color.c7));
            ImageLoader.loadRoundedImage(subscribeLayout.getContext(), source.getIconUrl(), subscribeIcon, (int) ViewUtils.dp2px(activity, 15));
        }
    }

    /**
     * Appends related items up to fetchCount, starting at the current child count, which works as
     * the next item index because each filtered item adds exactly one child. A repeat call with a
     * count already reached adds nothing. When fetchCount or the list is zero, only the header
     * divider is hidden.
     */
    private void addRelatedItems(final ArticleDetailData info,
        final OnClickListener recomendListener, int fetchCount) {
        int currentRelatedCount = relatedNewsList.getChildCount();
        boolean useV40Layout = isV40LayoutEnabled();
        int targetCount = Math.min(fetchCount, info.relatedItems.size());
        if (targetCount <= 0) {
            ViewUtils.setVisibility(relatedHeaderDivider, View.GONE);
            return;
        }

        setRelatedNewsVisibility(true);
        // limition equals targetCount whenever new items are added; otherwise the current count is
        // already at or past the target and the loop does nothing.
        int limition = Math.max(currentRelatedCount, targetCount);
        // The previous last child is no longer last, so its divider is shown in the single-column
        // layout, hidden in the two-column one, and turned on for an ad.
        if ((currentRelatedCount < limition) && (currentRelatedCount > 0)) {
            View lastRelatedView = relatedNewsList.getChildAt(currentRelatedCount - 1);
            if (lastRelatedView.getTag() instanceof ArticleCardHolder) {
                ArticleCardHolder lastHolder = (ArticleCardHolder) lastRelatedView.getTag();
                if (!useV40Layout) {
                    lastHolder.showDivider();
                } else {
                    lastHolder.hideDivider();
                }
            } else if (lastRelatedView instanceof DetailAdView) {
                ((DetailAdView)lastRelatedView).setDividerVisible(true);
            }
        }
        for (int i = currentRelatedCount; i < limition; ++i) {
            RelatedItem item = info.relatedItems.get(i);
            if (i >= targetCount) {
                continue;
            }

            if (item.isArticle()) {
                View child = inflater.inflate(
                    useV40Layout ? R.layout.related_news_item_v40 : R.layout.related_news_item,
                    this.relatedNewsList, false);

                if (useV40Layout) {
                    // Even indexes go left and odd indexes go right. isFooterRow compares the row
                    // number with the row count: with limition 5 there are (5+1)/2 = 3 rows, so
                    // only index 4 is in the footer row, while with limition 4 both indexes 2 and
                    // 3 are.
                    boolean isRightColumn = (i % 2) != 0;
                    boolean isFooterRow = ((limition + 1) / 2) == (i / 2 + 1);
                    boolean isLastLeftColumn = i == limition - 1 && !isRightColumn;
                    boolean isFirstRow = i < 2;
                    applyItemPadding(child, isRightColumn, isFooterRow, isLastLeftColumn);
                    child.setId(ViewUtils.generateViewId());
                    View siblingView = null;
                    if (!isFirstRow) {
                        // The child two positions back is the item above in the same column, which
                        // depends on children and item indexes staying in step.
                        siblingView = relatedNewsList.getChildAt(i - 2);
                    }
                    relatedNewsList.addView(child,
                        buildRelatedLayoutParams(useV40Layout, child, !isRightColumn, isFirstRow,
                                siblingView, false));
                } else {
                    addRelatedView(child, false);
                }

                ArticleCardHolder holder = new ArticleCardHolder(this.activity,
                    networkHelper, itemWidth, itemHeight, imageWidth, imageType);
                holder.setShowSource(useV40Layout);
                holder.bindViews(child);
                child.setTag(holder);
                child.setOnClickListener(new DebouncedClickListener(500L) {
                    @Override
                    public void onSingleClick(View v) {
                        recomendListener.onClick(v);
                    }
                });
                holder.bind(i, item.article);
                // True for every item except the final one of this batch; the final item and all
                // two-column items hide their divider, and the rest show it.
                boolean isLast = i != limition - 1;
                if (!isLast || useV40Layout) {
                    holder.hideDivider();
                } else {
                    holder.showDivider();
                }
                // Each added article starts a video URL prefetch, and prefetchVideo returns at
                // once when no fetch is needed.
                prefetchVideo(item.article, true);
            } else if (item.isAd() && this.listenerRef.get() != null) {
                DetailAdView adView = new DetailAdView(this.activity);
                addRelatedView(adView, true);
                adView.bindAd(item.adInfo, this.listenerRef.get());
                boolean isLast = i != limition - 1;
                adView.setDividerVisible(isLast);
                this.adViews.add(adView);
            } else if (item.isAd()) {
                // a hidden placeholder keeps the child count in step with the item index
                View placeholder = new View(this.activity);
                placeholder.setVisibility(View.GONE);
                addRelatedView(placeholder, true);
            }
        }
    }

    /**
     * Adds a view in the single-column arrangement: full width, aligned left, at the top when the
     * list is empty, and otherwise below the current last child. Ads and placeholders get a
     * 1-pixel height instead of wrap content.
     */
    private void addRelatedView(View view, boolean isAd) {
        if (this.relatedNewsList == null && view == null) {
            return;
        }
        int childCount = this.relatedNewsList.getChildCount();
        view.setId(ViewUtils.generateViewId());
        View siblingView = (relatedNewsList.getChildAt(relatedNewsList.getChildCount() - 1));
        this.relatedNewsList.addView(view,
            buildRelatedLayoutParams(false, view, true, childCount == 0, siblingView, isAd));
    }

    /**
     * Builds RelativeLayout rules for one child: half the screen width in the two-column layout,
     * else match parent; anchored left or right by column; aligned to the top on the first row,
     * else placed below siblingView. A null child yields null params.
     */
    private RelativeLayout.LayoutParams buildRelatedLayoutParams(boolean useV40Layout, View child,
            boolean isLeftColumn,
        boolean isFirstRow, View siblingView, boolean isAd) {
        RelativeLayout.LayoutParams params;
        if (child != null) {
            params = new RelativeLayout.LayoutParams(
                    useV40Layout ? ViewUtils.getScreenWidth(activity) / 2
                            : RelativeLayout.LayoutParams.MATCH_PARENT,
                    isAd ? 1 : RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(isLeftColumn ? RelativeLayout.ALIGN_PARENT_LEFT
                    : RelativeLayout.ALIGN_PARENT_RIGHT);
            if (isFirstRow) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            if (siblingView != null && !isFirstRow) {
                params.addRule(RelativeLayout.BELOW, siblingView.getId());
            }
        } else {
            params = null;
        }
        return params;
    }

    /**
     * trimRelatedNews and addRelatedItems each call this, so for a given nightMode both read the
     * same AppCore flag.
     */
    private boolean isV40LayoutEnabled() {
        if (nightMode) {
            return AppCore.getInstance().isRelatedTopImageVideo();
        }
        return AppCore.getInstance().isRelatedTopImageArticle();
    }

    // -1: not shown, 0: ad, 1: item with an image or video
    private int getRelatedItemType(RelatedItem item) {
        // An item without an article is dropped even when it is an ad.
        if (item == null || item.article == null) {
            return -1;
        }

        Article article = item.article;
        if (item.isAd()) {
            return 0;
        }

        // An embedded video is enough by itself; otherwise the article needs a large image, a
        // middle image or a non-empty image list, and without one it is dropped.
        if (article.isEmbeddedVideo() || item.isArticle() && (article.mLargeImage != null
                || article.mMiddleImage != null || (article.mImageInfoList != null
                        && !article.mImageInfoList.isEmpty()))) {
            return 1;
        }

        return -1;
    }

    /**
     * The left column gets left padding and the right column gets right padding. A lone last item
     * in the left column is already half a screen wide, so it does not spread into the empty
     * right cell. Only the footer row gets bottom padding.
     */
    private void applyItemPadding(View view, boolean isRightColumn, boolean isFooterRow,
            boolean isLastLeftColumn) {
        if (view != null) {
            // Pixel sizes come from dimension resources, and top padding is always 0.
            float left = isRightColumn ? 0.f
                    : activity.getResources()
                            .getDimensionPixelSize(R.dimen.related_item_left_padding);
            float right = isRightColumn
                    ? activity.getResources()
                            .getDimensionPixelSize(R.dimen.related_item_right_padding)
                    : 0.f;
            view.setPadding((int) left, 0,
                    (int) right,
                    (int) (isFooterRow
                            ? activity.getResources()
                                    .getDimensionPixelSize(R.dimen.related_item_bottom_padding)
                            : 0.f));
        }
    }

    /**
     * Starts an asynchronous fetch of the article's playable URL when its video needs one, and
     * caches the result under the article's video key only if it is a valid URL; errors and
     * completion are ignored.
     */
    private void prefetchVideo(final Article article, boolean isPreload) {
        if ((article == null) || (!article.mVideo.needsUrlFetch())) {
            return;
        }

        VideoPlayerManager.fetchLeechUrl(article).subscribe(new rx.Subscriber() {
            public void onCompleted() {
            }

            public void onError(Throwable throwable) {
            }

            public void onNext(Object video) {
                onVideoUrl((String) video);
            }

            public void onVideoUrl(final String video) {
                if (AppUtils.isValidUrl(video)) {
                    VideoPlayerManager.cacheVideoUrl(article.getVideoKey(), video);
                }
            }
        });
        // Play start is recorded only when bitrate switching is available and supported and the
        // video has at least one URL.
        if (BitRateManager.getInstance().isAvailable() && article.mVideo.isBitrateSupported()
                && (article.mVideo.urlList != null) && !article.mVideo.urlList.isEmpty()) {
            VideoPlayerManager.recordPlayStart(article.getVideoKey());
        }
    }

    /**
     * Rebinds the top and bottom ads from info with the current reporter, and does nothing if the
     * reporter has been collected or info is null. It fills the views created by rebuildAdViews.
     */
    public void refreshAds() {
        ArticleEventReporter listener = this.listenerRef.get();
        if (listener != null && info != null) {
            if ((this.topAdView != null) && (this.info.topAd != null)) {
                this.topAdView.bindAd(this.info.topAd, listener);
            }
            if ((this.bottomAdView != null) && (this.info.bottomAd != null)) {
                this.bottomAdView.bindAd(this.info.bottomAd, listener);
            }
        }
    }

    public void onPause() {
    }

    /**
     * Destroys the top ad view, the bottom ad view and every related ad view created so far.
     */
    public void releaseAds() {
        if (this.topAdView != null) {
            this.topAdView.destroy();
        }
        if (this.bottomAdView != null) {
            this.bottomAdView.destroy();
        }
        for (DetailAdView adView : this.adViews) {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * Pausing asks the view to try sending its show event, and resuming sends its ad info once;
     * the bottom ad uses the same pairing.
     */
    public void pauseTopAd() {
        if (this.topAdView != null) {
            this.topAdView.trySendAdShowEvent();
        }
    }

    public void resumeTopAd() {
        if (this.topAdView != null) {
            this.topAdView.sendAdInfoOnce();
        }
    }

    public void pauseBottomAd() {
        if (this.bottomAdView != null) {
            this.bottomAdView.trySendAdShowEvent();
        }
    }

    public void resumeBottomAd() {
        if (this.bottomAdView != null) {
            this.bottomAdView.sendAdInfoOnce();
        }
    }

    /**
     * Reports how many keyword chips the layout currently holds, which is 0 when none were bound.
     */
    public void logRelatedEntities() {
        if (keywordsLayout != null) {
            ArticleEventReporter listener = (listenerRef != null) ? listenerRef.get() : null;
            if (listener != null) {
                ArticleEvents.ArticleEntityShow e = new ArticleEvents.ArticleEntityShow();
                e.mEntitiesCount = keywordsLayout.getChildCount();
                listener.reportArticleEvent(e, null, null);
            }
        }
    }

    /**
     * Each root has its own contents_wrapper; this method targets the comment root and
     * setContentVisibility targets the article root.
     */
    public void setCommentContentVisibility(int visibility) {
        ViewUtils.setVisibility(commentRootView.findViewById(R.id.contents_wrapper), visibility);
    }

    public void setContentVisibility(int visibility) {
        ViewUtils.setVisibility(rootView.findViewById(R.id.contents_wrapper), visibility);
    }

    /**
     * Destroys and detaches both old ad views, then adds fresh ones that match the container width
     * at 1 pixel high and hold no ad until refreshAds binds them. topAdContainer and
     * bottomAdContainer must exist.
     */
    public void rebuildAdViews() {
        if (topAdView != null) {
            topAdView.destroy();
            topAdContainer.removeView(topAdView);
        }
        topAdView = new DetailAdView(activity);
        topAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        topAdContainer.addView(topAdView);

        if (bottomAdView != null) {
            bottomAdView.destroy();
            bottomAdContainer.removeView(bottomAdView);
        }
        bottomAdView = new DetailAdView(activity);
        bottomAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomAdContainer.addView(bottomAdView);
    }

    /**
     * Removing the children resets the index that addRelatedItems starts from, so the next bind
     * lays out from the first item.
     */
    public void clearRelated() {
        relatedNewsList.removeAllViews();
        relatedNewsLayout.setVisibility(View.GONE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the card keeps its space; a card that is not visible is
     * left as it is.
     */
    public void hideSubscribe() {
        if (subscribeLayout != null) {
            boolean shouldHide = subscribeLayout.getVisibility() == View.VISIBLE;
            if (shouldHide) {
                ViewUtils.setVisibility(subscribeLayout, View.INVISIBLE);
            }
        }
    }
}
