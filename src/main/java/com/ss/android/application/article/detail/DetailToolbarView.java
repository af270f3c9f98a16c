/*
 * Builds a horizontal bar in code whose five children each send their tap to a ClickCallback: a
 * weighted write-comment box, then the comment count, digg, favourite and share buttons. The
 * counts and selected states come from an Article or an Answer, both passed through bindCounts.
 * The share button picks its channel at tap time from ShareProvider's current list. setStyle
 * repaints text and icons, and setToolbarType shows or hides the digg, favourite and share buttons
 * together.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.wenda.model.Answer;

import java.util.List;

/**
 * The bottom bar of the detail pages: the box to write a comment, the comment count, favourite,
 * digg and the first share channel. Style 0 is light, style 1 dark; type 1 keeps only the
 * comment parts.
 */
public class DetailToolbarView extends LinearLayout {
    public static final int TYPE_FULL = 0;
    public static final int TYPE_COMMENT_ONLY = 1;

    private final TextView writeCommentView;
    private final TextView commentCountView;
    private final TextView diggView;
    private final ImageView favoriteView;
    private final ImageView shareView;
    /**
     * While null, every tap does nothing; release sets it back to null.
     */
    private ClickCallback clickCallback;

    public DetailToolbarView(Context context) {
        this(context, null);
    }

    public DetailToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) ViewUtils.dp2px(context, 44);
        int padding = (int) ViewUtils.dp2px(context, 12);

        writeCommentView = new TextView(context);
        writeCommentView.setText(com.ss.android.article.pagenewark.R.string.write_comment);
        writeCommentView.setPadding(padding, 0, padding, 0);
        writeCommentView.setGravity(Gravity.CENTER_VERTICAL);
        writeCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onWriteCommentClick();
                }
            }
        });
        // Width 0 with weight 1 gives the write box whatever width the fixed-size buttons leave.
        addView(writeCommentView, new LayoutParams(0, size, 1f));

        commentCountView = new TextView(context);
        commentCountView.setGravity(Gravity.CENTER);
        commentCountView.setPadding(padding, 0, padding, 0);
        commentCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onViewCommentClick();
                }
            }
        });
        addView(commentCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        diggView = new TextView(context);
        diggView.setGravity(Gravity.CENTER);
        diggView.setPadding(padding, 0, padding, 0);
        diggView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onDiggClick();
                }
            }
        });
        addView(diggView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        favoriteView = new ImageView(context);
        favoriteView.setScaleType(ImageView.ScaleType.CENTER);
        favoriteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onFavoriteClick();
                }
            }
        });
        addView(favoriteView, new LayoutParams(size, size));

        shareView = new ImageView(context);
        shareView.setScaleType(ImageView.ScaleType.CENTER);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onShareClick(firstShareType());
                }
            }
        });
        addView(shareView, new LayoutParams(size, size));
        // The constructor ends in the light style so both icons exist before the bar is first
        // shown.
        setStyle(0);
    }

    /**
     * Looked up at each tap, so a change in the share list takes effect without rebinding; an
     * empty list gives ShareItem.MORE.
     */
    private int firstShareType() {
        List<ShareItem> items = ShareProvider.getInstance().getShareItems();
        return items.isEmpty() ? ShareItem.MORE : items.get(0).getType();
    }

    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    public void setStyle(int style) {
        // As in the title bar, any style other than 1 is light.
        boolean dark = style == 1;
        int color = dark ? Color.WHITE : Color.BLACK;
        setBackgroundColor(dark ? Color.TRANSPARENT : Color.WHITE);
        writeCommentView.setTextColor(color);
        commentCountView.setTextColor(color);
        diggView.setTextColor(color);
        // The icon builder takes a color resource and a size in dp.
        int iconColorRes = dark ? com.ss.android.uilib.R.color.white : com.ss.android.article.pagenewark.R.color.c3;
        shareView.setImageDrawable(IconDrawables.buildShareIcon(getContext(), iconColorRes, 18));
        // The favourite icon is built from a style resource and tinted with the text colour
        // through a colour filter, whereas the share icon is built with the colour resource
        // itself.
        favoriteView.setImageDrawable(IconDrawables.buildStyledIcon(getContext(), com.ss.android.article.pagenewark.R.style.FontIcon_EnumFavourite));
        favoriteView.setColorFilter(color);
    }

    /**
     * Type 1 keeps only the comment box and count; any other type shows every action.
     */
    public void setToolbarType(int type) {
        // Only these three change; the comment box and count keep their visibility. Type 0, or any
        // value other than 1, shows all three.
        int visibility = type == TYPE_COMMENT_ONLY ? GONE : VISIBLE;
        diggView.setVisibility(visibility);
        favoriteView.setVisibility(visibility);
        shareView.setVisibility(visibility);
    }

    public void bindArticle(Article article) {
        // A null article leaves the previously bound counts on screen.
        if (article == null) {
            return;
        }
        bindCounts(article.mCommentCount, article.mDiggCount, article.mUserDigg, article.mUserRepin);
    }

    public void bindAnswer(Answer answer) {
        if (answer == null) {
            return;
        }
        // Answer keeps digg and favourite as ints: any positive value counts as true, 0 or less as
        // false.
        bindCounts(answer.comment_count, answer.digg_count, answer.is_digg > 0, answer.is_repin > 0);
    }

    private void bindCounts(int commentCount, int diggCount, boolean digged, boolean repinned) {
        // A count of 0 or less shows a placeholder string instead of a number, for both comments
        // and diggs.
        commentCountView.setText(commentCount > 0 ? String.valueOf(commentCount)
                : getContext().getString(com.ss.android.article.pagenewark.R.string.action_forall_comment_empty));
        diggView.setText(diggCount > 0 ? String.valueOf(diggCount)
                : getContext().getString(com.ss.android.article.pagenewark.R.string.action_forall_digg_empty));
        diggView.setSelected(digged);
        favoriteView.setSelected(repinned);
        // An item not favourited shows at 60% opacity, e.g. repinned false gives alpha 0.6, true
        // gives 1.
        favoriteView.setAlpha(repinned ? 1f : 0.6f);
    }

    public void release() {
        // Only the callback is dropped; the shown counts and icons stay.
        clickCallback = null;
    }

    /**
     * What the bar's buttons do.
     */
    public interface ClickCallback {
        /**
         * The only required method; the other taps do nothing unless overridden.
         */
        void onWriteCommentClick();

        default void onViewCommentClick() {
        }

        default void onDiggClick() {
        }

        default void onBuryClick() {
        }

        default void onFavoriteClick() {
        }

        /**
         * shareType is the ShareItem type of the channel to share to.
         */
        default void onShareClick(int shareType) {
        }
    }
}
