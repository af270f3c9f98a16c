/*
 * An abstract feed card holder that binds one Article, taken from a CellRef, to inherited views
 * and routes its taps to the list's CellActionListener. Binding starts in updateDividerVisibility,
 * which stores feedArticle, derives viewType from computeViewType (a list-style table, then image
 * and video rules), attaches the double-tap listener, binds the guide card and only then calls
 * super. showVideoSlideHint, hideVideoSlideHint and animateSlideHintBack share two pieces of
 * state: article.needPrefetch, which is true while the hint is out, and cardStyle, which records
 * the row that slid. unbind and recycle undo per-bind state so the holder can be reused, and the
 * static helpers format durations and compute layout codes and heights.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.article.video.VideoLayoutParams;
import android.support.v4.app.FragmentActivity;
import com.ss.android.application.article.detail.newdetail.ArticleWebLoader;
import com.ss.android.application.app.mine.font.FontSizeEvent;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.guide.GuideManager2;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.app.mine.state.TipState;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.comment.CommentFolderTextView;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.favor.FavoriteArticleFragment;
import com.ss.android.application.article.history.HistoryListFragment;
import com.ss.android.application.article.liked.LikedArticleFragment;
import com.ss.android.application.article.myposts.view.MyPostActionDialog;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.application.article.view.DoubleTapListener;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.ugc.facade.UgcFacade;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

public abstract class ArticleItemViewHolder extends FeedItemCard {
    // The share row and the video cover section, found by the cards that have them.
    protected ShareExposedLayout itemPresenter;
    protected View videoCoverSectionView;

    /**
     * The article of the bound cell, copied from article.article at the start of each bind. Every
     * bind helper below reads it, so it must be set before they run.
     */
    public Article feedArticle;
    /**
     * Web loader created by the first preload call and reused by later calls on this holder.
     */
    private ArticleWebLoader pageLoader;

    /**
     * Scratch array shared by every holder because it is static. computeViewType clears it and
     * computeLayoutFlags fills slots 0 to 3; callers use only the returned type.
     */
    private static boolean[] layoutFlags = new boolean[4];

    /**
     * Set through setSelectMode. When true, a tap on the cell does not mark the article read, and
     * the more menu opens MyPostActionDialog instead of the share dialog.
     */
    public boolean myPostsMode = false;

    /**
     * Gates liking by double tap. When false, a double tap is still reported, with the result
     * "others".
     */
    private boolean doubleTapLikeEnabled;

    /**
     * Layout code from computeViewType; the listeners and bind helpers branch on it (4 guide card,
     * 5 large video, 6 large GIF, 11 thumbnail, and so on).
     */
    protected int viewType;
    /**
     * True for H5 or local videos. releaseVideoIfPlaying only acts when it is set, and
     * resetMediaViews hides the footer divider for these.
     */
    protected boolean isPgcArticle;
    public int cardIndex = -1;

    /**
     * One-shot flag set by interceptRecycle. The next unbind clears it instead of releasing the
     * playing video.
     */
    private boolean interceptVideoRecycle = false;

    /**
     * Only types 5, 6 and 11 can be liked by double tap, each through its own dig view. On success
     * the tap action also runs, so the same double tap both likes and plays or opens the cell.
     */
    protected DoubleTapListener doubleClickListener = new DoubleTapListener() {
        @Override
        protected boolean handleDoubleTap(View view) {
            boolean handled = false;
            if (doubleTapLikeEnabled) {
                if (viewType == 5) {
                    // The same view is passed as both the dig and the bury view, with both
                    // trailing flags true. The click listeners below pass false for the last flag.
                    handled = articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article,
                            videoCoverDigAction, videoCoverDigAction, true, true);
                } else if (viewType == 6) {
                    handled = articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article,
                            videoDigAction, videoDigAction, true, true);
                } else if (viewType == 11) {
                    handled = articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article,
                            articleDigAction, articleDigAction, true, true);
                }
                // The tip is marked only when a like went through, so a double tap on another card
                // type never counts toward it.
                if (handled) {
                    DoubleTapHelper.getInstance().markTipTriggered();
                    onTap(view);
                }
            }
            // The statistic is sent on every double tap, whether or not the like was enabled or
            // handled.
            StatEventLabels.DoubleClickEvent event = new StatEventLabels.DoubleClickEvent();
            EventParams paramsHookObject = new EventParams(articleActionListener.getEventParamHelper(), DoubleTapListener.class);
            if (article != null) {
                EventParams2.setItemInfo(paramsHookObject, article.article);
            }
            // A handled tap is labelled "like"; any other outcome is labelled "others".
            paramsHookObject.putString("double_click_result", handled ? "like" : "others");
            event.combineMapV3(EventParams2.fillDoubleClickParams(paramsHookObject, null));
            EventReporter.report(BaseApplication.getInstance(), event);
            return handled;
        }

        @Override
        protected boolean isImmediate(View view) {
            return false;
        }

        @Override
        protected void onTap(View view) {
            // A tap on the large image plays the video in place (onCellSwipe). Taps on other views
            // open the cell.
            if (view == largeImageView) {
                articleActionListener.onCellSwipe(ArticleItemViewHolder.this, article, largeImageContainer,
                        largeImageFragmentContainer, true, false);
            } else {
                // The check compares the exact class, so a subclass of FavoriteArticleFragment
                // does not count as the favourites screen here.
                boolean favorEditing = articleActionListener.getClass().equals(FavoriteArticleFragment.class)
                        && ((FavoriteArticleFragment) articleActionListener).isEditMode();
                // Read marking is skipped while favourites are being edited or in my-posts
                // selection mode, where a tap selects the cell instead.
                if (!favorEditing && !myPostsMode) {
                    FeedItemCard.markArticleRead(context, article);
                }
                articleActionListener.onCellMenuClick(article, view);
            }
        }
    };

    /**
     * Each listener here ignores clicks that come within 600 ms of the previous one. This one
     * forwards a stat click with the article cell type.
     */
    public final View.OnClickListener interceptActionListener = new DebouncedClickListener(600L) {
        @Override
        public void onSingleClick(View v) {
            articleActionListener.onCellStatClick(article, v, CellRef.TYPE_ARTICLE, null);
        }
    };

    /**
     * Maps each comment entry view to the source label sent with it. Only the cover comment action
     * passes true. A view not listed here does nothing.
     */
    protected final View.OnClickListener CommentListener = new DebouncedClickListener(600L) {
        @Override
        public void onSingleClick(View view) {
            if (view == videoCoverCommentAction) {
                articleActionListener.onCellTagChanged(article, view, true, "cell_comment_icon");
            } else if (view == videoCommentAction) {
                articleActionListener.onCellTagChanged(article, view, false, "cell_comment_icon");
            } else if (view == articleCommentAction) {
                articleActionListener.onCellTagChanged(article, view, false, "cell_comment_icon");
            } else if (view == postCommentAction) {
                articleActionListener.onCellTagChanged(article, view, false, "cell_comment_icon");
            } else if (view == hotCommentLayout) {
                articleActionListener.onCellTagChanged(article, view, false, "hot_list_comment");
            } else if (view == videoShareCountText) {
                articleActionListener.onCellTagChanged(article, view, false, "list_commment_entrance");
            }
        }
    };

    public final View.OnClickListener moreMenuListener = new DebouncedClickListener(600L) {
        @Override
        public void onSingleClick(View view) {
            // GIF cards (type 6) use the GIF page position. Every other type uses the video list
            // menu unless my-posts mode is on.
            switch (viewType) {
                case 6:
                    articleActionListener.showActionDialog(article, view,
                            BaseDetailActionDialog.PagePosition.GIF_LIST_PAGE_MORE_MENU);
                    break;
                default:
                    // In my-posts mode the switch breaks after the Activity check, so a view whose
                    // context is not an Activity opens no menu at all.
                    if (myPostsMode) {
                        if (view.getContext() instanceof Activity) {
                            new MyPostActionDialog((Activity) view.getContext()).showAt(view, article);
                        }
                        break;
                    }
                    articleActionListener.showActionDialog(article, view,
                            BaseDetailActionDialog.PagePosition.VIDEO_LIST_PAGE_MORE_MENU);
                    break;
            }
        }
    };

    public final View.OnClickListener actionClickListener = new DebouncedClickListener(600L) {
        @Override
        public void onSingleClick(View view) {
            // The pop icon opens the dislike dialog; the footer and cover actions digg or bury.
            if (view == popIconImage) {
                articleActionListener.onCellStatClick(article, view, CellRef.TYPE_ARTICLE, null);
                return;
            }
            // Cover views pair the cover dig action with the cover comment action; any other view
            // pairs videoDigAction with gifBuryAction. For example, a tap on gifBuryAction gives
            // cover false, digView videoDigAction, and false for the fourth argument.
            boolean cover = view == videoCoverDigAction || view == videoCoverCommentAction;
            View digView = cover ? videoCoverDigAction : videoDigAction;
            View buryView = cover ? videoCoverCommentAction : gifBuryAction;
            articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article, digView, buryView,
                    view == digView, false);
        }
    };

    /**
     * Each dig view is passed as both its own dig and bury view, so the fourth argument is always
     * true. Only the cover variant then tries to show the slide hint.
     */
    protected final View.OnClickListener likeClickListener = new DebouncedClickListener(600L) {
        @Override
        public void onSingleClick(View view) {
            if (view == videoDigAction) {
                articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article, videoDigAction, videoDigAction,
                        view == videoDigAction, false);
            } else if (view == videoCoverDigAction) {
                articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article, videoCoverDigAction,
                        videoCoverDigAction, view == videoCoverDigAction, false);
                showVideoSlideHint();
            } else if (view == articleDigAction) {
                articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article, articleDigAction, articleDigAction,
                        view == articleDigAction, false);
            } else if (view == postDigAction) {
                articleActionListener.handleCellSwipe(ArticleItemViewHolder.this, article, postDigAction, postDigAction,
                        view == postDigAction, false);
            }
        }
    };

    private final View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The guide card closes only when the list's listener also implements
            // GuideCardCloseHandler; otherwise the tap is ignored.
            if (articleActionListener instanceof GuideCardCloseHandler) {
                ((GuideCardCloseHandler) articleActionListener).closeGuideCard(article);
            }
        }
    };

    private final View.OnClickListener promoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the open URL that bindFunctionDirect stored. A null tag becomes
            // Uri.EMPTY, so the scheme check below cannot fail on null.
            String url = (String) view.getTag();
            Uri uri = url == null ? Uri.EMPTY : Uri.parse(url);
            // Any non-empty URL is opened. The promote event is sent afterwards, only for URLs
            // with scheme sslocal and host explore.
            if (!TextUtils.isEmpty(url)) {
                String schema = AdsAppBaseActivity.normalizeScheme(url);
                AdsAppActivity.openUrl(context, schema);
            }
            if ("sslocal".equals(uri.getScheme()) && "explore".equals(uri.getHost())) {
                ArticleEvents.PromoteEvent event = new ArticleEvents.PromoteEvent("Subscribe Promote Click");
                event.combineEvent(articleActionListener.getEventHelper());
                event.promoteType = "Subscribe Feature";
                EventReporter.report(context, event);
            }
        }
    };

    @Override
    public void setSelectMode(boolean mode) {
        myPostsMode = mode;
    }

    /**
     * A short delay of 10 ms makes single taps fire almost at once; otherwise the listener waits
     * 600 ms for a possible second tap.
     */
    public void setDoubleClickDelay(boolean shortDelay) {
        if (null != doubleClickListener) {
            doubleClickListener.setDelay(shortDelay ? 10 : 600);
        }
    }

    public ArticleItemViewHolder(ViewGroup parent, ArticleListAdapter adapter, Context context,
                                 ConnectivityMonitor networkHelper,
                                 ArticleListAdapter.CellActionListener articleActionListener,
                                 ActionSender actionSender, int listViewWidth,
                                 TimeFormatter dateFormatHelper, int paddingOne, int paddingTwo,
                                 int paddingThree, int categoryBarSpace) {
        // All arguments are passed through to FeedItemCard unchanged, with 0 added as the last
        // argument.
        super(parent, adapter, context, networkHelper, articleActionListener, actionSender, listViewWidth,
                dateFormatHelper, paddingOne, paddingTwo, paddingThree, categoryBarSpace, 0);
    }

    /**
     * Reads feedArticle for its log line, so it expects a bound article. The flag it sets is
     * consumed by the next unbind.
     */
    public void interceptRecycle() {
        Logger.d("BaseItemViewHolder", "intercept Video Recycle: " + feedArticle.mTitle);
        interceptVideoRecycle = true;
    }

    /**
     * feedArticle must be set first because every bind helper reads it. A cell without an article
     * returns before super, so nothing else is bound. viewType is computed before the bind helpers
     * because they branch on it.
     */
    @Override
    protected void updateDividerVisibility() {
        feedArticle = article.article;
        if (feedArticle == null) {
            return;
        }

        // paddingThree is passed as the width and paddingFour as the height limit;
        // computeLayoutFlags uses them to size the large image.
        viewType = computeViewType(article, this.paddingThree, this.paddingFour, this.networkHelper);
        // The same listener handles clicks and is attached to the root for double-tap detection.
        // recycle removes the click listener again.
        rootView.setOnClickListener(doubleClickListener);
        doubleClickListener.attachTo(rootView);
        this.isPgcArticle = feedArticle.isH5OrLocalVideo();

        bindFunctionDirect();
        bindImageCard();

        // Locally posted PGC items register the post holder for upload status. A RemoteException
        // is printed and logged, and binding goes on.
        if (feedArticle.isLocalPgc) {
            try {
                UgcFacade.getInstance().registerStatusCallback(postItemHolder);
            } catch (RemoteException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        // super runs last, so the inherited binding sees the viewType and feedArticle set above.
        super.updateDividerVisibility();

    }



    /**
     * Acts only on guide cards (type 4). The section is inflated before any of its views are
     * touched, and the regular title is hidden in favour of the guide title.
     */
    public void bindFunctionDirect() {

        if (viewType == 4) {
            inflateGuideCard();

            ViewUtils.setVisibility(titleView, View.GONE);
            ViewUtils.setVisibility(guideCardSection, View.VISIBLE);

            guideCardTitleText.setText(feedArticle.mTitle);
            // Without function-direct data, only the title shows; the sub-title and button are
            // hidden so a reused holder shows no stale text.
            if (feedArticle.mFunctionDirect != null) {
                ViewUtils.setVisibility(guideCardSubTitleText, View.VISIBLE);
                ViewUtils.setVisibility(guideCardButtonText, View.VISIBLE);
                guideCardSubTitleText.setText(feedArticle.mFunctionDirect.subTitle);
                guideCardButtonText.setText(feedArticle.mFunctionDirect.buttonText);
            } else {
                ViewUtils.setVisibility(guideCardSubTitleText, View.GONE);
                ViewUtils.setVisibility(guideCardButtonText, View.GONE);
            }
            // The tag carries the open URL to promoteClickListener; the close icon goes through
            // subscribeClickListener instead.
            guideCardLayout.setTag(feedArticle.mOpenUrl);
            guideCardLayout.setOnClickListener(promoteClickListener);
            guideCardCloseIcon.setOnClickListener(subscribeClickListener);
        }

    }

    /**
     * For guide cards the background image is loaded at the default size of -1 by -1; other types
     * load nothing here.
     */
    protected void bindImageCard() {
        if (viewType == 4) {
            refreshLargeImage();
        }
    }

    /**
     * Playable in the list only when the article has an embedded video, the cell allows list play,
     * and the source is one of the listed kinds. A YouTube source also needs
     * VideoPlayerController2 to report player support.
     */
    protected boolean isVideoPlayable() {
        return feedArticle.isEmbeddedVideo() && article.listPlay &&
                ((feedArticle.mVideo.isYoutube() && VideoPlayerController2.isPlayerSupported(context))
                        || feedArticle.mVideo.isNative() || feedArticle.mVideo.isNativeEncrypt()
                        || feedArticle.mVideo.isLeech()
                        || feedArticle.mVideo.isYoutubeLeech() || feedArticle.mVideo.isGifEncrypt()
                        || feedArticle.mVideo.isGif() || feedArticle.mVideo.isFacebook()
                        || feedArticle.mVideo.isYoutubePs());
    }

    protected void loadPrimaryImage(int width, int height) {
        // Nothing loads, not even the preload, once the host context reports destroyed.
        if (AppUtils.isDestroyed((Object) context)) {
            return;
        }

        // The image info is taken from the view's tag and the tag is cleared after the load
        // starts, so a second call without a new tag skips the image load.
        ImageInfo info = getImageInfo(largeImageView);
        if (info != null) {
            if (videoCoverTitleText != null) {
                videoCoverTitleText.setBackgroundResource(com.ss.android.article.pagenewark.R.drawable.black_desc_gradient);
            }
            // H5 or local videos that play in the list get no placeholder (resource 0); all others
            // show the list-page placeholder while loading.
            boolean noHolder = feedArticle != null && feedArticle.isH5OrLocalVideo() && article.listPlay;
            ImageLoader.loadImage(context, ImageUrls.fromImageInfo(info),
                    largeImageView,
                    noHolder ? 0 : com.ss.android.article.pagenewark.R.drawable.simple_image_holder_listpage,
                    null, width, height, false);
            largeImageView.setTag(com.ss.android.media.R.id.tag_image_info, null);
        }

        // The video preload is prepared whether or not an image was loaded.
        VideoPlayerManager.prepareVideoPreload(context, feedArticle);
    }

    /**
     * Slides the share-count text in over the cover footer or the share row, then slides it back
     * after 5 seconds. It runs only when the comment input box guide is on and this is not the
     * first launch.
     */
    private void showVideoSlideHint() {
        if (GuideManager2.getInstance().isCommentInputboxListShow() && !BaseApplication.isFirstLaunch) {
            boolean canShow;
            // shown only after the user has already dug or buried the item
            canShow = article.article.mUserDigg || article.article.mUserBury
                || article.needPrefetch;
            if (videoShareCountText != null && videoCoverFooterView != null &&
                itemPresenter != null && canShow && videoCoverExtraView != null
                    && ! article.needPrefetch) {
                // needPrefetch marks the hint as showing. Setting it first keeps a second tap from
                // starting the hint again and lets the timer and hideVideoSlideHint see it.
                article.needPrefetch = true;
                // The text's right margin runs from the footer extra view's left edge, converted
                // to dp, minus the text width, down to 0. For example, a left of 300 px on a
                // density-2 screen gives 150, and a width of 80 makes the start 70.
                ValueAnimator va = ValueAnimator.ofInt(ViewUtils
                        .px2dp(context, videoCoverExtraView.getLeft()) + -videoShareCountText.getWidth(), 0);
                ObjectAnimator alphaAnim = ObjectAnimator
                        .ofPropertyValuesHolder(videoShareCountText, PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
                ObjectAnimator translationAnim = ObjectAnimator
                    .ofPropertyValuesHolder(videoCoverFooterView, PropertyValuesHolder.ofFloat("translationX", 0f,
                        -ViewUtils.dp2px(context, videoCoverFooterView.getWidth())));
                ObjectAnimator itemPresenterAnim = ObjectAnimator
                    .ofPropertyValuesHolder(itemPresenter, PropertyValuesHolder.ofFloat("translationX", 0f,
                        -ViewUtils.dp2px(context, 11.0f)));
                final AnimatorSet animators = new AnimatorSet();
                animators.setDuration(300);
                String defaultGuideDetailTimeOutString = DisplaySettings.getInstance().bottomBarCommentTip.get();
                if (!TextUtils.isEmpty(defaultGuideDetailTimeOutString)) {
                    videoShareCountText.setText(defaultGuideDetailTimeOutString);
                }
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int curValue = (Integer) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams fl =
                            (RelativeLayout.LayoutParams) videoShareCountText.getLayoutParams();
                        // The margin is the animated value plus 16 dp in pixels. With the example
                        // above on density 2, it runs from 70 + 32 = 102 down to 32, with 7 dp
                        // above and below.
                        fl.setMargins(0, (int) ViewUtils.dp2px(context, 7.0f),
                            curValue + (int) ViewUtils.dp2px(context, 16.0f),
                            (int) ViewUtils.dp2px(context, 7.0f));
                        videoShareCountText.setLayoutParams(fl);
                    }
                });
                // cardStyle records which row slid, 1 for the cover footer and 2 for the share
                // row, so animateSlideHintBack can reverse the same one. If neither row is
                // visible, no child animators are added.
                if (videoCoverFooterView.getVisibility() == View.VISIBLE) {
                    cardStyle = 1;
                    animators
                        .playTogether(va, translationAnim, alphaAnim);

                } else if (itemPresenter.getVisibility() == View.VISIBLE) {
                    cardStyle = 2;
                    animators
                        .playTogether(va, itemPresenterAnim, alphaAnim);
                }
                animators.setInterpolator(new AccelerateInterpolator());
                // At the start the text is shown and the video footer hidden. At the end the slid
                // row gets its alpha back to 1 and is made invisible, leaving only the text in
                // view.
                animators.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        videoShareCountText.setVisibility(View.VISIBLE);
                        videoFooterView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (cardStyle == 1) {
                            videoCoverFooterView.setAlpha(1f);
                            ViewUtils.setVisibility(videoCoverFooterView, View.INVISIBLE);
                        } else if (cardStyle == 2) {
                            itemPresenter.setAlpha(1f);
                            ViewUtils.setVisibility(itemPresenter, View.INVISIBLE);
                        }
                        videoShareCountText.setAlpha(1f);
                        videoShareCountText.setVisibility(View.VISIBLE);
                        videoShareCountText.setVisibility(View.VISIBLE);
                        videoFooterView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animators.start();
                // The timer checks once a second for 5 seconds. If needPrefetch was cleared
                // meanwhile, it stops and hides the hint at once; otherwise, when it finishes, the
                // hint slides back.
                if (article.needPrefetch) {
                    new CountDownTimer(5000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if (!article.needPrefetch) {
                                this.cancel();
                                hideVideoSlideHint();
                            }
                        }

                        public void onFinish() {
                            animateSlideHintBack();
                        }

                    }.start();
                }
            }
        }
    }

    /**
     * Dismisses the hint at once. The footer slides back only when it sits within 20 px of the top
     * or bottom of touchRect, but the hint state is reset either way.
     */
    public void hideVideoSlideHint() {
        if (videoShareCountText != null && itemPresenter != null
            && videoCoverFooterView != null) {
            Rect touchExtraRect = new Rect();
            videoCoverFooterView.getGlobalVisibleRect(touchExtraRect);
            // The footer slides back over 100 ms only when it sits within 20 px of the top or
            // bottom of touchRect.
            if ((touchExtraRect.top <= touchRect.top + 20 || touchExtraRect.bottom >= touchRect.bottom - 20)) {
                ObjectAnimator translationAnim = ObjectAnimator
                    .ofPropertyValuesHolder(videoCoverFooterView, PropertyValuesHolder.ofFloat("translationX",
                            -ViewUtils.dp2px(context, videoCoverFooterView.getWidth()),
                            0f));
                translationAnim.setDuration(100);
                translationAnim.setInterpolator(new AccelerateInterpolator());
                translationAnim.start();
            }
            // Clearing needPrefetch tells a running timer to stop and lets the hint be shown again
            // later.
            article.needPrefetch = false;
            ViewUtils.setVisibility(videoShareCountText, View.INVISIBLE);
            ViewUtils.setVisibility(videoFooterView, View.VISIBLE);
            // The cover footer returns to view only while the share row is on page 0; on any other
            // page the row covers that space.
            if (article.pageIndex == 0) {
                ViewUtils.setVisibility(videoCoverFooterView, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(videoCoverFooterView, View.INVISIBLE);
            }
        }
    }

    /**
     * Reverses showVideoSlideHint. It returns unless the hint is still out, and it clears
     * needPrefetch before animating so a second call does nothing.
     */
    public void animateSlideHintBack() {
        if (videoShareCountText == null || itemPresenter == null
            || videoCoverFooterView == null || ! article.needPrefetch) {
            return;
        }
        article.needPrefetch = false;
        // Here the margin is the animated value alone, running from 0 to minus the text width, so
        // the text moves past the right edge while it fades out.
        ValueAnimator va =
            ValueAnimator.ofInt(0, -videoShareCountText.getWidth());
        ObjectAnimator alphaAnim = ObjectAnimator
                .ofPropertyValuesHolder(videoShareCountText, PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        ObjectAnimator translationAnim = ObjectAnimator
            .ofPropertyValuesHolder(videoCoverFooterView, PropertyValuesHolder.ofFloat("translationX",
                    -ViewUtils.dp2px(context, videoCoverFooterView.getWidth()),
                    0f));
        ObjectAnimator itemPresenterAnim = ObjectAnimator
            .ofPropertyValuesHolder(itemPresenter, PropertyValuesHolder.ofFloat("translationX",
                    -ViewUtils.dp2px(context, 11.0f),
                    0f));
        final AnimatorSet animators = new AnimatorSet();
        animators.setDuration(300);
        // The reverse animation plays only when the row recorded in cardStyle is still invisible.
        // Otherwise no child animators are added.
        if (cardStyle == 1 && videoCoverFooterView.getVisibility() == View.INVISIBLE) {
            animators.playTogether(va, translationAnim, alphaAnim);
        } else if (cardStyle == 2 && itemPresenter.getVisibility() == View.INVISIBLE) {
            animators.playTogether(va, itemPresenterAnim, alphaAnim);
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams fl =
                    (RelativeLayout.LayoutParams) videoShareCountText.getLayoutParams();
                fl.setMargins(0, (int) ViewUtils.dp2px(context, 7.0f),
                    curValue,
                    (int) ViewUtils.dp2px(context, 7.0f));
                videoShareCountText.setLayoutParams(fl);
            }
        });
        animators.setInterpolator(new AccelerateInterpolator());
        animators.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start the row not being restored is hidden, so for style 2 the share row
                // is shown and the footer hidden.
                if (cardStyle == 1) {
                    videoCoverFooterView.setAlpha(1f);
                    ViewUtils.setVisibility(itemPresenter, View.INVISIBLE);
                } else if (cardStyle == 2) {
                    itemPresenter.setAlpha(1f);
                    ViewUtils.setVisibility(videoCoverFooterView, View.INVISIBLE);
                    ViewUtils.setVisibility(itemPresenter, View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end state mirrors the start: the recorded row is visible, the other row
                // hidden, the text invisible at alpha 1, and the video footer shown again.
                if (cardStyle == 1) {
                    videoCoverFooterView.setAlpha(1f);
                    ViewUtils.setVisibility(videoCoverFooterView, View.VISIBLE);
                    ViewUtils.setVisibility(itemPresenter, View.INVISIBLE);
                } else if (cardStyle == 2) {
                    itemPresenter.setAlpha(1f);
                    ViewUtils.setVisibility(videoCoverFooterView, View.INVISIBLE);
                    ViewUtils.setVisibility(itemPresenter, View.VISIBLE);
                }
                videoShareCountText.setAlpha(1f);
                videoShareCountText.setVisibility(View.INVISIBLE);
                ViewUtils.setVisibility(videoFooterView, View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animators.start();
    }

    /**
     * Expands the share row once per article. It runs only while pageIndex is 0, with the share
     * row, cover section and footer present, and not while the slide hint is out.
     */
    public void showPlayBlast(final boolean animate) {
        if (itemPresenter == null || videoCoverSectionView == null || article == null
            || videoCoverFooterView == null || (article.pageIndex != 0) || (
                GuideManager2.getInstance().isCommentInputboxListShow() && article.needPrefetch)) {
            return;
        }
        int defaultContainerWidth = videoCoverFooterView.getWidth();
        // The new page index is how many share items fit in the footer's width. Storing it in
        // article.pageIndex stops the next bind from expanding again; a result of 0 leaves the row
        // open to another try.
        final int newIndex = itemPresenter.getVisibleCount(defaultContainerWidth);
        article.pageIndex = newIndex;
        if (!animate) {
            itemPresenter.updateLayout(newIndex);
        } else {
            itemPresenter.updateLayoutWithAnimation(newIndex, new ShareExposedLayout
                .ShareAnimationCallback() {

                @Override
                public void onAnimationStart(int state) {
                    // Any state other than 0 fades out the cover footer so the wider share row
                    // takes its place.
                    if (state != 0) {
                        fadeOutView(videoCoverFooterView, 1f, 0f);
                    }

                }

                @Override
                public void onAnimationEnd(int state) {
                }

                @Override
                public void onAnimationCancel(int state) {
                }
            });
        }

        final StatEventLabels.ShareIconExposedEvent shareIconClickedEvent =
            new StatEventLabels.ShareIconExposedEvent();
        shareIconClickedEvent.mPosition = "video_play_blast_show";
        // The exposure flag is 1 whenever any share items were revealed (index not 0), and
        // mExposedType carries the index itself.
        if (newIndex != 0) {
            shareIconClickedEvent.mExposed = 1;
        } else {
            shareIconClickedEvent.mExposed = 0;
        }
        shareIconClickedEvent.mExposedType = newIndex;
        EventReporter.report(BaseApplication.getInstance(), shareIconClickedEvent);

    }


    /**
     * Fades the view over 200 ms. On end or cancel it puts the alpha back to the start value and
     * hides the view (GONE), so a later show appears at full opacity.
     */
    private void fadeOutView(final View view, final float alphaBeginValue,
                             final float alphaEndValue) {
        final ObjectAnimator alphaAnim = ObjectAnimator
                .ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", alphaBeginValue, alphaEndValue));
        alphaAnim.setDuration(200);
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != view) {
                    view.setAlpha(alphaBeginValue);
                    ViewUtils.setVisibility(view, View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (null != view) {
                    view.setAlpha(alphaBeginValue);
                    ViewUtils.setVisibility(view, View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnim.start();
    }


    private void loadLargeImage(int width, int height) {
        // Only guide cards have this background image. It is loaded with no placeholder (resource
        // 0), and a destroyed host context skips the load.
        if (viewType == 4) {
            if (AppUtils.isDestroyed((Object) context)) {
                return;
            }

            ImageLoader.loadImage(context, ImageUrls.fromImageInfo(
                    feedArticle.mLargeImage),
                    viewCardBgImage,
                    0,
                    null, width, height, false);
        }
    }

    public void refreshLargeImage() {
        loadLargeImage(-1, -1);
    }

    private void releaseVideoIfPlaying() {

        // Releases the shared player only for PGC cells, only when the player holds the same item
        // id, and only in play state 1; any other state is left alone.
        if (isPgcArticle) {
            VideoPlayerController2 controller = VideoPlayerController2.getInstance();
            if (feedArticle != null && controller.getArticle() != null
                    && feedArticle.mItemId == controller.getArticle().mItemId) {
                if (controller.getPlayState() == 1) {
                    controller.release(false);
                }
            }
        }
    }

    /**
     * Clears the image info tags and the views tied to the current viewType so a reused holder
     * shows nothing stale. Types with no branch here are left untouched.
     */
    private void resetMediaViews() {
        if (viewType == 1) {
            hideImageViews(thumbnailContainer, thumbnailImages);
        } else if (viewType == 0) {
            smallImageView.setTag(com.ss.android.media.R.id.tag_image_info, null);
            if (isPgcArticle) {
                ViewUtils.setVisibility(footerDividerView, View.GONE);
            }

        } else if (viewType == 2 ||
            viewType == 6 ||
            viewType == 5) {

            // The large image loses its click listener and clickability, and the video cover is
            // hidden; the next bind attaches them again for the cards that use them.
            largeImageView.setTag(com.ss.android.media.R.id.tag_image_info, null);
            largeImageView.setOnClickListener(null);
            largeImageView.setClickable(false);
            ViewUtils.setVisibility(videoCoverContainer, View.GONE);

            // The gallery count is hidden only for detail galleries that carry a gallery mark.
            if (feedArticle.isDetailGallery() && !StringUtils
                .isEmpty(article.galleryMark)) {
                ViewUtils.setVisibility(galleryCountText, View.GONE);
            }
        }
    }

    /**
     * Clears the first five image tags, but only while the container is visible; views must
     * therefore hold at least five entries. The container is hidden either way.
     */
    private void hideImageViews(View container, ImageView[] views) {
        if (container != null && container.getVisibility() == View.VISIBLE && views != null) {
            for (int i = 0; i < 5; ++i) {
                if (getImageInfo(views[i]) != null) {
                    views[i].setTag(com.ss.android.media.R.id.tag_image_info, null);
                }
            }
        }
        ViewUtils.setVisibility(container, View.GONE);
    }



    protected void loadAvatar(ImageInfo imageInfo, SSImageView avatarView) {
        // Disabled cells keep whatever the avatar view already shows; otherwise the circle image
        // loads with the loading head portrait as placeholder.
        if (null != avatarView && ! article.isDisabled()) {
            ImageLoader.loadCircleImage(context, imageInfo, avatarView,
                    com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
        }
    }

    protected void bindAuthorName(TextView articleSourceText) {
        // Hidden when the view is null or the author name is empty; the visibility call is made on
        // the view either way.
        if (null != articleSourceText && (! StringUtils.isEmpty(feedArticle.mAuthorName))) {
            ViewUtils.setVisibility(articleSourceText, View.VISIBLE);
            articleSourceText.setText(feedArticle.mAuthorName);
        } else {
            ViewUtils.setVisibility(articleSourceText, View.GONE);
        }
    }

    public void bindRepinVisibility(View repinMarkView) {
        if (feedArticle == null || repinMarkView == null) {
            return;
        }
        // Shows the repin mark only when the user has repinned the article; a missing article or
        // view leaves it as it is.
        repinMarkView.setVisibility(feedArticle.mUserRepin ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the first hot comment on video cells. Style 0 always shows it, style 1 shows it only
     * from the first call that passes updateFlag onward, and any other style hides it.
     */
    public void bindHotComments(Article article, boolean updateFlag) {
        if ((article.mVideo.isVideo() || article.isEmbeddedVideo()) && hotCommentLayout != null) {
            hotCommentLayout.setOnClickListener(CommentListener);
            if (userInfoManager.getHotCommentShowStyle() == 1) {
                // For example, with style 1 a first bind with updateFlag false hides the comment.
                // A later call with true sets mHaveShowHotComment and binds it, and every bind
                // after that shows it directly.
                if (article.mHaveShowHotComment) {
                    bindGodCommentText(hotCommentContent, article);
                    bindGodCommentAvatar(hotCommentAuthorIcon, article);
                    bindGodCommentAuthor(hotCommentAuthorName, article);
                } else {
                    ViewUtils.setVisibility(hotCommentLayout, View.GONE);
                    ViewUtils.setVisibility(hotCommentReplyArrow, View.GONE);
                    if (updateFlag) {
                        article.mHaveShowHotComment = true;
                        bindGodCommentText(hotCommentContent, article);
                        bindGodCommentAvatar(hotCommentAuthorIcon, article);
                        bindGodCommentAuthor(hotCommentAuthorName, article);
                    }
                }
            } else if (userInfoManager.getHotCommentShowStyle() == 0) {
                bindGodCommentText(hotCommentContent, article);
                bindGodCommentAvatar(hotCommentAuthorIcon, article);
                bindGodCommentAuthor(hotCommentAuthorName, article);
            } else {
                ViewUtils.setVisibility(hotCommentLayout, View.GONE);
                ViewUtils.setVisibility(hotCommentReplyArrow, View.GONE);
            }
        }
    }

    /**
     * Uses only the first hot comment. The layout is shown only when that comment has text; an
     * empty or null list hides the layout and the arrow, and a missing feedArticle leaves them
     * unchanged.
     */
    private void bindGodCommentText(CommentFolderTextView commentContentId, Article article) {
        if (article == null) {
            return;
        }
        List<CommentItem> commentItems = article.mGodCommentList;
        if (commentItems != null && !commentItems.isEmpty()) {
            CommentItem commentItem = article.mGodCommentList.get(0);
            if (feedArticle == null) {
                return;
            }
            if (!TextUtils.isEmpty(commentItem.mContent)) {
                ViewUtils.setVisibility(hotCommentLayout, View.VISIBLE);
                commentContentId.setText(commentItem.mContent);
            }
        } else {
            ViewUtils.setVisibility(hotCommentLayout, View.GONE);
            ViewUtils.setVisibility(hotCommentReplyArrow, View.GONE);
        }
    }

    private void bindGodCommentAvatar(SSImageView avatar, Article article) {
        if (article == null) {
            return;
        }
        List<CommentItem> commentItems = article.mGodCommentList;
        if (commentItems != null && !commentItems.isEmpty()) {
            CommentItem commentItem = article.mGodCommentList.get(0);
            if (feedArticle == null) {
                return;
            }
            // The avatar loads only when the comment has an avatar URL; an empty URL leaves the
            // view as it was.
            if (!TextUtils.isEmpty(commentItem.mAvatar)) {
                Logger.d("ArticleViewHolder", "hot icon---------" + commentItem.mAvatar);
                ImageLoader.loadCircleImage(context, commentItem.mAvatar, avatar,
                        com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
            }
        } else {
            ViewUtils.setVisibility(hotCommentLayout, View.GONE);
            ViewUtils.setVisibility(hotCommentReplyArrow, View.GONE);
        }
    }

    private void bindGodCommentAuthor(TextView authorName, Article article) {
        if (article == null) {
            return;
        }
        List<CommentItem> commentItems = article.mGodCommentList;
        if (commentItems != null && !commentItems.isEmpty()) {
            CommentItem commentItem = article.mGodCommentList.get(0);
            if (feedArticle == null) {
                return;
            }
            if (!TextUtils.isEmpty(commentItem.mUserName)) {
                Logger.d("ArticleViewHolder", "hot Author name---------" + commentItem.mUserName);
                ViewUtils.setVisibility(hotCommentReplyArrow, View.VISIBLE);
                float paddingValue = 0;
                android.graphics.Paint ppp = new android.graphics.Paint();
                ImageView img = (ImageView) LayoutInflater.from(context).inflate(
                        com.ss.android.article.pagenewark.R.layout.img_comment_arrow,
                        hotCommentReplyArrow, false);
                // The paint only measures the comment count text at a size of 12 to centre the
                // arrow.
                ppp.setTextSize(12);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) hotCommentReplyArrow.getLayoutParams();
                // On first launch the arrow is centred in a 70 dp slot next to the 28 dp arrow and
                // the count text. For example, if the count measures 10 on a density-2 screen, the
                // margin is (140 - (56 + 20)) / 2 = 32 px.
                if (BaseApplication.isFirstLaunch) {
                    //arrow_width:28; commentcount_width:var
                    paddingValue = (ViewUtils.dp2px(context, 70) - (ViewUtils.dp2px(context, 28) + ViewUtils
                                    .dp2px(context,
                                    ppp.measureText(String.valueOf(article.mCommentCount)))))
                        / 2;
                } else {
                    // Otherwise video cells get a fixed 12 dp margin and other cells none.
                    if (article.mVideo.isVideo()) {
                        paddingValue = ViewUtils.dp2px(context, 12);
                    }
                }
                params.setMargins((int) paddingValue, 0, 0, 0);
                // The arrow container is emptied before the new arrow is added, so repeated binds
                // do not stack arrows.
                hotCommentReplyArrow.removeAllViews();
                hotCommentReplyArrow.addView(img);
                authorName.setText(commentItem.mUserName);
            }
        } else {
            ViewUtils.setVisibility(hotCommentLayout, View.GONE);
            ViewUtils.setVisibility(hotCommentReplyArrow, View.GONE);
        }
    }

    public void bindSummary(TextView summaryView, String summary) {
        if (summaryView != null) {
            // Summaries appear only on enabled cells with a large layout; everything else hides
            // the view.
            if (article.isDisabled() || (! article.isLargeLayout())) {
                ViewUtils.setVisibility(summaryView, View.GONE);
            } else {
                int visibility = View.VISIBLE;
                if (TextUtils.isEmpty(summary)) {
                    visibility = View.GONE;
                }
                if (visibility != View.GONE) {
                    summary = summary.replace('\u00a0', ' '); // &nbsp; => SPACE
                    summary = summary.trim();
                    if (TextUtils.isEmpty(summary)) {
                        visibility = View.GONE;
                    }
                }
                summaryView.setVisibility(visibility);
                // The text is set even when the view was just hidden.
                summaryView.setText(summary);
            }
        }
    }

    public void bindTimeAndToolbar(View toolbar, TextView timeView, long count) {
        // The toolbar and its count appear only for toolbar style 0.
        ViewUtils.setVisibility(toolbar, feedArticle.mToolbarStyle == 0 ? View.VISIBLE : View.GONE);
        if (timeView != null) {
            ViewUtils.setVisibility(timeView, feedArticle.mToolbarStyle == 0 ? View.VISIBLE : View.GONE);

            // The count is formatted and set even when the toolbar style hides the time view.
            timeView.setText(ArticleUtils.formatCount(context, count));
        }
    }

    protected void bindActionCount(DetailActionItemView actionView, long count) {
        ViewUtils.setVisibility(actionView, feedArticle.mToolbarStyle == 0 ? View.VISIBLE : View.GONE);
        // Unlike the method above, actionView is used without a null check, so callers must pass a
        // view.
        actionView.setText(ArticleUtils.formatCount(count));
    }

    /**
     * Loads the article page in the background, as the list does for cells with transcode rules.
     * With force the page is loaded even when it was preloaded before.
     */
    public void preload(Article article, boolean force) {
        // Returns for a null article or one with no transcode rules. Without force, an article
        // already marked preloaded is skipped.
        if (article == null || !article.hasTranscodeRules()
                || (!force && article.isPreloadedNativeTransCode())) {
            return;
        }
        // The article is marked before loading, so later binds of the same article skip it even if
        // the load has not finished.
        article.setPreloadedNativeTransCode(true);
        // Created on first use, on the UI thread, because the loader builds a WebView.
        if (pageLoader == null) {
            pageLoader = new ArticleWebLoader(context, null, true, null);
        }
        pageLoader.loadArticle(article);
    }

    /**
     * With preview on, the shared player may play the card's video; with it off, playback pauses.
     */
    public void setPreviewEnabled(boolean enabled) {
        VideoPlayerController2.getInstance().setPlayEnabled(enabled);
    }

    /**
     * Puts the shared player back into this cell's video area, the way list playback lays it out:
     * largeImageContainer holds the player and largeImageFragmentContainer is its parent.
     */
    public void restoreVideo() {
        Context host = rootView.getContext();
        // The player needs a FragmentActivity host and a video container; without them nothing is
        // restored.
        if (largeImageContainer == null || !(host instanceof FragmentActivity)) {
            return;
        }
        VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
        // The builder is given the same container, parent and type 1 described above.
        builder.setContainer(largeImageContainer).setParentView(largeImageFragmentContainer).setType(1);
        VideoPlayerController2.getInstance().init((FragmentActivity) host, builder.build());
    }

    /**
     * After a text size change the title is bound again, so its layout follows the new size.
     */
    public void onFontSizeChanged(FontSizeEvent event) {
        if (event != null && event.isSizeChanged()) {
            bindTitle(titleView);
        }
    }

    public void bindTitle(TextView titleView) {
        if (titleView == null || feedArticle == null) {
            return;
        }
        String titleText = feedArticle.mTitle;

        // Only video titles are trimmed; other titles are shown as given.
        if (feedArticle.mVideo.isVideo() && titleText != null) {
            titleText = titleText.trim();
        }

        if (StringUtils.isEmpty(titleText)) {
            ViewUtils.setVisibility(titleView, View.GONE);
        } else {
            ViewUtils.setVisibility(titleView, View.VISIBLE);
            // The title is highlighted with the cell's list ids before it is set.
            titleView.setText(
                    highlightKeywords(context, titleText, article.listIds, false));
            int paintFlags = titleView.getPaintFlags();
            // The strike-through flag is set for disliked items and removed otherwise, because a
            // reused view may still carry it from a previous article.
            if (feedArticle.mUserDislike) {
                titleView.setPaintFlags(paintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleView.setPaintFlags(paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Dropped titles are marked selected and left enabled. Otherwise the view is enabled
            // only while the item is unread (mReadTimestamp <= 0).
            if (feedArticle.mDropped) {
                titleView.setSelected(true);
                titleView.setEnabled(true);
            } else {
                titleView.setSelected(false);
                titleView.setEnabled((feedArticle.mReadTimestamp <= 0));
            }
        }
    }

    @Override
    public void recycle() {
        // super runs first. Then the root's click listener from the last bind is removed and the
        // media views are reset for the old viewType.
        super.recycle();
        rootView.setOnClickListener(null);
        this.resetMediaViews();
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregisters only if registered, so repeated recycles are harmless; the log line
            // reads feedArticle, so this expects a bound article.
            EventBus.getDefault().unregister(this);
            Logger.d("BaseItemViewHolder", "EventBus unregister onMovedToRecycle " + feedArticle.mTitle);
        }
    }

    @Override
    public void unbind() {
        super.unbind();

        // A share row within 20 px of the top or bottom of touchRect is folded back to page 0,
        // which lets showPlayBlast run again on the next bind.
        if (itemPresenter != null) {
            // hitRect receives the share row's on-screen bounds; a row near the edge is reset to
            // page 0 and its bounds are cleared.
            itemPresenter.getGlobalVisibleRect(hitRect);
            if ((hitRect.top <= touchRect.top + 20 || hitRect.bottom >= touchRect.bottom - 20)) {
                hitRect.set(0, 0, 0, 0);
                article.pageIndex = 0;
                itemPresenter.updateLayout(article.pageIndex);
            }
        }

        // The flag set by interceptRecycle skips the release for exactly one unbind, then the
        // normal release applies again.
        if (interceptVideoRecycle) {
            interceptVideoRecycle = false;
        } else {
            this.releaseVideoIfPlaying();
        }
        // A slide hint at the edge of touchRect is dismissed so it does not stay on a cell that
        // is scrolling away.
        if (GuideManager2.getInstance().isCommentInputboxListShow() && videoShareCountText != null) {
            videoShareCountText.getGlobalVisibleRect(visibleRect);
            if ((visibleRect.top <= touchRect.top + 20 || visibleRect.bottom >= touchRect.bottom - 20)) {
                hideVideoSlideHint();
            }
        }
    }

    @Override
    public void resume() {
        // Despite its name, this only unregisters the holder from the EventBus if it is
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Logger.d("BaseItemViewHolder", "EventBus unregister onDestroy " + feedArticle.mTitle);
        }
    }

    /**
     * The cast to int drops any fraction, so 125.9 seconds formats like 125.
     */
    public static String formatDuration(double texttime) {
        return formatDuration((int) texttime);
    }

    /**
     * Formats seconds as mm:ss with no hour field, so minutes can exceed 59. For example, 125
     * gives "02:05" and 3725 gives "62:05", while 0 and any negative input give "00:00".
     */
    public static String formatDuration(int texttime) {

        StringBuilder buf = new StringBuilder();
        int minutes = texttime / 60;
        // Taking % 3600 and then % 60 gives the same result as % 60, so seconds run from 0 to 59.
        int seconds = (texttime % 3600) % 60;

        if (minutes >= 10) {
            buf.append(minutes);
        } else if (minutes > 0) {
            buf.append(0);
            buf.append(minutes);
        } else {
            buf.append(0);
            buf.append(0);
        }
        buf.append(":");
        if (seconds >= 10) {
            buf.append(seconds);
        } else if (seconds > 0) {
            buf.append(0);
            buf.append(seconds);
        } else {
            buf.append(0);
            buf.append(0);
        }

        return buf.toString();
    }

    /**
     * Maps the cell's list style to a view type, first match first. An unmatched style returns -1,
     * which makes computeViewType fall back to the image and video rules.
     */
    private static int getListStyleType(CellRef cellRef) {
        if (cellRef != null) {
            int listStyle = cellRef.listStyle;
            if ((listStyle == Article.LIST_STYLE_ARTICLE_NO) || (listStyle == Article.LIST_STYLE_VIDEO_NO)) {
                return 3;
            }
            if ((listStyle == Article.LIST_STYLE_ARTICLE_LARGE) || (listStyle == Article.LIST_STYLE_GALLERY_LARGE)
                    || (listStyle == Article.LIST_STYLE_GIF_LARGE_FOR_YOU)
                    || (listStyle == Article.LIST_STYLE_VIDEO_LARGE_FOR_YOU)
                    || (listStyle == Article.LIST_STYLE_WIDGET)
                    || (listStyle == Article.LIST_STYLE_ESSAY)) {
                return 2;
            }
            if ((listStyle == Article.LIST_STYLE_ARTICLE_LIST) || (listStyle == Article.LIST_STYLE_GALLERY_LIST)) {
                return 1;
            }
            if ((listStyle == Article.LIST_STYLE_ARTICLE_RIGHT) || (listStyle == Article.LIST_STYLE_ESSAY_RIGHT)
                    || (listStyle == Article.LIST_STYLE_GALLERY_RIGHT)
                    || (listStyle == Article.LIST_STYLE_GIF_RIGHT)
                    || (listStyle == Article.LIST_STYLE_GIF_STATIC_RIGHT)
                    || (listStyle == Article.LIST_STYLE_VIDEO_RIGHT)) {
                return 0;
            }
            if (listStyle == Article.LIST_STYLE_VIDEO_LARGE) {
                return 5;
            }
            if ((listStyle == Article.LIST_STYLE_GIF_LARGE) || (listStyle == Article.LIST_STYLE_GIF_STATIC)) {
                return 6;
            }
            if (listStyle == Article.LIST_STYLE_FUNC_DIRECT) {
                return 4;
            }
            if (listStyle == Article.LIST_STYLE_STAGGERED) {
                return 8;
            }
            if (listStyle == Article.LIST_STYLE_SHORT_VIDEO_TOPIC) {
                return 15;
            }
            if (listStyle == Article.LIST_STYLE_THUMBNAIL_IMAGE) {
                return 11;
            }
            if (listStyle == Article.LIST_STYLE_PURE_TEXT) {
                return 12;
            }
            if (listStyle == Article.LIST_STYLE_TEXT_AND_IMAGE) {
                return 13;
            }
            if ((listStyle == Article.LIST_STYLE_DOUBLE_LIST) || (listStyle == Article.LIST_STYLE_DOUBLE_LIST_FEED)) {
                return 14;
            }
        }

        return -1;
    }

    /**
     * A mapped list style wins outright. Without one, non-article cells and ads (adId > 0) get -1,
     * and plain articles go through computeLayoutFlags with the given width and height limit.
     */
    public static int computeViewType(CellRef cell, int width, int maxHeight, ConnectivityMonitor networkHelper) {

        if (cell != null && cell.article != null) {

            int type = getListStyleType(cell);
            if (type != -1) {
                return type;
            }
            if (cell.cellType != CellRef.TYPE_ARTICLE || cell.adId > 0) {
                return -1;
            }

            Arrays.fill(layoutFlags, false);
            return computeLayoutFlags(width, maxHeight, networkHelper, cell,
                layoutFlags);
        }

        return -1;
    }

    /**
     * Scales the large image to the view width and caps it at minHeight, which acts as an upper
     * bound. For example, a 1200 by 800 image in a 600 wide view gives 400, capped to 300 if
     * minHeight is 300. It returns 0 when the image is missing or either width is not positive.
     */
    protected static int computeImageHeight(Article article, int largeViewWidth, int minHeight) {
        int height = 0;
        if (article != null && article.mLargeImage != null && largeViewWidth > 0 && article.mLargeImage.mWidth > 0) {
            height = article.mLargeImage.mHeight * largeViewWidth / article.mLargeImage.mWidth;
            if (height > minHeight) {
                height = minHeight;
            }
        }

        return height;
    }

    /**
     * Scales the video height to the view width with no cap. For example, a 720 wide, 1280 high
     * video in a 360 wide view gives 640. Any exception, such as integer division by a video width
     * of 0, is swallowed and gives 0.
     */
    protected static int computeVideoHeight(Article article, int largeViewWidth) {
        int height = 0;
        try {
            if (article != null && article.isEmbeddedVideo()
                    && article.mVideo.isVideo() && largeViewWidth > 0) {
                height = article.mVideo.height * largeViewWidth / article.mVideo.width;
            }
        } catch (Exception e) {

        }

        return height;
    }


    public int getViewType() {
        return viewType;
    }

    /**
     * Returns 0, not -1, when the cell, its article or the flag array is missing or the array has
     * fewer than three slots. Otherwise it starts at -1 and keeps that value when no rule below
     * matches.
     */
    private static int computeLayoutFlags(int width, int maxHeight, ConnectivityMonitor networkHelper,
                                          CellRef cellRef, boolean[] flag) {
        int viewType = -1;

        if ((cellRef == null)
                || (cellRef.article == null)
                || (flag == null)
                || (flag.length < 3)) {
            return 0;
        }

        Article article = cellRef.article;
        boolean largeImage = false;
        boolean largeVideo = false;
        boolean smallImage = false;
        boolean panelImage = false;
        // A non-negative list style on the cell overrides the article's own style.
        int styleType = cellRef.listStyle;
        if ((styleType < 0)) {
            styleType = article.mListStyle;
        }

        boolean isH5OrLocalVideo = article.isH5OrLocalVideo();
        int imageHeight = computeImageHeight(article, width, maxHeight);
        // The numbered styles are checked first: 13 and 18 give large image (2), 17 and 19 give
        // right image (0), and 20 gives guide card (4).
        if ((styleType == 13) || (styleType == 18)) {
            largeImage = true;
            viewType = 2;
        } else if ((styleType == 17) || (styleType == 19)) {
            smallImage = true;
            viewType = 0;
        } else if (styleType == 20) {
            panelImage = true;
            viewType = 4;
        } else if (!isH5OrLocalVideo && !article.isImageDetail()) {
            if (article.mLargeImage != null && (imageHeight > 0)) {
                largeImage = true;
                viewType = 2;
            } else if (article.mImageInfoList != null && article.mImageInfoList.size() > 0) {
                largeVideo = true;
                viewType = 1;
            } else if (article.mMiddleImage != null) {
                smallImage = true;
                viewType = 0;
            } else {
                viewType = 3;
            }
        } else if (article.isImageDetail()) {
            viewType = 6;
        } else if ((!article.mVideo.isGifEncrypt() && !article.mVideo.isGif())) {
            if (cellRef.videoStyle == 0) {
                viewType = 3;
            } else if (cellRef.videoStyle == 1) {
                if (article.mMiddleImage != null) {
                    smallImage = true;
                    viewType = 0;
                }
            } else if (cellRef.videoStyle == 2) {
                if (imageHeight > 0) {
                    largeImage = true;
                    viewType = 5;
                }
            } else if (cellRef.videoStyle == 3) {
                if (imageHeight > 0) {
                    viewType = 2;
                }
            }
        } else {
            // GIF videos use the same videoStyle rules, except that style 2 gives the large GIF
            // type 6.
            if (cellRef.videoStyle == 0) {
                viewType = 3;
            } else if (cellRef.videoStyle == 1) {
                if (article.mMiddleImage != null) {
                    smallImage = true;
                    viewType = 0;
                }
            } else if (cellRef.videoStyle == 2) {
                if (imageHeight > 0) {
                    largeImage = true;
                    viewType = 6;
                }
            } else if (cellRef.videoStyle == 3) {
                if (imageHeight > 0) {
                    viewType = 2;
                }
            }
        }

        // The slots are written in a fixed order: large image, image list, small image, guide card
        // panel.
        flag[0] = largeImage;
        flag[1] = largeVideo;
        flag[2] = smallImage;
        flag[3] = panelImage;
        return viewType;
    }

    public void onStatusChanged(TipState status) {
        if (viewType == 0 && status.isActive()) {
        }
    }

    public void bindDeletedFavorText(TextView deletedItemTipView) {
        // The tip shows only in the favourites, history and liked lists, matched by exact class,
        // and only for dropped articles.
        boolean needShown = articleActionListener != null && ((articleActionListener.getClass()
            .equals(FavoriteArticleFragment.class) || articleActionListener.getClass()
            .equals(HistoryListFragment.class) || articleActionListener.getClass()
            .equals(LikedArticleFragment.class)) && article.article != null && article.article.mDropped);
        if (needShown) {
            ViewUtils.setVisibility(deletedItemTipView, View.VISIBLE);
            // The string gets a character built from a single code point as its format argument.
            deletedItemTipView.setText(context.getString(com.ss.android.ad.R.string.deleted_favor_item,
                    new String(Character.toChars(0x1F648))));
        } else {
            ViewUtils.setVisibility(deletedItemTipView, View.GONE);
        }
    }

    /**
     * The layout of an article cell, from the article's list style: 0 right image, 1 three
     * images, 2 large image, 4 text only, 5 large video, 6 large GIF, 8 staggered, 11 thumbnail,
     * 12 pure text, 13 top image, 15 short-video topic. A large layout without a large image falls
     * back to the right image when there is a middle image, else to text only. Cells without an
     * article get -1.
     */
    public static int computeLayoutType(CellRef cell, int fullWidth, int fullSpanHeight, ConnectivityMonitor monitor) {
        if (cell == null || cell.article == null) {
            return -1;
        }
        Article article = cell.article;
        // As in computeLayoutFlags, the cell's list style wins when it is not negative.
        int style = cell.listStyle >= 0 ? cell.listStyle : article.mListStyle;
        switch (style) {
            case Article.LIST_STYLE_ARTICLE_RIGHT:
            case Article.LIST_STYLE_VIDEO_RIGHT:
            case Article.LIST_STYLE_GIF_RIGHT:
            case Article.LIST_STYLE_GALLERY_RIGHT:
            case Article.LIST_STYLE_GIF_STATIC_RIGHT:
            case Article.LIST_STYLE_ESSAY_RIGHT:
                return article.mMiddleImage != null ? 0 : 4;
            case Article.LIST_STYLE_ARTICLE_LIST:
            case Article.LIST_STYLE_GALLERY_LIST:
                // List styles need at least three images for the three-image layout; with fewer
                // they become the right-image layout (0) without checking for a middle image.
                return article.mImageInfoList != null && article.mImageInfoList.size() >= 3 ? 1 : 0;
            case Article.LIST_STYLE_ARTICLE_LARGE:
            case Article.LIST_STYLE_GALLERY_LARGE:
            case Article.LIST_STYLE_GIF_STATIC:
                return largeOrFallback(article, 2);
            case Article.LIST_STYLE_VIDEO_LARGE:
            case Article.LIST_STYLE_VIDEO_LARGE_FOR_YOU:
                return largeOrFallback(article, 5);
            case Article.LIST_STYLE_GIF_LARGE:
            case Article.LIST_STYLE_GIF_LARGE_FOR_YOU:
                return largeOrFallback(article, 6);
            case Article.LIST_STYLE_STAGGERED:
                return 8;
            case Article.LIST_STYLE_THUMBNAIL_IMAGE:
                return 11;
            case Article.LIST_STYLE_PURE_TEXT:
                return 12;
            case Article.LIST_STYLE_TEXT_AND_IMAGE:
                return 13;
            case Article.LIST_STYLE_SHORT_VIDEO_TOPIC:
                return 15;
            // Any style not listed becomes text only (4), including the guide-card style that
            // getListStyleType maps to 4 as well.
            default:
                return 4;
        }
    }

    /**
     * For example, a large-video style with no large image but a middle image returns 0, and with
     * neither image returns 4.
     */
    private static int largeOrFallback(Article article, int largeType) {
        if (article.mLargeImage != null) {
            return largeType;
        }
        return article.mMiddleImage != null ? 0 : 4;
    }

    /**
     * Posted when an article's counts or user state changed outside the list, so that the holder
     * showing it redraws its bottom bar. type 0 to 3 name the change (2 is an undone digg).
     */
    public static class UpdateEvent {
        public final int type;
        public final String itemKey;

        public UpdateEvent(int type, String itemKey) {
            this.type = type;
            this.itemKey = itemKey;
        }
    }

    /**
     * A plain pair of a type id and its name; both fields stay public and mutable after
     * construction.
     */
    public static class CellType {
        public int typeId;
        public String typeName;

        public CellType(int id, String name) {
            typeId = id;
            typeName = name;
        }
    }
}
