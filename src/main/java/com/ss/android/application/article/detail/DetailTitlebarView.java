/*
 * Builds a 44dp bar in code: a row with back, a 24dp avatar, a weighted title column with an
 * optional source line, the digg count and the more button, plus a 2dp progress line laid over the
 * bar's bottom edge. Taps go to a ClickCallback, and back falls through to the hosting Activity
 * unless the callback handles it. A bound Article supplies the source and digg state, while
 * relatedMode and actionButtonsVisible decide whether the digg count may show. applyStyle repaints
 * colours and icons on each style change, reset returns the bar to its first state, and release
 * drops its references.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.article.Article;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.wenda.model.detail.AnswerDetailData;

/**
 * The title bar of the detail pages: back, the title (with the source and an avatar when given),
 * the digg state, a loading progress line and the more button. Style 0 is the light page style,
 * style 1 the dark one of galleries and videos.
 */
public class DetailTitlebarView extends FrameLayout {
    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_DARK = 1;

    private final LinearLayout barView;
    private final ImageView backView;
    private final ImageView avatarView;
    private final TextView titleView;
    private final TextView sourceView;
    private final TextView diggView;
    private final ImageView moreView;
    private final ProgressBar progressView;
    private ClickCallback clickCallback;
    /**
     * Set by bindArticle and read again by refreshDigg and exitRelatedMode; after reset or release
     * it is null, and those two then change nothing.
     */
    private Article article;
    /**
     * Holds the last text given to setTitle, including the empty string from resetTitle and reset,
     * so getLastTitle returns what was set rather than reading the view.
     */
    private String lastTitle;
    /**
     * Follows showTitle and hideTitle only; setting the title view's visibility directly would not
     * update it.
     */
    private boolean titleShown = true;
    /**
     * Both this flag and actionButtonsVisible must allow it before setDiggVisible shows the digg
     * count.
     */
    private boolean relatedMode;
    private boolean actionButtonsVisible = true;
    private int style = STYLE_LIGHT;

    public DetailTitlebarView(Context context) {
        this(context, null);
    }

    public DetailTitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 44dp in pixels, computed once; it is the bar height, the side of the square back and
        // more buttons, and the digg count's height.
        int size = (int) ViewUtils.dp2px(context, 44);
        barView = new LinearLayout(context);
        barView.setOrientation(LinearLayout.HORIZONTAL);
        barView.setGravity(Gravity.CENTER_VERTICAL);
        addView(barView, new LayoutParams(LayoutParams.MATCH_PARENT, size));

