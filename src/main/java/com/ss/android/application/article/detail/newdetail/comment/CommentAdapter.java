/*
 * Adapts a comment list, its replies and one trailing footer row into a RecyclerView, with
 * positions 0 to size-1 for comments and replies and position size for the footer. setComments
 * replaces the list and uses DiffUtil to compare the previous contents with the new ones. The
 * footer shows loading, error, empty or no-more, and it asks for more data when it is bound.
 * Comment and reply holders bind the row views, route clicks, long presses and digg taps to
 * CommentActionListener, and report impressions. mMode picks dark, normal or 440 layouts and
 * decides which child views each holder looks up.
 */
package com.ss.android.application.article.detail.newdetail.comment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.AppState;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.comment.CommentActionAdapter;
import com.ss.android.application.article.comment.CommentActionAdapter.ActionItem;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentList;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.view.comment.CommentReplyItem;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;
import com.bytedance.article.common.impression.ImpressionBase;
import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.bytedance.article.common.impression.ImpressionView;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int LAYOUT_MODE_NORMAL = 0;
  private static final int LAYOUT_MODE_LOADING = 1;
  /**
   * Current rows; every position below items.size() maps to items.get(position), and the footer
   * comes after them.
   */
  private final CommentList mCommentList;
  /**
   * Holds the contents from before the last setComments call so the diff callback can compare old
   * and new rows.
   */
  private final CommentList mOldCommentList;
  private final LayoutInflater mInflater;
  /**
   * Reads mOldCommentList and mCommentList directly, so it is only valid while both lists hold the
   * pair being compared.
   */
  private final DiffUtil.Callback mDiffCallback;
  // 0: normal, 1: dark, 2: 440 layouts
  private final int mMode;
  private final CommentActionListener mListener;
  /**
   * Format string applied to the digg count only when updateDigg runs outside mode 2.
   */
  private final String mDiggFormat;
  private final ActionSender mBatchActionHelper;
  // for impression log
  private final ImpressionBase mImpressionManager;
  private final ImpressionItemInfo mImpressionHelper;
  private Context mContext;
  /**
   * Set by onAttachedToRecyclerView and cleared on detach; setLoadState does nothing to the screen
   * while it is null.
   */
  private RecyclerView mRecyclerView;
  /**
   * Footer state: LAYOUT_MODE_NORMAL derives the footer from the list, LAYOUT_MODE_LOADING shows
   * loading, and any positive other value shows a network error.
   */
  private int mLayoutMode;
  /**
   * Optional; the avatar listener reads the "position" value from it and passes it on when opening
   * a profile.
   */
  private EventParams mImpressionTracker;

  /**
   * The listener may be null, and then clicks, load-more and digg refreshes are dropped; the
   * impression manager is used on every bind and so must be supplied.
   */
  public CommentAdapter(final Context context, int mode, final CommentActionListener listener,
      ImpressionBase comboImpManager, ImpressionItemInfo comboImpHelper) {
    mCommentList = new CommentList();
    mOldCommentList = new CommentList();
    mDiffCallback = new CommentDiffCallback();
    mDiggFormat = context.getString(R.string.ss_comment_digg_fmt);
    mMode = mode;
    mListener = listener;
    mBatchActionHelper = new ActionSender(context, AppCore.getInstance());
    mInflater = LayoutInflater.from(context);
    mContext = context;
    mImpressionManager = comboImpManager;
    mImpressionHelper = comboImpHelper;
  }

  public void setComments(CommentList list) {
    // Backup the old list
    mOldCommentList.copyFrom(mCommentList);
    if (list != null) {
      mCommentList.copyFrom(list);
    } else {
      mCommentList.clear();
    }
    // A new list resets any loading or error footer, so the footer is again derived from cursor
    // and hasMore.
    mLayoutMode = LAYOUT_MODE_NORMAL;
    // The footer position never matches in CommentDiffCallback, so every update also removes and
    // reinserts the footer, and it is bound again with the new state.
    DiffUtil.calculateDiff(mDiffCallback).dispatchUpdatesTo(this);
  }

  public void setStatistics(EventParams params) {
    mImpressionTracker = params;
  }

  /**
   * Records the mode first, so a footer bound later picks it up even if no view is on screen now.
   */
  public void setLoadState(int mode) {
    mLayoutMode = mode;
    // Positions are only looked up through a vertical LinearLayoutManager; with any other layout
    // manager only mLayoutMode changes.
    if (mRecyclerView != null
        && LinearLayoutManager.class.isInstance(
        mRecyclerView.getLayoutManager())) {
      LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
      if (lm.getOrientation() == LinearLayoutManager.VERTICAL) {
        // Only the footer row is touched, and only if it is on screen, found through the tag set
        // in FooterHolder. If it is off screen, onBindViewHolder applies mLayoutMode later. NORMAL
        // rebinds the footer to show the list state, as onBindViewHolder does; any mode other than
        // LOADING and NORMAL shows the error state.
        View view = lm.findViewByPosition(getItemCount() - 1);
        if (view != null
            && FooterViewHolder.class.isInstance(view.getTag())) {
          FooterViewHolder vh = (FooterViewHolder) view.getTag();
          switch (mode) {
            case LAYOUT_MODE_LOADING:
              vh.showLoading();
              break;
            case LAYOUT_MODE_NORMAL:
              notifyItemChanged(getItemCount() - 1);
              break;
            default:
              vh.showNetworkError();
              break;
          }
        }
      }
    }
  }

  @Override
  public int getItemViewType(int position) {
    // 1: comment, 2: reply, 3: footer
    int ret = 3;
    if (position < mCommentList.items.size()) {
      // A positive mReplyId marks a reply; 0 or a negative value is treated as a top-level
      // comment.
      ret = (mCommentList.items.get(position)).mReplyId > 0L ? 2 : 1;
    }
    return ret;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
    RecyclerView.ViewHolder ret = null;
    // mMode 1 is dark, 0 is normal, and every other value falls to the 440 layouts; the footer has
    // only dark and normal layouts.
    if (1 == type) {
      if (1 == mMode) {
        ret = new CommentViewHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.comment_item_dark, parent, false));
      } else if (0 == mMode) {
        ret = new CommentViewHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.comment_item, parent, false));
      } else {
        ret = new CommentViewHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.comment_item_440, parent, false));
      }
    } else if (2 == type) {
      if (1 == mMode) {
        ret = new ReplyViewHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.comment_reply_item_dark, parent, false));
      } else if (0 == mMode) {
        ret = new ReplyViewHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.comment_reply_item, parent, false));
      } else {
        ret = new ReplyViewHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.comment_reply_item_440, parent, false));
      }
    } else if (3 == type) {
      if (1 == mMode) {
        ret = new FooterHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.list_footer_dark, parent, false));
      } else {
        ret = new FooterHolder(mInflater.inflate(
            com.ss.android.article.pagenewark.R.layout.list_footer, parent, false));
      }
    }
    // An unknown type leaves ret null.
    return ret;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // Both comment and reply holders extend BaseCommentViewHolder, so this one branch covers view
    // types 1 and 2.
    if (BaseCommentViewHolder.class.isInstance(holder)) {
      CommentItem item = mCommentList.items.get(position);
      ((BaseCommentViewHolder) holder).bind(item);
      if (mListener != null) {
        // Runs after the holder is bound, once for each bind, including rebinding after scrolling
        // or a diff.
        mListener.onItemBound(item, position);
      }
    } else if (FooterHolder.class.isInstance(holder)) {
      FooterViewHolder impl = ((FooterHolder) holder).footer;
      // An explicit footer state from setLoadState wins over the list state.
      if (mLayoutMode > LAYOUT_MODE_NORMAL) {
        if (LAYOUT_MODE_LOADING == mLayoutMode) {
          impl.showLoading();
        } else {
          impl.showNetworkError();
        }
      } else if (mCommentList.cursor < 0) {
        impl.showLoading();
      } else {
        // Binding the footer while hasMore is set requests the next page, so scrolling to the end
        // drives paging; each rebind of the footer sends another request.
        if (mCommentList.hasMore) {
          if (mListener != null) {
            impl.showLoading();
            mListener.onLoadMoreRequested(true);
          } else {
            impl.showEmpty();
          }
        } else {
          // A list with no more pages shows no-more when countComments is positive or the list is
          // empty; a non-empty list whose count is zero shows the empty state.
          int realItems = CommentDataLoader.countComments(mCommentList.items);
          if (realItems > 0) {
            impl.showNoMore();
          } else if (mCommentList.items.isEmpty()) {
            impl.showNoMore();
          } else {
            impl.showEmpty();
          }
        }
      }
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    mRecyclerView = recyclerView;
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    mRecyclerView = null;
  }

  @Override
  public int getItemCount() {
    // The extra slot is the footer row, which is present even when the list is empty.
    return mCommentList.items.size() + 1;
  }

  /**
   * Without a listener this is false, so updateDigg leaves the digg views as they are.
   */
  boolean shouldUpdateDigg(View itemView, final CommentItem item) {
    return mListener != null && mListener.canUpdateDigg(item);
  }

  /**
   * Scans every loaded row and keeps, in list order, those whose mReplyId equals item.mId, which
   * gives the loaded replies to item.
   */
  public ArrayList<CommentItem> getReplies(final CommentItem item) {
    ArrayList<CommentItem> items = new ArrayList<>();
    for (CommentItem replyItem : mCommentList.items) {
      if (replyItem.mReplyId == item.mId) {
        items.add(replyItem);
      }
    }
    return items;
  }

  public interface CommentActionListener {
    void onReplyClicked(final CommentItem committedComment, final CommentItem originComment,
        ArrayList<CommentItem> replyList);

    void onLoadMoreRequested(boolean retry);

    void onReplyCountClicked(final CommentItem comment);

    void onItemBound(final CommentItem item, int index);

    void onReportClicked(final CommentItem item, boolean isActionBarMenu);

    boolean canUpdateDigg(final CommentItem item);

    void onDeleteRequested(final CommentItem item);

    void onFooterRetry();
  }

  /**
   * Shared base for comment and reply rows: it keeps the bound item and the click, long-press and
   * impression wiring that both row types use.
   */
  private abstract class BaseCommentViewHolder extends RecyclerView.ViewHolder {
    final TextView deleteView;
    final View dotBeforeDelete;
    final TextView contentView;
    /**
     * Set in bind and read by every listener here, so clicks always act on the item the row shows
     * at click time.
     */
    CommentItem boundItem;
    // for impression log
    final ImpressionView impressionView;

    final View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          // A top-level comment is its own origin; for a reply the origin is the parent found in
          // the scan, and it stays null if the parent is not loaded.
          CommentItem originComment = null;
          if (boundItem.mReplyId == 0) {
            originComment = boundItem;
          }
          ArrayList<CommentItem> replies = new ArrayList<>();
          // The thread key is the parent id, so a reply collects its siblings and itself; for
          // parent 10 with replies 11 and 12 (mReplyId 10), clicking 12 gives origin 10 and
          // replies [11, 12].
          long replyId = boundItem.mReplyId > 0L ? boundItem.mReplyId : boundItem.mId;
          for (CommentItem reply : mCommentList.items) {
            if (boundItem.mReplyId > 0 && reply.mId == boundItem.mReplyId) {
              originComment = reply;
            }
            if (reply.mReplyId == replyId) {
              replies.add(reply);
            }
          }
          mListener.onReplyClicked(boundItem, originComment, replies);
        }
      }
    };

    final View.OnClickListener deleteClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.onDeleteRequested(boundItem);
        }
      }
    };

    final View.OnClickListener replyCountClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onReplyCountClicked(boundItem);
        }
      }
    };

    final View.OnClickListener avatarClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Used when no tracker is set; otherwise the tracker's "position" value replaces it.
        String position = "immersive_list_page";
        if (CommentAdapter.this.mImpressionTracker != null) {
          position =
              (String) CommentAdapter.this.mImpressionTracker.getParam("position", 2);
        }
        ProfileLauncher.getInstance().openProfile(mContext, boundItem.mUserId, boundItem.mAvatar,
            boundItem.mUserName, "detail_page_comment_list", position, mImpressionTracker);
      }
    };

    final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(final View v) {
        boolean bReturn = false;
        if (boundItem != null && v != null) {
          final Context context = v.getContext();
          final boolean isOwnComment = CommentItem.isOwnComment(boundItem);
          // Captured so the dialog acts on the item that was pressed, even if the holder is
          // rebound before an entry is chosen.
          final CommentItem pressedItem = boundItem;
          // Two entries: index 0 is always copy, and index 1 is delete for the user's own comment
          // and report for anyone else's.
          final ActionItem[] actionItems = new ActionItem[2];
          actionItems[0] = new ActionItem(IconDrawables.copyLinkIcon(context), R.string.action_copy);
          if (isOwnComment) {
            actionItems[1] =
                new ActionItem(IconDrawables.deleteIcon(context), R.string.action_delete);
          } else {
            actionItems[1] =
                new ActionItem(IconDrawables.reportIcon(context), R.string.action_report);
          }
          final AlertDialog.Builder builder = new AlertDialog.Builder(context);
          final CommentActionAdapter actionAdapter = new CommentActionAdapter(actionItems);
          builder.setAdapter(actionAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
              if (pressedItem != null && context != null) {
                // Position 0 copies the comment text to the clipboard as plain text with no label.
                if (position == 0) {
                  ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                      Context.CLIPBOARD_SERVICE);
                  ClipData clip = ClipData.newPlainText(null, pressedItem.mContent);
                  clipboard.setPrimaryClip(clip);
                } else {
                  if (mListener != null) {
                    if (isOwnComment) {
                      mListener.onDeleteRequested(pressedItem);
                    } else {
                      mListener.onReportClicked(pressedItem, true);
                    }
                  }
                }
              }
            }
          });
          builder.show();
          // Returning true consumes the long press, so the normal click listener does not also
          // fire.
          bReturn = true;
        }
        return bReturn;
      }
    };

    BaseCommentViewHolder(final View view) {
      super(view);
      // for impression log
      impressionView = (ImpressionView) view;
      dotBeforeDelete = view.findViewById(com.ss.android.article.pagenewark.R.id.dot_before_delete);
      deleteView = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.delete);
      contentView = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.ss_content);
    }

    void bind(CommentItem item) {
      // for impression log
      mImpressionManager.bindImpression(mImpressionHelper, item.getImpressionItem("article_detail"),
          impressionView);
      // Must be set before any listener runs; the listeners below read boundItem.
      boundItem = item;
      itemView.setOnClickListener(itemClickListener);
      itemView.setOnLongClickListener(itemLongClickListener);
    }
  }

  private class FooterViewHolder extends AppState {

    public FooterViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * The retry button and the "more" text both land here; the error state tells them apart.
     */
    @Override
    protected void onRetry() {
      // The same callback serves the retry button and load-more; the error state decides which one
      // runs.
      if (isShowingError()) {
        onRetryClick();
      } else {
        onLoadMoreClick();
      }
    }

    /**
     * This footer never shows the write-comment prompt.
     */
    @Override
    protected void onWriteCommentClick() {
    }

    protected void onRetryClick() {
      if (mListener != null) {
        // click retry
        mListener.onFooterRetry();
      }
    }

    protected void onLoadMoreClick() {
      if (mListener != null) {
        // Switches the footer to loading before asking for the next page, so the tap shows
        // feedback at once.
        showLoading();
        mListener.onLoadMoreRequested(true);
      }
    }
  }

  private class CommentViewHolder extends BaseCommentViewHolder {
    final TextView timeView;
    final TextView userName;
    final TextView commentCountView;
    final SSImageView avatar;
    final DetailActionItemView diggView;
    final View contentContainer;
    final View diggLayout;
    final TextView diggCount;
    final View dotBeforeReply;
    final View.OnClickListener diggClickListener;

    CommentViewHolder(final View view) {
      super(view);
      // Always passes the holder itself, so the identity check in updateDigg holds and only this
      // row is refreshed.
      diggClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          updateDigg(boundItem, CommentViewHolder.this);
        }
      };
      avatar = (SSImageView) view.findViewById(com.ss.android.article.pagenewark.R.id.ss_avatar);
      userName = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.ss_user);
      commentCountView =
          (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.comment_count);
      timeView = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.ss_time);
      diggView =
          (DetailActionItemView) view.findViewById(com.ss.android.article.pagenewark.R.id.dig_view);
      // Starts unselected; bind sets the real state.
      diggView.setSelectedState(false, false);
      // Only the 440 layouts have these views; in other modes they stay null, and bind and
      // updateDigg reach them only when mMode is 2.
      if (2 == mMode) {
        contentContainer = view.findViewById(com.ss.android.article.pagenewark.R.id.content_container);
        diggLayout = view.findViewById(com.ss.android.article.pagenewark.R.id.digg_layout);
        diggCount = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.dig_count);
      } else {
        contentContainer = null;
        diggLayout = null;
        diggCount = null;
      }
      dotBeforeReply = view.findViewById(com.ss.android.article.pagenewark.R.id.dot_before_reply);
    }

    @Override
    void bind(CommentItem item) {
      super.bind(item);
      final Context context = itemView.getContext();
      final boolean isReplyMode = 2 == mMode;
      // Mode 2 shows "me" for the user's own comment, marks the container selected, and puts the
      // digg count in a separate view; other modes write the count onto diggView.
      if (isReplyMode) {
        boolean isOwnComment = CommentItem.isOwnComment(item);
        contentContainer.setSelected(isOwnComment);
        if (isOwnComment) {
          userName.setText(R.string.bottom_tab_me_title);
        } else {
          userName.setText(item.mUserName);
        }
        contentView.setText(item.mContent);
        diggView.setSelectedState(item.mUserDigg, false);
        diggLayout.setOnClickListener(diggClickListener);
        diggCount.setSelected(item.mUserDigg);
        diggCount.setText(ArticleUtils.formatCount(context,
            item.mDiggCount));
        // Zero replies shows a plain reply label; otherwise a plural string takes mCommentCount as
        // the quantity and the formatted count as its argument.
        if (item.mCommentCount == 0) {
          commentCountView.setText(commentCountView.getResources()
              .getString(R.string.reply));
          commentCountView.setSelected(false);
        } else {
          commentCountView.setText(context.getResources()
              .getQuantityString(R.plurals.replies_with_param, item.mCommentCount,
                  ArticleUtils.formatCount(context, item.mCommentCount)));
          commentCountView.setSelected(true);
        }
      } else {
        userName.setText(item.mUserName);
        contentView.setText(item.mContent);
        diggView.setSelectedState(item.mUserDigg, false);
        diggView.setOnClickListener(diggClickListener);
        diggView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
        if (item.mCommentCount == 0) {
          commentCountView.setText(commentCountView.getResources()
              .getString(R.string.reply));
          // The padding is cleared for the plain label, while the count branch sets only a
          // background by mode and keeps whatever padding is present.
          commentCountView.setBackgroundResource(com.ss.android.media.R.drawable.bg_pressable);
          commentCountView.setPadding(0, 0, 0, 0);
        } else {
          commentCountView.setText(context.getResources()
              .getQuantityString(R.plurals.replies_with_param, item.mCommentCount,
                  ArticleUtils.formatCount(context, item.mCommentCount)));
          if (1 == mMode) {
            commentCountView.setBackgroundResource(
                com.ss.android.article.pagenewark.R.drawable.bg_comment_item_replies_dark);
          } else {
            commentCountView.setBackgroundResource(
                com.ss.android.article.pagenewark.R.drawable.bg_comment_item_replies);
          }
        }
      }
      ImageLoader.loadImage(context, item.mAvatar, avatar,
          com.ss.android.article.pagenewark.R.drawable.headportrait_loading);

      // The time and the dot before it are shown only for a positive publish time that formats to
      // non-empty text.
      String time = new TimeFormatter(context).formatTimeAgo(context, item.mPublishTime);
      if (item.mPublishTime > 0 && !StringUtils.isEmpty(time)) {
        timeView.setText(time);
        dotBeforeReply.setVisibility(View.VISIBLE);
      } else {
        timeView.setText("");
        dotBeforeReply.setVisibility(View.GONE);
      }
      final boolean isOwnComment = CommentItem.isOwnComment(item);
      // Not every layout has this dot, hence the null check; the delete view itself is expected in
      // every layout.
      if (dotBeforeDelete != null) {
        dotBeforeDelete.setVisibility(isOwnComment ? View.VISIBLE : View.GONE);
      }
      deleteView.setVisibility(isOwnComment ? View.VISIBLE : View.GONE);
      deleteView.setOnClickListener(deleteClickListener);
      commentCountView.setOnClickListener(replyCountClickListener);
      avatar.setOnClickListener(avatarClickListener);
      // Outside mode 2 the user name opens the profile too.
      if (!isReplyMode) {
        userName.setOnClickListener(avatarClickListener);
      }
    }

    /**
     * Refreshes digg views in place only while holder still shows item; otherwise it redraws the
     * whole list. It shows the current mDiggCount and mUserDigg and does not change them.
     */
    void updateDigg(final CommentItem item, CommentViewHolder holder) {
      if (item == null || holder == null) {
        return;
      }
      if (holder.boundItem == item) {
        if (shouldUpdateDigg(itemView, item)) {
          final boolean isReplyMode = 2 == mMode;
          if (isReplyMode) {
            // Mode 2 shows the count through ArticleUtils.formatCount in diggCount; other modes
            // put mDiggFormat text on diggView.
            holder.diggCount.setText(ArticleUtils.formatCount(mContext, item.mDiggCount));
            holder.diggCount.setSelected(item.mUserDigg);
            holder.diggView.setSelectedState(item.mUserDigg, true);
          } else {
            holder.diggView.setText(String.format(mDiggFormat, item.mDiggCount));
            holder.diggView.setSelectedState(item.mUserDigg, true);
          }
        }
      } else {
        notifyDataSetChanged();
      }
    }
  }

  private class ReplyViewHolder extends BaseCommentViewHolder {
    final CommentReplyItem replyItem;
    final SSImageView avatarIcon;
    final View contentContainer;
    final TextView diggCount;
    final TextView userName;
    final View topSpace;
    final View bottomSpace;
    final DetailActionItemView diggView;
    final View diggLayout;
    final View viewAllReplies;

    ReplyViewHolder(final View view) {
      super(view);
      viewAllReplies = view.findViewById(com.ss.android.article.pagenewark.R.id.view_all_replies);
      // Outside mode 2 a reply uses the CommentReplyItem container and bottom space; in mode 2 it
      // uses avatar, digg and name views; viewAllReplies is looked up in both.
      if (2 != mMode) {
        bottomSpace = view.findViewById(com.ss.android.article.pagenewark.R.id.bottom_space);
        replyItem = (CommentReplyItem) (view.findViewById(
            com.ss.android.article.pagenewark.R.id.content_container));
        topSpace = null;
        avatarIcon = null;
        contentContainer = null;
        diggLayout = null;
        diggView = null;
        diggCount = null;
        userName = null;
      } else {
        bottomSpace = null;
        replyItem = null;
        topSpace = view.findViewById(com.ss.android.article.pagenewark.R.id.top_space);
        avatarIcon =
            (SSImageView) view.findViewById(com.ss.android.article.pagenewark.R.id.avatar_icon);
        contentContainer = view.findViewById(com.ss.android.article.pagenewark.R.id.content_container);
        diggLayout = view.findViewById(com.ss.android.article.pagenewark.R.id.digg_layout);
        diggView = (DetailActionItemView) view.findViewById(
            com.ss.android.article.pagenewark.R.id.dig_view);
        diggCount = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.dig_count);
        userName = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.ss_user);
      }
    }

    @Override
    void bind(final CommentItem item) {
      // An item with mReplyId 0 is not a reply, so the row is hidden and nothing is bound.
      if (item.mReplyId == 0) {
        itemView.setVisibility(View.GONE);
      } else {
        super.bind(item);
        final Context context = itemView.getContext();
        if (2 == mMode) {
          ImageLoader.loadImage(context, item.mAvatar, avatarIcon,
              com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
          boolean isOwnComment = CommentItem.isOwnComment(item);
          contentContainer.setSelected(isOwnComment);
          if (isOwnComment) {
            userName.setText(R.string.bottom_tab_me_title);
          } else {
            userName.setText(item.mUserName);
          }
          diggCount.setText(ArticleUtils.formatCount(item.mDiggCount));
          diggView.setSelectedState(item.mUserDigg, false);
          contentView.setText(item.mContent);
          itemView.setOnClickListener(itemClickListener);
          itemView.setOnLongClickListener(itemLongClickListener);
          int replyCount = 0;
          int replyTotal = 0;
          // replyCount counts the loaded siblings and replyTotal takes the parent's mCommentCount,
          // which is 0 when the parent is not loaded.
          for (CommentItem reply : mCommentList.items) {
            if (reply.mReplyId == item.mReplyId) {
              ++replyCount;
            }
            if (reply.mId == item.mReplyId) {
              replyTotal = reply.mCommentCount;
            }
          }
          boolean isFirst = item.mReplyIndex == 0;
          // With parent mCommentCount 5 and two loaded replies at mReplyIndex 0 and 1, index 1 is
          // last and 5 > 2, so only that row shows "view all"; index 0 gets the top space.
          boolean isLast = item.mReplyIndex >= replyCount - 1;
          boolean needViewAll = isLast && replyTotal > replyCount;
          topSpace.setVisibility(isFirst ? View.VISIBLE : View.GONE);
          viewAllReplies.setVisibility(needViewAll ? View.VISIBLE : View.GONE);
          // A new listener is made on each bind and captures this item for updateDigg.
          diggLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              updateDigg(item, ReplyViewHolder.this);
            }
          });
        } else {
          // Outside mode 2 only the reply container is clickable, on top of the row click set in
          // super.bind.
          replyItem.setOnClickListener(itemClickListener);
          int replyCount = 0;
          int replyTotal = 0;
          for (CommentItem reply : mCommentList.items) {
            if (reply.mReplyId == item.mReplyId) {
              ++replyCount;
            }
            if (reply.mId == item.mReplyId) {
              replyTotal = reply.mCommentCount;
            }
          }
          boolean isFirst = item.mReplyIndex == 0;
          boolean isLast = item.mReplyIndex >= replyCount - 1;
          boolean needViewAll = isLast && replyTotal > replyCount;
          replyItem.setVisibility(View.VISIBLE);
          // The container rounds its top on the first reply and its bottom on the last, and the
          // bottom space follows the last reply.
          replyItem.setRounded(isFirst, isLast);
          viewAllReplies.setVisibility(needViewAll ? View.VISIBLE : View.GONE);
          bottomSpace.setVisibility(isLast ? View.VISIBLE : View.GONE);
          // Name and text are joined as "name: content", and the spans cover the name plus the
          // colon; for "Ann" the text is "Ann: hi" and the span covers "Ann:".
          final SpannableString span = new SpannableString(item.mUserName + ": " + item.mContent);
          final int cs;
          if (1 == mMode) {
            cs = context.getResources()
                .getColor(com.ss.android.article.pagenewark.R.color.reply_content_color_dark);
          } else {
            cs = context.getResources().getColor(com.ss.android.article.pagenewark.R.color.c1);
          }
          span.setSpan(new ForegroundColorSpan(cs), 0, item.mUserName.length() + 1,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          span.setSpan(new StyleSpan(Typeface.BOLD), 0, item.mUserName.length() + 1,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          contentView.setText(span);
        }
      }
    }

    /**
     * Uses diggCount and diggView, which exist only in mode 2; the one caller is the mode 2 digg
     * listener.
     */
    void updateDigg(final CommentItem item, ReplyViewHolder holder) {
      if (item == null || holder == null) {
        return;
      }
      if (holder.boundItem == item) {
        if (shouldUpdateDigg(itemView, item)) {
          holder.diggCount.setText(ArticleUtils.formatCount(mContext, item.mDiggCount));
          holder.diggCount.setSelected(item.mUserDigg);
          holder.diggView.setSelectedState(item.mUserDigg, true);
        }
      } else {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Wraps the footer state object so the RecyclerView can hold it as a row.
   */
  private class FooterHolder extends RecyclerView.ViewHolder {
    FooterViewHolder footer;

    public FooterHolder(View view) {
      super(view);
      footer = new FooterViewHolder(view);
      // The tag is how setLoadState finds the on-screen footer from its row view.
      view.setTag(footer);
    }
  }

  private class CommentDiffCallback extends DiffUtil.Callback {

    @Override
    public int getOldListSize() {
      // Both sizes add 1 for the footer so they match getItemCount.
      return mOldCommentList.items.size() + 1;
    }

    @Override
    public int getNewListSize() {
      return mCommentList.items.size() + 1;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      boolean bResult = false;
      // Only comment rows compare by id; any pair involving the footer is reported as different.
      if (oldItemPosition < mOldCommentList.items.size()
          && newItemPosition < mCommentList.items.size()) {
        CommentItem oldItem = mOldCommentList.items.get(oldItemPosition);
        CommentItem newItem = mCommentList.items.get(newItemPosition);
        bResult = oldItem.mId == newItem.mId;
      }
      return bResult;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      boolean bResult = false;
      if (oldItemPosition < mOldCommentList.items.size()
          && newItemPosition < mCommentList.items.size()) {
        CommentItem oldItem = mOldCommentList.items.get(oldItemPosition);
        CommentItem newItem = mCommentList.items.get(newItemPosition);
        // Content equality is whatever CommentItem.equals defines; a false result makes DiffUtil
        // report the row as changed and bind it again.
        bResult = oldItem.equals(newItem);
      }
      return bResult;
    }
  }
}
