/*
 * Supplies the shared base for feed list cards. The constructor inflates one of two layouts that a
 * subclass supplies, binds the common views and wraps the result in a FeedItemViewHolder that
 * points back to the card. Optional sections are ViewStubs that the inflate* methods expand on
 * demand; their view fields stay null until then. bindArticle stores the CellRef and sets divider
 * visibility from its hidden flag. Static helpers mark a cell read in the database, colour keyword
 * ranges in a title, and tag image views with their ImageInfo. The holder forwards recycle, unbind
 * and resume back to the card.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.article.video.VideoPlayerController2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.comment.CommentFolderTextView;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.myposts.upload.PostItemHolder;
import com.ss.android.application.article.myposts.view.MyPostProcessStatusView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

/**
 * Abstract card whose lifecycle hooks are reached through its FeedItemViewHolder. Subclasses
 * supply the two layout ids and usually override bindArticle and bindViews.
 */
public abstract class FeedItemCard extends Impression implements
        ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder {
    public View infoLayoutView;
    public View favorIconView;
    public TextView sourceText;
    public TextView timeText;
    public View commentIconView;
    public TextView commentCountText;
    public ImageView popIconImage;
    public TextView deletedText;
    public TextView articleTagText;
    public View rightActionView;
    public View leftActionView;
    public TextView rightActionText;
    public TextView leftActionText;
    public View footerExtraView;
    public TextView summaryText;
    public ImageView rightActionIcon;
    public TextView likeCountText;
    public TextView viewCountText;
    public MyPostProcessStatusView postStatusView;
    public View footerDividerView;
    public TextView authorNameText;
    public View videoSectionView;
    public View guideDividerView;
    public TextView videoDurationText;
    public View verticalLayout;
    public View guideCardExtraView;
    public ImageView coverIcon;
    public SSImageView videoAuthorAvatar;
    public TextView videoAuthorNameText;
    public SSImageView hotCommentAuthorIcon;
    public TextView hotCommentAuthorName;
    public View hotCommentLayout;
    public CommentFolderTextView hotCommentContent;
    public LinearLayout hotCommentReplyArrow;
    public View articleActionLayout;
    public DetailActionItemView articleDigAction;
    public DetailActionItemView articleBuryAction;
    public DetailActionItemView articleCommentAction;
    public View articleShareWrapper;
    public IconFontImageView moreIconView;
    public View deleteSectionView;
    public TextView guideHintText;
    public ImageView guideArrowImage;
    public TextView videoPlayCountText;
    public View gifSectionView;
    public DetailActionItemView videoDigAction;
    public DetailActionItemView gifBuryAction;
    public DetailActionItemView videoCommentAction;
    public View shareWrapperView;
    public IconFontImageView videoMoreIcon;
    public ImageView videoSettingIcon;
    public View gifBottomDividerView;
    public TextView videoCommentCountText;
    /**
     * Like most view fields below, null until bindViews or the matching inflate* method fills it,
     * so readers must null-check before use.
     */
    public SSImageView[] thumbnailImages;
    public ViewGroup largeImageContainer;
    public SSImageView largeImageView;
    public TextView galleryCountText;
    public ViewGroup largeImageFragmentContainer;
    public View largeImageLayout;
    public ViewGroup videoCoverContainer;
    public TextView videoCoverTitleText;
    public View videoFooterView;
    public SSImageView videoCoverImage;
    public TextView largeImageTitleText;
    public View videoCoverFooterView;
    public DetailActionItemView videoCoverDigAction;
    public DetailActionItemView videoCoverCommentAction;
    public TextView videoCoverTimeText;
    public View videoCoverTimeLayout;
    public ImageView videoCoverTimeIcon;
    public ImageView videoCoverPlayIcon;
    public View videoCoverExtraView;
    public IconFontImageView nightModeUnlikeIcon;
    public TextView videoCoverShareCountText;
    public View galleryActionLayout;
    public DetailActionItemView galleryDigAction;
    public TextView galleryShareCountText;
    /**
     * Assigned by bindArticle and read by updateDividerVisibility and attachFragment; stays null
     * until the first non-null bind.
     */
    public CellRef article;
    public View postLayout;
    public SSImageView avatarImage;
    public TextView postAuthorText;
    public TextView postTimeText;
    public View postActionLayout;
    public DetailActionItemView postDigAction;
    public DetailActionItemView postBuryAction;
    public DetailActionItemView postCommentAction;
    public TextView postShareCountText;
    public View postShareWrapper;
    public IconFontImageView postMoreIcon;
    public ImageView postSettingIcon;
    public View postDividerView;
    public View postBottomDividerView;
    public TextView postDeletedText;
    public TextView videoShareCountText;
    public TextView deleteTitleText;
    public TextView deleteCountText;
    public View guideCardSection;
    public LinearLayout guideCardLayout;
    public SSImageView viewCardBgImage;
    public TextView guideCardTitleText;
    public TextView guideCardSubTitleText;
    public TextView guideCardButtonText;
    public ImageView guideCardCloseIcon;
    public SSImageView smallImageView;
    public SSImageView appAvatarImage;
    public TextView verticalTitle;
    public TextView labelText;
    public ViewGroup thumbnailContainer;
    public ImageView starCheckIcon;
    public TextView readCountText;
    public ImageView readTagIcon;
    /**
     * Set through setItemCallback after construction, so it may be null while the card is being
     * built.
     */
    protected ArticleEventReporter itemCallback;
    public PostItemHolder postItemHolder;
    public boolean selectMode;
    public ViewGroup rootView;
    public View contentsWrapper;
    public TextView titleView;
    public View deleteCheckLayout;
    public View dividerView;
    public View bottomDividerView;
    public ViewGroup contentLayout;
    public TextView subtitleText;
    public View titleLayout;
    public View extraView;
    public TextView tagText;
    public SSImageView verticalImage;
    public ImageView deleteIconImage;
    /**
     * Starts at 5; a subclass may change it, since it is public and not final.
     */
    public int maxLines = 5;
    /**
     * When it equals 1, updateViewVisibility hides its view whatever listType is. Any other value
     * leaves the choice to shouldShowInfo.
     */
    public int displayMode = 0;
    protected Rect touchRect = new Rect();
    protected Rect hitRect = new Rect();
    protected Rect visibleRect = new Rect();
    /**
     * cardStyle starts as typeNormal (0); typeSmall is 1 and typeLarge is 2.
     */
    protected final int typeNormal = 0;
    protected final int typeSmall = 1;
    protected final int typeLarge = 2;
    protected int cardStyle = typeNormal;
    protected Context context;
    protected final ArticleListAdapter.CellActionListener articleActionListener;
    protected int listType;
    protected final ConnectivityMonitor networkHelper;
    protected SocialAccountManager appConfig;
    protected AppCore appSettings;
    protected DisplaySettings userInfoManager;
    protected final Resources resources;
    protected final ActionSender batchActionHelper;
    public TimeFormatter fontSizeHelper;
    protected final int paddingOne;
    protected final int paddingTwo;
    protected final int paddingThree;
    protected final int authorTextSize;
    protected final int sourceIconMaxWidth;
    protected final int paddingFour;
    /**
     * Measured once in the constructor through ViewUtils.getScreenWidth.
     */
    protected int screenWidth;
    /**
     * Read once from a boolean resource. setInfoText also requires the runtime switch in AppCore
     * before it shows any text.
     */
    private final boolean showInfoTime;
    /**
     * Created at the end of the constructor, so it is non-null on every constructed card.
     */
    public RecyclerView.ViewHolder holder;

    /**
     * Reads the singletons and pixel dimensions first, then picks a layout, binds views and
     * creates the holder. Subclasses run their own initialisation only after this returns.
     */
    public FeedItemCard(final ViewGroup parent, final ArticleListAdapter adapter, final Context context, final ConnectivityMonitor networkHelper,
                        final ArticleListAdapter.CellActionListener actionListener, final ActionSender batchActionHelper, final int listType, final TimeFormatter fontSizeHelper, final int paddingOne,
                        final int paddingTwo, final int paddingThree, final int paddingFour, final int displayMode) {

        this.context = context;
        this.articleActionListener = actionListener;
        this.listType = listType;
        this.networkHelper = networkHelper;
        this.appConfig = SocialAccountManager.getInstance();
        this.appSettings = AppCore.getInstance();
        this.userInfoManager = DisplaySettings.getInstance();
        this.resources = this.context.getResources();
        this.batchActionHelper = batchActionHelper;
        this.fontSizeHelper = fontSizeHelper;
        this.paddingOne = paddingOne;
        this.paddingTwo = paddingTwo;
        this.paddingThree = paddingThree;
        this.authorTextSize = context.getResources().getDimensionPixelSize(R.dimen.video_info_author_size);
        this.sourceIconMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.source_icon_max_width);
        this.paddingFour = paddingFour;
        this.displayMode = displayMode;
        screenWidth = ViewUtils.getScreenWidth(this.context);

        showInfoTime = context.getResources().getBoolean(R.bool.feed_info_show_time);

        final LayoutInflater inflater = LayoutInflater.from(this.context);
        View childView = null;
        // When adapter.ensureTracker() is true, the subclass's video layout id is used; otherwise
        // its normal layout id is used.
        if(adapter.ensureTracker()) {
            childView = inflater.inflate(getVideoLayoutResId(), parent, false);
        } else {
            childView = inflater.inflate(getLayoutResId(), parent, false);
        }
        // Runs before any subclass field initialisers. Fields that an overriding bindViews assigns
        // will be overwritten if the subclass declares them with initial values.
        bindViews(childView);
        this.holder = new FeedItemViewHolder(childView, this);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode =  selectMode;
    }

    public RecyclerView.ViewHolder getHolder() {
        return holder;
    }

    public void bindViews(View view) {
        // The layout must contain R.id.root, because the next lines and every inflate* method call
        // into rootView.
        rootView = (ViewGroup) view.findViewById(R.id.root);
        contentsWrapper = view.findViewById(R.id.contents_wrapper);
        dividerView = view.findViewById(R.id.divider);
        titleView = (TextView) view.findViewById(R.id.title);
        rootView.setOnLongClickListener(null);
    }

    /**
     * Call this at most once per card. After inflation the stub leaves the view tree, so a second
     * findViewById returns null and inflate fails.
     */
    public void inflateDeleteStub() {
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.delete_stub);
        View view = stub.inflate();
        deleteCheckLayout = view.findViewById(R.id.delete_check_layout);
    }

    public void setItemCallback(ArticleEventReporter callback) {
        itemCallback = callback;
    }

    /**
     * Needs article to be set. The dividers and the delete section (a card's own bottom divider)
     * go together on a hidden cell, and any of them may be absent from the layout.
     */
    protected void updateDividerVisibility() {
        if (dividerView != null) {
            dividerView.setVisibility(article.hidden ? View.GONE : View.VISIBLE);
        }
        if (bottomDividerView != null) {
            bottomDividerView.setVisibility(article.hidden ? View.GONE : View.VISIBLE);
        }
        if (deleteSectionView != null) {
            deleteSectionView.setVisibility(!article.hidden ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null cell is ignored and the previously bound article stays in place.
     */
    public void bindArticle(CellRef article, int position) {
        if (article == null) {
            return;
        }

        this.article = article;
        // cells of list style 6 are always bound as hidden
        if (this.article.listStyle == Article.LIST_STYLE_VIDEO_LARGE) {
            // The flag is written onto the shared CellRef itself. It therefore persists beyond
            // this bind, and any other holder of that cell sees it too.
            this.article.hidden = true;
        }
        // Must follow the assignment above, because updateDividerVisibility reads
        // this.article.hidden.
        updateDividerVisibility();
    }

    /**
     * Hides child when displayMode is 1. For example, with displayMode 0 and listType 5 it shows
     * child, and with listType 2 it hides it.
     */
    public void updateViewVisibility(View child) {

        switch (displayMode) {
            case 1:
                ViewUtils.setVisibility(child, View.GONE);
                break;
            default:
                ViewUtils.setVisibility(child, shouldShowInfo() ? View.VISIBLE : View.GONE);
        }
    }

    public void setInfoText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        // Text is shown only when both the resource flag and AppCore.isFeedTimeEnabled() are true.
        // If either is false, the view is hidden and keeps its old text.
        if (showInfoTime && AppCore.getInstance().isFeedTimeEnabled()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            ViewUtils.setVisibility(textView, View.GONE);
        }
    }

    /**
     * Only list types 1 and 5 show the info row; every other type returns false.
     */
    protected boolean shouldShowInfo() {
        switch (listType) {
            case 1:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Drops any touch delegate, which holds a touch area from an earlier bind, so it cannot carry
     * over to the next cell shown in this reused view.
     */
    @Override
    public void recycle() {
        if (contentsWrapper != null) {
            contentsWrapper.setTouchDelegate(null);
        }
    }

    @Override
    public void unbind() {
    }

    /**
     * Records the feed fragment as the one that plays this card's article, so the shared player
     * keeps the card's fragment and article.
     */
    public void attachFragment(ArticleFeedFragment fragment) {
        // With no bound cell, or a cell whose article field is null, the controller receives a
        // null article together with the fragment.
        VideoPlayerController2.getInstance().attachToFragment(fragment,
                article != null ? article.article : null);
    }

    protected void inflateInfoLayout() {
        // The null check makes repeated calls harmless; the stub is expanded only on the first
        // call.
        if (infoLayoutView == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.info_layout_stub);
            // The layout must be set before inflate(), or the stub expands whatever layout its XML
            // declares.
            stub.setLayoutResource(R.layout.feed_info_layout);
            infoLayoutView = stub.inflate();
            commentIconView = infoLayoutView.findViewById(R.id.comment_icon);
            commentCountText = (TextView) infoLayoutView.findViewById(R.id.comment_count);
            favorIconView = infoLayoutView.findViewById(R.id.ic_favor);
            timeText = (TextView) infoLayoutView.findViewById(R.id.time);
            sourceText = (TextView) infoLayoutView.findViewById(R.id.source);
            popIconImage = (ImageView) infoLayoutView.findViewById(R.id.popicon);
            deletedText = (TextView) infoLayoutView.findViewById(R.id.deleted_text);
            articleTagText = (TextView) infoLayoutView.findViewById(R.id.article_tag);
        }
    }

    //region video layout

    protected void inflateVideoInfoLayout() {
        if (gifSectionView == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.even_thumbnails_info_layout_stub);
            if (BaseApplication.isFirstLaunch == true) {
                stub.setLayoutResource(R.layout.video_info_v410_layout);
                gifSectionView = stub.inflate();

                videoDigAction = (DetailActionItemView) gifSectionView.findViewById(R.id.video_dig_img);
                videoCommentAction = (DetailActionItemView) gifSectionView.findViewById(R.id.video_comment_img);
                videoShareCountText = (TextView) gifSectionView.findViewById(R.id.video_share_count);
                shareWrapperView = gifSectionView.findViewById(R.id.video_share_img_wrapper);
                videoMoreIcon = (IconFontImageView) gifSectionView.findViewById(R.id.video_info_more);
                videoSettingIcon = (ImageView) gifSectionView.findViewById(R.id.video_info_setting);

                hotCommentLayout = gifSectionView.findViewById(R.id.feed_expose_hot_comment_info);
                hotCommentAuthorIcon = (SSImageView) gifSectionView.findViewById(R.id.comment_author_icon);
                hotCommentAuthorName = (TextView) gifSectionView.findViewById(R.id.comment_author_name);
                hotCommentContent = (CommentFolderTextView) gifSectionView.findViewById(R.id.hot_commment_content);
                hotCommentReplyArrow = (LinearLayout) gifSectionView.findViewById(R.id.comment_arrow);
            } else {
                // No layout is set in this branch, so the stub inflates the layout declared for it
                // in XML.
                gifSectionView = stub.inflate();
                videoDigAction = (DetailActionItemView) gifSectionView.findViewById(R.id.gif_dig_img);
                gifBuryAction = (DetailActionItemView) gifSectionView.findViewById(R.id.gif_bury_img);
                videoCommentAction = (DetailActionItemView) gifSectionView.findViewById(R.id.gif_comment_img);
                videoShareCountText = (TextView) gifSectionView.findViewById(R.id.gif_share_count);
                shareWrapperView = gifSectionView.findViewById(R.id.gif_share_wrapper);
                videoMoreIcon = (IconFontImageView) gifSectionView.findViewById(R.id.gif_info_more);
                gifBottomDividerView = gifSectionView.findViewById(R.id.gif_bottom_divider);

                hotCommentLayout = gifSectionView.findViewById(R.id.feed_expose_hot_comment_info);
                hotCommentAuthorIcon = (SSImageView) gifSectionView.findViewById(R.id.comment_author_icon);
                hotCommentAuthorName = (TextView) gifSectionView.findViewById(R.id.comment_author_name);
                hotCommentContent = (CommentFolderTextView) gifSectionView.findViewById(R.id.hot_commment_content);
                hotCommentReplyArrow = (LinearLayout) gifSectionView.findViewById(R.id.comment_arrow);
            }

        }
    }

    /**
     * Requires inflateLargeImageLayout to have run first, because the stub lives inside
     * largeImageContainer.
     */
    protected void inflateVideoCoverLayout() {
        if (videoCoverContainer == null) {
            ViewStub stub = (ViewStub) largeImageContainer.findViewById(R.id.video_cover_layout_stub);
            videoCoverContainer = (ViewGroup) stub.inflate();
            videoCoverTitleText = (TextView) videoCoverContainer.findViewById(R.id.video_cover_title);
            videoCoverTimeLayout = videoCoverContainer.findViewById(R.id.video_cover_time_layout);
            videoCoverTimeText = (TextView) videoCoverContainer.findViewById(R.id.video_cover_time_txt);
            videoCoverTimeIcon = (ImageView) videoCoverContainer.findViewById(R.id.video_cover_time_icon);
            videoCoverPlayIcon = (ImageView) videoCoverContainer.findViewById(R.id.video_cover_play_icon);
            videoAuthorAvatar = (SSImageView) videoCoverContainer.findViewById(R.id.video_cover_author_avator);
            videoAuthorNameText = (TextView) videoCoverContainer.findViewById(R.id.video_cover_author_name);
        }
    }

    //endregion

    //region large image layout

    protected void inflateLargeImageLayout() {
        if (largeImageContainer == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.large_image_layout_stub);
            stub.setLayoutResource(R.layout.feed_large_image_layout);
            largeImageContainer = (ViewGroup) stub.inflate();
            largeImageView = (SSImageView) largeImageContainer.findViewById(R.id.large_image);
            galleryCountText = (TextView) largeImageContainer.findViewById(R.id.large_image_gallery_count_txt);
            largeImageFragmentContainer = (ViewGroup) largeImageContainer.findViewById(R.id.fragment_container);
        }
    }

    //endregion

    protected void inflateGuideCard() {
        if (guideCardSection == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.guide_card_layout_stub);
            guideCardSection = stub.inflate();
            guideCardLayout = (LinearLayout) guideCardSection.findViewById(R.id.view_card_guide);
            viewCardBgImage = (SSImageView) guideCardSection.findViewById(R.id.view_card_bg_img);
            guideCardTitleText = (TextView) guideCardSection.findViewById(R.id.guide_card_title);
            guideCardSubTitleText = (TextView) guideCardSection.findViewById(R.id.guide_card_sub_title);
            guideCardButtonText = (TextView) guideCardSection.findViewById(R.id.guide_card_button);
            guideCardCloseIcon = (ImageView) guideCardSection.findViewById(R.id.close_guide_card);
            ArticleEvents.PromoteEvent event = new ArticleEvents.PromoteEvent("Subscribe Promote Show");
            event.combineEvent(articleActionListener.getEventHelper());
            event.promoteType = "Subscribe Feature";
            EventReporter.report(context, event);
        }
    }

    /**
     * Stamps the cell with the current time in memory and persists it. For article cells, the
     * Article's mReadTimestamp is also set and saved through saveReadTimestamp. Every other cell
     * type is saved whole through saveCell.
     */
    public static void markArticleRead(final Context context, final CellRef article) {
        if (context == null || article == null) {
            return;
        }
        final ArticleDbHelper db = ArticleDbHelper.getInstance(context);
        if (db == null) {
            return;
        }

        final long timestamp = System.currentTimeMillis();
        article.setReadTime(timestamp);
        if (article.cellType == CellRef.TYPE_ARTICLE) {
            Article a = article.article;
            // An article cell whose Article is null gets only the in-memory read time; nothing is
            // written to the database.
            if (a != null) {
                a.mReadTimestamp = timestamp;
                db.saveReadTimestamp(a);
            }
        }else {
            db.saveCell(article);
        }
    }

    /**
     * Returns text unchanged when text is null or empty, or when positions is null, empty or of
     * odd length. Otherwise each pair becomes a foreground colour span in
     * R.color.search_keyword_highlight.
     */
    protected static CharSequence highlightKeywords(final Context context, final String text, final int[] positions, final boolean singleLine) {

        if (text == null || text.length() <= 0 || positions == null || positions.length <= 0 || positions.length % 2 != 0) {
            return text;
        }

        int size = text.length();
        // positions holds start/end pairs; only the first 20 entries are used
        int len = positions.length;
        if (len > 20) {
            len = 20;
        }

        CharSequence result = text;
        int endIndex = 0;
        int color = ContextCompat.getColor(context, R.color.search_keyword_highlight);
        SpannableString highlighted = new SpannableString(text);
        // Example: text "hello world" (size 11) with positions {0,5,6,11} colours [0,5) and then
        // [6,11). endIndex moves from 0 to 5 to 11 across the two pairs.
        for (int i = 1; i < len; i += 2) {
            int start = positions[i - 1];
            int end = positions[i];
            // Pairs must be in ascending order, must not overlap, must be non-empty and must lie
            // within the text. One bad pair, such as {0,5,3,8}, discards every span and returns
            // the plain text.
            if (start < endIndex || start >= size || end <= start || end > size) {
                return text;
            }
            highlighted.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endIndex = end;
        }
        result = highlighted;
        return result;
    }

    /**
     * Only records which image the view should show; it loads no pixels. The drawable is cleared
     * first so that a recycled view never shows the previous image.
     */
    protected static void bindImageInfo(final ImageView imageView, final ImageInfo imageInfo) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(null);
        // An ImageInfo without mKey counts as no image.
        boolean showImage = imageInfo != null && imageInfo.mKey != null;
        if (showImage) {
            ViewUtils.setVisibility(imageView, View.VISIBLE);
            imageView.setEnabled(true);
            imageView.setTag(R.id.tag_image_info, imageInfo);
        } else {
            // Clears only the plain tag, not the keyed one. getImageInfo still reports nothing for
            // this view because it requires VISIBLE. INVISIBLE rather than GONE keeps the view's
            // layout space.
            imageView.setTag(null);
            ViewUtils.setVisibility(imageView, View.INVISIBLE);
        }
    }

    /**
     * Returns the ImageInfo stored by bindImageInfo, or null when the view is null, not VISIBLE,
     * or tagged with something else.
     */
    protected static ImageInfo getImageInfo(final ImageView imageView) {
        ImageInfo imageInfo = null;
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            Object tag = imageView.getTag(R.id.tag_image_info);
            if (tag instanceof ImageInfo) {
                imageInfo = (ImageInfo) tag;
            }
        }
        return imageInfo;
    }

    @Override
    public void resume() {
    }

    public int getItemPosition() {
        // Returns -1 without a holder; otherwise it returns the RecyclerView layout position,
        // which is itself -1 while the holder is not laid out.
        return holder != null ? holder.getLayoutPosition() : -1;
    }

    /**
     * Layout used when adapter.ensureTracker() is false; it must contain R.id.root.
     */
    protected abstract int getLayoutResId();

    /**
     * Layout used when adapter.ensureTracker() is true; the same R.id.root requirement applies.
     */
    protected abstract int getVideoLayoutResId();

    /**
     * Holder that the adapter receives. getOwner leads back to the card, and each lifecycle call
     * is passed straight on to it.
     */
    public static class FeedItemViewHolder extends RecyclerView.ViewHolder implements
            ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder {
        private FeedItemCard owner;

        public FeedItemViewHolder(View view, FeedItemCard owner) {
            super(view);
            this.owner = owner;
        }

        public FeedItemCard getOwner() {
            return owner;
        }

        @Override
        public void recycle() {
            // owner is set in the constructor and never reassigned here, so these calls always
            // reach the card that created this holder.
            owner.recycle();
        }

        @Override
        public void unbind() {
            owner.unbind();
        }

        @Override
        public void resume() {
            owner.resume();
        }
    }
}