        backView = new ImageView(context);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the back tap first; only when there is no callback or it
                // returns false, and only when the context is an Activity, does the Activity's own
                // back handling run. With a context that is not an Activity and no handling
                // callback, the tap does nothing.
                if ((clickCallback == null || !clickCallback.onBackClick()) && getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).onBackPressed();
                }
            }
        });
        barView.addView(backView, new LinearLayout.LayoutParams(size, size));

        avatarView = new ImageView(context);
        avatarView.setVisibility(GONE);
        int avatarSize = (int) ViewUtils.dp2px(context, 24);
        barView.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(titleView);
        sourceView = new TextView(context);
        sourceView.setSingleLine(true);
        sourceView.setVisibility(GONE);
        titleLayout.addView(sourceView);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onTitleClick();
                }
            }
        });
        // Width 0 with weight 1 gives the title column all the room the fixed-size buttons leave,
        // so a long title is cut with an ellipsis instead of pushing the more button off the bar.
        barView.addView(titleLayout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        diggView = new TextView(context);
        diggView.setGravity(Gravity.CENTER);
        diggView.setVisibility(GONE);
        barView.addView(diggView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size));

        moreView = new ImageView(context);
        moreView.setScaleType(ImageView.ScaleType.CENTER);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onMoreClick();
                }
            }
        });
        barView.addView(moreView, new LinearLayout.LayoutParams(size, size));

        // Max 100 matches the 0 to 100 range of setProgress; it is placed in the frame at the
        // bottom, so it lies over the bar's last 2dp instead of adding height.
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) ViewUtils.dp2px(context, 2), Gravity.BOTTOM));
        // Must come after every child is created, since applyStyle sets colours and icons on all
        // of them.
        applyStyle();
    }

    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * 0 is the light style, 1 the dark one.
     */
    public void setStyle(int style) {
        this.style = style;
        applyStyle();
    }

    private void applyStyle() {
        // Any style other than 1 is treated as light.
        boolean dark = style == STYLE_DARK;
        int color = dark ? Color.WHITE : Color.BLACK;
        // The dark style has a transparent background so the page under the bar shows through.
        setBackgroundColor(dark ? Color.TRANSPARENT : Color.WHITE);
        titleView.setTextColor(color);
        sourceView.setTextColor(color);
        diggView.setTextColor(color);
        // The icon builders take a color resource and a size in dp.
        int iconColorRes = dark ? com.ss.android.uilib.R.color.white : com.ss.android.article.pagenewark.R.color.common_s6;
        backView.setImageDrawable(IconDrawables.buildBackIcon(getContext(), iconColorRes, 16));
        moreView.setImageDrawable(IconDrawables.buildMoreIcon(getContext(), iconColorRes, 16));
    }

    public void switchToGalleryStyle() {
        setStyle(STYLE_DARK);
    }

    public void switchToRelatedStyle() {
        setStyle(STYLE_LIGHT);
    }

    /**
     * Passing null clears the stored article but leaves the shown source and digg text as they
     * were.
     */
    public void bindArticle(Article article) {
        this.article = article;
        if (article != null) {
            setSource(article.mSource);
            refreshDigg();
        }
    }

    public void bindData(AnswerDetailData data) {
        // Title and avatar change only when data, its answer and that answer's user are all
        // present; otherwise the bar keeps what it showed.
        if (data != null && data.answer != null && data.answer.user != null) {
            setTitleAndAvatar(data.answer.user.uname, data.answer.user.avatar_url);
        }
    }

    public void setTitle(String title) {
        lastTitle = title;
        titleView.setText(title);
    }

    public String getLastTitle() {
        return lastTitle;
    }

    public void setTitleAndAvatar(String title, String avatarUrl) {
        setTitle(title);
        // A null or empty avatar URL hides the avatar instead of starting a load.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setVisibility(GONE);
        } else {
            avatarView.setVisibility(VISIBLE);
            ImageLoader.loadCircleImage(getContext(), avatarUrl, avatarView, 0);
        }
    }

    public void resetTitle() {
        setTitle("");
        avatarView.setVisibility(GONE);
        // Also undoes a faded title from setTitleVisible(false): the title becomes visible and the
        // avatar's alpha returns to 1, though the avatar itself stays hidden.
        setTitleVisible(true, 0);
    }

    public void setSource(String source) {
        sourceView.setText(source);
        // A null or empty source collapses the source line, which is how reset removes it.
        sourceView.setVisibility(TextUtils.isEmpty(source) ? GONE : VISIBLE);
    }

    public void showTitle() {
        titleShown = true;
        titleView.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        titleShown = false;
        // INVISIBLE rather than GONE keeps the title's space in the column, so the source line
        // under it does not move when the title fades.
        titleView.setVisibility(INVISIBLE);
    }

    public boolean isTitleShown() {
        return titleShown;
    }

    /**
     * The title fades in once the page scrolled past its own title, and fades out above it;
     * detailType is the kind of answer page, and its callers leave type 1 alone.
     */
    public void setTitleVisible(boolean visible, int detailType) {
        // Only the visible flag is used. The avatar follows the title through its alpha rather
        // than its visibility, so it keeps its place in the row.
        if (visible) {
            showTitle();
            avatarView.setAlpha(1f);
        } else {
            hideTitle();
            avatarView.setAlpha(0f);
        }
    }

    /**
     * Titles of pages shorter than the bar stay visible from the start.
     */
    public void updateForContentHeight(int contentHeight) {
        // Example: with a bar 132px high (44dp at density 3), a content height of 100 shows the
        // title and 2000 hides it. Before layout getHeight is 0, so only heights of 0 or less then
        // count as short.
        setTitleVisible(contentHeight <= getHeight(), 0);
    }

    public void enterRelatedMode() {
        relatedMode = true;
        // exitRelatedMode brings back only the source, from the bound article; the digg count
        // stays hidden until setDiggVisible is called again.
        diggView.setVisibility(GONE);
        sourceView.setVisibility(GONE);
    }

    public void exitRelatedMode() {
        relatedMode = false;
        if (article != null) {
            setSource(article.mSource);
        }
    }

    public void setActionButtonsVisible(boolean visible) {
        actionButtonsVisible = visible;
        // Hiding the actions also hides the digg count, but showing them again brings back only
        // the more button; the digg count needs setDiggVisible.
        moreView.setVisibility(visible ? VISIBLE : GONE);
        if (!visible) {
            diggView.setVisibility(GONE);
        }
    }

    public void setRightIconVisibility(boolean visible) {
        // Unlike setActionButtonsVisible, this leaves actionButtonsVisible and the digg count
        // untouched.
        moreView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackEnabled(boolean enabled) {
        backView.setEnabled(enabled);
        // INVISIBLE keeps the 44dp slot, so the avatar and title do not shift left when back is
        // disabled.
        backView.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setDiggVisible(boolean visible) {
        // Example: visible true while in related mode still gives GONE. refreshDigg runs either
        // way, so the text is current when the count is shown later.
        diggView.setVisibility(visible && actionButtonsVisible && !relatedMode ? VISIBLE : GONE);
        refreshDigg();
    }

    /**
     * Shows the digg count of the bound article, selected when the user digged it.
     */
    public void refreshDigg() {
        if (article != null) {
            // A count of 0 or less shows empty text instead of "0"; the selected state shows
            // whether the user digged.
            diggView.setText(article.mDiggCount > 0 ? String.valueOf(article.mDiggCount) : "");
            diggView.setSelected(article.mUserDigg);
        }
    }

    /**
     * The page load progress, 0 to 100; the line hides at 100.
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
        // Example: 0 hides the line, 50 shows it, 100 hides it; values below 0 or above 100 also
        // hide it.
        progressView.setVisibility(progress > 0 && progress < 100 ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the whole bar, sliding it when animate is set.
     */
    public void setContentVisible(boolean visible, boolean animate) {
        // Cancelling first means a hide still sliding never reaches its end action, so it cannot
        // set GONE after this call has shown the bar.
        animate().cancel();
        if (!animate) {
            setTranslationY(0);
            setVisibility(visible ? VISIBLE : GONE);
            return;
        }
        if (visible) {
            setVisibility(VISIBLE);
            // Slides back from wherever the last translation left it; when the bar was GONE with
            // translation 0, it just appears without sliding.
            animate().translationY(0).setDuration(200).start();
        } else {
            // Slides up by the bar's own height, then sets GONE and resets the translation to 0 so
            // a later show without animation puts the bar in place.
            animate().translationY(-getHeight()).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setTranslationY(0);
                }
            }).start();
        }
    }

    public void reset() {
        // The article is cleared first so nothing below can restore its source or digg state;
        // setActionButtonsVisible(true) brings back the more button while the digg count stays
        // hidden.
        article = null;
        relatedMode = false;
        setTitle("");
        setSource(null);
        setProgress(0);
        diggView.setVisibility(GONE);
        avatarView.setVisibility(GONE);
        setActionButtonsVisible(true);
        showTitle();
        setContentVisible(true, false);
    }

    public void release() {
        // Stops any slide and drops the callback and article; the views keep their content. After
        // this a back tap goes straight to the Activity and the title and more taps do nothing.
        animate().cancel();
        clickCallback = null;
        article = null;
    }

    /**
     * What the bar's buttons do. A back or close that returns true was handled by the page.
     */
    public interface ClickCallback {
        /**
         * The only method without a default, so each callback must decide about back; onCloseClick
         * defaults to false, and the others do nothing.
         */
        boolean onBackClick();

        default boolean onCloseClick() {
            return false;
        }

        default void onTitleClick() {
        }

        default void onMoreClick() {
        }

        default void onFontClick() {
        }

        default void onFontSizeClick() {
        }

        default void onShareClick() {
        }

        default void onFavoriteClick() {
        }

        default void onCommentClick() {
        }

        default void onReportClick() {
        }

        default void onDislikeClick() {
        }

        default void onRepostClick() {
        }
    }
}
