/*
 * Binds a list of Comment items into answer_comment_item rows. Each row shows the author and
 * avatar, expandable text, a like (digg) counter and a relative time, plus a delete link when the
 * logged-in user wrote the comment. The click listeners are built once in the constructor and
 * shared by all rows. They find their comment through the R.id.position tag that each bind step
 * stores on the clicked view. Likes are flipped locally and then sent through WendaApi. Deletes
 * remove the row after a confirm dialog and tell the CommentActionListener, and every bound row is
 * registered with the impression recorder.
 */
package com.ss.android.wenda.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.comment.CommentDeleteManager;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.view.BaseFocusListener;
import com.ss.android.framework.impression.ImpressionRecorder2;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.wenda.adapter.BaseListAdapter;
import com.ss.android.wenda.model.Comment;
import com.ss.android.wenda.model.User;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.ui.CommentTextView;
import com.ss.android.wenda.utils.TextLayoutCache;
import com.ss.android.wenda.utils.WendaSettings;
import com.ss.android.wenda.utils.WendaUtils;

import java.util.HashMap;

public class CommentAdapter extends BaseListAdapter<Comment> {

  /**
   * Receives row clicks and deletion notices; when null, row clicks and the delete link do
   * nothing.
   */
  private CommentActionListener actionListener;

  private Context context;
  private String questionId;
  private String groupId;

  /**
   * Resource format string filled with digg_count to build the like button text.
   */
  private String diggFormat;

  private HashMap<String, Boolean> diggStates = new HashMap<>();
  public boolean isSelectable = false;

  /**
   * One instance of each listener serves every row, so none may capture a position; they read it
   * from the view's position tag at click time.
   */
  private OnClickListener itemClickListener;
  private OnClickListener diggClickListener;
  private OnClickListener deleteClickListener;
  private OnLongClickListener longClickListener;

  /**
   * Records impressions for each bound comment against impressionHost.
   */
  private final ImpressionRecorder2 impressionManager;
  private final ImpressionItemInfo impressionHost;

