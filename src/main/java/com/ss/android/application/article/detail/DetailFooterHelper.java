/*
 * Fills the footer of an article detail page from an ArticleDetailData: digg and bury buttons, the
 * related item list with an optional load more fold, in-house ad views, the subscribe bar and the
 * comment header. The constructor looks up its views once from the gif, actions and comment views
 * it is given. bindDetail must run before bindSubscribe and refreshAds, since they read the stored
 * detail data and event reporter; bindArticle and bindActions then refresh state as it changes.
 * Related items are appended to a RelativeLayout, each placed below the previous one, and each
 * related ad view is kept so destroyAds can release it.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.view.DigAnimator;
import com.ss.android.application.article.ad.view.DetailAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.newdetail.NatantViewUtils;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.article.pagenewark.R;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.collection.ListenerList;

import java.lang.ref.WeakReference;

/**
 * Helper tools to populate detail view items
 */
public class DetailFooterHelper {
    final Activity activity;
    final AppCore appCore;
    final LayoutInflater inflater;
    final View gifView;
    final View actionsView;
    final  View commentView;
    final ConnectivityMonitor networkUtils;
    final int maxRelated;
    final int listMode;
    final int relatedFlag;
    final int commentFlag;
    final int sourceFlag;


    ColorFilter colorFilter;

    public ArticleDetailData detailData;
    public TextView gifTitle;
    public ViewGroup gifHolder;
    public SSImageView gifBg;
    public SSImageView gifPlayIcon;
    public View likeShareContainer;
    public DetailActionItemView digView;
    public DetailActionItemView buryView;
    public ViewGroup relatedLayout;
    public RelativeLayout relatedNews;
    TextView loadMoreText;
    RelativeLayout loadMoreSection;
    View loadMoreDivider;
    public DetailAdView topAdView;
    public DetailAdView bottomAdView;

    public View subscribeLayout;
    public SSImageView subscribeIcon;
    public TextView subscribeTitle;
    public TextView subscribeDesc;
    public TextView subscribeFollow;

    public View relatedHeaderDivider;
    public View footerDivider;

    /**
     * Held weakly so the helper does not keep the reporter alive; each use checks for null and
     * then skips ad binding or event reporting.
     */
    private WeakReference<ArticleEventReporter> activityRef;
    private String writeCommentHint;
    public View commentHeadEntry;
    public SSImageView avatarIcon;
    public TextView commentTitleText;
    public View commentBottomSpace, commentTitleLine;
    private TextView sofaText;
    private View sofaImage;

    public Article article;
    private DigAnimator digAnimator;

    /**
     * Related ad views created by bindRelated, kept so destroyAds can release them together with
     * the top and bottom ads.
     */
    private ListenerList<DetailAdView> adViewList = new ListenerList<>();
    private boolean hasRelatedShown = false;
    /**
     * Index of the first related item not yet walked by bindRelated; it only grows, so later calls
     * append rather than rebuild.
     */
    private int relatedItemIndex = 0;

