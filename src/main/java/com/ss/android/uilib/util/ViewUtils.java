/*
 * Static helpers for views and screens: unit conversion, layout size and margin updates,
 * visibility, screen and system-bar sizes, backgrounds, dialogs, view ids, finding a view's
 * activity, touch-area expansion and text ellipsizing. Most methods return early or return 0 or
 * false on null input instead of throwing. Several helpers pick an older or newer platform API by
 * SDK level.
 */
package com.ss.android.uilib.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.uilib.R;
import com.ss.android.uilib.toast.ToastUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * The +0.5 is added but the result stays a float, so it is not rounded: 10dp at density 2.0
     * gives 20.5.
     */
    public static float dp2px(Context context, float dpi) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dpi * scale + 0.5f);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest dp: 25px at density 2.0
     * gives 12.5 + 0.5 = 13.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The offset array is used as scratch. It first holds the parent's window location, then the
     * child's, and finally the difference. Example: parent at (10,20) and a 40x20 child at
     * (30,50), with childCenter true, gives (20+20, 30+10) = (40,40).
     */
    public static void getOffsetInWindow(View parent, View child, int[] offset, boolean childCenter) {
        if (parent == null || child == null || offset == null || offset.length < 2) {
            return;
        }
        parent.getLocationInWindow(offset);
        int offsetX = offset[0];
        int offsetY = offset[1];
        child.getLocationInWindow(offset);
        offsetX = offset[0] - offsetX;
        offsetY = offset[1] - offsetY;
        if (childCenter) {
            int childW = child.getWidth();
            int childH = child.getHeight();
            offsetX += childW / 2;
            offsetY += childH / 2;
        }
        offset[0] = offsetX;
        offset[1] = offsetY;
    }

    /** A value of -3 leaves the corresponding size unchanged. */
    public static void setLayoutSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        // Nothing happens without layout params. setLayoutParams, which requests a new layout, is
        // called only when width or height differs from the current values.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null
                && (lp.width != width || lp.height != height)) {
            if (width != -3) {
                lp.width = width;
            }
            if (height != -3) {
                lp.height = height;
            }
            view.setLayoutParams(lp);
        }
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Only margin-capable layout params are changed; views with plain LayoutParams are left
        // alone.
        if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
            applyMargins(v, (ViewGroup.MarginLayoutParams) lp, l, t, r, b);
        }
    }

    /** A value of -3 leaves the corresponding margin unchanged. */
    private static void applyMargins(View view, ViewGroup.MarginLayoutParams lp, int l, int t,
                                     int r, int b) {
        if (view == null || lp == null) {
            return;
        }

        // If all four margins already match, the params are not reapplied, which avoids a needless
        // layout request.
        if (lp.leftMargin != l
                || lp.topMargin != t
                || lp.rightMargin != r
                || lp.bottomMargin != b) {

            if (l != -3) {
                lp.leftMargin = l;
            }
            if (t != -3) {
                lp.topMargin = t;
            }
            if (r != -3) {
                lp.rightMargin = r;
            }
            if (b != -3) {
                lp.bottomMargin = b;
            }
            view.setLayoutParams(lp);
        }
    }

    public static void setTextOrHide(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }
        // On null or empty text the view is hidden and its old text is left in place.
        if (TextUtils.isEmpty(text)) {
            setVisibility(textView, View.GONE);
        } else {
            setVisibility(textView, View.VISIBLE);
            textView.setText(text);
        }
    }

    private static boolean isValidVisibility(int visibility) {
        return visibility == View.VISIBLE
                || visibility == View.GONE
                || visibility == View.INVISIBLE
                ;
    }

    public static void setVisibility(View view, int visibility) {
        // Values other than VISIBLE, GONE and INVISIBLE are ignored. setVisibility is called only
        // when the value actually changes.
        if (view == null || !isValidVisibility(visibility)) {
            return;
        }
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static int getScreenWidth(Context context) {
        // Returns 0 when there is no context.
        int width = 0;
        if (context != null) {
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            if (metric != null) {
                width = metric.widthPixels;
            }
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        int height = 0;
        if (context != null) {
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            if (metric != null) {
                height = metric.heightPixels;
            }
        }
        return height;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context != null) {
            // Looks up the platform dimension by name. getIdentifier returns 0 when it is absent,
            // and then the height stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    @Deprecated
    public static void setBackgroundResourceKeepPadding(View view, int resid) {
        if (view == null) {
            return;
        }
        // Padding is saved and restored because setting a background whose drawable has its own
        // padding replaces the view's padding.
        int l = view.getPaddingLeft();
        int r = view.getPaddingRight();
        int t = view.getPaddingTop();
        int b = view.getPaddingBottom();
        view.setBackgroundResource(resid);
        view.setPadding(l, t, r, b);
    }

    @Deprecated
    public static void setBackgroundColorKeepPadding(View view, Resources resources, int color) {
        if (view == null || resources == null) {
            return;
        }
        int l = view.getPaddingLeft();
        int r = view.getPaddingRight();
        int t = view.getPaddingTop();
        int b = view.getPaddingBottom();
        // The color argument is a color resource id, resolved through resources.
        view.setBackgroundColor(resources.getColor(color));
        view.setPadding(l, t, r, b);
    }

    public static boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    @Deprecated
    public static void showToast(Context context, String message) {
        // The context is not used; the message goes to ToastUtils with the short duration.
        ToastUtils.show(message, Toast.LENGTH_SHORT);
    }

    @Deprecated
    public static void showToast(Context context, int toast) {
        ToastUtils.show(toast, Toast.LENGTH_SHORT);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // From Jelly Bean on, setBackground is tried first, and any Throwable falls back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                view.setBackground(drawable);
            } catch (Throwable t) {
                view.setBackgroundDrawable(drawable);
            }
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static ProgressDialog createProgressDialog(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Always passes night false, so the dialog gets the holo light theme.
            return DialogCompat.create(context, false);
        } else {
            return new ProgressDialog(context);
        }
    }

    public static AlertDialog.Builder createAlertDialog(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new NightModeDialogBuilder(context);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    /**
     * Keeps the two-argument ProgressDialog constructor, which needs Honeycomb, behind a TargetApi
     * method.
     */
    static class DialogCompat {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static ProgressDialog create(Context context, boolean night) {
            return new ProgressDialog(context, night ? ProgressDialog.THEME_HOLO_DARK : ProgressDialog.THEME_HOLO_LIGHT);
        }

    }

    /** 生成一个唯一的viewId */
    private static final AtomicInteger sViewIdGenerator = new AtomicInteger(1);

    public static int generateViewId() {
        // Before Jelly Bean MR1 a local atomic counter stands in for View.generateViewId. The
        // compare-and-set loop retries when another thread moved the counter between get and set.
        // Ids stay in 1..0x00FFFFFF: at 0x00FFFFFF the call returns 0x00FFFFFF and stores 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (; ; ) {
                final int result = sViewIdGenerator.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                if (sViewIdGenerator.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * 用于判断view是否显示
     */
    public static final boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Each construction also sets the process-wide AppCompat default night mode to MODE_NIGHT_NO,
     * a side effect that affects every later AppCompat component.
     */
    public static class NightModeDialogBuilder extends AlertDialog.Builder {

        public NightModeDialogBuilder(Context context) {
            super(context, R.style.md_alert_light);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static int getNavigationBarHeight(Context context) {
        // Reads the platform dimension by name; the context must be non-null.
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resId);
    }

    public static void setTextAppearanceCompat(Context context, TextView tv, int id) {
        if (tv == null) {
            return;
        }
        // From Marshmallow the theme comes from the view itself. Older versions need the context
        // and do nothing without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAppearance(id);
        } else if (context != null) {
            tv.setTextAppearance(context, id);
        }
    }

    public static Activity getActivity(View view) {
        Context context = view != null ? view.getContext() : null;
        Activity activity = null;
        // Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. The
        // result is null when the view is null or the chain ends in a non-wrapper context.
        while (context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                break;
            }
        }
        return activity;
    }

    public static boolean isLandscape(Context context) {
        Configuration configuration = null;
        if (context != null) {
            configuration = context.getResources().getConfiguration();
        }
        // False when the context is null.
        return configuration != null
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 根据上下文获取界面比例
     * @return 界面比例
     */
    public static float getScaleFactor(Context context) {
        float scale = 1.0f;
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The ratio of the screen width in dp to 360. A 1080px-wide screen at density 3.0
            // gives 1.0; at 1440px it gives about 1.33. The value is 1.0 when the context is null.
            scale = metrics.widthPixels / (360.f * metrics.density);
            if (metrics != null) {
                return scale;
            }
        }
        return scale;
    }

    /** 扩大view的可点击区域 */
    public static void expandClickArea(final View view, final int left, final int top, final int bottom,
                                       final int right) {
        // The parameters are ordered left, top, bottom, right. The work is posted to the parent so
        // it runs after layout, when the hit rect has real bounds.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                // expand view hit rect.
                final Rect hitRect = new Rect();
                // Enables the view, then grows its hit rect outward by the given pixel amounts.
                view.setEnabled(true);
                view.getHitRect(hitRect);
                hitRect.top -= top;
                hitRect.bottom += bottom;
                hitRect.left -= left;
                hitRect.right += right;
                final TouchDelegate touchDelegate = new TouchDelegate(hitRect, view);
                // The parent is read again at run time. Its TouchDelegate replaces any earlier
                // one, so a parent can expand only one child this way.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Ellipsize使用该类来存储它的操作结果
     */
    public static EllipsizeResult sMeasureResult = new EllipsizeResult();

    /**
     * Holds the displayed string and the width in pixels it is reported to take.
     */
    public static class EllipsizeResult {

        public String text;
        public int width;
    }

    /**
     * 用于控制文字宽度，如果文字超过了允许的显示宽度，添加...来显示
     *
     * @param text    文字内容
     * @param maxW    允许的最大宽度，包括末尾的省略号所占的空间
     * @param margins 外边距，这个边距要包含在maxW里面
     * @param result  返回值以类的方式传入
     */
    public static void ellipsize(String text, int maxW, Paint paint, int margins, EllipsizeResult result) {
        // With no room left after the margins, or no text, the result is empty with width 0.
        if (maxW <= margins || text == null || text.isEmpty()) {
            result.text = "";
            result.width = 0;
            return;
        }
        // Adding 0.999 before the cast rounds the measured width up, so 52.1 becomes 53.
        int totalW = (int) (paint.measureText(text) + 0.999f);
        final char ellipsis = '\u2026';
        // 足够宽，不必进行Ellipsize
        if (totalW <= maxW) {
            result.text = text;
            result.width = totalW;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            // Counts the characters that fit in maxW minus margins and the ellipsis. The reported
            // width is then maxW, whatever the truncated text actually measures.
            final int characters = paint.breakText(text, 0, text.length(), true,
                    maxW - margins - paint.measureText(String.valueOf(ellipsis)), null);
            // If not even one character fits before the ellipsis, the result is empty with width
            // 0. Example: maxW 100, margins 10 and an ellipsis 8 wide leave 82 pixels for
            // breakText.
            if (characters < 1) {
                result.text = "";
                result.width = 0;
            } else {
                stringBuilder.append(text.substring(0, characters));
                result.text = stringBuilder.append(ellipsis).toString();
                result.width = maxW;
            }

        }

    }

    /**
     * 为View设置点击触摸 透明度的效果，仅限点击事件
     */
    public static void setPressedAlphaEffect(View view) {
        // Replaces any touch listener already on the view. Returning false lets click handling
        // continue.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The view dims to 0.6 alpha on press and returns to full alpha on release or
                // cancel. Moves do not change it.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.6f);
                        break;
                }
                return false;
            }
        });
    }
}
