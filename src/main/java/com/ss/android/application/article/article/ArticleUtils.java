/*
 * Formats counts into short localized strings and provides small view and activity helpers. The
 * three formatCount overloads chain down to the one taking a Context and a Locale, filling in the
 * application instance and the app locale from AppCore. Both slide-back setters pass their flag to
 * applySlideBackState first and then to a StatusBarUtils call, so the fitsSystemWindows setting
 * and the status bar mode get the same value. isAtTop and findActivity stand alone and accept a
 * null view.
 */
package com.ss.android.application.article.article;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ListView;

import com.bytedance.common.utility.DebugUtils;
import com.ss.android.ad.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.Locale;

/**
 * 对文章进行处理的相关工具类
 */

public final class ArticleUtils {
    public static final String formatCount(long count) {
        return formatCount(BaseApplication.getInstance(), count);
    }

    public static final String formatCount(Context context, long count) {
        return formatCount(context, count, AppCore.getInstance().getAppLocale());
    }

    /**
     * Counts below 1000, including negative counts, come back as plain digits, as does any count
     * when the context is null. Otherwise the result depends on whether the locale's tag matches
     * the tag of Locale("ja", "jp").
     */
    public static final String formatCount(Context context, long count, Locale locale) {
        String ret = null;
        if (context == null || count < 1000) {
            ret = String.valueOf(count);
        } else {
            String tag = locale == null ? null : LocaleUtils.toLocaleTag(locale);
            Locale ja = new Locale("ja", "jp");
            // A null locale, or any tag other than the ja/jp one, takes this branch. It scales by
            // 1000, 1000000 or 100000000 and appends the comment_prefix_thousand,
            // comment_prefix_million or comment_prefix_yi string.
            if (StringUtils.isEmpty(tag) || !tag.equals(LocaleUtils.toLocaleTag(ja))) {
                String wan = context.getString(R.string.comment_prefix_thousand);
                String yi = context.getString(R.string.comment_prefix_million);
                String zhao = context.getString(R.string.comment_prefix_yi);
                if (count < 1000000) {
                    ret = String.format("%.1f", count * 1.0 / 1000);
                    // One decimal is kept unless it is zero, in which case the last two characters
                    // (the separator and the digit) are cut. So 1000 gives 1.0 and then 1 plus the
                    // suffix, while 1500 keeps 1.5.
                    if ('0' == ret.charAt(ret.length() - 1)) {
                        ret = ret.substring(0, ret.length() - 2) + wan;
                    } else {
                        ret += wan;
                    }
                } else if (count < 100000000) {
                    ret = String.format("%.1f", count * 1.0 / 1000000);
                    if ('0' == ret.charAt(ret.length() - 1)) {
                        ret = ret.substring(0, ret.length() - 2) + yi;
                    } else {
                        ret += yi;
                    }
                } else {
                    ret = String.format("%.1f", count * 1.0 / 100000000);
                    if ('0' == ret.charAt(ret.length() - 1)) {
                        ret = ret.substring(0, ret.length() - 2) + zhao;
                    } else {
                        ret += zhao;
                    }
                }
            } else {
                // The ja/jp branch scales by 10000 and 100000000 instead. Counts under 10000 keep
                // unit 0, so no suffix is appended. For example, 12000 gives 1.2 plus
                // comment_prefix_wan, and 50000 gives 5 plus comment_prefix_wan.
                int unit = 0;
                if (count < 10000) {
                    ret = String.valueOf(count);
                } else if (count < 100000000) {
                    ret = String.format("%.1f", count * 1.0 / 10000);
                    unit = R.string.comment_prefix_wan;
                } else {
                    ret = String.format("%.1f", count * 1.0 / 100000000);
                    unit = R.string.comment_prefix_yi;
                }
                // Only a literal .0 ending is trimmed here, whereas the other branch checks just
                // the last character.
                if (!StringUtils.isEmpty(ret) && ret.endsWith(".0")) {
                    ret = ret.substring(0, ret.length() - 2);
                }
                ret = ret + ((unit > 0) ? context.getString(unit) : "");
            }
        }
        return ret;
    }

    /**
     * True when the list is null, has no adapter or no items, or cannot scroll upward (direction
     * -1), which means it is already at its top.
     */
    public static boolean isAtTop(ListView lv) {
        return lv == null
                || lv.getAdapter() == null
                || lv.getAdapter().getCount() <= 0
                || !ViewCompat.canScrollVertically(lv, -1);
    }

    public static void setSlideBackDisabled(Activity activity, boolean isForceDisableSlideBack) {
        applySlideBackState(activity, isForceDisableSlideBack);
        StatusBarUtils.setFullscreen(activity, isForceDisableSlideBack);
    }

    public static void setSlideBackEnabled(Activity activity, boolean isForceDisplaySystemBar) {
        applySlideBackState(activity, isForceDisplaySystemBar);
        StatusBarUtils.setImmersive(activity, isForceDisplaySystemBar);
    }

    /**
     * Only AbsSlideBackActivity instances are touched, and the flag becomes their
     * fitsSystemWindows value. Any other activity is left as it is.
     */
    public static void applySlideBackState(Activity activity, boolean isForceDisableSlideBack) {
        if (activity instanceof AbsSlideBackActivity) {
            ((AbsSlideBackActivity) activity).setFitsSystemWindows(isForceDisableSlideBack);
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. A null
     * view yields null. A context that is neither an Activity nor a ContextWrapper also yields
     * null, after a debug log.
     */
    public static Activity findActivity(View view) {
        Context context = (view != null ? view.getContext() : null);
        final String TAG = "ViewUtils";

        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                DebugUtils.d(TAG, "find non-ContextWrapper in view: " + context);
                break;
            }
        }
        return null;
    }
}