    public DetailFooterHelper(Activity activity,
                              ConnectivityMonitor networkUtils,
                              LayoutInflater inflater, View gifView,
                              View actionsView, View commentView,
                              int listMode, int relatedFlag,
                              int commentFlag, int sourceFlag,
                              int maxRelated, boolean hasCommentEntry) {
        this.activity = activity;
        this.appCore = AppCore.getInstance();
        this.inflater = inflater;
        this.gifView = gifView;
        this.actionsView = actionsView;
        this.commentView = commentView;
        this.maxRelated = maxRelated;
        this.listMode = listMode;
        this.relatedFlag = relatedFlag;
        this.commentFlag = commentFlag;
        this.sourceFlag = sourceFlag;
        this.colorFilter = AppCore.getColorFilterStatic();
        this.networkUtils = networkUtils;

        gifTitle = (TextView) gifView.findViewById(R.id.gif_title);
        gifHolder = (ViewGroup) gifView.findViewById(R.id.gif_view_holder);
        gifBg = (SSImageView) gifView.findViewById(R.id.gif_bg_img);
        gifPlayIcon = (SSImageView) gifView.findViewById(R.id.gif_play_icon);

        LinearLayout lyContainer =
                (LinearLayout) actionsView.findViewById(R.id.like_share_layout_container);
        // The like/share row is inflated into its container here and shown at the end of the
        // constructor; updateActions later hides it whenever the digg view is hidden.
        likeShareContainer = NatantViewUtils.inflateNatant(lyContainer);

        digView = (DetailActionItemView) actionsView.findViewById(R.id.detail_dig_view);
        buryView = (DetailActionItemView) actionsView.findViewById(R.id.detail_bury_view);
        relatedLayout = (ViewGroup) actionsView.findViewById(R.id.related_news_layout);
        relatedNews = (RelativeLayout) actionsView.findViewById(R.id.related_news);
        loadMoreText = (TextView) actionsView.findViewById(R.id.footer_load_more);
        loadMoreSection = (RelativeLayout) actionsView.findViewById(R.id.footer_load_more_section);
        loadMoreDivider = actionsView.findViewById(R.id.footer_load_more_top_divider);
        topAdView = (DetailAdView) actionsView.findViewById(R.id.detail_ad_holder);
        bottomAdView = (DetailAdView) actionsView.findViewById(R.id.detail_ad_holder_bottom);

        subscribeLayout = actionsView.findViewById(R.id.subscribe_layout);
        subscribeIcon = (SSImageView) actionsView.findViewById(R.id.subscribe_icon);
        subscribeTitle = (TextView) actionsView.findViewById(R.id.subscribe_title);
        subscribeDesc = (TextView) actionsView.findViewById(R.id.subscribe_desc);
        subscribeFollow = (TextView) actionsView.findViewById(R.id.subscribe_follow);

        relatedHeaderDivider = actionsView.findViewById(R.id.related_header_divider);
        footerDivider = actionsView.findViewById(R.id.footer_divider);
        // With a comment entry, commentBottomSpace is the space under the write-comment header;
        // without one it is the sofa layout, and only then are sofaText and sofaImage looked up.
        // Both branches leave commentBottomSpace set.
        if (hasCommentEntry) {
            // The hint comes from display settings and falls back to the write_comment string when
            // that setting is null or empty.
            writeCommentHint = DisplaySettings.getInstance().topCommentTip.get();
            if (TextUtils.isEmpty(writeCommentHint)) {
                writeCommentHint = activity.getString(com.ss.android.ad.R.string.write_comment);
            }
            commentHeadEntry = commentView.findViewById(R.id.comment_head_entry);
            commentHeadEntry.setVisibility(View.VISIBLE);
            ((TextView)commentHeadEntry.findViewById(R.id.text_hint))
                    .setText(writeCommentHint);
            avatarIcon = (SSImageView) commentHeadEntry.findViewById(R.id.avatar_icon);
            // The avatar is loaded only for a logged-in user; otherwise the icon keeps whatever
            // the layout gives it.
            if (SocialAccountManager.getInstance().isLoggedIn()) {
                ImageLoader.loadImage(activity,
                        SocialAccountManager.getInstance().getAvatarUrl(),
                        avatarIcon, R.drawable.headportrait_loading);
            }
            commentBottomSpace = commentView.findViewById(R.id.comment_head_entry_bottom_space);
        } else {
            commentBottomSpace = commentView.findViewById(R.id.sofa_layout);
            sofaText = (TextView) commentBottomSpace.findViewById(R.id.sofa_text);
            sofaImage = commentBottomSpace.findViewById(R.id.sofa_image);
        }
        commentTitleText = (TextView) commentView.findViewById(R.id.comment_title_text);
        commentTitleLine = commentView.findViewById(R.id.comment_title_bottom_line);

        NatantViewUtils.show(likeShareContainer);
        digAnimator = new DigAnimator(activity);
    }


    /**
     * Keeps the article and hides the related list and comment space unless the stored detail data
     * belongs to the same group, so footer content from another article is not left showing. The
     * digg and bury state is then rebound without animation.
     */
    public void bindArticle(Article article) {
        this.article = article;
        if (detailData == null || article == null || detailData.groupId != article.mGroupId) {
            relatedLayout.setVisibility(View.GONE);
            if (commentBottomSpace != null) {
                commentBottomSpace.setVisibility(View.GONE);
            }
        }
        bindActions(false);
    }