  public CommentAdapter(Context context, CommentActionListener listener, String groupId,
      String questionId, ImpressionRecorder2 impressionManager, ImpressionItemInfo impressionHost) {
    super();

    this.context = context;
    this.questionId = questionId;
    this.groupId = groupId;
    diggFormat = context.getResources().getString(R.string.ss_comment_digg_fmt);
    actionListener = listener;

    this.impressionManager = impressionManager;
    this.impressionHost = impressionHost;

    // Long clicks are ignored; the comment comes from the position tag set in bindItemClick.
    this.itemClickListener = new BaseFocusListener() {
      @Override public void doClick(View view, boolean isLongClick) {
        if (actionListener != null && !isLongClick) {
          int position = (Integer) view.getTag(com.ss.android.article.pagenewark.R.id.position);
          Comment item = getItem(position);
          actionListener.onCommentClick(item);
        }
      }
    };
    diggClickListener = new BaseFocusListener() {
      @Override public void doClick(View view, boolean isLongClick) {
        if (!isLongClick) {
          int position = (Integer) view.getTag(com.ss.android.article.pagenewark.R.id.position);
          Comment item = getItem(position);

          // toggleDigg returns false when the user tries to like their own comment, leaving the
          // view as it was. Otherwise the button text and selected state are refreshed in place,
          // with animation, without rebinding the row.
          if (toggleDigg(item)) {
            DetailActionItemView tv = (DetailActionItemView) view;
            tv.setText(String.format(diggFormat, item.digg_count));
            tv.setSelectedState(item.user_digg > 0, true);
          }
        }
      }
    };
    deleteClickListener = new BaseFocusListener() {
      @Override public void doClick(View view, boolean isLongClick) {
        if (actionListener != null && !isLongClick) {
          final int position = (Integer) view.getTag(com.ss.android.article.pagenewark.R.id.position);
          final Comment comment = getItem(position);
          // Only the comment's author gets the confirm dialog; parseLongOrZero turns a non-numeric
          // user_id into 0.
          if (AppCore.getInstance().isCurrentUser(
              WendaUtils.parseLongOrZero(comment.user.user_id))) {
            CommentDeleteManager.getInstance(context).showDeleteConfirm(context,
                new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    // The row is removed locally before the server call so the list updates at
                    // once; position is the value read when the delete link was tapped.
                    getItems().remove(position);
                    CommentAdapter.this.notifyDataSetChanged();

                    WendaApi.deleteComment(comment.comment_id, questionId);
                    actionListener.onCommentDeleted();
                  }
                });
          }
        }
      }
    };
    // Returning false leaves long presses unconsumed.
    longClickListener = new OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        return false;
      }
    };
  }

  /**
   * Flips user_digg between 0 and 1 and moves digg_count by one to match. For example, user_digg 0
   * with a count of 5 becomes 1 with 6, and a second call brings back 0 and 5. If the logged-in
   * user wrote the comment, it shows a toast and refuses; a comment with no user skips that check.
   * Returns whether anything changed.
   */
  private boolean toggleDigg(Comment comment) {

    User user = comment.user;
    if (user != null) {
      SocialAccountManager userProfile = SocialAccountManager.getInstance();
      if (userProfile.isLoggedIn() &&
          StringUtils2.equal(String.valueOf(userProfile.getUserId()), user.user_id)) {
        ToastUtils.show(R.string.ss_hint_digg_self_comment, Toast.LENGTH_SHORT);
        return false;
      }
    }

    comment.user_digg = 1 - comment.user_digg;
    if (comment.user_digg > 0) {
      comment.digg_count++;
    } else {
      comment.digg_count--;
    }

    // The server call and the analytics event run after the local change, and the event sent
    // depends on the new state.
    WendaApi.diggComment(comment.comment_id, questionId, 1 - comment.user_digg);
    if (comment.user_digg > 0) {
      DetailEventLogger.sendCommentClick(context, groupId, comment.comment_id);
    } else {
      DetailEventLogger.sendCommentAction(context, groupId, comment.comment_id);
    }

    return true;
  }

  /**
   * Inflated without attaching to the parent; the holder looks up its child views once.
   */
  @Override protected BaseListAdapter.ViewHolder onCreateHolder(int viewType, ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(com.ss.android.article.pagenewark.R.layout.answer_comment_item, parent, false /* attachToRoot */);
    return new CommentViewHolder(view);
  }

  /**
   * Null entries and other holder types are left unbound, so a recycled holder keeps whatever it
   * showed before.
   */
  @Override protected void onBindHolder(int position, BaseListAdapter.ViewHolder holder) {
    if (holder instanceof CommentViewHolder) {
      final Comment comment = items.get(position);
      if (comment == null) {
        return;
      }

      final User user = comment.user;

      CommentViewHolder tmpHolder = (CommentViewHolder) holder;

      tmpHolder.setComment(items.get(position));
      bindItemClick(tmpHolder, position);
      bindUser(user, tmpHolder);
      bindContent(comment, tmpHolder);
      bindDigg(comment, tmpHolder, position);
      bindTime(comment, tmpHolder);
      bindDelete(comment, tmpHolder, position);

      // Each comment is reported as an impression item under the "article_detail" label.
      impressionManager.bindImpression(impressionHost, comment.toImpressionItem("article_detail"),
          tmpHolder.impressionView);
    } else {
      return;
    }
  }

  /**
   * The position tag is what itemClickListener reads back on click.
   */
  private void bindItemClick(final CommentViewHolder holder, final int position) {
    holder.itemView.setOnClickListener(itemClickListener);
    holder.itemView.setTag(com.ss.android.article.pagenewark.R.id.position, position);
    holder.itemView.setOnLongClickListener(longClickListener);
  }

  /**
   * Shows create_time as relative text. A create_time of 0 or less, or empty formatted text,
   * clears the time and hides the dot separator.
   */
  private void bindTime(Comment comment, CommentViewHolder holder) {
    String timeText = null;
    TimeFormatter mTimeFormatter;
    // A new TimeFormatter is built on every bind.
    mTimeFormatter = new TimeFormatter(context);
    timeText = mTimeFormatter.formatTimeAgo(context, comment.create_time);
    if (comment.create_time > 0 && !StringUtils2.isEmpty(timeText)) {
      holder.timeView.setText(timeText);
      holder.dotBeforeReply.setVisibility(View.VISIBLE);
    } else {
      holder.timeView.setText("");
      holder.dotBeforeReply.setVisibility(View.GONE);
    }
  }

  /**
   * The last avatar URL loaded into this holder is kept as the tag of userNameView, so the image
   * loads again only when the URL differs. For example, rebinding the same user after a scroll
   * does not restart the load.
   */
  private void bindUser(final User user, CommentViewHolder holder) {
    if (user != null) {
      holder.userNameView.setText(user.uname);
      Object object = holder.userNameView.getTag();
      if (object == null || !StringUtils2.equal(object.toString(), user.avatar_url)) {
        ImageLoader.loadImage(
            context, user.avatar_url, holder.avatarView, com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
        holder.userNameView.setTag(user.avatar_url);
      }

      // Tapping the avatar opens the user's user_schema URL.
      holder.avatarView.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          AdsAppBaseActivity.openUrlWithBundle(context, user.user_schema, null);
        }
      });
    }
  }

  /**
   * Uses false for the animation flag so binding sets the like state without animating; only a tap
   * animates.
   */
  private void bindDigg(Comment comment, CommentViewHolder holder, int position) {
    holder.diggView.setOnClickListener(diggClickListener);
    holder.diggView.setTag(com.ss.android.article.pagenewark.R.id.position, position);
    holder.diggView.setText(String.format(diggFormat, comment.digg_count));
    holder.diggView.setSelectedState(comment.user_digg > 0, false);
  }

  /**
   * The text layout is measured once per comment and cached on the comment itself. The width used
   * is the screen width minus 78dp; on a 1080px screen at density 3 that is 1080 - 234 = 846px.
   */
  private void bindContent(final Comment comment, final CommentViewHolder holder) {
    if (comment.content != null) {
      if (comment.mTextMeasurementManager == null) {
        comment.mTextMeasurementManager = new TextLayoutCache();
      }
      int width = (int) (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 78f));
      final TextLayoutCache.CachedLayout cached =
          comment.mTextMeasurementManager.obtainLayout(comment.content, holder.contentView,
              width);
      int expectMax;
      // hasExpend is kept on the comment, so an expanded comment stays expanded when rebound.
      // Otherwise the line limit comes from WendaSettings.
      if (comment.hasExpend) {
        expectMax = Integer.MAX_VALUE;
      } else {
        WendaSettings wendaSettings = WendaSettings.getInstance();
        expectMax = wendaSettings.getAnswerDetailCommentLines();
      }
      holder.contentView.setMaxLines(expectMax);
      holder.contentView.setSuffix(com.ss.android.article.pagenewark.R.string.default_suffix);
      holder.contentView.setSuffixColor(
          ContextCompat.getColor(context, com.ss.android.article.pagenewark.R.color.suffix_color));
      holder.contentView.bindText(comment.content, cached.layout, cached.lineCount);
      // Tapping the suffix lifts the line limit and records the expansion on the comment.
      holder.contentView.setOnAppendTextClickListener(new CommentTextView.OnAppendTextClickListener() {
        @Override public void onAppendTextClick(View view) {
          holder.contentView.setMaxLines(Integer.MAX_VALUE);
          holder.contentView
              .bindText(comment.content, cached.layout, cached.lineCount);
          comment.hasExpend = true;
        }
      });
    }
  }

  /**
   * The delete link and its dot are shown only for the user's own comment; the listener and
   * position tag are set even when the link is hidden.
   */
  private void bindDelete(Comment comment, CommentViewHolder holder, int position) {

    if (holder.deleteView != null) {
      final boolean isOwnComment = isOwnComment(comment);
      if (holder.dotBeforeDelete != null) {
        holder.dotBeforeDelete.setVisibility(isOwnComment ? View.VISIBLE : View.GONE);
      }
      holder.deleteView.setVisibility((isOwnComment) ? View.VISIBLE : View.GONE);
      holder.deleteView.setOnClickListener(deleteClickListener);
      holder.deleteView.setTag(com.ss.android.article.pagenewark.R.id.position, position);
    }
  }

  /**
   * Compares the logged-in user's id, as a string, with the author's user_id. Returns false when
   * logged out, or when the comment or its user is null.
   */
  private boolean isOwnComment(Comment comment) {
    SocialAccountManager accountManager = SocialAccountManager.getInstance();
    return accountManager.isLoggedIn() && comment != null && comment.user != null &&
        StringUtils2.equal(String.valueOf(accountManager.getUserId()), comment.user.user_id);
  }

  /**
   * Caches the child views of answer_comment_item. The root view must be an ImpressionView,
   * because the constructor casts it.
   */
  private static class CommentViewHolder extends BaseListAdapter.ViewHolder {

    final ImpressionView impressionView;
    public Comment comment;
    public View dotBeforeDelete;
    public TextView deleteView;
    public CommentTextView contentView;
    public SSImageView avatarView;
    public TextView userNameView;
    public TextView commentCountView;
    public TextView timeView;
    public DetailActionItemView diggView;
    public View dotBeforeReply;

    public CommentViewHolder(View v) {
      super(v);
      impressionView = (ImpressionView) v;
      dotBeforeDelete = v.findViewById(com.ss.android.article.pagenewark.R.id.dot_before_delete);
      deleteView = (TextView) v.findViewById(com.ss.android.article.pagenewark.R.id.delete);
      contentView = (CommentTextView) v.findViewById(com.ss.android.article.pagenewark.R.id.ss_content);

      avatarView = (SSImageView) v.findViewById(com.ss.android.article.pagenewark.R.id.ss_avatar);
      userNameView = (TextView) v.findViewById(com.ss.android.article.pagenewark.R.id.ss_user);
      commentCountView = (TextView) v.findViewById(com.ss.android.article.pagenewark.R.id.comment_count);
      timeView = (TextView) v.findViewById(com.ss.android.article.pagenewark.R.id.ss_time);

      diggView = (DetailActionItemView) v.findViewById(com.ss.android.article.pagenewark.R.id.dig_view);
      // Every new holder starts with the like button unselected, without animation.
      diggView.setSelectedState(false, false);

      dotBeforeReply = v.findViewById(com.ss.android.article.pagenewark.R.id.dot_before_reply);
    }

    public void setComment(Comment comment) {
      this.comment = comment;
    }
  }

  /**
   * Callbacks to the screen that owns the list: deletion of a row and a tap on a comment.
   */
  public interface CommentActionListener {

    void onCommentDeleted();

    void onCommentClick(Comment item);
  }
}
