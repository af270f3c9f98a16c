/*
 * Binds a flat list of top-level comments and replies to list rows. A positive reply id makes a
 * row a reply; otherwise it is a top-level comment. A regular or compact layout is chosen from an
 * AppCore flag read once in the constructor. setData copies items into the adapter's own list, and
 * getView reuses or inflates a row and binds it through a view holder stored in the row's tag.
 * Holders pass clicks to the CommentActionListener, handle diggs through updateDigg and
 * toggleDigg, and show a copy/delete/report dialog on long press. toggleDigg reads the article and
 * statistic handler set through setArticle and setStatisticHandler.
 */
package com.ss.android.application.article.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.article.common.impression.ImpressionBase;
import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.bytedance.article.common.impression.ImpressionView;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.view.BaseFocusListener;
import com.ss.android.application.article.view.comment.CommentReplyItem;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageLifecycle;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.tracker.DiggTracker;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements PageLifecycle {
    private List<CommentItem> comments = new ArrayList<>();
    private Context context;
    private EventParams statisticParams;

    private CommentActionListener listener;
    private DiggTracker diggTracker;
    private AppCore appCore;
    private ActionSender batchActionHelper;
    private SpipeItem article;
    private ObservableEvent statisticHandler;
    private final ImpressionBase impressionManager;
    private final ImpressionItemInfo impressionHelper;
    /**
     * Fixed for the adapter's lifetime. It picks both the inflated layouts and which fields each
     * holder looks up, so a holder always matches the layout it was created with.
     */
    private final boolean compactLayout;
    public boolean showAll = false;

    public interface CommentActionListener {
        void onParentClick(CommentItem comment, CommentItem parent);

        void onDigg(CommentItem comment, boolean view);

        void onReplyClick(CommentItem comment);

        void onDeleteClick(CommentItem comment);
    }

    public CommentAdapter(Context context, EventParams params, CommentActionListener listener,
                          ImpressionBase impressionViewGroup, ImpressionItemInfo impressionItemInfo) {
        this.context = context;
        this.statisticParams = params;
        this.listener = listener;
        this.diggTracker = new DiggTracker();
        this.appCore = AppCore.getInstance();
        this.batchActionHelper = new ActionSender(this.context, this.appCore);
        this.impressionManager = impressionViewGroup;
        this.impressionHelper = impressionItemInfo;
        this.compactLayout = AppCore.getInstance().is440CommentStyle();
    }

    /**
     * The items are copied into the adapter's own list rather than kept by reference, so the list
     * instance never changes; holders that captured it see the new contents. A null list or null
     * items leaves the adapter empty. This method does not notify the view, so the caller has to.
     */
    public void setData(CommentList list) {
        comments.clear();
        if (list != null && list.items != null) {
            comments.addAll(list.items);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Only onDestroy does work: it releases the digg tracker. The other lifecycle callbacks are
     * empty.
     */
    @Override
    public void onDestroy() {
        if (this.diggTracker != null) {
            this.diggTracker.release();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.comments != null && !this.comments.isEmpty()) {
            count = this.comments.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        // Returns null for an empty list. Otherwise the position is not range-checked, so an
        // out-of-range position throws from the list.
        if (this.comments != null && !this.comments.isEmpty()) {
            item = this.comments.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever setData reorders or replaces items.
        return (long) position;
    }

    /**
     * Type 1 is a reply (reply id greater than 0), and type 0 is a top-level comment or a null
     * item. BaseAdapter's default view type count of 1 is not overridden, so a recycled row of
     * either kind can be offered for any position. For that reason getItemView checks the holder
     * class in the tag before reusing a row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        CommentItem item = (CommentItem) getItem(position);
        if (item != null) {
            if (item.mReplyId > 0) {
                type = 1;
            } else {
                type = 0;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItem item = (CommentItem) getItem(position);
        View view = getItemView(item, position, convertView, parent);
        if (view != null) {
            view.setTag(R.id.item_reuse_tag, Boolean.valueOf(false));
        }
        return view;
    }

    private View getItemView(CommentItem item, int position, View convertView, ViewGroup parent) {
        // A null item yields a null row instead of an inflated view.
        if (item == null) {
            convertView = null;
        } else {
            BaseViewHolder holder;
            int type = getItemViewType(position);
            if (type == 0) {
                View view;
                // A recycled row is reused only if its tag is a CommentViewHolder. A reply row
                // offered here is discarded and a new one is inflated from the layout matching
                // compactLayout.
                if (convertView != null && CommentViewHolder.class.isInstance(convertView.getTag())) {
                    view = convertView;
                    holder = (CommentViewHolder) convertView.getTag();
                } else if (!this.compactLayout) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.comment_item, parent, false);
                    holder = new CommentViewHolder(view);
                    view.setTag(holder);
                } else {
                    view = LayoutInflater.from(this.context).inflate(R.layout.comment_item_440, parent, false);
                    holder = new CommentViewHolder(view);
                    view.setTag(holder);
                }
                convertView = view;
            } else if (convertView == null || !ReplyViewHolder.class.isInstance(convertView.getTag())) {
                if (!this.compactLayout) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.comment_reply_item, parent, false);
                    holder = new ReplyViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.comment_reply_item_440, parent, false);
                    holder = new ReplyViewHolder(convertView);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            // Every returned row is rebound, reused or not, so text, selection state and the
            // listeners created in bind always reflect the current item.
            holder.bind(this.context, this.comments, item);
        }
        return convertView;
    }

    /**
     * Acts only when the holder still shows this comment. If the row was rebound to another item
     * meanwhile, nothing is toggled and the whole list is refreshed instead. When toggleDigg
     * refuses (own comment), the views are left as they are. The compact layout updates the
     * separate count text and the icon; the regular layout puts the count on the digg view itself.
     */
    protected void updateDigg(CommentItem comment, BaseViewHolder holder) {
        if (comment != null && holder != null) {
            if (holder.commentItem == comment) {
                if (toggleDigg(comment)) {
                    if (this.compactLayout) {
                        if (holder instanceof CommentViewHolder) {
                            ((CommentViewHolder) holder).diggCount.setText(ArticleUtils.formatCount(this.context,
                                    comment.mDiggCount));
                            ((CommentViewHolder) holder).diggCount.setSelected(comment.mUserDigg);
                            ((CommentViewHolder) holder).diggView.setSelectedState(comment.mUserDigg, true);
                        } else if (holder instanceof ReplyViewHolder) {
                            ((ReplyViewHolder) holder).diggCount.setText(ArticleUtils.formatCount(this.context,
                                    comment.mDiggCount));
                            ((ReplyViewHolder) holder).diggCount.setSelected(comment.mUserDigg);
                            ((ReplyViewHolder) holder).diggView.setSelectedState(comment.mUserDigg, true);
                        }
                    } else if (holder instanceof CommentViewHolder) {
                        ((CommentViewHolder) holder).diggView.setText(ArticleUtils.formatCount(this.context,
                                comment.mDiggCount));
                        ((CommentViewHolder) holder).diggView.setSelectedState(comment.mUserDigg, true);
                    }
                }
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggles the current user's digg on a comment and returns whether it did. Diggs on the
     * signed-in user's own comment are refused with a toast. Otherwise the flag flips and the
     * local count moves by one, never below zero: digging at 4 gives 5, and undigging at 0 stays
     * 0. A digg or undigg event is then reported and the action is sent for this.article.
     */
    public boolean toggleDigg(CommentItem comment) {
        boolean requestDigg = false;
        SocialAccountManager accountManager = SocialAccountManager.getInstance();
        if (accountManager.isLoggedIn() && accountManager.getUserId() == comment.mUserId) {
            ToastUtils.show(com.ss.android.ad.R.string.ss_hint_digg_self_comment, Toast.LENGTH_SHORT);
        } else {
            requestDigg = true;
            comment.mUserDigg = !comment.mUserDigg;
            if (comment.mUserDigg) {
                comment.mDiggCount++;
            } else if (comment.mDiggCount > 0) {
                comment.mDiggCount--;
            }
            String action = comment.mUserDigg ? "digg" : "undigg";
            ArticleEvents.ArticleCommentBase event;
            if (comment.mUserDigg) {
                event = new ArticleEvents.ArticleCommentDiggV3();
            } else {
                event = new ArticleEvents.ArticleCommentUndiggV3();
            }
            event.combineEvent(this.statisticHandler);
            event.mCommentId = "" + comment.mId;
            // The level is 0 when the comment has no reply id and 1 otherwise.
            event.mLevel = comment.mReplyId == 0 ? 0 : 1;
            EventReporter.report(this.context, event);
            // Only digg events are also reported in their V3 form, using the adapter's statistic
            // params; undigg events are reported once.
            if (event instanceof ArticleEvents.ArticleCommentDiggV3) {
                EventReporter.report(this.context, event.toV3(this.statisticParams));
            }
            // Sends the action with whatever article was last set through setArticle, which is
            // null if setArticle was never called.
            this.batchActionHelper.sendComment(action, comment.mId, this.article, null);
        }
        return requestDigg;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setStatisticHandler(ObservableEvent handler) {
        this.statisticHandler = handler;
    }

    @Override
    public void onStart() {
    }

    /**
     * Row for a reply. In the regular layout the reply is a rounded bubble showing the name and
     * content; in the compact layout it has its own avatar, name and digg control. Fields for the
     * other layout are left null, so each branch of bind touches only its own fields.
     */
    private class ReplyViewHolder extends BaseViewHolder {

        final View viewAllReplies;
        final View bottomSpace;
        final CommentReplyItem replyItem;

        final View topSpace;
        final SSImageView avatarIcon;
        final View contentContainer;
        final TextView userName;
        final View diggLayout;
        final DetailActionItemView diggView;
        final TextView diggCount;

        ReplyViewHolder(View view) {
            super(view);
            this.viewAllReplies = view.findViewById(R.id.view_all_replies);

            if (!compactLayout) {
                this.bottomSpace = view.findViewById(R.id.bottom_space);
                this.replyItem = (CommentReplyItem) view.findViewById(R.id.content_container);
                this.topSpace = null;
                this.avatarIcon = null;
                this.contentContainer = null;
                this.diggLayout = null;
                this.diggView = null;
                this.diggCount = null;
                this.userName = null;
            } else {
                this.bottomSpace = null;
                this.replyItem = null;

                this.topSpace = view.findViewById(R.id.top_space);
                this.avatarIcon = (SSImageView) view.findViewById(R.id.avatar_icon);
                this.contentContainer = view.findViewById(R.id.content_container);
                this.diggLayout = view.findViewById(R.id.digg_layout);
                this.diggView = (DetailActionItemView) view.findViewById(R.id.dig_view);
                this.diggCount = (TextView) view.findViewById(R.id.dig_count);
                this.userName = (TextView) view.findViewById(R.id.ss_user);
            }
        }

        @Override
        void bind(Context context, List<CommentItem> comments, CommentItem comment) {
            if (comment.mReplyId == 0) {
                itemView.setVisibility(View.GONE);
            } else {
                super.bind(context, comments, comment);

                // Counts the loaded replies that share this reply's parent, and takes the parent's
                // total reply count from the parent item if it is in the same list. If the parent
                // is not loaded, count stays 0 and "view all" never shows. For example, a parent
                // with 5 replies and 2 loaded (indices 0 and 1): index 0 gets the top edge, index
                // 1 the bottom edge and "view all", because 5 > 2.
                int replies = 0;
                long replyId = comment.mReplyId;
                int count = 0;
                for (CommentItem item : comments) {
                    if (item.mReplyId == replyId) {
                        replies++;
                    }
                    count = item.mId == replyId ? item.mCommentCount : count;
                }

                boolean showTop = comment.mReplyIndex == 0;
                // The >= comparison also treats an index past the loaded count as the last reply.
                boolean showBottom = comment.mReplyIndex >= replies - 1;
                boolean showViewAll = (showBottom && count > replies);

                if (!compactLayout) {
                    this.replyItem.setOnClickListener(clickListener);
                    this.replyItem.setOnLongClickListener(longClickListener);

                    this.replyItem.setVisibility(View.VISIBLE);
                    this.replyItem.setRounded(showTop, showBottom);
                    this.viewAllReplies.setVisibility(showViewAll ? View.VISIBLE : View.GONE);
                    bottomSpace.setVisibility(showBottom ? View.VISIBLE : View.GONE);

                    StringBuilder name = new StringBuilder().append(comment.mUserName).append(": ");
                    // The colour and bold spans cover the name plus the colon. For "Ann: hi" they
                    // span offsets 0 to 4, so the space and the content stay plain.
                    SpannableString spannable = new SpannableString(name.append(comment.mContent).toString());
                    spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c1)), 0,
                            comment.mUserName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.mUserName.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentText.setText(spannable);

                } else {
                    // Own comments first request the comment's avatar and then the signed-in
                    // account's avatar into the same view, with the name shown as the "me" title.
                    ImageLoader.loadImage(context, comment.mAvatar, this.avatarIcon, R.drawable.headportrait_loading);

                    boolean own = CommentItem.isOwnComment(comment);
                    this.contentContainer.setSelected(own);

                    if (own) {
                        ImageLoader.loadImage(context, SocialAccountManager.getInstance().getAvatarUrl(),
                                this.avatarIcon, R.drawable.headportrait_loading);
                        this.userName.setText(com.ss.android.ad.R.string.bottom_tab_me_title);

                    } else {
                        this.userName.setText(comment.mUserName);
                    }

                    this.diggCount.setText(ArticleUtils.formatCount(comment.mDiggCount));
                    this.diggView.setSelectedState(comment.mUserDigg, false);

                    this.contentText.setText(comment.mContent);
                    this.itemView.setOnClickListener(clickListener);
                    this.itemView.setOnLongClickListener(longClickListener);

                    this.topSpace.setVisibility(showTop ? View.VISIBLE : View.GONE);
                    this.viewAllReplies.setVisibility(showViewAll ? View.VISIBLE : View.GONE);

                    // A new listener is attached on each bind, capturing this comment. updateDigg
                    // then checks that the holder still shows it.
                    diggLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateDigg(comment, ReplyViewHolder.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Row for a top-level comment. It shows the avatar, name, content, digg control, reply count,
     * time and a delete action for the user's own comments, in either the regular or compact
     * layout.
     */
    private class CommentViewHolder extends BaseViewHolder {
        final SSImageView avatar;
        final TextView userName;

        final TextView commentCount;
        final TextView timeText;
        final DetailActionItemView diggView;

        final View dotBeforeReply;

        final TextView diggCount;
        final View diggLayout;
        final View contentContainer;

        CommentViewHolder(View view) {
            super(view);
            avatar = (SSImageView) view.findViewById(R.id.ss_avatar);
            userName = (TextView) view.findViewById(R.id.ss_user);

            commentCount = (TextView) view.findViewById(R.id.comment_count);
            timeText = (TextView) view.findViewById(R.id.ss_time);
            diggView = (DetailActionItemView) view.findViewById(R.id.dig_view);
            // Starts unselected until bind applies the comment's digg state.
            diggView.setSelectedState(false, false);

            dotBeforeReply = view.findViewById(R.id.dot_before_reply);
            if (compactLayout) {
                contentContainer = view.findViewById(R.id.content_container);
                diggLayout = view.findViewById(R.id.digg_layout);
                diggCount = (TextView) view.findViewById(R.id.dig_count);

            } else {
                diggCount = null;
                diggLayout = null;
                contentContainer = null;
            }
        }

        @Override
        void bind(Context context, List<CommentItem> comments, CommentItem comment) {
            super.bind(context, comments, comment);
            // The click listener built by the base bind is attached to the whole row, so tapping
            // it reports the comment with a null parent.
            rootView.setOnClickListener(clickListener);
            rootView.setOnLongClickListener(longClickListener);
            boolean own = CommentItem.isOwnComment(comment);

            if (!compactLayout) {
                userName.setText(comment.mUserName);
                contentText.setText(comment.mContent);
                // This listener reads commentItem when clicked, not the bound argument. After a
                // rebind it therefore acts on whatever the holder shows at that moment.
                diggView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateDigg(commentItem, CommentViewHolder.this);
                    }
                });
                diggView.setText(ArticleUtils.formatCount(context, comment.mDiggCount));
                diggView.setSelectedState(comment.mUserDigg, false);

                // update replies
                if (comment.mCommentCount == 0) {
                    // With no replies the label is the plain "reply" string on a pressable
                    // background. Otherwise it is the plural "N replies" text with a formatted
                    // count, for example a count of 3 picks the "other" plural form.
                    commentCount.setText(commentCount.getResources().getString(com.ss.android.ad.R.string.reply));
                    commentCount.setBackgroundResource(com.ss.android.media.R.drawable.bg_pressable);
                    commentCount.setPadding(0, 0, 0, 0);
                } else {
                    commentCount.setText(context.getResources().getQuantityString(
                            com.ss.android.ad.R.plurals.replies_with_param,
                            comment.mCommentCount, ArticleUtils.formatCount(context, comment.mCommentCount)));
                    commentCount.setBackgroundResource(R.drawable.bg_comment_item_replies);
                }

                boolean isOwn = CommentItem.isOwnComment(comment);

                // The dot before delete may be absent from the layout, so it is null-checked, and
                // it is shown only with the delete action.
                if (dotBeforeDelete != null) {
                    dotBeforeDelete.setVisibility(isOwn ? View.VISIBLE : View.GONE);
                }

                deleteView.setVisibility(isOwn ? View.VISIBLE : View.GONE);

            } else {
                this.contentContainer.setSelected(own);

                if (own) {
                    this.userName.setText(com.ss.android.ad.R.string.bottom_tab_me_title);

                } else {
                    this.userName.setText(comment.mUserName);
                }

                contentText.setText(comment.mContent);
                // The compact layout uses a debounced listener for diggs, and the count goes in
                // its own text view.
                diggLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        updateDigg(commentItem, CommentViewHolder.this);
                    }
                });
                diggCount.setText(ArticleUtils.formatCount(context, comment.mDiggCount));
                diggCount.setSelected(comment.mUserDigg);

                // The digg view's text is cleared in the compact layout because the count is shown
                // separately in diggCount.
                this.diggView.setText("");
                this.diggView.setSelectedState(comment.mUserDigg, false);

                // update replies
                if (comment.mCommentCount == 0) {
                    // The compact layout marks the reply label selected only when there is at
                    // least one reply.
                    commentCount.setText(commentCount.getResources().getString(com.ss.android.ad.R.string.reply));
                    commentCount.setSelected(false);
                } else {
                    commentCount.setText(context.getResources().getQuantityString(
                            com.ss.android.ad.R.plurals.replies_with_param,
                            comment.mCommentCount, ArticleUtils.formatCount(context, comment.mCommentCount)));
                    commentCount.setSelected(true);
                }

                if (deleteView != null) {
                    if (dotBeforeDelete != null) {
                        this.dotBeforeDelete.setVisibility(own ? View.VISIBLE : View.GONE);
                    }

                    this.deleteView.setVisibility(own ? View.VISIBLE : View.GONE);
                }
            }

            // For the user's own comment, the account's current avatar is used instead of the one
            // stored on the comment.
            if (own) {
                ImageLoader.loadImage(context, SocialAccountManager.getInstance().getAvatarUrl(),
                        this.avatar, R.drawable.headportrait_loading);

            } else {
                ImageLoader.loadImage(context, comment.mAvatar, this.avatar, R.drawable.headportrait_loading);
            }

            // The time and its separating dot are hidden together when the publish time is not
            // positive or formats to an empty string.
            TimeFormatter timeFormatter = new TimeFormatter(context);
            String time = timeFormatter.formatTimeAgo(context, comment.mPublishTime);
            if (comment.mPublishTime <= 0 || StringUtils.isEmpty(time)) {
                timeText.setText("");
                dotBeforeReply.setVisibility(View.GONE);

            } else {
                this.timeText.setText(time);
                dotBeforeReply.setVisibility(View.VISIBLE);
            }

            // Delete and the reply-count tap act only when a listener is set and doClick's focus
            // flag is false.
            deleteView.setOnClickListener(new BaseFocusListener() {
                @Override
                public void doClick(View view, boolean focus) {
                    if (listener != null && !focus) {
                        listener.onDeleteClick(commentItem);
                    }
                }
            });

            this.commentCount.setOnClickListener(new BaseFocusListener() {
                @Override
                public void doClick(View view, boolean focus) {
                    if (listener != null && !focus) {
                        listener.onReplyClick(commentItem);
                    }
                }
            });

            // The avatar always opens the profile, but the user name does so only in the regular
            // layout.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(comment);
                }
            });

            if (!compactLayout) {
                this.userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(comment);
                    }
                });
            }
        }

        /**
         * Opens the commenter's profile. It takes position and click_by from the statistic params
         * and falls back to "detail" and "detail_page_comment_list" when they are empty.
         */
        private void openProfile(CommentItem comment) {
            String position = (String) statisticParams.getParam("position", 2);
            String clickBy = (String) statisticParams.getParam("click_by", 2);

            if (StringUtils.isEmpty(position)) {
                position = "detail";
            }

            if (StringUtils.isEmpty(clickBy)) {
                clickBy = "detail_page_comment_list";
            }

            ProfileLauncher.getInstance().openProfile(context, comment.mUserId, comment.mAvatar, comment.mUserName,
                    clickBy, position, statisticParams);
        }
    }

    /**
     * Base for both row holders. It finds the views shared by every layout, and on bind it
     * registers the row for impressions and builds the click listener subclasses attach. Only its
     * row-tag role is used here, not RecyclerView recycling.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final View dotBeforeDelete;
        final TextView deleteView;
        final TextView contentText;
        View.OnClickListener clickListener;
        CommentItem commentItem;
        final ImpressionView impressionView;

        /**
         * Does nothing and returns false when no item is bound or there is no context. Otherwise
         * it shows a two-entry dialog and consumes the press.
         */
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean consume = false;
                if (commentItem != null && context != null) {
                    final boolean isOwn = CommentItem.isOwnComment(commentItem);
                    final CommentItem pressedItem = commentItem;

                    // The dialog handler maps entries by index: 0 copies, and 1 deletes for own
                    // comments or opens the report dialog otherwise. This order must match
                    // that mapping.
                    final CommentActionAdapter.ActionItem[] actions = new CommentActionAdapter.ActionItem[2];
                    actions[0] = new CommentActionAdapter.ActionItem(IconDrawables.copyLinkIcon(context),
                            com.ss.android.ad.R.string.action_copy);
                    if (isOwn) {
                        actions[1] = new CommentActionAdapter.ActionItem(IconDrawables.deleteIcon(context),
                                com.ss.android.ad.R.string.action_delete);
                    } else {
                        actions[1] = new CommentActionAdapter.ActionItem(IconDrawables.reportIcon(context),
                                com.ss.android.ad.R.string.action_report);
                    }

                    new AlertDialog.Builder(context).setAdapter(new CommentActionAdapter(actions),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item captured at the long press is used, so a holder
                                    // rebound while the dialog was open still acts on the item
                                    // that was long-pressed, matching isOwn.
                                    if (pressedItem == null || context == null) {
                                        return;
                                    }

                                    if (which == 0) {
                                        // Copies the captured comment's content as plain text with
                                        // no label.
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService
                                                (Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText(null, pressedItem.mContent);
                                        clipboard.setPrimaryClip(clip);
                                    } else {
                                        // Both delete and report run only when an action listener
                                        // is set. Report casts the context to an Activity, so a
                                        // non-Activity context throws here.
                                        if (listener != null) {
                                            if (isOwn) {
                                                listener.onDeleteClick(pressedItem);
                                            } else {
                                                com.ss.android.application.article.report.ReportDialogManager.getInstance().showCommentDialog(
                                                        (android.app.Activity) context, pressedItem, null, null, null, null);
                                            }
                                        }
                                    }
                                }
                            }).show();
                    consume = true;
                }
                return consume;
            }
        };

        BaseViewHolder(View itemView) {
            super(itemView);
            // Every row layout's root must implement ImpressionView, or this cast throws.
            this.impressionView = (ImpressionView) itemView;
            this.rootView = itemView;
            dotBeforeDelete = itemView.findViewById(R.id.dot_before_delete);
            deleteView = (TextView) itemView.findViewById(R.id.delete);
            contentText = (TextView) itemView.findViewById(R.id.ss_content);
        }

        void bind(Context context, List<CommentItem> comments, final CommentItem comment) {
            // Registers the row for impressions under "article_detail" on every bind, so a
            // recycled row is re-registered for its new comment.
            impressionManager.bindImpression(impressionHelper, comment.getImpressionItem("article_detail"),
                    this.impressionView);
            commentItem = comment;
            // A new listener is built on each bind. When clicked, it looks up the parent of the
            // currently bound item and passes both to onParentClick.
            this.clickListener = new BaseFocusListener() {
                @Override
                public void doClick(View v, boolean focus) {
                    if (listener != null && !focus) {
                        CommentItem parent = null;
                        if (commentItem.mReplyId > 0) {
                            // This scans the adapter's own list, which setData refills in place,
                            // and takes the first item whose id equals the reply id. The parent is
                            // null for top-level comments or when the parent is not loaded.
                            for (CommentItem item : comments) {
                                if (item.mId == commentItem.mReplyId) {
                                    parent = item;
                                    break;
                                }
                            }
                        }
                        listener.onParentClick(commentItem, parent);
                    }
                }
            };
        }
    }

    /**
     * Returns the loaded direct replies of a parent, in list order, as a new list. The result is
     * empty when none are loaded, and a null parent throws.
     */
    public ArrayList<CommentItem> getReplies(CommentItem parent) {
        ArrayList<CommentItem> replies = new ArrayList<>();
        for (CommentItem c : this.comments) {
            if (c.mReplyId == parent.mId) {
                replies.add(c);
            }
        }
        return replies;
    }
}