    public void setBottomSpaceVisible(boolean visible) {
        if (commentBottomSpace != null) {
            commentBottomSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mirrors the viewer's digg and bury choices as the selected state and shows the counts; a
     * count of 0 or less shows the empty label instead of a number. The digg animation plays only
     * when animate is true and the viewer has digged, so the rebind from bindArticle never
     * animates. Does nothing until bindDetail stores data.
     */
    public void bindActions(boolean animate) {
        final ArticleDetailData detailData = this.detailData;
        if (detailData != null) {
            digView.setSelected(detailData.userDigg);
            if (detailData.userDigg && animate) {
                digAnimator.play(activity);
            }

            buryView.setSelected(detailData.userBury);

            final int digCount = detailData.diggCount;
            final int buryCount = detailData.buryCount;
            digView.setText(digCount > 0 ? ArticleUtils.formatCount(activity, digCount) : activity.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
            buryView.setText(buryCount > 0 ? ArticleUtils.formatCount(activity, buryCount) : activity.getString(com.ss.android.ad.R.string.action_forall_bury_empty));
        }
    }

    /**
     * Shows or hides both buttons by showActions, rebinds them, and then makes the like/share row
     * follow the digg view's resulting visibility.
     */
    private void updateActions() {
        final ArticleDetailData detailData = this.detailData;
        if (detailData != null) {
            final boolean showActions = detailData.showActions;

            ViewUtils.setVisibility(digView, showActions ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(buryView, showActions ? View.VISIBLE : View.GONE);

            bindActions(false);
            if (digView.getVisibility() != View.VISIBLE) {
                likeShareContainer.setVisibility(View.GONE);
            } else {
                likeShareContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRelatedVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(relatedLayout, visibility);
    }

    /**
     * Stores the data and reporter for later calls, then hides the related list first so a null
     * detail leaves it hidden. Load more is offered only when at least one related view exists and
     * the fold cap is below the item count; the footer divider is shown exactly when load more is
     * not.
     */
    public void bindDetail(final ArticleDetailData detailData, View.OnClickListener listener, ArticleEventReporter callback) {
        this.detailData = detailData;
        this.activityRef = new WeakReference<>(callback);
        setRelatedVisible(false);
        if (detailData == null) {
            return;
        }
        updateActions();
        // relatedFoldSize caps how many related items are shown at first, and 0 or less means no
        // cap. With a limit of 3 and 5 items, 3 are shown and load more is offered. With a limit
        // of 0, all 5 are shown and there is no load more.
        final int maxRelated = detailData.relatedFoldSize > 0 ? detailData.relatedFoldSize : Integer.MAX_VALUE;
        bindRelated(detailData, listener, maxRelated);
        if (relatedNews.getChildCount() > 0 && maxRelated < detailData.relatedItems.size()) {
            String loadMoreString = activity.getResources().getString(com.ss.android.ad.R.string.related_load_more);
            loadMoreText.setText(loadMoreString);
            // Unfolding appends the remaining items, because bindRelated starts at the first
            // item not yet bound. The section then hides itself.
            loadMoreSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read again at click time because the reporter may have been released since
                    // binding.
                    final ArticleEventReporter callback = activityRef != null ? activityRef.get() : null;
                    if (callback != null) {
                        callback.reportArticleEvent(new ArticleEvents.ArticleRelatedUnfold(), null, null);
                    }
                    bindRelated(detailData, listener, Integer.MAX_VALUE);
                    ViewUtils.setVisibility(loadMoreSection, View.GONE);
                    ViewUtils.setVisibility(loadMoreDivider, View.GONE);
                }
            });
            ViewUtils.setVisibility(loadMoreSection, View.VISIBLE);
            ViewUtils.setVisibility(loadMoreText, View.VISIBLE);
            ViewUtils.setVisibility(loadMoreDivider, View.VISIBLE);
            ViewUtils.setVisibility(footerDivider, View.GONE);
        } else {
            ViewUtils.setVisibility(loadMoreSection, View.GONE);
            ViewUtils.setVisibility(loadMoreDivider, View.GONE);
            ViewUtils.setVisibility(footerDivider, View.VISIBLE);
        }
    }

    /**
     * Reads detailData.isSubscribed, so it needs bindDetail to have stored non-null data first. A
     * null source hides the layout. The follow button's text, selected state and color all switch
     * on the same flag, and the icon loads rounded with a 15 dp radius.
     */
    public void bindSubscribe(SubscribeSource subscribeInfo) {
        ViewUtils.setVisibility(subscribeLayout, subscribeInfo != null ? View.VISIBLE : View.GONE);
        if (subscribeInfo != null) {
            subscribeTitle.setText(subscribeInfo.getSourceName());
            // The description text is set below, but the view is kept hidden.
            subscribeDesc.setVisibility(View.GONE);
            subscribeDesc.setText(subscribeInfo.getDescription());
            subscribeFollow.setText(detailData.isSubscribed ? com.ss.android.ad.R.string.subscribe_following : com.ss.android.ad.R.string.subscribe_follow);
            subscribeFollow.setSelected(detailData.isSubscribed);
            subscribeFollow.setTextColor(ContextCompat.getColor(activity, detailData.isSubscribed ? R.color.c1 : R.color.c7));
            ImageLoader.loadRoundedImage(subscribeLayout.getContext(), subscribeInfo.getIconUrl(),
                    subscribeIcon, (int) ViewUtils.dp2px(activity, 15));
        }
    }

    /**
     * Append-only: items are bound from the first item not yet bound up to min(maxRelated, size),
     * and existing views are never removed. With 3 items bound, a cap of Integer.MAX_VALUE and 5
     * items, items 3 and 4 are added.
     */
    private void bindRelated(ArticleDetailData detailData, View.OnClickListener listener, int maxRelated) {
        int countOld = relatedNews.getChildCount();
        int countNew = Math.min(maxRelated, detailData.relatedItems.size());
        // No item to show: only the header divider is hidden, and the related layout keeps the
        // hidden state bindDetail gave it.
        if (countNew <= 0) {
            ViewUtils.setVisibility(relatedHeaderDivider, View.GONE);
        } else {
            setRelatedVisible(true);

            // countTotal is at least start, so when every allowed item is already bound the loop
            // below does not run. Example: a fold of 3 over 5 items first gives start 0, countNew
            // 3, countTotal 3; unfolding then gives start 3, countNew 5, countTotal 5.
            final int start = relatedItemIndex;
            final int countTotal = Math.max(start, countNew);
            // Before appending, the divider of the current last view is turned back on, since it
            // was hidden when that view ended the previous batch.
            if (start < countTotal && countOld > 0) {
                View lastItem = relatedNews.getChildAt(countOld - 1);
                if (lastItem.getTag() instanceof ArticleCardHolder) {
                    ((ArticleCardHolder)lastItem.getTag()).showDivider();
                } else if (lastItem instanceof DetailAdView) {
                    DetailAdView adView = (DetailAdView)lastItem;
                    adView.setDividerVisible(true);
                }
            }

            int count = countOld;
            // Advanced before the loop, so an ad item skipped for lack of a reporter is not
            // retried on a later call.
            relatedItemIndex = countTotal;
            for (int i = start; i < countTotal; i++) {
                RelatedItem item = detailData.relatedItems.get(i);
                if (i < countNew) {
                    boolean addedView = false;
                    if (item.isArticle()) {
                        View relatedNewsItem = inflater.inflate(R.layout.related_news_item, relatedNews, false);
                        addRelatedView(relatedNewsItem, false);
                        ArticleCardHolder holder = new ArticleCardHolder(activity, networkUtils, listMode, relatedFlag, commentFlag, sourceFlag);
                        holder.bindViews(relatedNewsItem);
                        relatedNewsItem.setTag(holder);
                        relatedNewsItem.setOnClickListener(listener);
                        holder.bind(i, item.article);

                        // Only the final item of this batch hides its divider.
                        if (i == countTotal - 1) {
                            holder.hideDivider();
                        } else {
                            holder.showDivider();
                        }
                        addedView = true;
                    } else if (item.isAd()) {
                        // An ad is added only while the reporter is still alive, since bindAd is
                        // given it.
                        WeakReference<ArticleEventReporter> callbackRef = activityRef;
                        ArticleEventReporter callback = callbackRef != null ? callbackRef.get() : null;
                        if (callback != null) {
                            DetailAdView relatedAdView = new DetailAdView(activity);
                            addRelatedView(relatedAdView, true);
                            relatedAdView.bindAd(item.adInfo, callback);
                            addedView = true;

                            adViewList.add(relatedAdView);
                        }
                    }
                    if (addedView) {
                        count++;
                    }
                }
            }
        }
    }

    /**
     * Gives the view a fresh id, which the next item needs because it is placed BELOW this one by
     * id, and adds it with rules built from the current last child.
     */
    private void addRelatedView(final View view, boolean isAdView) {
        if (relatedNews == null && view == null) {
            return;
        }

        int itemCount = relatedNews.getChildCount();
        int id = ViewUtils.generateViewId();
        view.setId(id);
        boolean isEmpty = itemCount == 0;
        // With no children this asks for index -1, for which getChildAt returns null;
        // buildRelatedParams then relies on isEmpty.
        View lastView = relatedNews.getChildAt(itemCount - 1);
        RelativeLayout.LayoutParams params = buildRelatedParams(view, isEmpty, lastView, isAdView);
        relatedNews.addView(view, params);
    }

    /**
     * Each item spans the parent width, aligned left, and sits at the top when it is first,
     * otherwise below previousItem. Ad views get a height of 1 pixel instead of wrap content.
     */
    private RelativeLayout.LayoutParams buildRelatedParams(View relatedItem, boolean isEmpty, View previousItem, boolean isAdView) {
        RelativeLayout.LayoutParams params = null;
        final View currentItem = relatedItem;
        if (currentItem != null) {
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (isAdView) {
                height = 1;
            }
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (isEmpty) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            if (previousItem != null && !isEmpty) {
                params.addRule(RelativeLayout.BELOW, previousItem.getId());
            }
        }
        return params;
    }



    /**
     * Binds the top and bottom ads from the stored detail data; does nothing unless bindDetail ran
     * and its reporter is still alive.
     */
    public void refreshAds() {
        ArticleEventReporter callback = activityRef != null ? activityRef.get() : null;
        if (callback == null || detailData == null) {
            return;
        }
        if (detailData.topAd != null && topAdView != null) {
            topAdView.bindAd(detailData.topAd, callback);
        }
        if (detailData.bottomAd != null && bottomAdView != null) {
            bottomAdView.bindAd(detailData.bottomAd, callback);
        }
    }


    public void onResume() {
    }

    /**
     * Releases the top and bottom ads and every related ad view added by bindRelated.
     */
    public void destroyAds() {
        if (topAdView != null) {
            topAdView.destroy();
        }
        if (bottomAdView != null) {
            bottomAdView.destroy();
        }

        for (DetailAdView adView : adViewList) {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * For the top ad, pausing calls trySendAdShowEvent and resuming calls sendAdInfoOnce; the
     * bottom ad pair below does the same.
     */
    public void pauseTopAd() {
        if (topAdView != null) {
            topAdView.trySendAdShowEvent();
        }
    }

    public void resumeTopAd() {
        if (topAdView != null) {
            topAdView.sendAdInfoOnce();
        }
    }

    public void pauseBottomAd() {
        if (bottomAdView != null) {
            bottomAdView.trySendAdShowEvent();
        }
    }

    public void resumeBottomAd() {
        if (bottomAdView != null) {
            bottomAdView.sendAdInfoOnce();
        }
    }


    /**
     * Both setters target a view with the same id, contents_wrapper, but in different roots: the
     * comment view here and the actions view below.
     */
    public void setTopContentsVisible(int visibility) {
        ViewUtils.setVisibility(this.commentView.findViewById(R.id.contents_wrapper), visibility);
    }

    public void setBottomContentsVisible(int visibility) {
        ViewUtils.setVisibility(this.actionsView.findViewById(R.id.contents_wrapper), visibility);
    }
}
