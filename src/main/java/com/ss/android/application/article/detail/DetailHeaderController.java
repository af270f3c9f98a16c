/*
 * Drives the article detail header: it looks up the dig and bury buttons, the related-news list,
 * the load-more footer, ad slots, the subscribe row and either the comment entry or the sofa
 * section from views the caller supplies, then fills them from article and detail data.
 * bindArticle stores the article and hides the related and comment sections unless the stored
 * detail already matches it; bindDetail stores the detail data and a weak reference to the event
 * reporter, refreshes dig and bury state and renders related items up to a fold limit. The related
 * ad rendering, refreshAds and the unfold click read that reporter reference, so bindDetail must
 * run before them.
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

public class DetailHeaderController {
    final Activity activity;
    final AppCore appCore;
    final LayoutInflater inflater;
    final View headerView;
    final View commentView;
    final int paddingLeft;
    final int paddingTop;
    final int paddingRight;
    final int paddingBottom;
    final int dividerHeight;

    ColorFilter colorFilter;
    final ConnectivityMonitor networkHelper;
    /**
     * Last detail data given to bindDetail and null before that; bindSubscribe reads it without a
     * null check whenever its source is non-null.
     */
    public ArticleDetailData detailInfo;
    public Article article;
    public View likeShareLayout;
    public DetailActionItemView digView;
    public DetailActionItemView buryView;
    public ViewGroup relatedNewsLayout;
    public RelativeLayout relatedNews;
    TextView footerLoadMore;
    RelativeLayout footerLoadMoreSection;
    public DetailAdView adHolder;
    public DetailAdView adHolderBottom;
    public View subscribeLayout;
    public SSImageView subscribeIcon;
    public TextView subscribeTitle;
    public TextView subscribeDesc;
    public TextView subscribeFollow;
    public View relatedHeaderDivider;
    public View footerDivider;

    private String commentHint;
    public View commentHeadEntry;
    private TextView sofaText;
    private View sofaImage;
    public View commentBottomSpace;
    public TextView commentTitleText;
    public View commentTitleBottomLine;
    public SSImageView avatarIcon;

    private DigAnimator digAnimator;

    boolean enabled = false;
    /**
     * Ad views created for related items, kept so destroyAds can release each one.
     */
    private ListenerList<DetailAdView> adViews = new ListenerList<>();
    /**
     * Weak, so the controller does not keep the reporter alive; readers get null once it has been
     * collected and then skip their reporting.
     */
    private WeakReference<ArticleEventReporter> listenerRef;

    private boolean isAdAttached = false;

    // hasComment: show the comment entry header, otherwise the sofa section
    public DetailHeaderController(final Activity activity, ConnectivityMonitor inNetworkHelper, final LayoutInflater inflater,
                                  View inHeaderView, View inCommentView,
                                  int inPaddingTop, int inPaddingRight, int inPaddingBottom,
                                  int inDividerHeight, int inPaddingLeft, boolean hasComment) {
        this.activity = activity;
        this.appCore = AppCore.getInstance();
        this.inflater = inflater;
        this.headerView = inHeaderView;
        this.commentView = inCommentView;
        this.paddingLeft = inPaddingLeft;
        this.paddingTop = inPaddingTop;
        this.paddingRight = inPaddingRight;
        this.paddingBottom = inPaddingBottom;
        this.dividerHeight = inDividerHeight;
        this.colorFilter = AppCore.getColorFilterStatic();
        this.networkHelper = inNetworkHelper;

        this.likeShareLayout = NatantViewUtils.inflateNatant((LinearLayout) inHeaderView.findViewById(
                R.id.like_share_layout_container));
        this.digView = (DetailActionItemView) inHeaderView.findViewById(R.id.detail_dig_view);
        this.buryView = (DetailActionItemView) inHeaderView.findViewById(R.id.detail_bury_view);
        this.relatedNewsLayout = (ViewGroup) inHeaderView.findViewById(R.id.related_news_layout);
        // relatedNews is the RelativeLayout that related rows are stacked into; relatedNewsLayout
        // is the outer group whose visibility setRelatedVisible toggles.
        this.relatedNews = (RelativeLayout) headerView.findViewById(R.id.related_news);
        this.footerLoadMore = (TextView) headerView.findViewById(R.id.footer_load_more);
        this.footerLoadMoreSection = (RelativeLayout) headerView.findViewById(R.id.footer_load_more_section);
        this.adHolder = (DetailAdView) headerView.findViewById(R.id.detail_ad_holder);
        this.adHolderBottom = (DetailAdView) headerView.findViewById(R.id.detail_ad_holder_bottom);

        subscribeLayout = headerView.findViewById(R.id.subscribe_layout);
        subscribeIcon = (SSImageView) headerView.findViewById(R.id.subscribe_icon);
        subscribeTitle = (TextView) headerView.findViewById(R.id.subscribe_title);
        subscribeDesc = (TextView) headerView.findViewById(R.id.subscribe_desc);
        subscribeFollow = (TextView) headerView.findViewById(R.id.subscribe_follow);
        relatedHeaderDivider = headerView.findViewById(R.id.related_header_divider);
        footerDivider = headerView.findViewById(R.id.footer_divider);

        if (hasComment) {
            TextView title = null;
            // A configured hint wins; a null or empty setting falls back to the write-comment
            // string.
            commentHint = DisplaySettings.getInstance().topCommentTip.get();
            if(TextUtils.isEmpty(commentHint)) {
                commentHint = activity.getString(com.ss.android.ad.R.string.write_comment);
            }
            //comment
            commentHeadEntry = inCommentView.findViewById(R.id.comment_head_entry);
            commentHeadEntry.setVisibility(View.VISIBLE);
            title = (TextView) commentHeadEntry.findViewById(R.id.text_hint);
            title.setText(commentHint);

            //avatar
            avatarIcon = (SSImageView) commentHeadEntry.findViewById(R.id.avatar_icon);

            // The avatar loads only for a logged-in user; otherwise the icon keeps its layout
            // state.
            if(SocialAccountManager.getInstance().isLoggedIn()) {
                ImageLoader.loadImage(activity, SocialAccountManager.getInstance().getAvatarUrl(), avatarIcon,
                        R.drawable.headportrait_loading);
            }

            // In this branch commentBottomSpace is the spacer under the comment entry, and the
            // sofa and comment title fields stay null.
            commentBottomSpace = commentView.findViewById(R.id.comment_head_entry_bottom_space);
        }

        // sofa section
        else {
            // Without comments the whole sofa layout serves as commentBottomSpace, so
            // setCommentBottomVisible shows or hides the sofa; commentHeadEntry and avatarIcon
            // stay null here.
            commentBottomSpace = inCommentView.findViewById(R.id.sofa_layout);
            sofaText = (TextView) commentBottomSpace.findViewById(R.id.sofa_text);
            sofaImage = commentBottomSpace.findViewById(R.id.sofa_image);
            commentTitleText = (TextView) inCommentView.findViewById(R.id.comment_title_text);
            commentTitleBottomLine = inCommentView.findViewById(R.id.comment_title_bottom_line);
        }

        NatantViewUtils.show(this.likeShareLayout);
        digAnimator = new DigAnimator(activity);
    }

    /**
     * When the stored detail already belongs to this article, matched by group id, the related
     * list and comment space keep their state; otherwise both are hidden until bindDetail renders
     * fresh data. A null article always takes the hiding path. Dig and bury labels are then
     * refreshed without animation.
     */
    public void bindArticle(Article article) {
        this.article = article;

        if (detailInfo != null && article != null && detailInfo.groupId == article.mGroupId) {
        } else {
            this.relatedNewsLayout.setVisibility(View.GONE);
            if (commentBottomSpace != null) {
                commentBottomSpace.setVisibility(View.GONE);
            }
        }
        updateActions(false);
    }

    /**
     * No-op when the constructor found no comment space view.
     */
    public void setCommentBottomVisible(boolean visible) {
        if (commentBottomSpace != null) {
            commentBottomSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing before bindDetail supplies data. The dig animation plays only when the call
     * comes from the user's own dig and the dig is now selected, so refreshes pass false. A count
     * of zero or less shows the action's empty label instead of a number; for example a dig count
     * of 0 shows the empty dig text while 12 goes through ArticleUtils.formatCount.
     */
    public void updateActions(boolean isUserDig) {
        final ArticleDetailData data = this.detailInfo;
        if (data == null) {
        } else {
            digView.setSelected(data.userDigg);
            if (data.userDigg && isUserDig) {
                this.digAnimator.play(activity);
            }

            buryView.setSelected(data.userBury);

            int count = data.diggCount;
            digView.setText(count > 0 ? ArticleUtils.formatCount(activity, count) : activity.getString(com.ss.android.ad.R.string.action_forall_digg_empty));
            count = data.buryCount;
            buryView.setText(count > 0 ? ArticleUtils.formatCount(activity, count) : activity.getString(com.ss.android.ad.R.string.action_forall_bury_empty));
        }
    }

    private void refreshActionState() {
        final ArticleDetailData data = this.detailInfo;
        if (data == null) {
            return;
        }

        // showActions drives both buttons, and the like/share row then follows the dig button, so
        // hiding actions hides the whole row.
        final boolean enabled = data.showActions;
        ViewUtils.setVisibility(digView, enabled ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(buryView, enabled ? View.VISIBLE : View.GONE);
        updateActions(false);
        if (digView.getVisibility() != View.VISIBLE) {
            likeShareLayout.setVisibility(View.GONE);
        } else {
            likeShareLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setRelatedVisible(boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(this.relatedNewsLayout, visibility);
    }

    /**
     * Related items are hidden first and come back only if renderRelatedItems draws at least one
     * row. A null detailData clears the stored detail but leaves the action buttons and footer as
     * they were.
     */
    public void bindDetail(final ArticleDetailData detailData, final View.OnClickListener listener, ArticleEventReporter eventReporter) {
        this.detailInfo = detailData;
        this.listenerRef = new WeakReference<>(eventReporter);

        this.setRelatedVisible(false);

        if (detailData != null) {
            refreshActionState();

            // A relatedFoldSize of 0 or below means no limit. For example, a limit of 3 with 5
            // related items renders 3 and shows the load-more footer.
            int relatedLimit = detailData.relatedFoldSize > 0 ? detailData.relatedFoldSize : Integer.MAX_VALUE;
            // Children must be cleared because renderRelatedItems uses the child count as the
            // index of the next item to draw.
            this.relatedNews.removeAllViews();
            renderRelatedItems(detailData, listener, relatedLimit);

            // The footer appears only when rows were drawn and items were held back; with no fold
            // limit relatedLimit is Integer.MAX_VALUE and this test fails.
            if (relatedNews.getChildCount() > 0 && relatedLimit < detailData.relatedItems.size()) {
                String footerMoreText = activity.getResources().getString(com.ss.android.ad.R.string.related_load_more);
                this.footerLoadMore.setText(footerMoreText);

                // The click renders with no limit; since rendering continues from the current
                // child count, rows already shown stay and only the remainder is appended.
                this.footerLoadMoreSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reporter may be gone by click time, in which case the unfold event
                        // is skipped but the items still render.
                        ArticleEventReporter reporter = null;
                        if (listenerRef != null) {
                            reporter = listenerRef.get();
                        }

                        if (reporter != null) {
                            reporter.reportArticleEvent(new ArticleEvents.ArticleRelatedUnfold(), null, null);
                        }
                        renderRelatedItems(detailData, listener, Integer.MAX_VALUE);
                        footerLoadMore.setVisibility(View.GONE);
                    }
                });
                this.footerLoadMore.setVisibility(View.VISIBLE);
                // The footer divider is hidden while the load-more footer shows and shown when the
                // whole list is drawn.
                this.footerDivider.setVisibility(View.GONE);
            } else {
                this.footerLoadMore.setVisibility(View.GONE);
                this.footerDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Visibility follows show even when source is null; texts, follow state and icon change only
     * for a non-null source, and then detailInfo must already be set because its isSubscribed flag
     * picks the label, selected state and text colour. The description text is filled but kept
     * hidden.
     */
    public void bindSubscribe(boolean show, SubscribeSource source) {
        ViewUtils.setVisibility(this.subscribeLayout, show ? View.VISIBLE : View.GONE);
        if (source != null) {
            subscribeTitle.setText(source.getSourceName());
            subscribeDesc.setVisibility(View.GONE);
            subscribeDesc.setText(source.getDescription());

            subscribeFollow.setText(detailInfo.isSubscribed ? com.ss.android.ad.R.string.subscribe_following : com.ss.android.ad.R.string.subscribe_follow);
            subscribeFollow.setSelected(detailInfo.isSubscribed);
            subscribeFollow.setTextColor(detailInfo.isSubscribed ?
                    ContextCompat
                            .getColor(activity, R.color.c1) :
                    ContextCompat
                            .getColor(activity, R.color.c7));

            // The rounding size passed is 15dp converted to pixels for this screen.
            ImageLoader.loadRoundedImage(subscribeLayout.getContext(), source.getIconUrl(), subscribeIcon, (int) ViewUtils.dp2px(activity,
                    15.0f));
        }
    }

    /**
     * Appends rows for related items from the current child count up to min(limit, item count), so
     * repeated calls extend the list instead of rebuilding it. With nothing to show it only hides
     * the header divider. Each ad item adds exactly one child, real or placeholder, which keeps
     * child positions and item indexes aligned for the next call.
     */
    private void renderRelatedItems(final ArticleDetailData detailData, final View.OnClickListener listener, int limit) {
        int count = this.relatedNews.getChildCount();
        int relatedLimit = Math.min(limit, detailData.relatedItems.size());
        if (relatedLimit <= 0) {
            ViewUtils.setVisibility(this.relatedHeaderDivider, View.GONE);
            return;
        }

        this.setRelatedVisible(true);

        final int size = relatedLimit;
        // Example: 3 children and a limit of 5 give end = 5. Child 2 gets its divider back, and
        // items 3 and 4 are appended with the divider hidden on 4.
        final int end = Math.max(count, size);
        // The previous last row had its divider hidden; it gets it back because new rows will
        // follow it.
        if (count < end && count > 0) {
            View lastItem = this.relatedNews.getChildAt(count - 1);
            if (lastItem.getTag() instanceof ArticleCardHolder) {
                ((ArticleCardHolder) lastItem.getTag()).showDivider();
            } else if (lastItem instanceof DetailAdView) {
                DetailAdView adView = (DetailAdView) lastItem;
                adView.setDividerVisible(true);
            }
        }

        // Since end is max(count, size), the loop runs only while count is below size, so rows are
        // never created past the limit.
        while (count < end) {
            final RelatedItem item = detailData.relatedItems.get(count);

            if (count < size) {
                if (item.isArticle()) {
                    View itemView = inflater.inflate(R.layout.related_news_item, this.relatedNews, false);
                    addRelatedView(itemView, false);

                    ArticleCardHolder holder = new ArticleCardHolder(this.activity, networkHelper, paddingTop, paddingRight, paddingBottom, dividerHeight);
                    holder.bindViews(itemView);
                    itemView.setTag(holder);
                    itemView.setOnClickListener(listener);
                    holder.bind(count, item.article);
                    // Only the row at end - 1, the last article of this pass, hides its divider.
                    if (count == end - 1) {
                        holder.hideDivider();
                    } else {
                        holder.showDivider();
                    }
                } else if (item.isAd()) {
                    // Without a live reporter the ad is skipped and a hidden placeholder is added.
                    if (this.listenerRef.get() != null) {
                        final DetailAdView adView = new DetailAdView(this.activity);
                        // Ad rows are added with a layout height of 1 pixel, set in
                        // buildRelatedLayoutParams.
                        addRelatedView(adView, true);
                        adView.bindAd(item.adInfo, this.listenerRef.get());
                        adViews.add(adView);
                    } else {
                        View placeholder = new View(this.activity);
                        placeholder.setVisibility(View.GONE);
                        addRelatedView(placeholder, true);
                    }
                }
            }

            count++;
        }
    }

    /**
     * Gives each row a freshly generated id so the next row can be placed below it, then adds it
     * under the current last child.
     */
    private void addRelatedView(View view, boolean isAd) {
        if (this.relatedNews == null && view == null) {
            return;
        }

        int count = this.relatedNews.getChildCount();

        int viewId = ViewUtils.generateViewId();
        view.setId(viewId);

        boolean isFirst = count == 0;

        // With no children, getChildAt(-1) returns null and the first-row rule pins the view to
        // the parent's top instead.
        View lastView = this.relatedNews.getChildAt(count - 1);
        RelativeLayout.LayoutParams layoutParams = buildRelatedLayoutParams(view, isFirst, lastView, isAd);
        this.relatedNews.addView(view, layoutParams);
    }

    /**
     * Rows fill the width and align left; articles wrap their content while ads start at a height
     * of 1. Returns null for a null view.
     */
    private RelativeLayout.LayoutParams buildRelatedLayoutParams(View view, boolean isFirst, View lastView, boolean isAd) {
        RelativeLayout.LayoutParams layoutParams = null;

        if (view != null) {
            int height = isAd ? 1 : RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            if (isFirst) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }

            if (lastView != null && !isFirst) {
                layoutParams.addRule(RelativeLayout.BELOW, lastView.getId());
            }
        }

        return layoutParams;
    }

    /**
     * Rebinds the top and bottom ad slots from the stored detail; skipped when no detail is stored
     * or the reporter has been collected. listenerRef is set only in bindDetail, so call that
     * first.
     */
    public void refreshAds() {
        ArticleEventReporter reporter = this.listenerRef.get();
        if (reporter == null || this.detailInfo == null) {
            return;
        }

        if (this.adHolder != null && detailInfo.topAd != null) {
            this.adHolder.bindAd(detailInfo.topAd, reporter);
        }

        if (this.adHolderBottom != null && detailInfo.bottomAd != null) {
            this.adHolderBottom.bindAd(detailInfo.bottomAd, reporter);
        }
    }

    /**
     * Releases both fixed ad slots and every related ad view collected in adViews.
     */
    public void destroyAds() {
        if (this.adHolder != null) {
            this.adHolder.destroy();
        }

        if (this.adHolderBottom != null) {
            this.adHolderBottom.destroy();
        }

        for (DetailAdView adView : this.adViews) {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * The resume and pause methods forward to the top or bottom slot and do nothing when that slot
     * is missing from the header layout.
     */
    public void resumeTopAd() {
        if (this.adHolder != null) {
            this.adHolder.trySendAdShowEvent();
        }
    }

    public void pauseTopAd() {
        if (this.adHolder != null) {
            this.adHolder.sendAdInfoOnce();
        }
    }

    public void resumeBottomAd() {
        if (this.adHolderBottom != null) {
            this.adHolderBottom.trySendAdShowEvent();
        }
    }

    public void pauseBottomAd() {
        if (this.adHolderBottom != null) {
            this.adHolderBottom.sendAdInfoOnce();
        }
    }

    /**
     * Changes only the comment area's visibility; header views are untouched.
     */
    public void setContentVisibility(int visibility) {
        ViewUtils.setVisibility(this.commentView, visibility);
    }


}
