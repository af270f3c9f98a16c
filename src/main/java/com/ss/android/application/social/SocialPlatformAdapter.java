/*
 * Renders and toggles a row of social platforms for sharing. loadPlatforms fetches the items from
 * SocialAccountManager, and each item view is tagged with its Integer index into platforms;
 * bindItem draws an item in full color or greyed. A click on a connected item flips its loggedIn
 * flag, or verified in secondary mode. A click on an unconnected one opens SSOActivity for result
 * 1001 and remembers the key, so refreshItems can switch that platform on once it is connected.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.framework.statistic.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

public class SocialPlatformAdapter {
    public interface RefreshListener extends StatusListener {
        void onRefreshed();
    }

    /**
     * Views the caller has added and tagged; refreshItems walks this list and skips views without
     * an Integer tag.
     */
    protected ArrayList<View> itemViews = new ArrayList<View>();
    protected Context context;
    protected PageVisibilityAware page;
    protected RefreshListener callback;
    LayoutInflater inflater;
    ColorMatrixColorFilter grayFilter;
    protected SocialAccountManager accountManager;
    protected PlatformItem[] platforms;
    protected boolean includeAll = false;

    // 0 shows a status indicator next to the icon, 1 only greys out inactive icons
    private static int displayMode = 1;

    protected String selectedPlatform;

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClicked(v);
        }
    };

    boolean showIconColor = true;
    // uses the verified flag instead of the loggedIn flag as the item state
    private boolean secondaryMode = false;

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    /**
     * Must run before refreshItems or onItemClicked, which index into platforms. With includeAll
     * the items are copied into a new array of the same length and order; otherwise the manager's
     * array is used as is. Always returns true.
     */
    public boolean loadPlatforms() {
        accountManager = SocialAccountManager.getInstance();
        PlatformItem[] items = accountManager.getShareablePlatforms(false);

        if (includeAll) {
            ArrayList<PlatformItem> collection = new ArrayList<>(Arrays.asList(items));
            platforms = new PlatformItem[collection.size()];
            platforms = collection.toArray(platforms);
        } else {
            platforms = items;
        }
        return true;
    }

    public SocialPlatformAdapter(Context context, PageVisibilityAware page,
                                 RefreshListener callback, LayoutInflater inflater, boolean secondaryMode) {
        this.context = context;
        this.page = page;
        this.callback = callback;
        this.inflater = inflater;

        ColorMatrix cm = new ColorMatrix();
        // Saturation 0.1 keeps a tenth of the original color, which gives inactive icons their
        // greyed look.
        cm.setSaturation(0.1f);

        grayFilter = new ColorMatrixColorFilter(cm);
        this.secondaryMode = secondaryMode;
    }

    public SocialPlatformAdapter(Context context, PageVisibilityAware page,
                                 RefreshListener callback, LayoutInflater inflater) {
        this(context, page, callback, inflater, false);
    }

    public SocialAccountManager getAccountManager() {
        return this.accountManager;
    }

    public void refreshItems() {

        for (View v : itemViews) {
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof Integer)) {
                continue;
            }

            int index = (Integer) tag;
            // An out-of-range tag ends the whole pass early, so later views are not rebound and
            // onRefreshed is not called.
            if (index < 0 || index >= platforms.length) {
                return;
            }

            PlatformItem item = platforms[index];
            // Only the platform just connected through onItemClicked is switched on; other items
            // keep their flags.
            if (item.connected) {
                if (item.key.equals(selectedPlatform)) {
                    if (this.secondaryMode) {
                        item.verified = true;
                    } else {
                        item.loggedIn = true;
                    }
                }
            }

            bindItem(v, item);
        }

        callback.onRefreshed();
    }

    public void bindItem(View v, PlatformItem item) {
        ImageView icon = (ImageView) v.findViewById(R.id.ss_icon);
        ImageView indicator = (ImageView) v.findViewById(R.id.ss_indicator);

        TextView name = (TextView) v.findViewById(R.id.name);
        if (name != null) {
            name.setText(item.titleRes);
        }

        // In mode 0, indicator level 0 marks an active connected item and level 1 an inactive one;
        // unconnected items hide the indicator.
        if (displayMode == 0) {
            if (item.connected) {
                indicator.setVisibility(View.VISIBLE);
                icon.setImageResource(item.iconRes);
                if (this.secondaryMode) {
                    if (item.verified) {
                        indicator.setImageLevel(0);
                    } else {
                        indicator.setImageLevel(1);
                    }
                } else {
                    if (item.loggedIn) {
                        indicator.setImageLevel(0);
                    } else {
                        indicator.setImageLevel(1);
                    }
                }
            } else {
                // mutate gives this drawable its own state, so the grey filter does not tint other
                // users of the same resource.
                Drawable drawable = context.getResources().getDrawable(item.iconRes);
                if (this.showIconColor) {
                    drawable.mutate().setColorFilter(grayFilter);
                }
                icon.setImageDrawable(drawable);
                indicator.setVisibility(View.INVISIBLE);
            }
        } else if (displayMode == 1) {
            indicator.setVisibility(View.INVISIBLE);
            Drawable drawable;

            // By operator precedence this reads connected && ((secondaryMode && verified) ||
            // loggedIn), so in secondary mode an item with loggedIn true shows in color even when
            // verified is false.
            if (item.connected && (this.secondaryMode && item.verified || item.loggedIn)) {
                icon.setImageResource(item.iconRes);
            } else {
                drawable = context.getResources().getDrawable(item.iconRes);
                if (this.showIconColor) {
                    drawable.mutate().setColorFilter(grayFilter);
                }
                icon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Only a non-OK result for request 1001 that carries data is checked for the repeat_bind_error
     * extra.
     */
    public static boolean isRepeatBindError(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode != Activity.RESULT_OK && data != null) {
                return data.getBooleanExtra("repeat_bind_error", false);
            }
        }
        return false;
    }

    public void onItemClicked(View v) {
        Object tag = v.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }

        int index = (Integer) tag;
        if (index < 0 || index >= platforms.length) {
            return;
        }

        PlatformItem item = platforms[index];
        if (item.connected) {
            if (this.secondaryMode) {
                item.verified = !item.verified;
            } else {
                item.loggedIn = !item.loggedIn;
            }

            this.bindItem(v, item);

            this.callback.onRefreshed();
        } else {
            selectedPlatform = item.key;

            Intent intent = new Intent(context, SSOActivity.class);
            intent.putExtra("platform", item.key);

            // The request goes through the page when one is given, else through the Activity, so
            // the result returns with code 1001; a plain Context starts it without a result.
            if(page != null){
                page.startActivityForResult(intent, 1001);
            }else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1001);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Email login is on only when the emailLoginEnabled setting equals 1.
     */
    public static boolean isFeatureEnabled() {
        DisplaySettings settings = DisplaySettings.getInstance();
        return settings.emailLoginEnabled.get().intValue() == 1;
    }

    static public boolean isAppLogEnabled() {
        // True when any one of these AppLog flags is set.
        return AppLog.isProxyEnabled() || AppLog.isCrashReportingOff() || AppLog.isInternalBuild() ||
                AppLog.isDebugBuild() || AppLog.isLogEnabled();
    }
}
