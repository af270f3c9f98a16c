package com.ss.android.application.article.detail;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.base.HorizontalFlowLayout;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Binds the info block under an embedded video: title, view count, an optional description,
 * keyword chips and an activity link. bind resets the block for the given article and wires a fold
 * control only when some text is hidden; each handled tap flips the expanded flag, and
 * toggleExpanded shows or hides the description and keywords while rotating the arrow. Keywords
 * arrive through setKeywords and are rendered on the first expansion, and again on each later
 * setKeywords call. Click and show events go to a reporter held weakly.
 */
public class VideoInfoHolder {
    private Context context;
    private AppCore appCore;
    public View root;
    public TextView videoTitle;
    public TextView videoContent;
    public TextView viewCountText;
    public ImageView foldImage;
    public HorizontalFlowLayout keywordsLayout;
    public TextView activityLink;
    private Article article;
    /**
     * Set only after renderKeywords builds the chips; it decides whether setKeywords renders at
     * once or waits for an expansion.
     */
    private boolean keywordsLoaded;
    private boolean expanded;
    private final WeakReference<ArticleEventReporter> callbackRef;

    private KeywordInfo keywordInfo;

    /**
     * Shared by the fold image and the title; each handled click flips expanded and applies it.
     */
    private View.OnClickListener toggleListener = new DebouncedClickListener(400L) {
        @Override
        public void onSingleClick(View view) {
            expanded = !expanded;
            toggleExpanded(expanded);
        }
    };

    public VideoInfoHolder(Context context, View view, ArticleEventReporter callback) {
        this.context = context;
        root = view;
        appCore = AppCore.getInstance();
        callbackRef = new WeakReference<>(callback);
        bindViews(view);
    }

    private void bindViews(View view) {
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoContent = (TextView) view.findViewById(R.id.video_content);
        viewCountText = (TextView) view.findViewById(R.id.video_view_count);
        foldImage = (ImageView) view.findViewById(R.id.fold_img);
        keywordsLayout = (HorizontalFlowLayout) view.findViewById(R.id.relevant_keywords_for_video);
        activityLink = (TextView) view.findViewById(R.id.activity_link);
    }

