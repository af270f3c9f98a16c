/*
 * Builds a row of four equal-width icon buttons in code and fills their counts from an Article.
 * bind connects each button to the listener for one list position. setArticle and bind are
 * separate calls: the article can be replaced without rebinding, and a tap on the comment button
 * reads whichever article was set last.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.page.ImmersiveVideoAdapter;

/**
 * The like, dislike, comment and share actions under a video in the immersive list. Taps go to
 * the UserActionListener given to bind.
 */
public class VideoUserActionView extends LinearLayout {
    public interface UserActionListener {
        /**
         * like is true for the like button and false for the dislike button; true when handled.
         */
        boolean onUserAction(ImmersiveVideoAdapter.ImmersiveVideoViewHolder holder, int position, boolean like,
                             View diggView, View buryView);

        /**
         * The comment button of the article at position was tapped.
         */
        void onArticleAction(int position, Article article);

        /**
         * The share button of the row at position was tapped.
         */
        void onDismiss(int position);
    }

    /**
     * These are public so callers can reach the buttons directly; the like and dislike views are
     * also handed to the listener on every tap.
     */
    public final TextView diggView;
    public final TextView buryView;
    public final TextView commentView;
    public final TextView shareView;
    private Article article;

    public VideoUserActionView(Context context) {
        this(context, null);
    }

    public VideoUserActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of these calls sets the order of the buttons from left to right: like,
        // dislike, comment, share.
        diggView = addAction(context, android.R.drawable.btn_star_big_off);
        buryView = addAction(context, android.R.drawable.ic_delete);
        commentView = addAction(context, android.R.drawable.sym_action_chat);
        shareView = addAction(context, android.R.drawable.ic_menu_share);
    }

    private TextView addAction(Context context, int icon) {
        TextView view = new TextView(context);
        // Converts 8dp to pixels for the current screen; at a density of 2.0 this gives 16px of
        // padding and 8px between icon and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setCompoundDrawablePadding(padding / 2);
        // A width of 0 with weight 1 splits the row evenly, so each of the four buttons gets a
        // quarter of it.
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    public void setArticle(Article article) {
        this.article = article;
        // When the article is null, the labels and selected states from the previous article stay
        // on screen.
        if (article == null) {
            return;
        }
        diggView.setText(String.valueOf(article.mDiggCount));
        buryView.setText(String.valueOf(article.mBuryCount));
        diggView.setSelected(article.mUserDigg);
        buryView.setSelected(article.mUserBury);
        setCommentNum(article.mCommentCount);
    }

    public void setCommentNum(int commentCount) {
        // A count of zero or below shows an empty label instead of "0".
        commentView.setText(commentCount > 0 ? String.valueOf(commentCount) : "");
    }

    /**
     * Each call replaces all four click listeners. The holder and position are captured here, so
     * the view must be bound again when its row moves.
     */
    public void bind(final ImmersiveVideoAdapter.ImmersiveVideoViewHolder holder, final int position,
                     final UserActionListener listener) {
        diggView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Like and dislike both pass the two views, so the listener can update both
                    // buttons together.
                    listener.onUserAction(holder, position, true, diggView, buryView);
                }
            }
        });
        buryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserAction(holder, position, false, diggView, buryView);
                }
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // This reads the field when the tap happens, not when bind ran, so it uses the
                    // article from the latest setArticle call, which may be null.
                    listener.onArticleAction(position, article);
                }
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The share button reports only the position to onDismiss.
                    listener.onDismiss(position);
                }
            }
        });
    }
}
