/*
 * Holds one full-width video card. The constructor looks up every view, styles the favourite and
 * share icons, and routes many controls' clicks to the ItemClickListener along with the holder's
 * adapter position. bindArticle fills the card from a CellRef's Article and keeps that Article in
 * a public field. updateDigg, updateCommentCount, getVideoHeight and unbind then read that field.
 * Digg state and counts go through a DiggBuryController backed by an ActionSender. When the
 * adapter detaches the card, unbind stops the shared VideoPlayerController2 only if it is playing
 * this card's article.
 */
package com.ss.android.application.article.detail.newdetail.livevideo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.detail.AnimationImageView;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class LiveVideoViewHolder extends RecyclerView.ViewHolder implements ArticleListAdapter.RecyclableHolder {

    private AppCore appConfig;
    public Article article;

    Context context;
    ViewGroup rootView;
    public ViewGroup videoContainer;

    private SSImageView coverImage;
    public AnimationImageView favorButton;
    private SSImageView authorAvatar;
    private TextView authorName;
    private View titleBar;
    private TextView titleText;
    private TextView viewsCountText;
    public TextView diggCountText;
    private IconFontImageView repostButton;
    private View backButton;
    private View moreButton;
    private View diggLayout;
    public View diggIcon;
    private TextView commentBadge;
    private View bottomPanel;
    private CircularProgressView progressBar;
    private View errorLayout;
    public View loadingView;

    private int cardWidth;
    private ActionSender batchActionManager;
    private DiggBuryController articleActionHelper;

    private DoubleListVideoActivity.ItemClickListener itemListener;

    /**
     * One listener serves every wired control, so the receiver tells them apart by the view it is
     * given. getAdapterPosition can be RecyclerView.NO_POSITION while a layout is pending.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(v, getAdapterPosition());
            }
        }
    };

    public LiveVideoViewHolder(Context context, View view, DoubleListVideoActivity.ItemClickListener listener) {
        super(view);

        this.context = context;
        this.itemListener = listener;
        appConfig = AppCore.getInstance();
        // Every card spans the full screen width, and getVideoHeight derives card heights from
        // this value.
        cardWidth = ViewUtils.getScreenWidth(this.context);

        rootView = (ViewGroup) view.findViewById(R.id.root_view);
        videoContainer = (ViewGroup) rootView.findViewById(R.id.video_container);
        coverImage = (SSImageView) view.findViewById(com.ss.android.media.R.id.video_cover);

        favorButton = (AnimationImageView) rootView.findViewById(R.id.action_favor);
        // The two styled drawables give the pressed and unpressed looks that favorButton's
        // selected state later picks between.
        favorButton.setIconDrawables(IconDrawables.buildStyledIcon(this.context, R.style.FontIcon_LiveVideoFavIconPressed),
                IconDrawables.buildStyledIcon(this.context, R.style.FontIcon_LiveVideoFavIconUnPressed));
        favorButton.setOnClickListener(clickListener);

        authorAvatar = (SSImageView) rootView.findViewById(R.id.author_avatar);
        authorName = (TextView) rootView.findViewById(R.id.author_name);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleText = (TextView) rootView.findViewById(com.facebook.ads.R.id.title);
        viewsCountText = (TextView) rootView.findViewById(R.id.views_count_txt);
        diggCountText = (TextView) rootView.findViewById(R.id.dig_count);

        repostButton = (IconFontImageView) rootView.findViewById(R.id.action_repost);
        backButton = rootView.findViewById(R.id.back);
        backButton.setOnClickListener(clickListener);

        moreButton = rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(clickListener);

        diggLayout = rootView.findViewById(R.id.digg_layout);
        diggLayout.setOnClickListener(clickListener);
        diggIcon = rootView.findViewById(R.id.digg_img);
        commentBadge = (TextView) rootView.findViewById(R.id.action_view_badge);
        repostButton.setOnClickListener(clickListener);
        repostButton.setImageDrawable(
                IconDrawables.buildShareIcon(this.context, R.color.c0, 18));

        rootView.findViewById(R.id.write_comment_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.action_view_container).setOnClickListener(clickListener);

        bottomPanel = rootView.findViewById(R.id.bottom_panel);
        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        errorLayout = rootView.findViewById(R.id.error_layout);
        loadingView = rootView.findViewById(R.id.ss_loading);

        batchActionManager = new ActionSender(this.context, appConfig);
        articleActionHelper = new DiggBuryController(this.context);
        // The controller gets diggIcon, diggCountText and rootView, with null for the other two
        // view slots, and sends its actions through the ActionSender set below.
        articleActionHelper.setViews(diggIcon, diggCountText, null, null, rootView);
        articleActionHelper.setBatchActionHandler(batchActionManager);
    }

    public void bindArticle(CellRef cellRef) {
        // A null CellRef or Article returns early and leaves the previous bind's views and article
        // field in place.
        if (cellRef == null || cellRef.article == null) {
            return;
        }

        article = cellRef.article;

        // article is assigned just above, so getVideoHeight sizes both views for the new video.
        ViewUtils.setLayoutSize(coverImage, cardWidth, getVideoHeight());
        ViewUtils.setLayoutSize(videoContainer, cardWidth, getVideoHeight());
        ImageLoader.loadImage(context, ImageInfo.getUrlFromImageInfo(article.mLargeImage, false),
                coverImage, 0, null, 0, 0, false);

        authorName.setText(article.mAuthorName);
        ImageLoader.loadCircleImage(context, ImageInfo.getUrlFromImageInfo(article.mAuthorAvatar, false),
                authorAvatar, R.drawable.ic_user_avatar_default);

        if (!StringUtils.isEmpty(article.mTitle)) {
            ViewUtils.setVisibility(titleText, View.VISIBLE);
            titleText.setText(article.mTitle);
        } else {
            ViewUtils.setVisibility(titleText, View.GONE);
        }

        String viewCountFormat = context.getString(com.ss.android.ad.R.string.view_count);
        String viewCount = ArticleUtils.formatCount(context, article.mViewCount);
        // The view_count format string is filled with the count after ArticleUtils has formatted
        // it.
        viewsCountText.setText(String.format(viewCountFormat, viewCount));

        // Icon and count share the selected state from mUserDigg, so both switch style together.
        diggIcon.setSelected(article.mUserDigg);
        diggCountText.setSelected(article.mUserDigg);
        diggCountText.setText(ArticleUtils.formatCount(context, article.mDiggCount));
        // INVISIBLE rather than GONE keeps the count's space in the layout when the count is zero.
        ViewUtils.setVisibility(diggCountText, article.mDiggCount > 0 ? View.VISIBLE : View.INVISIBLE);
        updateCommentCount();
        favorButton.setSelected(article.mUserRepin);

        // These listeners are set or cleared on every bind, so a recycled holder matches the
        // current article.
        if (article.mLiveVideoAvatarClickable) {
            authorAvatar.setOnClickListener(clickListener);
            authorName.setOnClickListener(clickListener);
        } else {
            // View.setOnClickListener makes a view clickable even when the listener is null, so
            // setClickable(false) must come after it. In the reverse order the avatar and name
            // would stay clickable.
            authorAvatar.setOnClickListener(null);
            authorName.setOnClickListener(null);
            authorAvatar.setClickable(false);
            authorName.setClickable(false);
        }

        articleActionHelper.setArticle(article);
        // Passes the bound article to VideoPlayerManager to prepare a preload.
        VideoPlayerManager.prepareVideoPreload(context, article);
    }

    /**
     * Toggles through digg(true, isAnimate) and returns that call's result as the selected state.
     * The count's visibility is refreshed afterwards because the digg count may have changed.
     */
    public boolean updateDigg(boolean isAnimate) {
        boolean selected = false;
        if (articleActionHelper != null) {
            selected = articleActionHelper.digg(true, isAnimate);
            ViewUtils.setVisibility(diggCountText, article != null && article.mDiggCount > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        return selected;
    }

    /**
     * Scales the video's aspect ratio to the card width, multiplying before dividing to keep
     * integer precision. A 640x360 video on a 1080 px screen gives 1080*360/640 = 607. With no
     * article, or a zero width or height, it falls back to 16:9, which for 1080 px gives 1080*9/16
     * = 607.
     */
    private int getVideoHeight() {
        if (article != null && article.mVideo.width != 0 && article.mVideo.height != 0) {
            return cardWidth * article.mVideo.height / article.mVideo.width;
        } else {
            return cardWidth * 9 / 16;
        }
    }

    public void updateCommentCount() {
        // A zero count, or no bound article, sets the badge to GONE so it takes no space.
        if (article != null && article.mCommentCount > 0) {
            ViewUtils.setVisibility(commentBadge, View.VISIBLE);
            commentBadge.setText(ArticleUtils.formatCount(context, article.mCommentCount));
        } else {
            ViewUtils.setVisibility(commentBadge, View.GONE);
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public void unbind() {
        // Compares item ids rather than object references, so a different Article object for the
        // same item still matches. Playback of any other card's article is left untouched.
        if (article != null && VideoPlayerController2.getInstance().getArticle() != null
                && article.mItemId == VideoPlayerController2.getInstance().getArticle().mItemId) {
            VideoPlayerController2.getInstance().release(true);
        }
    }
}
