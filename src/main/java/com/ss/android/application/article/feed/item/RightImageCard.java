/*
 * Binds a feed card with the title on the left and a small picture on the right. The info row
 * (time, source, comments, favourite, tag) goes either beside the title or below the picture,
 * depending on measured heights. bindFunctionDirect first finds or inflates the title views, the
 * right info row and two upload-status rows, then binds the title at five lines and registers a
 * one-shot pre-draw listener. At pre-draw, updateTitleLayout cuts the title to three lines and
 * compares title plus info height against the picture, choosing the side row or the
 * FeedInfoLayoutView below. bindImageCard sizes the picture and picks its overlay. In my-posts
 * mode, a PostItemHolder built once shows upload status instead of the info row.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.mine.state.TipState;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.view.FeedInfoLayoutView;
import com.ss.android.application.article.myposts.upload.PostItemHolder;
import com.ss.android.application.article.myposts.view.MyPostProcessStatusView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

public class RightImageCard extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private TextView titleText;
    private View infoLayout;
    private TextView pgcStatusTip;
    private TextView pgcStatusTipBelow;
    private View pgcMoreAction;
    private View pgcMoreActionBelow;
    private View pgcProcessLayout;
    private View pgcProcessLayoutBelow;
    private View rightCommentIcon;
    private TextView rightCommentCount;
    private TextView rightSourceText;
    private TextView rightTimeText;
    private View rightFavorIcon;
    private TextView rightDeletedText;
    private TextView rightTagText;
    private View videoTimeLayout;
    private ImageView centerCoverIcon;
    private TextView videoTimeText;
    private View picWrapper;

    /**
     * Runs once after the next layout pass. It unregisters itself with the method the running API
     * level offers, then reruns updateTitleLayout and drops its result.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                titleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            updateTitleLayout();
        }
    };
    /**
     * Runs once before the next draw and removes itself first. It returns updateTitleLayout's
     * result; as ViewTreeObserver defines, a false return cancels that frame's draw.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            titleText.getViewTreeObserver().removeOnPreDrawListener(this);
            return updateTitleLayout();
        }
    };

    public RightImageCard(ViewGroup parent, ArticleListAdapter adapter, Context applicationContext, ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener listener, ActionSender sender, int styleId, TimeFormatter fontSizeHelper, int paddingOne, int paddingTwo, int paddingThree, int paddingFour) {

        super(parent, adapter, applicationContext, connectivityMonitor, listener, sender, styleId, fontSizeHelper, paddingOne, paddingTwo, paddingThree, paddingFour);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_article_right_image_new;
    }

    @Override
    protected int getVideoLayoutResId() {
        return R.layout.feed_item_article_right_image;
    }

    @Override
    public void bindFunctionDirect() {
        resetMediaViews();
        ViewUtils.setVisibility(titleLayout, View.VISIBLE);
        showVideoSlideHint();
        releaseVideoIfPlaying();
        ViewUtils.setVisibility(infoLayout, View.VISIBLE);

        if (titleText != null) {
            // The title is first laid out with up to five lines so updateTitleLayout can count its
            // real lines at pre-draw.
            maxLines = 5;
            titleText.setMaxLines(maxLines);
            bindTitle(titleText);
            // Removing before adding keeps a rebound holder from carrying two registrations of the
            // same listener.
            titleText.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            titleText.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        if (popIconImage != null) {
            // In my-posts mode the pop icon opens the more menu; elsewhere it goes to the action
            // listener.
            if (myPostsMode) {
                popIconImage.setOnClickListener(moreMenuListener);
            } else {
                popIconImage.setOnClickListener(actionClickListener);
            }
            updateViewVisibility(popIconImage);
        }

        // bind MyPost Status
        if (myPostsMode) {
            // The holder is built once with this card's status views and rebound to each article.
            // The status view is visible for local posts, or for uploaded posts that cannot play
            // yet.
            if (postItemHolder == null) {
                postItemHolder = new PostItemHolder(article, pgcStatusTip, pgcStatusTipBelow,
                        pgcMoreAction, pgcMoreActionBelow, postStatusView);
            }
            postItemHolder.bind(feedArticle, article);
            postItemHolder.onUploadTask(feedArticle.ugcUploadTask);
            ViewUtils.setVisibility(pgcProcessLayout, View.VISIBLE);
            ViewUtils.setVisibility(pgcProcessLayoutBelow, View.GONE);
            ViewUtils.setVisibility(postStatusView,
                    feedArticle.isLocalPgc || (feedArticle.isPgc && !feedArticle.isPgcCanPlay) ? View.VISIBLE : View.INVISIBLE);
            ViewUtils.setVisibility(infoLayout, View.INVISIBLE);
        } else {
            ViewUtils.setVisibility(pgcProcessLayout, View.INVISIBLE);
            ViewUtils.setVisibility(pgcProcessLayoutBelow, View.GONE);
            ViewUtils.setVisibility(postStatusView, View.INVISIBLE);
            ViewUtils.setVisibility(infoLayout, View.VISIBLE);
        }

        // A non-empty tag replaces the info row: comment, source, favourite and deleted views are
        // hidden and only the tag shows. Without a tag, the source text is the author name, or
        // mSource when the name is empty.
        boolean showArticleTag = article.article != null && article.article.mArticleTag != null
                && !TextUtils.isEmpty(article.article.mArticleTag.text);
        if (!showArticleTag) {
            bindTimeAndToolbar(rightCommentIcon, rightCommentCount, feedArticle.mCommentCount);
            bindSummary(rightSourceText,
                    StringUtils.isEmpty(feedArticle.mAuthorName) ? feedArticle.mSource : feedArticle.mAuthorName);
            setInfoText(rightTimeText,
                    fontSizeHelper.formatTimeAgo(context, article.article.mDisplayTime));
            bindRepinVisibility(rightFavorIcon);
            ViewUtils.setVisibility(rightTagText, View.GONE);
        } else {
            ViewUtils.setVisibility(rightFavorIcon, View.GONE);
            ViewUtils.setVisibility(rightSourceText, View.GONE);
            ViewUtils.setVisibility(rightCommentIcon, View.GONE);
            ViewUtils.setVisibility(rightCommentCount, View.GONE);
            ViewUtils.setVisibility(rightDeletedText, View.GONE);
            bindArticleTag(rightTagText);
        }
    }

    @Override
    protected void bindImageCard() {
        ViewGroup.LayoutParams lp = smallImageView.getLayoutParams();
        // Params are written only when the size changed, which spares a layout request when the
        // holder is rebound at the same size. The cover has the adapter's small image size
        // (paddingOne by paddingTwo: a third of the width); the status text height follows it.
        if (lp.width != paddingOne || lp.height != paddingTwo) {
            lp.width = paddingOne;
            lp.height = paddingTwo;
            smallImageView.setLayoutParams(lp);
            if (postStatusView != null) {
                postStatusView.setStatusTextHeight(paddingTwo);
            }
        }

        // The middle image is preferred; with none, the first entry of the image list is used.
        // With neither, picImageInfo stays null and no image is bound below.
        ImageInfo picImageInfo = feedArticle.mMiddleImage;
        if (picImageInfo == null) {
            if (feedArticle.mImageInfoList != null && !feedArticle.mImageInfoList.isEmpty()) {
                picImageInfo = feedArticle.mImageInfoList.get(0);
            }
        }
        /**
         * gif比视频的显示优先级高.
         */
        if (feedArticle.isGifRight()) {
            ViewUtils.setVisibility(videoTimeLayout, View.GONE);
            ViewUtils.setVisibility(centerCoverIcon, View.VISIBLE);
            centerCoverIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            centerCoverIcon.setImageResource(R.mipmap.ic_gif);
            centerCoverIcon.setScaleX(0.7f);
            centerCoverIcon.setScaleY(0.7f);
        } else if (feedArticle.isH5OrLocalVideo()) {
            ViewUtils.setVisibility(centerCoverIcon, View.GONE);
            /**
             * 只有在视频有时长的情况才显示时长，否则不显示
             */
            if (feedArticle.mVideo.duration > 0) {
                ViewUtils.setVisibility(videoTimeLayout, View.VISIBLE);
                ViewUtils.setVisibility(videoTimeText, View.VISIBLE);
                videoTimeText.setText(formatDuration(feedArticle.mVideo.duration));
            } else {
                ViewUtils.setVisibility(videoTimeLayout, View.GONE);
                ViewUtils.setVisibility(videoTimeText, View.GONE);
                videoTimeText.setText("");
            }
        } else if (feedArticle.isDetailGallery() && !StringUtils.isEmpty(article.galleryMark)) {
            ViewUtils.setVisibility(videoTimeLayout, View.VISIBLE);
            ViewUtils.setVisibility(videoTimeText, View.VISIBLE);
            ViewUtils.setVisibility(centerCoverIcon, View.GONE);
            videoTimeText.setText(article.galleryMark);
        } else {
            ViewUtils.setVisibility(videoTimeLayout, View.GONE);
            ViewUtils.setVisibility(centerCoverIcon, View.GONE);
        }
        if (picImageInfo != null) {
            bindImageInfo(smallImageView, picImageInfo);
        }
        bindThumbnail();
    }

    @Override
    protected void inflateInfoLayout() {
        if (infoLayoutView == null) {
            infoLayoutView = rootView.findViewById(R.id.feed_right_image_info_layout_stub);
            commentIconView = ((FeedInfoLayoutView) infoLayoutView).commentIcon;
            commentCountText = ((FeedInfoLayoutView) infoLayoutView).commentCount;
            favorIconView = ((FeedInfoLayoutView) infoLayoutView).favorIcon;
            timeText = ((FeedInfoLayoutView) infoLayoutView).timeView;
            sourceText = ((FeedInfoLayoutView) infoLayoutView).sourceView;
            popIconImage = ((FeedInfoLayoutView) infoLayoutView).popIcon;
            deletedText = ((FeedInfoLayoutView) infoLayoutView).deletedText;
            articleTagText = ((FeedInfoLayoutView) infoLayoutView).articleTag;
        }
        ViewUtils.setVisibility(infoLayoutView, View.VISIBLE);
        ((FeedInfoLayoutView) infoLayoutView).bindItem(this);
    }

    @Override
    public void onStatusChanged(TipState newStatus) {
        super.onStatusChanged(newStatus);
        if (newStatus.isActive()) {
            titleText.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            titleText.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    private void resetMediaViews() {
        if (titleLayout == null) {
            titleLayout = (ViewGroup) rootView.findViewById(R.id.right_title_layout_stub);
            picWrapper = titleLayout.findViewById(R.id.right_pic_wrapper);
            titleText = (TextView) titleLayout.findViewById(R.id.right_title);
            smallImageView = (SSImageView) titleLayout.findViewById(R.id.right_pic);
            videoTimeLayout = titleLayout.findViewById(R.id.right_video_time_layout);
            videoTimeText = (TextView) titleLayout.findViewById(R.id.right_video_time_txt);
            centerCoverIcon = (ImageView) titleLayout.findViewById(R.id.center_cover_icon);
            postStatusView = (MyPostProcessStatusView) titleLayout.findViewById(R.id.pgc_upload_status_layout);
        }
    }

    protected void showVideoSlideHint() {
        if (infoLayout == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.right_info_layout_stub);
            infoLayout = viewStub.inflate();
            rightCommentIcon = infoLayout.findViewById(R.id.right_comment_icon);
            rightCommentCount = (TextView) infoLayout.findViewById(R.id.right_comment_count);
            rightSourceText = (TextView) infoLayout.findViewById(R.id.right_source);
            rightFavorIcon = infoLayout.findViewById(R.id.right_ic_favor);

            rightTagText = (TextView) infoLayout.findViewById(R.id.right_tag);
            popIconImage = (ImageView) infoLayout.findViewById(R.id.right_popicon);
            rightTimeText = (TextView) infoLayout.findViewById(R.id.right_time);
            rightDeletedText = (TextView) infoLayout.findViewById(R.id.right_deleted_text);
        }
    }

    protected void releaseVideoIfPlaying() {
        if (pgcProcessLayout == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.feed_info_pgc_process_layout_stub);
            pgcProcessLayout = viewStub.inflate();
            pgcStatusTip = (TextView) pgcProcessLayout.findViewById(R.id.pgc_status_tip);
            pgcMoreAction = pgcProcessLayout.findViewById(R.id.pgc_more_action);
        }
        if (pgcProcessLayoutBelow == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.feed_info_pgc_process_layout_stub_below_img);
            pgcProcessLayoutBelow = viewStub.inflate();
            pgcStatusTipBelow = (TextView) pgcProcessLayoutBelow.findViewById(R.id.pgc_status_tip);
            pgcMoreActionBelow = pgcProcessLayoutBelow.findViewById(R.id.pgc_more_action);
            pgcProcessLayoutBelow.setVisibility(View.GONE);
        }
    }

    private boolean updateTitleLayout() {
        boolean result = false;
        // The strategy comes from display settings and may be null. Any value but 1, or a title
        // that has no layout yet, sets three lines directly without a redraw.
        Integer titleLinesStrategy = DisplaySettings.getInstance().streamTitleLinesStrategy.get();
        // Under strategy 1 a title of more than four lines is cut to three and the draw is redone.
        if (titleLinesStrategy != null && titleLinesStrategy.intValue() == 1 && titleText.getLayout() != null) {
            // Example: a six-line title bound at five lines is cut to three, and true is returned
            // so the frame draws while the re-added listener checks again. The maxLines != 3 test
            // stops the second pass from cutting and re-adding forever.
            if (titleText.getLayout().getLineCount() > 4 && maxLines != 3) {
                titleText.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                titleText.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                maxLines = 3;
                titleText.setMaxLines(3);
                return true;
            }
        } else {
            maxLines = 3;
            titleText.setMaxLines(3);
        }
        // Fit test: a 120 px title plus a 40 px info row against a 150 px picture gives 160 > 150,
        // so the info goes below. At 100 + 40 = 140, it stays beside the title.
        if (titleText.getHeight() + infoLayout.getHeight() <= picWrapper.getHeight()) {
            if (myPostsMode) {
                if (postItemHolder == null) {
                    postItemHolder = new PostItemHolder(article, pgcStatusTip, pgcStatusTipBelow,
                            pgcMoreAction, pgcMoreActionBelow, postStatusView);
                }
                postItemHolder.bind(feedArticle, article);
                postItemHolder.onUploadTask(feedArticle.ugcUploadTask);
                ViewUtils.setVisibility(pgcProcessLayout, View.VISIBLE);
                ViewUtils.setVisibility(postStatusView,
                        feedArticle.isLocalPgc || (feedArticle.isPgc && !feedArticle.isPgcCanPlay) ?
                                View.VISIBLE : View.INVISIBLE);
                infoLayout.setVisibility(View.INVISIBLE);
            } else {
                ViewUtils.setVisibility(pgcProcessLayout, View.INVISIBLE);
                ViewUtils.setVisibility(postStatusView, View.INVISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
            }
            // The lower info view, shown by an earlier bind of this holder, is hidden so only one
            // info row appears.
            ViewUtils.setVisibility(infoLayoutView, View.GONE);
            result = true;
        } else {
            // Title and info row do not fit beside the picture: the info goes below it.
            if (myPostsMode) {
                // In my-posts mode the status row below the picture replaces the one beside the
                // title. result stays false here, so when called at pre-draw this frame's draw is
                // cancelled.
                if (postItemHolder == null) {
                    postItemHolder = new PostItemHolder(article, pgcStatusTip, pgcStatusTipBelow,
                            pgcMoreAction, pgcMoreActionBelow, postStatusView);
                }
                postItemHolder.bind(feedArticle, article);
                postItemHolder.onUploadTask(feedArticle.ugcUploadTask);
                ViewUtils.setVisibility(pgcProcessLayout, View.GONE);
                ViewUtils.setVisibility(pgcProcessLayoutBelow, View.VISIBLE);
                ViewUtils.setVisibility(postStatusView,
                        feedArticle.isLocalPgc || (feedArticle.isPgc && !feedArticle.isPgcCanPlay) ?
                                View.VISIBLE : View.INVISIBLE);
                infoLayout.setVisibility(View.INVISIBLE);
            } else {
                // Otherwise the right info row is hidden, and the lower view is bound with time,
                // comments, source (mSource only, not the author name), favourite, deleted text
                // and tag.
                ViewUtils.setVisibility(infoLayout, View.INVISIBLE);
                inflateInfoLayout();
                result = true;
                ViewUtils.setVisibility(infoLayoutView, View.VISIBLE);
                if (popIconImage != null) {
                    popIconImage.setOnClickListener(actionClickListener);
                    updateViewVisibility(popIconImage);
                }
                setInfoText(timeText, fontSizeHelper.formatTimeAgo(context, article.article.mDisplayTime));
                bindTimeAndToolbar(commentIconView, commentCountText, feedArticle.mCommentCount);
                bindSummary(sourceText, feedArticle.mSource);
                bindRepinVisibility(favorIconView);
                bindDeletedFavorText(deletedText);

                if (infoLayoutView instanceof FeedInfoLayoutView) {
                    ((FeedInfoLayoutView) infoLayoutView).bindArticleTag(article);
                }
            }
        }

        return result;
    }

    private void bindThumbnail() {
        // Loads whatever image info getImageInfo returns for the picture, then clears the view's
        // image-info tag; when none is returned, nothing is loaded.
        ImageInfo videoImageInfo = getImageInfo(smallImageView);
        if (videoImageInfo != null) {
            ImageLoader.loadImage(context, videoImageInfo, smallImageView);
            smallImageView.setTag(com.ss.android.media.R.id.tag_image_info, null);
        }
    }

    private void bindArticleTag(TextView tagView) {
        // Any missing step from view to tag text hides the tag view.
        if (tagView == null || article == null || article.article == null ||
                article.article.mArticleTag == null || TextUtils.isEmpty(article.article.mArticleTag.text)) {
            ViewUtils.setVisibility(tagView, View.GONE);
            return;
        }
        ViewUtils.setVisibility(tagView, View.VISIBLE);

        Article.ArticleTag tag = article.article.mArticleTag;
        // Style 1 gives a blue background with colour c0; every other style gives a white
        // background with the black icon colour.
        if (tag.style.intValue() == 1) {
            tagView.setBackgroundResource(R.drawable.feed_item_tag_bg_blue);
            tagView.setTextColor(context.getResources().getColor(R.color.c0));
        } else {
            tagView.setBackgroundResource(R.drawable.feed_item_tag_bg_white);
            tagView.setTextColor(context.getResources().getColor(R.color.black_icon));
        }

        tagView.setText(tag.text);
    }
}
