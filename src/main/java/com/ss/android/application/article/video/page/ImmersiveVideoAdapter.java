/*
 * Binds a list of DetailArgs into full-width video rows and forwards each row's taps, double taps,
 * follows and touches to a caller-supplied ActionListener. The adapter keeps its own list: the
 * constructor drops null entries and marks sources already followed in SubscribeManager,
 * appendItems adds only articles not yet present, and removeItem takes one out without notifying
 * the view. The adapter registers itself with SubscribeManager on construction, so follow changes
 * made anywhere rewrite the stored articles' flags. Recycling a row releases the shared
 * VideoPlayerController2 player when that player holds the row's article.
 */
package com.ss.android.application.article.video.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.DetailArgs;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.article.video.ItemSlideTracker;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.model.PlayEventInfo;
import com.ss.android.application.article.video.view.VideoUserActionView;
import com.ss.android.application.article.view.DoubleTapListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImmersiveVideoAdapter extends RecyclerView.Adapter<ImmersiveVideoAdapter.ImmersiveVideoViewHolder>
        implements SubscribeManager.SubscribeChangeListener, VideoUserActionView.UserActionListener {

    private static final String TAG = ImmersiveVideoAdapter.class.getSimpleName();



    private Context context;
    /**
     * Read once at construction. Every cover height is scaled from this width.
     */
    private int screenWidth;
    /**
     * A separate list filled by initItems and appendItems, so later structural changes to the
     * caller's list do not reach the adapter.
     */
    private List<DetailArgs> items = new ArrayList<>();
    private ActionListener listener;
    /**
     * One sender is shared by all rows for their follow and unfollow requests.
     */
    private ActionSender actionSender;

    /**
     * Base parameters that are copied into each double-tap event and passed to onArticleStatistic.
     */
    private EventParams eventParams;

    /**
     * Caches the row's views and remembers the bound article and an active flag. getView hands the
     * video container to ItemSlideTracker.
     */
    public static class ImmersiveVideoViewHolder extends RecyclerView.ViewHolder implements ItemSlideTracker.ViewTagSupplier {
        TextView titleDown;
        TextView titleTop;
        SSImageView largeImage;
        ViewGroup videoContainer;
        View colorMask;
        VideoUserActionView bottomBar;
        Article article;
        /**
         * Only stored and read back through setActive and isActive. Nothing in this adapter
         * changes it.
         */
        boolean active;

        SSImageView sourceIcon;
        TextView sourceName;
        TextView sourceFollow;
        View sourceLayout;
        Context context;
        View videoRoot;

        ImageView coverTimeIcon;
        TextView coverTimeText;

        TouchDetectView touchDetectView;

        ViewGroup commentContainer;
        View topCommentArrow;
        View coverPlayIcon;


        public ImmersiveVideoViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            titleDown = itemView.findViewById(R.id.immersive_title_down);
            titleTop = itemView.findViewById(R.id.immersive_title_top);
            largeImage = itemView.findViewById(R.id.large_image);
            videoContainer = itemView.findViewById(R.id.video_container);
            colorMask = itemView.findViewById(R.id.color_mask);
            bottomBar = itemView.findViewById(R.id.bottom_bar_layout);
            sourceIcon = itemView.findViewById(R.id.source_icon);
            sourceFollow = itemView.findViewById(R.id.source_follow);
            sourceName = itemView.findViewById(R.id.source_name);
            sourceLayout = itemView.findViewById(R.id.source_layout);
            // Uses the same id as videoContainer, so both fields point at one view.
            videoRoot = itemView.findViewById(R.id.video_container);
            coverTimeIcon = itemView.findViewById(R.id.video_cover_time_icon);
            coverTimeText = itemView.findViewById(R.id.video_cover_time_txt);
            touchDetectView = itemView.findViewById(R.id.touch_detect_view);
            commentContainer = itemView.findViewById(R.id.comment_container);
            topCommentArrow = itemView.findViewById(R.id.top_comment_arrow);
            coverPlayIcon = itemView.findViewById(R.id.video_cover_play_icon);

            // A clickable view consumes the touches it receives, so taps on the mask stop there
            // even before bindItem sets its click listener.
            colorMask.setClickable(true);
        }

        void bindActions(int position, VideoUserActionView.UserActionListener listener) {
            bottomBar.bind(this, position, listener);
        }

        /**
         * Fits the cover image and the video container to the full screen width while keeping the
         * video's aspect ratio. Only the height is computed; the width argument stays the -3
         * passed in.
         */
        void layoutCover(Article item, int screenWidth) {
            int width = item.mVideo.width;
            int height = item.mVideo.height;

            if (width == 0 || height == 0) {
                width = 16;
                height = 9;
            }

            // If either dimension is 0, a 16:9 ratio is used. With screenWidth 1080 that gives
            // 1080 * 9 / 16 = 607 after integer division, and a 1280x720 video gives 1080 * 720 /
            // 1280 = 607 as well.
            height = screenWidth * height / width;
            ViewUtils.setLayoutSize(largeImage, -3, height);
            ViewUtils.setLayoutSize(videoContainer, -3, height);
        }

        /**
         * Only the label changes here. The enabled state is handled by enableFollow and by the
         * follow click listener.
         */
        void setFollowState(boolean isFollowing) {
            if (sourceFollow != null) {
                sourceFollow.setText(isFollowing ? context.getString(com.ss.android.ad.R.string.subscribe_following) : context.getString(com.ss.android.ad.R.string.subscribe_follow));
            }
        }

        /**
         * Undoes the disabling done when a follow request is sent.
         */
        void enableFollow() {
            if (sourceFollow != null) {
                sourceFollow.setEnabled(true);
            }
        }

        void setActive(boolean active) {
            this.active = active;
        }

        boolean isActive() {
            return this.active;
        }

        /**
         * The row holds a video that the list can play.
         */
        boolean isPlayable() {
            return article != null && article.mVideo != null && article.mVideo.isVideo();
        }

        @Override
        public View getView() {
            return videoContainer;
        }

    }

    /**
     * The screen width, the item list and the SubscribeManager registration are set up before any
     * binding. params is kept by reference, not copied.
     */
    public ImmersiveVideoAdapter(Context ctx, List<DetailArgs> items, ActionListener listener, EventParams params) {
        this.context = ctx;
        this.listener = listener;
        screenWidth = ViewUtils.getScreenWidth(ctx);

        initItems(items);

        actionSender = new ActionSender(ctx, AppCore.getInstance());
        SubscribeManager.getInstance().addListener(this);

        eventParams = params;
    }

    @Override
    public void onSubscribeChanged(long sourceId, boolean hasSubscribed) {
        // Updates every stored article from the changed source, which may be several rows. Only
        // the model flag changes; rows already on screen show the new state when they are next
        // bound.
        if (items != null) {
            for(DetailArgs args : items) {
                Article article = args.article;
                if (article.mSubscribeItem != null && article.mSubscribeItem.getSourceId() == sourceId) {
                    article.mSubscribeItem.setHasSubscribed(hasSubscribed ? 1 : 0);
                }
            }
        }
    }

    /**
     * Skips null entries and entries without an article. Sources that SubscribeManager already
     * reports as followed get the flag 1, so the first bind shows the right label. Other sources
     * keep whatever value they arrived with.
     */
    private void initItems(List<DetailArgs> items) {
        for(DetailArgs arg : items) {
            if (arg != null && arg.article != null) {
                if (arg.article.mSubscribeItem != null
                        && SubscribeManager.getInstance().isSubscribed(arg.article.mSubscribeItem.getSourceId())) {
                    arg.article.mSubscribeItem.setHasSubscribed(1);
                }

                this.items.add(arg);
            }
        }
    }

    /**
     * Adds only articles not already in the list and notifies the view of the block inserted at
     * the end. For example, 10 stored items plus 3 new ones insert positions 10 to 12.
     * filterNewItems never returns null, so an all-duplicate batch reaches notifyItemRangeInserted
     * with a count of 0.
     */
    void appendItems(List<DetailArgs> moreArgs) {
        List<DetailArgs> newArgs = filterNewItems(moreArgs);
        if (newArgs != null) {
            int start = items.size();
            items.addAll(newArgs);
            int end = items.size();

            Logger.d(TAG, "notifyItemRangeInserted, " + start + ", " + (end - start));

            notifyItemRangeInserted(start, end - start);
        }
    }

    /**
     * The position of the article's row, matched by reference, or -1.
     */
    public int indexOf(Article article) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).article == article) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first row whose article is the same object and returns its former index. It
     * returns -1 if the article is absent or the list is empty. No notify call is made here, so
     * the caller has to notify the view using the returned index.
     */
    public int removeItem(Article article) {
        if (items != null && !items.isEmpty()) {
            int index = -1;
            for(int i = 0; i < items.size(); i++) {
                if (items.get(i).article == article) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                items.remove(index);
            }

            return index;
        }

        return -1;
    }

    /**
     * Compares by reference against the stored items only, so two copies of a new article inside
     * moreArgs are both kept. Work grows with the size of moreArgs times the size of items.
     */
    private List<DetailArgs> filterNewItems(List<DetailArgs> moreArgs) {
        List<DetailArgs> newArgs = new ArrayList<>();

        for(DetailArgs moreArg : moreArgs) {
            boolean found = false;
            for(DetailArgs arg : items) {
                if (moreArg.article == arg.article) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                newArgs.add(moreArg);
            }
        }

        return newArgs;
    }

    public ImmersiveVideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.immersive_video_item, parent, false);
        return new ImmersiveVideoViewHolder(itemView);
    }

    @Override
    public ImmersiveVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * One listener is shared by every row. Presses and moves both report the list as being
     * touched, and lifting the finger reports the end.
     */
    private TouchDetectView.TouchActionListener touchListener = new TouchDetectView.TouchActionListener() {
        @Override
        public void onActionDown() {
            if (listener != null) {
                Logger.d(TAG, "onActionDown");
                listener.onTouchActive();
            }
        }

        @Override
        public void onActionMove() {
            if (listener != null) {
                Logger.d(TAG, "onActionMove");
                listener.onTouchActive();
            }
        }

        @Override
        public void onActionUp() {
            if (listener != null) {
                Logger.d(TAG, "onActionUp");
                listener.onTouchEnded();
            }
        }
    };

    /**
     * Holders are reused, so most properties set here are also set on the other branch of each
     * check. Positions passed to bindActions are the bind-time ones, while the click handlers read
     * getLayoutPosition when the click happens.
     */
    public void bindItem(final ImmersiveVideoViewHolder holder, final int position) {
        final Article article = items.get(position).article;
        holder.bindActions(position, this);
        holder.layoutCover(article, screenWidth);
        // Lets code that only has the item view get back to its holder.
        holder.itemView.setTag(holder);

        // for controlling the padding around the list
        holder.itemView.setPadding(0, position == 0 ? (int)ViewUtils.dp2px(context, 48) : 0, 0, holder.itemView.getPaddingBottom());
        // The call above sets the top padding (48dp on the first row only) and keeps the bottom.
        // This one keeps that top and sets the bottom to a quarter of the screen height on the
        // last row when there are at least two rows; for example, a 2400px screen gives 600px.
        // Left and right padding are forced to 0, and other rows get 0 so reused holders lose old
        // padding.
        holder.itemView.setPadding(0, holder.itemView.getPaddingTop(), 0, getItemCount() > 1 && position == getItemCount() - 1 ? ViewUtils.getScreenHeight(context) / 4 : 0);

        // title
        boolean showTopComments = (AppCore.getInstance().isImmersiveTopComments());
        // The app-wide top-comments switch picks which of the two title views is shown. The same
        // switch gates the god comments further down.
        ViewUtils.setVisibility(holder.titleDown, showTopComments ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibility(holder.titleTop, showTopComments ? View.VISIBLE : View.GONE);
        final TextView title = showTopComments ? holder.titleTop : holder.titleDown;
        title.setText(article.mTitle);
        // Reset to two lines on every bind because a tap lifts the limit and the holder may be
        // reused for another article.
        title.setMaxLines(2);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setMaxLines(Integer.MAX_VALUE);
            }
        });

        holder.bottomBar.setArticle(article);


        // Stored on the holder so the follow handler, the double-tap report, isPlayable and
        // recycleItem see the row's current article.
        holder.article = article;

        // The mask is shown again on each bind. Tapping it selects the row by its layout position
        // at the time of the tap.
        holder.colorMask.setVisibility(View.VISIBLE);
        holder.colorMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(holder.getLayoutPosition());
                }
            }
        });

        if (article.mLargeImage != null) {
            ImageLoader.loadImage(context, article.mLargeImage, holder.largeImage, R.color.immersive_image_place_holder);
            // Single taps go to onTap, which reports a like toggle. Double taps try a like through
            // onActionTriggered with the double-tap flag set.
            holder.largeImage.setOnClickListener(new DoubleTapListener() {
                @Override
                protected boolean isImmediate(View view) {
                    return false;
                }

                @Override
                protected boolean handleDoubleTap(View view) {
                    boolean consumed = false;
                    // A double tap counts as a like only when DoubleTapHelper's always-show-tip
                    // setting is on. Otherwise consumed stays false and nothing is forwarded.
                    if (DoubleTapHelper.getInstance().getAlwaysShowTip()) {
                        consumed = listener.onActionTriggered(holder, holder.getLayoutPosition(), true, holder.bottomBar.diggView, holder.bottomBar.buryView, true);
                        if (consumed) {
                            // After a consumed double-tap like, the tip is marked as triggered and
                            // the single-tap path also runs, so the listener receives
                            // onLikeToggled as well.
                            DoubleTapHelper.getInstance().markTipTriggered();
                            onTap(view);
                        }
                    }

                    // The double-click event is reported whether or not the like was consumed,
                    // with the result "like" or "others".
                    EventParams params = new EventParams(eventParams, DoubleTapListener.class);
                    EventParams2.setItemInfo(params, holder.article);
                    params.putString("double_click_result", consumed ? "like" : "others");
                    StatEventLabels.DoubleClickEvent e =
                            new StatEventLabels.DoubleClickEvent();

                    e.combineMapV3(EventParams2.fillDoubleClickParams(params, null));

                    EventReporter.report(BaseApplication.getInstance(), e);

                    return consumed;
                }

                @Override
                protected void onTap(View view) {
                    if (listener != null) {
                        listener.onLikeToggled(holder.getLayoutPosition(), holder, false, false);
                    }
                }
            });
        }

        // source area
        if (article.mSubscribeItem != null) {
            // The follow button appears only for articles with a subscribe source. Without one,
            // the author name and avatar fill the source area and the button is hidden.
            SubscribeSource item = article.mSubscribeItem;
            holder.sourceFollow.setVisibility(View.VISIBLE);
            holder.sourceName.setText(item.getSourceName());
            holder.setFollowState(item.getHasSubscribed() == 1);
            ImageLoader.loadImage(context, item.getIconUrl(), holder.sourceIcon,
                    (int)ViewUtils.dp2px(context, 12), 0, R.drawable.ic_immersive_icon_empty);
            holder.sourceFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.article.mSubscribeItem != null) {
                        SubscribeSource item = holder.article.mSubscribeItem;
                        // The label flips at once and the button stays disabled until enableFollow
                        // or recycling turns it back on. The stored flag is not changed here;
                        // after construction only onSubscribeChanged writes it.
                        holder.setFollowState(item.getHasSubscribed() != 1);
                        holder.sourceFollow.setEnabled(false);

                        // Asks to follow when the stored flag is not 1, and to unfollow when it is
                        // 1.
                        SubscribeManager.getInstance().sendSubscribeAction(
                                actionSender, item.getHasSubscribed() == 1 ? false : true, item, null);
                    }
                }
            });

            // The icon is hidden when the source has no icon URL.
            holder.sourceIcon.setVisibility(StringUtils.isEmpty(item.getIconUrl()) ? View.GONE : View.VISIBLE);
        }
        else {
            holder.sourceFollow.setVisibility(View.GONE);
            holder.sourceName.setText(article.mAuthorName);
            ImageLoader.loadImage(context, article.mAuthorAvatar, holder.sourceIcon,
                    (int)ViewUtils.dp2px(context, 12), 0, R.drawable.ic_immersive_icon_empty);
        }

        // cover
        if (article.mVideo.duration > 0) {
            // A positive duration is shown as text formatted by secondsToTimer. Zero or a negative
            // duration shows only the time icon.
            holder.coverTimeIcon.setVisibility(View.GONE);
            holder.coverTimeText.setVisibility(View.VISIBLE);
            holder.coverTimeText.setText(StringUtils.secondsToTimer(article.mVideo.duration));
        } else {
            holder.coverTimeIcon.setVisibility(View.VISIBLE);
            holder.coverTimeText.setVisibility(View.GONE);
        }

        holder.touchDetectView.setOnTouchActionListener(touchListener);

        // God comments
        if (showTopComments && article.mGodCommentList != null && !article.mGodCommentList.isEmpty()) {
            // Comments show only when the top-comments switch is on and the list is not empty.
            // Both the container and its arrow are hidden otherwise, so a reused row does not keep
            // another article's comments.
            ViewUtils.setVisibility(holder.commentContainer, View.VISIBLE);
            ViewUtils.setVisibility(holder.topCommentArrow, View.VISIBLE);

            bindGodComments(holder, article);
        }
        else {
            ViewUtils.setVisibility(holder.commentContainer, View.GONE);
            ViewUtils.setVisibility(holder.topCommentArrow, View.GONE);
        }
    }

    /**
     * Rebuilds the container from scratch on each call, with one TextView per comment whose id is
     * positive. Null comments and ids of 0 or less are skipped.
     */
    private void bindGodComments(ImmersiveVideoViewHolder holder, final Article article) {
        if (article == null || article.mGodCommentList == null || article.mGodCommentList.isEmpty() || holder == null) { return; }

        ViewGroup commentContainer = holder.commentContainer;
        commentContainer.removeAllViews();

        for(final CommentItem comment : article.mGodCommentList) {
            if (comment != null && comment.mId > 0) {
                TextView commentView = new TextView(commentContainer.getContext());
                commentView.setTextColor(Color.parseColor("#666666"));
                commentView.setTextSize(12);
                commentView.setMaxLines(3);
                commentView.setEllipsize(TextUtils.TruncateAt.END);
                String text = comment.mUserName + ": " + comment.mContent;
                SpannableString spannableString = new SpannableString(text);
                // The bold span covers the user name plus the colon. For user "Ann" the text is
                // "Ann: hi" and positions 0 to 4, that is "Ann:", are bold.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.mUserName.length() + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentView.setText(spannableString);

                // Each comment view is added with MATCH_PARENT for both width and height.
                commentContainer.addView(commentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The click passes the article and comment captured when the row was
                            // bound.
                            listener.onGodCommentClicked(article, comment);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ImmersiveVideoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Clears the row's listeners and re-enables follow before the holder is reused. The shared
     * player is released only when it holds this row's exact article object, so recycling a row
     * that is not playing leaves playback alone.
     */
    public void recycleItem(ImmersiveVideoViewHolder holder) {
        // Calls the base adapter's version directly, because calling onViewRecycled would come
        // straight back here.
        super.onViewRecycled(holder);
        holder.colorMask.setVisibility(View.VISIBLE);
        holder.sourceLayout.setOnClickListener(null);
        holder.touchDetectView.setOnTouchActionListener(null);
        holder.sourceFollow.setEnabled(true);

        if (VideoPlayerController2.getInstance().getArticle() == holder.article) {
            VideoPlayerController2.getInstance().release(false);
            if (listener != null) listener.onPlayerReleased();
        }
    }

    @Override
    public void onViewRecycled(ImmersiveVideoViewHolder holder) {
        recycleItem(holder);
    }

    /**
     * Returns null for positions outside the list, such as RecyclerView.NO_POSITION (-1).
     */
    public DetailArgs getItem(int position) {
        return position >= 0 && position < items.size() ?
                items.get(position) :
                null;
    }

    /**
     * Like and bury taps on the bottom bar arrive here and are forwarded with the double-tap flag
     * false. With no listener, the action counts as not handled.
     */
    @Override
    public boolean onUserAction(ImmersiveVideoViewHolder holder, int position, boolean like,
                                View diggView, View buryView) {
        return listener != null ? listener.onActionTriggered(holder, position, like, diggView, buryView, false) : false;
    }

    /**
     * Statistics use the adapter's shared event parameters and no play info.
     */
    @Override
    public void onArticleAction(int position, Article article) {
        if (listener != null) {
            listener.onArticleStatistic(article, eventParams, null);
        }
    }

    @Override
    public void onDismiss(int articleId) {
        if (listener != null) {
            listener.onItemDismissed(articleId);
        }
    }

    /**
     * Callbacks come from the row wiring in bindItem and recycleItem and from the bottom bar's
     * VideoUserActionView callbacks.
     */
    public interface ActionListener {
        boolean onActionTriggered(ImmersiveVideoViewHolder holder, int position, boolean like, View diggView, View buryView,
                                  boolean isDoubleTapTrigger);
        void onItemDismissed(int articleId);
        void onItemSelected(int position);
        /**
         * The adapter's one call passes false for both flags.
         */
        void onLikeToggled(int position, ImmersiveVideoViewHolder itemViewHolder, boolean acForbidDoubleTap, boolean like);
        void onPlayerReleased();
        void onTouchActive();
        void onTouchEnded();
        void onArticleStatistic(Article article, EventParams params, PlayEventInfo info);
        void onGodCommentClicked(Article article, CommentItem comment);
    }
}