    public void bind(final Article article) {
        // Compared by reference: a different article object drops the loaded keywords and their
        // chips.
        if (this.article != article) {
            keywordInfo = null;
            keywordsLoaded = false;
            keywordsLayout.removeAllViews();
        }
        this.article = article;
        // Anything that is not an embedded video hides the whole block; the keyword reset above
        // has already run.
        if (article == null || !article.isEmbeddedVideo()) {
            root.setVisibility(View.GONE);
            return;
        }

        root.setVisibility(View.VISIBLE);

        DisplaySettings displaySettings = DisplaySettings.getInstance();
        int videoTitleFoldPolicy = displaySettings.uiDetailVideoTitleFoldPolicy.get();
        // Fold policy 1 starts with a one-line title and no view count, and expanding restores
        // three lines and the count; any other value shows both from the start.
        if (videoTitleFoldPolicy == 1) {
            videoTitle.setMaxLines(1);
            ViewUtils.setVisibility(viewCountText, View.GONE);
        } else {
            videoTitle.setMaxLines(3);
            ViewUtils.setVisibility(viewCountText, View.VISIBLE);
        }

        if (!StringUtils.isEmpty(article.mVideo.title)) {
            videoTitle.setText(article.mVideo.title);
            videoTitle.setVisibility(View.VISIBLE);
        } else {
            videoTitle.setVisibility(View.GONE);
        }
        final String viewCountFormat = context.getString(com.ss.android.ad.R.string.view_count);
        final String viewCount = ArticleUtils.formatCount(context, article.mViewCount);
        // The formatted count is inserted into the view_count string with String.format.
        viewCountText.setText(String.format(viewCountFormat, viewCount));

        // Every bind starts collapsed: description cleared and hidden, arrow unrotated, keywords
        // hidden.
        videoContent.setVisibility(View.GONE);
        videoContent.setText(null);
        expanded = false;
        foldImage.setRotationX(0F);
        ViewUtils.setVisibility(keywordsLayout, View.GONE);
        // Measures the title at no more than the screen width with free height, so its layout
        // exists before the ellipsis check. Only the last line is read, since it is the one that
        // carries the ellipsis when max lines cut the text.
        videoTitle.measure(View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int lastline = videoTitle.getLineCount();
        int ellipsisCount = 0;
        if (lastline > 0) {
            Layout layout = videoTitle.getLayout();
            ellipsisCount = layout.getEllipsisCount(lastline - 1);
        }

        // The fold control is wired only when something is hidden: a description, or a title whose
        // last line was ellipsized. Otherwise the fold image is hidden and the listeners cleared.
        if (!StringUtils.isEmpty(article.mVideo.description) || ellipsisCount > 0) {
            if (!StringUtils.isEmpty(article.mVideo.description)) {
                videoContent.setText(article.mVideo.description);
            }
            foldImage.setVisibility(View.VISIBLE);
            foldImage.setOnClickListener(toggleListener);
            videoTitle.setOnClickListener(toggleListener);
        } else {
            foldImage.setVisibility(View.GONE);
            foldImage.setOnClickListener(null);
            videoTitle.setOnClickListener(null);
        }

        // Needs both a link and a label. With either one empty, the view is hidden and its
        // listener cleared.
        if (!TextUtils.isEmpty(article.mActivityLink) && !TextUtils.isEmpty(article.mActivityText)) {
            ViewUtils.setVisibility(activityLink, View.VISIBLE);
            // Paint.setFlags replaces all flags, so anti-aliasing is turned back on right after
            // the underline is set.
            activityLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            activityLink.getPaint().setAntiAlias(true);
            activityLink.setText(article.mActivityText);
            activityLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the link, then reports the click only if the reporter is still alive.
                    SchemeRouter.getInstance().openUri(context, article.mActivityLink, (EventParams) null);
                    final ArticleEventReporter callback = callbackRef != null ? callbackRef.get() : null;
                    if (callback != null) {
                        callback.reportArticleEvent(new ArticleEvents.ActivityLinkClick(), null, null);
                    }
                }
            });
        } else {
            ViewUtils.setVisibility(activityLink, View.GONE);
            activityLink.setOnClickListener(null);
        }
    }

    /**
     * Expanding shows the description only when it has text, renders keywords if they have not
     * been rendered yet, shows the chips only when there are keywords, and turns the arrow from 0
     * to 180 degrees over 300 ms; collapsing hides both and turns it back. Only fold policy 1
     * changes the title lines and view count here, matching bind.
     */
    public void toggleExpanded(boolean expanded) {
        DisplaySettings displaySettings = DisplaySettings.getInstance();
        if (expanded) {
            if (!TextUtils.isEmpty(videoContent.getText())) {
                this.videoContent.setVisibility(View.VISIBLE);
            }
            if (!keywordsLoaded) {
                renderKeywords();
            }
            if (keywordInfo != null && keywordInfo.keywords != null && keywordInfo.keywords.size() > 0) {
                ViewUtils.setVisibility(keywordsLayout, View.VISIBLE);
            }
            final ObjectAnimator animator = ObjectAnimator.ofFloat(foldImage, "rotationX", 0.0F, 180.0F);
            animator.setDuration(300);
            animator.start();
            if (displaySettings.uiDetailVideoTitleFoldPolicy.get() == 1) {
                videoTitle.setMaxLines(3);
                ViewUtils.setVisibility(viewCountText, View.VISIBLE);
            }
        } else {
            this.videoContent.setVisibility(View.GONE);
            ViewUtils.setVisibility(keywordsLayout, View.GONE);
            final ObjectAnimator animator = ObjectAnimator.ofFloat(foldImage, "rotationX", 180.0F, 0.0F);
            animator.setDuration(300);
            animator.start();
            if (displaySettings.uiDetailVideoTitleFoldPolicy.get() == 1) {
                videoTitle.setMaxLines(1);
                ViewUtils.setVisibility(viewCountText, View.GONE);
            }
        }
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    /**
     * Before the first render the data is only stored and shown on the next expansion. After it,
     * the chips are rebuilt at once without changing the layout's visibility, unless the new data
     * is empty, which hides it.
     */
    public void setKeywords(KeywordInfo keywordInfo) {
        this.keywordInfo = keywordInfo;
        if (this.keywordsLoaded) {
            renderKeywords();
        }
    }

    /**
     * Empty or null keywords hide the layout and leave keywordsLoaded false, so a later expansion
     * tries again. Otherwise old chips are removed and one chip per keyword is added, with 14 dp
     * text and 12 by 6 dp padding. A show event then reports how many chips exist.
     */
    private void renderKeywords() {
        if (keywordInfo == null || keywordInfo.keywords == null || keywordInfo.keywords.size() <= 0) {
            ViewUtils.setVisibility(keywordsLayout, View.GONE);
            return;
        }
        keywordsLayout.removeAllViews();
        keywordsLayout.setMaxLine(keywordInfo.maxLines);
        for (final KeywordInfo.ArticleKeyword keyword : keywordInfo.keywords) {
            TextView textView = new TextView(context);
            textView.setText(keyword.content);
            textView.setTextColor(context.getResources().getColor(R.color.c2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setBackgroundResource(R.drawable.bg_article_keyword);
            textView.setPadding((int) ViewUtils.dp2px(context, 12),
                    (int) ViewUtils.dp2px(context, 6),
                    (int) ViewUtils.dp2px(context, 12),
                    (int) ViewUtils.dp2px(context, 6));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each chip opens its own keyword URL and reports an entity click.
                    SchemeRouter.getInstance().openUri(context, keyword.openUrl, (EventParams) null);
                    final ArticleEventReporter callback = callbackRef != null ? callbackRef.get() : null;
                    if (callback != null) {
                        callback.reportArticleEvent(new ArticleEvents.ArticleEntityClick(), null, null);
                    }
                }
            });
            keywordsLayout.addView(textView);
        }
        keywordsLoaded = true;
        final ArticleEventReporter callback = callbackRef != null ? callbackRef.get() : null;
        if (callback != null) {
            ArticleEvents.ArticleEntityShow event = new ArticleEvents.ArticleEntityShow();
            event.mEntitiesCount = keywordsLayout.getChildCount();
            callback.reportArticleEvent(event, null, null);
        }
    }
}
