/*
 * Horizontal strip of up to two share-platform icons and a share label, shown in a feed item as
 * far as space allows. Construction inflates the layout and measures each child once to get the
 * pixel widths that getVisibleCount compares against. setupShareItems then picks the two
 * platforms, binds the icons and click handling, and applies a visible count. Callers turn
 * available space into a count of 0 to 3 with getVisibleCount and pass it to updateLayout or
 * updateLayoutWithAnimation, which show icons then label in that order, or hide the strip for 0.
 */
package com.ss.android.application.article.feed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.List;

public class ShareExposedLayout extends LinearLayout {
    View icon1Layout;
    View icon2Layout;
    TextView shareText;
    /**
     * Measured pixel widths set once in initViews; textWidth includes an extra 7dp, and totalWidth
     * is the sum of all three plus 2dp.
     */
    int icon1Width;
    int icon2Width;
    int textWidth;
    int totalWidth;

    /**
     * Platforms bound to the two icons by setupShareItems; null until it runs.
     */
    private ShareItem selectedShare1;
    private ShareItem selectedShare2;

    /**
     * Debounced at 600 ms. The label reports the first icon's platform, and clicks are ignored
     * while no callback is set.
     */
    private final OnClickListener clickListener = new DebouncedClickListener(600L) {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.share_icon1_layout: {
                    if (shareClickCallback != null) {
                        shareClickCallback.onShareClick(v, selectedShare1);
                    }
                }
                break;
                case R.id.share_icon2_layout: {
                    if (shareClickCallback != null) {
                        shareClickCallback.onShareClick(v, selectedShare2);
                    }
                }
                break;
                case R.id.share_text: {
                    if (shareClickCallback != null) {
                        shareClickCallback.onShareClick(v, selectedShare1);
                    }
                }
                break;
            }
        }
    };
    private ShareClickCallback shareClickCallback;

    public ShareExposedLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.share_exposed_layout, this);
        icon1Layout = (FrameLayout) findViewById(R.id.share_icon1_layout);
        icon2Layout = (FrameLayout) findViewById(R.id.share_icon2_layout);
        shareText = (SSTextView) findViewById(R.id.share_text);

        // An unspecified measure spec lets each child take its natural size before the view is
        // attached, so the widths read below are available at construction.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        icon1Width = icon1Layout.getMeasuredWidth();
        icon2Width = icon2Layout.getMeasuredWidth();
        textWidth = shareText.getMeasuredWidth();
        textWidth += ViewUtils.dp2px(BaseApplication.getInstance(), 7);
        totalWidth = (int) (icon1Width + icon2Width + textWidth + ViewUtils.dp2px(BaseApplication.getInstance(), 2));
    }

    /**
     * Must run before the strip is used, since it sets the click listeners and the selected
     * platforms; its argument is a visible count, as used by updateLayout.
     */
    public void setupShareItems(int textSize) {
        IconFontImageView icon1 = (IconFontImageView) icon1Layout.findViewById(R.id.share_icon1);
        IconFontImageView icon2 = (IconFontImageView) icon2Layout.findViewById(R.id.share_icon2);

        ShareProvider shareProvider = ShareProvider.getInstance();
        List<ShareItem> shareItems = ShareProvider.getInstance().getShareItems();
        // If the provider list has fewer than two items, the icons fall back to the FACEBOOK and
        // TWITTER items.
        if (shareItems == null || shareItems.size() < 2) {
            selectedShare1 = shareProvider.getShareItem(ShareItem.FACEBOOK);
            selectedShare2 = shareProvider.getShareItem(ShareItem.TWITTER);
        } else {
            selectedShare1 = shareItems.get(0);
            selectedShare2 = shareItems.get(1);
        }
        ShareProvider.getInstance().bindIcon(icon1, selectedShare1, 12);
        ShareProvider.getInstance().bindIcon(icon2, selectedShare2, 12);
        icon1Layout.setOnClickListener(clickListener);
        icon2Layout.setOnClickListener(clickListener);
        shareText.setOnClickListener(clickListener);

        updateLayout(textSize);
    }

    /**
     * Here textSize is an available width in pixels, compared against the measured widths. With
     * icon widths 40 and 40 and a totalWidth of 144, a width of 100 gives 2, 150 gives 3 and 30
     * gives 0; a width exactly equal to a threshold falls to the lower count.
     */
    public int getVisibleCount(final int textSize) {
        int res = 0;
        if (textSize > totalWidth) {
            res = 3;
        } else if (textSize > icon1Width + icon2Width) {
            res = 2;
        } else if (textSize > icon1Width) {
            res = 1;
        }
        return res;
    }

    /**
     * Takes a visible count of 0 to 3, not a size; any value outside 1 to 3 hides the strip.
     */
    public void updateLayout(final int textSize) {
        applyLayoutState(textSize, false, null);
    }

    /**
     * Same as updateLayout but slides the shown icons in; the callback may be null and receives
     * the count as its position argument.
     */
    public void updateLayoutWithAnimation(final int textSize, final ShareAnimationCallback callback) {
        applyLayoutState(textSize, true, callback);
    }

    /**
     * Each count hides what lies beyond it: 1 shows only the first icon, 2 shows both icons, and 3
     * shows both icons and the label.
     */
    private void applyLayoutState(final int textSize, final boolean animate, final ShareAnimationCallback callback) {
        switch (textSize) {
            case 1:
                ViewUtils.setVisibility(this, VISIBLE);
                ViewUtils.setVisibility(icon2Layout, GONE);
                ViewUtils.setVisibility(shareText, GONE);
                // When animating, the icon's visibility is set by the animator's listener rather
                // than here.
                if (animate) {
                    animateIconSlide(icon1Layout, textSize, 10, 0, callback);
                } else {
                    ViewUtils.setVisibility(icon1Layout, VISIBLE);
                }
                break;
            case 2:
                ViewUtils.setVisibility(this, VISIBLE);
                ViewUtils.setVisibility(shareText, GONE);
                if (animate) {
                    animateIconSlide(icon1Layout, textSize, 10, 0, callback);
                    // With two animated icons, the callback fires once per icon, so each event
                    // arrives twice.
                    animateIconSlide(icon2Layout, textSize, 10, 0, callback);
                } else {
                    ViewUtils.setVisibility(icon1Layout, VISIBLE);
                    ViewUtils.setVisibility(icon2Layout, VISIBLE);
                }
                break;
            case 3:
                ViewUtils.setVisibility(this, VISIBLE);
                ViewUtils.setVisibility(shareText, VISIBLE);
                if (animate) {
                    animateIconSlide(icon1Layout, textSize, 10, 0, callback);
                    animateIconSlide(icon2Layout, textSize, 10, 0, callback);
                } else {
                    ViewUtils.setVisibility(icon1Layout, VISIBLE);
                    ViewUtils.setVisibility(icon2Layout, VISIBLE);
                }
                break;
            case 0:
            default:
                ViewUtils.setVisibility(icon1Layout, VISIBLE);
                ViewUtils.setVisibility(icon2Layout, VISIBLE);
                ViewUtils.setVisibility(shareText, VISIBLE);
                ViewUtils.setVisibility(this, GONE);
                break;
        }
    }

    /**
     * Slides the view along x from -offsetDistanceDp, converted to pixels, to targetDistancePx
     * over 200 ms, and makes it visible when the animation starts, ends or is cancelled; position
     * is passed through to the callback unchanged.
     */
    private void animateIconSlide(final View view, final int position, int offsetDistanceDp, final int targetDistancePx, final ShareAnimationCallback callback) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.
                        ofFloat("translationX", -ViewUtils.dp2px(BaseApplication.getInstance(), (float) offsetDistanceDp), targetDistancePx)
        );
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onAnimationStart(position);
                }
                ViewUtils.setVisibility(view, VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd(position);
                }
                ViewUtils.setVisibility(view, VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (callback != null) {
                    callback.onAnimationCancel(position);
                }
                ViewUtils.setVisibility(view, VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void setOnShareClickCallback(ShareClickCallback callback) {
        shareClickCallback = callback;
    }

    /**
     * Receives the clicked view and the platform setupShareItems picked for it.
     */
    public interface ShareClickCallback {
        void onShareClick(View v, ShareItem platform);
    }

    /**
     * Receives the visible count that started the animation, once per animated icon.
     */
    public interface ShareAnimationCallback {
        void onAnimationStart(int position);
        void onAnimationEnd(int position);
        void onAnimationCancel(int position);
    }
}
